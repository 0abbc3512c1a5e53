package com.baidu.components.uploadpic.action;

/** The text of one reply. */
public class HttpResponse2 {
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
