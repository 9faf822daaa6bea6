/*
 * An event carrying an optional message string; the no-argument constructor leaves the message
 * null.
 */
package com.sollavik.mobile.topnews.common.event;

public class CacheDetailEvent {
	String msg;
	public CacheDetailEvent() {
	}

	public CacheDetailEvent(String msg) {
		super();
		this.msg = msg;
	}
	public String getMsg() {
		return msg;
	}
	
}
