/*
 * A general event that carries only an integer type code, fixed at construction and read back
 * through getType; toString prints the code for logging.
 */
package com.sollavik.mobile.topnews.common.event;

/**
 * 
 * 功能说明: 通用事件类
 * 
 */
public class AppCommonEvent {
	private int mType;

	public AppCommonEvent(int type) {
		this.mType = type;
	}

	public int getType() {
		return mType;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("AppCommonEvent{");
		sb.append("mType=").append(mType);
		sb.append('}');
		return sb.toString();
	}
}
