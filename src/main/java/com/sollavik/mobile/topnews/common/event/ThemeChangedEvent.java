/*
 * An IEvent that carries one AppTheme.ThemeMode value, fixed at construction because the field is
 * final and read through getTheme; toString prints the mode for logging.
 */
package com.sollavik.mobile.topnews.common.event;

import com.sollavik.mobile.topnews.theme.AppTheme;

/**
 * System-wide theme changed event
 * 
 */
public class ThemeChangedEvent implements IEvent {

	private final AppTheme.ThemeMode mTheme;

	public ThemeChangedEvent(AppTheme.ThemeMode theme) {
		this.mTheme = theme;
	}

	public AppTheme.ThemeMode getTheme() {
		return mTheme;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("ThemeChangedEvent{");
		sb.append("mTheme=").append(mTheme);
		sb.append('}');
		return sb.toString();
	}
}
