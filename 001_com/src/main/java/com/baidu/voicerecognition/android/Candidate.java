package com.baidu.voicerecognition.android;

import java.io.Serializable;

/**
 * 此类表示一个候选结果。包含候选词汇和它所代表的置信度。
 */
public final class Candidate  implements Serializable
{
	private static final long serialVersionUID = 1L;
	// 候选词汇
	private String wordString;
	
	/**
	 * 设置候选词汇
	 * 
	 * @param w
	 *            候选词汇
	 */
	public void setWord(String w)
	{
		this.wordString = w;
	}

	/**
	 * 获取候选词汇
	 * 
	 * @return 候选词汇
	 */
	public String getWord()
	{
		return this.wordString;
	}

	// 置信度
	final double belief;

	/**
	 * 获取候选词汇的置信度。
	 * 
	 * @return 候选词汇的置信度
	 */
	public double getBelief()
	{
		return this.belief;
	}

	/**
	 * 创建一个候选结果。
	 * 
	 * @param word
	 *            候选词汇
	 * @param b
	 *            候选词汇的置信度。
	 */
	public Candidate(String word, double b)
	{
		this.wordString = word;
		// The confidence is fixed at construction, while the word can still change through
		// setWord.
		this.belief = b;
	}
	
	/**
	 * Prints as "[word,belief]", for example "[hello,0.9]". A null word prints as "null".
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(50);
		sb.append("[").append(this.wordString).append(",").append(this.belief).append("]");
		return sb.toString();
	}
}
