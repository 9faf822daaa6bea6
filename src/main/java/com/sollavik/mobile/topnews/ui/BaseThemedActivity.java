/*
 * Activity base that recreates itself when a ThemeChangedEvent arrives, so the new theme applies.
 * recreate exists only from Honeycomb on, so older versions keep their current look.
 */
package com.sollavik.mobile.topnews.ui;

import android.os.Build;
import android.os.Bundle;

import com.sollavik.mobile.topnews.common.event.ThemeChangedEvent;

public class BaseThemedActivity extends BaseActivity {

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onEventMainThread(ThemeChangedEvent event) {
        event.getTheme();
        onThemeChanged();
    }

    protected void onThemeChanged() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recreate();
        }
    }
}
