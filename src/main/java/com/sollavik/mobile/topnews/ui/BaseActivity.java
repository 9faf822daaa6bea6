/*
 * Subclasses call super.onCreate first and set their content afterwards, so the theme picked from
 * the application's night flag applies to that content. onResume and onPause report the same page
 * name.
 */
package com.sollavik.mobile.topnews.ui;

import android.app.Activity;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the plain (non-fragment) screens: applies the day or night theme before the subclass
 * inflates its content, and reports page start and end to the analytics agent. It sets no content
 * view.
 */
public abstract class BaseActivity extends Activity {

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme only affects views created afterwards, so it is set before setContentView.
        if (NewsApplication.getInstance().isNightModel) {
            setTheme(R.style.NightTheme);
        } else {
            setTheme(R.style.DayTheme);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start goes before the session resume, and in onPause the page end goes before
        // the session pause.
        MobclickAgent.onPageStart(pageName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName());
        MobclickAgent.onPause(this);
    }

    /**
     * The name reported to analytics; several screens return null, which falls back to the class
     * name, so start and end are always paired under the same name.
     */
    protected abstract String getPageName();

    private String pageName() {
        String name = getPageName();
        // For example, a subclass named FooActivity whose getPageName returns null reports as
        // FooActivity.
        return name != null ? name : getClass().getSimpleName();
    }
}
