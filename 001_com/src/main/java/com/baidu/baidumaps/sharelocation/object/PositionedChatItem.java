/*
 * Pairs a chat message with an int position, both fixed at construction and only readable
 * afterwards.
 */
package com.baidu.baidumaps.sharelocation.object;

/**
 * 包含一条消息对象及该消息的position信息
 */
public class PositionedChatItem {

	// 消息的位置信息
	private int position;

	// 消息对象
	private ChatMessage chatItem;

	public PositionedChatItem(int position, ChatMessage chatMessage) {
		this.position = position;
		this.chatItem = chatMessage;
	}

	public int getPosition() {
		return position;
	}

	public ChatMessage getChatItem() {
		return chatItem;
	}
}
