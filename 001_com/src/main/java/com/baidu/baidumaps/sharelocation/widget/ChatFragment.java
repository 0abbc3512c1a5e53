/*
 * Shows the chat panel of a location share: a top bar with the destination and time left, a
 * message list, and an input bar. A ChatState, set through applyState, decides which parts are
 * visible and how tall the list is. The total panel height is reported to the host Handler as
 * message 1 with arg1 holding the height. On each resume the fragment loads messages into a new
 * ChatAdapter and observes ShareMessageHub until pause. Hub events update the top info, message
 * statuses and new messages, or open the protocol dialog. Typed messages are appended to the
 * adapter's list.
 */
package com.baidu.baidumaps.sharelocation.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.sharelocation.event.MessageEvent;
import com.baidu.baidumaps.sharelocation.event.ShareMessageHub;
import com.baidu.baidumaps.sharelocation.adapter.ChatAdapter;
import com.baidu.baidumaps.sharelocation.util.ShareUtils;
import com.baidu.baidumaps.sharelocation.controller.ProtocolDialogHelper;
import com.baidu.baidumaps.sharelocation.controller.ShareLocationController;
import com.baidu.baidumaps.sharelocation.object.ChatMessage;
import com.baidu.baidumaps.sharelocation.object.PositionedChatItem;
import com.baidu.baidumaps.sharelocation.object.response.AlertInfo;
import com.baidu.baidumaps.sharelocation.object.response.BasicInfo;
import com.baidu.platform.comapi.statistics.StatisticsManager;
import com.baidu.platform.comapi.util.DeviceInfo;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 *
 * 聊天主窗口.
 */
public class ChatFragment extends Fragment implements View.OnClickListener,
		OnTouchListener, OnEditorActionListener, Observer {

	private static final String TAG = "ChatFragment";

	/**
	 * Read by applyState: NORMAL and NOSESSION show all three parts, SHRINK shows only the input
	 * bar, EXPIRE hides the input bar and NONE hides everything.
	 */
	private enum ChatState {
		CHAT_NORMAL, // 普通模式
		CHAT_NOSESSION, // 查看模式
        CHAT_SHRINK, // 窄屏模式
		CHAT_EXPIRE, // 过期模式
		CHAT_NONE, // 不显示Chat
	}

	private LinearLayout topLayout; // 顶部布局

	private TextView addrView; // 地址显示。

	private TextView endTimeView; // 过期时间显示。

	private ListView chatList; // 消息列表

	private LinearLayout bottomLayout; // 底部布局

	private EditText inputEdit; // 编辑框

	private Button sendButton; // 发送按钮

	private ChatState state; // 当前状态。

	private int type; // 类型。

	private int topHeight; // 顶部布局高度

	/**
	 * Panel height in density-independent units, used only in the no-session state and multiplied
	 * by the screen density there.
	 */
	private int baseHeight = 180; // 中部基础高度（在无消息情况下的高度）

	private int bottomHeight; // 底部布局高度

	private View rootView; // 跟节点View对象。

	private ChatAdapter adapter; // 消息列表适配器

	/**
	 * Receives height updates from applyState. While it is null, height changes are not reported.
	 */
	private Handler handler; // 消息Handler

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the current state because the list height depends on orientation and screen
		// height.
		applyState(state);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// findViews must run before measureHeights, because measuring uses the top and bottom
		// layouts it looks up.
		rootView = inflater.inflate(R.layout.sharelocation_map_chat, container,
				false);
		findViews();
		measureHeights();
		return rootView;
	}

	private void measureHeights() {
		// Measures the top and bottom bars with no constraints to get their natural heights before
		// layout. applyState subtracts these heights from the panel height to size the list.
		bottomLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		bottomHeight = bottomLayout.getMeasuredHeight();
		topLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		topHeight = topLayout.getMeasuredHeight();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Shows the GPS tip dialog when the controller asks for it as the fragment attaches.
		// onDestroyView dismisses it.
		if( ShareLocationController.getInstance().shouldShowGpsTip( getActivity() )){
			ShareLocationController.getInstance().showGpsTipDialog(getActivity());
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The selected context-menu item carries the message text in its intent's "data" extra,
		// and that text is copied.
		Intent i = item.getIntent();
		String message = i.getStringExtra("data");
		copyToClipboard(message);
		return super.onContextItemSelected(item);
	}

	@TargetApi(11)
	private void copyToClipboard(String message) {
		// Below API 11 only the text ClipboardManager exists. From API 11 on, a ClipData is used,
		// with the message as both its label and its text.
		if (Build.VERSION.SDK_INT < 11) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity()
					.getSystemService(android.content.Context.CLIPBOARD_SERVICE);

			clipboard.setText(message);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(message, message);
			clipboard.setPrimaryClip(clip);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs before updateTopInfo, which attaches the adapter that loadMessages has just
		// created.
		loadMessages();
		// 注册接收消息观察者
        ShareMessageHub.getInstance().addObserver(this);
        updateTopInfo();
	}

	@Override
	public void onPause() {
		super.onPause();
		// 注销消息接收观察者
        ShareMessageHub.getInstance().deleteObserver(this);
	}

    @Override
	public void onDestroyView() {
        ShareLocationController.getInstance().dismissGpsDialog();
		super.onDestroyView();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 设置Chat类型。
	 *
	 * @param type
	 */
	public void setType(int type) {
		// Type 0 picks NORMAL or NOSESSION from the adapter's messages, type 1 shows the expired
		// layout and type 2 hides the panel. Other values are only stored. Types 0 and 1 read
		// views and the adapter, so they need a created view and a resumed fragment.
		this.type = type;
		switch (this.type) {
		case 0: // 普通聊天.
			refreshState();
			break;
		case 1: // 过期.
			applyState(ChatState.CHAT_EXPIRE);
			break;
		case 2: // 占位
			applyState(ChatState.CHAT_NONE);
			break;
		}
	}

	/**
	 * 返回类型。
	 *
	 * @return
	 */
	public int getType() {
		return type;
	}

	/**
	 * 创建View对象。
	 */
	private void findViews() {
		chatList = (ListView) rootView.findViewById(R.id.chat_content);

		bottomLayout = (LinearLayout) rootView.findViewById(R.id.chat_ll_bottom);

		inputEdit = (EditText) rootView.findViewById(R.id.chat_input);

		topLayout = (LinearLayout) rootView.findViewById(R.id.chat_top);

		addrView = (TextView) rootView.findViewById(R.id.chat_top_addr);

		endTimeView = (TextView) rootView.findViewById(R.id.chat_top_endtime);

		sendButton = (Button) rootView.findViewById(R.id.chat_send);

		// Tapping the input can expand the panel out of SHRINK, and touching the list hides the
		// keyboard.
		inputEdit.setOnClickListener(this);

		inputEdit.setOnEditorActionListener(this);

		chatList.setOnTouchListener(this);

		chatList.setItemsCanFocus(true);

		sendButton.setOnClickListener(this);
	}

	/**
	 * 更新Top信息。
	 *
	 */
	private void updateTopInfo() {
		ShareLocationController.ShareStatus status = ShareLocationController.getInstance().getShareStatus();
		// The top bar is filled only when the share status carries info. With no destination text,
		// the address line is hidden.
		if (status != null && status.info != null) {
			if (!TextUtils.isEmpty(status.info.destDesc)) {
				addrView.setVisibility(View.VISIBLE);
				addrView.setText(status.info.destDesc);
			} else {
				addrView.setVisibility(View.GONE);
			}

			// Builds "<countdown>后结束" from the end timestamp, converted to milliseconds, and the
			// current time.
			String endTime = ShareUtils.formatCountdown(
					ShareUtils.toMillis(status.info.tsEnd),
					System.currentTimeMillis());
			endTimeView.setText(endTime + "后结束");
		}
		// Re-attaches the adapter and selects past the last row, so the list opens at its newest
		// messages.
		chatList.setAdapter(adapter);
		chatList.setSelection(adapter.getCount());
		// 显示消息面板统计
        StatisticsManager.getInstance().sendStatAction("shmapd_show");
	}
    
    

	/**
	 * 加载消息列表。
	 */
	private void loadMessages() {
		// Asks the controller for items 0 through 49 and wraps them in a new adapter on each
		// resume.
		List<ChatMessage> list = ShareLocationController.getInstance().getItems(0,
				49);
		adapter = new ChatAdapter(getActivity(), list);

		/*
		 * 初始化状态。
		 */
		if (state == null) {
			if (list.size() > 0) {
				applyState(ChatState.CHAT_NORMAL);
			} else {
				applyState(ChatState.CHAT_NOSESSION);
			}
		}
	}

	/**
	 * 应用某种状态。
	 *
	 * @param mType
	 */
	private void applyState(ChatState mType) {
		this.state = mType;
		// The list's layout params are changed in place by the state branches and written back at
		// the end. height is the whole panel height reported to the handler, and it stays 0 for
		// CHAT_NONE.
		ViewGroup.LayoutParams params = chatList.getLayoutParams();
		int height = 0;
		switch (mType) {
		case CHAT_NORMAL:
			topLayout.setVisibility(View.VISIBLE);
			chatList.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			height = computeExpandedHeight(params);
			break;
		case CHAT_NOSESSION:
			topLayout.setVisibility(View.VISIBLE);
			chatList.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			// For example, at density 2.0 the panel is 360 px. With a top bar of 100 and a bottom
			// bar of 120, the list gets 360 − 120 − 100 − 5 = 135 px.
			height = (int) (baseHeight * DeviceInfo.getInstance().getDensity());
			params.height = height - bottomHeight - topHeight
					- 5;
			break;
        case CHAT_SHRINK:
            topLayout.setVisibility(View.GONE);
            chatList.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            // The list's height is left as it was. Only the input bar's height is reported.
            height = bottomHeight;
            break;
		case CHAT_EXPIRE:
			topLayout.setVisibility(View.VISIBLE);
			chatList.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			height = computeCollapsedHeight(params);
			break;
		case CHAT_NONE:
            topLayout.setVisibility(View.GONE);
			chatList.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			break;
		default:
			break;

		}
		// 通知高度改变。
		if (handler != null) {
			// Message 1 with arg1 set to the panel height in pixels.
			handler.sendMessage(handler.obtainMessage(1, height, 0));
		}
		chatList.setLayoutParams(params);
	}

    /**
     * 计算展开时的高度.
     *
     * @param params
     * @return
     */
    private int computeExpandedHeight(ViewGroup.LayoutParams params) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int screenHeight = display.getHeight();
        // The expanded panel takes half the screen. For example, on a 1920 px portrait screen with
        // a top bar of 100 and a bottom bar of 120, the list gets 960 − 120 − 100 − 8 = 732 px and
        // 960 is returned. In landscape the margin is 5 instead of 8.
        int expandHeight = screenHeight / 2;
        //是否处于竖屏状态 
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.height = expandHeight - bottomHeight - topHeight
                    - 8;
        } else {
            params.height = expandHeight - bottomHeight - topHeight
                    - 5;
        }
        return expandHeight;
    }

	/**
	 * 计算收缩时的高度。
	 *
	 * @param params
	 * @return
	 */
	private int computeCollapsedHeight(ViewGroup.LayoutParams params) {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int screenHeight = display.getHeight();
		// Without the input bar, only the top bar is subtracted. Half of a 1920 px portrait screen
		// with a top bar of 100 gives the list 960 − 100 − 7 = 853 px, and 960 is returned.
		int expandHeight = screenHeight / 2;
		//是否处于竖屏状态 
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        	params.height = expandHeight - topHeight - 7;
        } else {
        	params.height = expandHeight - topHeight - 2;
        }
		return expandHeight;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_input:
			// A tap on the input box expands the panel only from SHRINK. In other states the tap
			// has no effect here.
			if (state == ChatState.CHAT_SHRINK) {
                refreshState();
            }
			break;
		case R.id.chat_send:
			sendMessage();
			break;
		}
	}

	/**
	 * 刷新一下状态。
	 *
	 */
	private void refreshState() {
		// Chooses NORMAL when the adapter already holds messages, and NOSESSION otherwise. It
		// reads the adapter, so loadMessages must have run.
		if (adapter.getItems().size() > 0) {
			applyState(ChatState.CHAT_NORMAL);
		} else {
			applyState(ChatState.CHAT_NOSESSION);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// The IME send action is reported as handled. An Enter key event also sends but returns
		// false, so the event still reaches other handlers.
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			sendMessage();
			handled = true;
		} else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			sendMessage();
		}
		return handled;
	}

	/**
	 * 发送消息。
	 *
	 */
	private void sendMessage() {
		String content = inputEdit.getText().toString();
		// Text that is empty or only whitespace is ignored and stays in the box.
		if (!content.trim().equals("")) {
			// 当前时间
			int seconds = ShareUtils.toSeconds(System.currentTimeMillis());
			// 生成消息节点
			int key = ShareLocationController.getInstance().nextKeyValue();// 获取节点
			ChatMessage item = new ChatMessage(DeviceInfo.getInstance().getCuid(),
					content, ShareLocationController.getInstance().getNickname(),
					seconds, key);	
	
			// 置空
			inputEdit.setText("");
			// 添加到列表
			adapter.getItems().add(item);
			adapter.notifyDataSetChanged();
			// Scrolls to the message just added.
			chatList.setSelection(adapter.getCount() - 1);
		
			// The first message moves the panel from the no-session height to the expanded height.
			if (adapter.getItems().size() == 1) {
				applyState(ChatState.CHAT_NORMAL);
			}
		
		}
	}

	/**
	 * 隐藏editor
	 *
	 * @param v
	 */
	private void hideKeyboard(View v) {
		InputMethodManager in = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (in.isActive()) {
			in.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideKeyboard(v);
		// Returns false, so the list still scrolls after the keyboard is hidden.
		return false;
	}

	@Override
	public void update(Observable observable, Object data) {
		MessageEvent msg = null;
		if ( data instanceof MessageEvent )  {
			msg = (MessageEvent) data;
		}

        // Data that is not a MessageEvent is ignored.
        if ( msg == null ) {
            return;
        }
        // 消息类型有效
        switch ( msg.wParam ) {
            /***************************************************************************************************************
             * *************************************************************************************************************
             * UI: chat相关消息
             * ***************************************************************************************************************
             */
            case 4: {
                // Refreshes the top bar only when the event's activity id matches the current one,
                // compared case-insensitively.
                BasicInfo basic = (BasicInfo) msg.result;
                if (basic != null && basic.aid.equalsIgnoreCase(ShareLocationController.getInstance()
                        .getActivityId())) {
                    // 更新头部信息
                    updateTopInfo();
                }
            }
                break;
            case 5: { // 短消息更新
                // 收到短消息
                AlertInfo alert_info = ShareLocationController.getInstance().fetchMessage("updated", msg.lParam);
                // 判断是否为自己当前会话的短消息
                if (alert_info != null && ShareLocationController.getInstance().getActivityId()
                        .equals(alert_info.aid)) {
                    // 如果消息被服务端确认，消息状态更新为OK
                    if ((alert_info.session != null)
                            && (alert_info.session.key > 0)) {
                        // 消息是自己发的，更改状态为OK
                        PositionedChatItem pitem = findItemByKey(alert_info.session.key);
                        if (pitem != null && pitem.getChatItem() != null) {
                            switch (alert_info.session.status) {
                                case 1:
                                    pitem.getChatItem().setStatus(ChatMessage.Status.CHAT_SUCCESS);
                                    break;
                                case 3:
                                    pitem.getChatItem().setStatus(ChatMessage.Status.CHAT_ERROR);
                                    break;
                            }
                        }
                    }
                    // 拉取新消息
                    if ((alert_info.session != null)
                            && (alert_info.session.count > 0)) {
                        // Fetches session.count new items, indexes 0 to count − 1. An empty list
                        // switches to NORMAL before they are added, so the panel expands.
                        List<ChatMessage> items = ShareLocationController.getInstance().getItems(0,
                                alert_info.session.count - 1);
                        if (items != null && items.size() >= 1) {
                            // 更新chat
                            if (adapter.getItems().size() == 0) {
                                applyState(ChatState.CHAT_NORMAL);
                            }
                            adapter.getItems().addAll(items);
                            // 在地图上显示短消息
                            ShareLocationController.getInstance().showLabelOnMap(2);
                        }
                    }
                    // 刷新UI界面
                    adapter.notifyDataSetChanged();
                }
            }
                break;
			case 1000: // 协议弹窗
                // Event 1000 opens the protocol dialog over the current activity.
                ProtocolDialogHelper pdHelper = new ProtocolDialogHelper(getActivity());
                pdHelper.showProtocolDialog();

				break;
        }


	}

    /**
     * Scans the adapter's messages in order and returns the first one with this key, along with
     * its list position. Null entries still count toward the position. Returns null when no
     * message matches.
     */
    private PositionedChatItem findItemByKey(int key) {
        List<ChatMessage> list = adapter.getItems();
        int index = -1;
        for (ChatMessage it : list) {
            index++;
            if (it == null)
                continue;
            if (it.key == key) {
                return new PositionedChatItem(index, it);
            }
        }
        return null;
    }


}
