/*
 * Base activity for fragment screens. It sets the day or night style from the application's night
 * flag when it is created. It stays registered on the default EventBus from onCreate to onDestroy
 * to receive theme changes. It also reports page start and end plus session resume and pause to
 * Umeng analytics, using the tag the subclass provides. A scoped event bus is told of each resume
 * and pause and is exposed to subclasses.
 */
package com.sollavik.mobile.topnews.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.common.event.ScopedEventBus;
import com.sollavik.mobile.topnews.common.event.ThemeChangedEvent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * Base Activity. Contains common functions for sollavik classes such as extended {@link FragmentActivity} and
 * common functions
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    private final ScopedEventBus scopedBus = new ScopedEventBus();
    private boolean mPaused;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is chosen from NewsApplication's isNightModel flag, not from AppTheme. It has
        // to be set before a subclass inflates its layout for the styles to apply.
        if(NewsApplication.getInstance().isNightModel) {
            this.setTheme(R.style.NightTheme);
        }else{
            this.setTheme(R.style.DayTheme);
        }

        // 接受主题改变的广播通知
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        scopedBus.resumed();

        // getPageTag is called again in onPause, so it must return the same value both times for
        // start and end to pair up.
        MobclickAgent.onPageStart(getPageTag());
        MobclickAgent.onResume(this);
    }

    protected abstract String getPageTag();

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
        scopedBus.paused();

        MobclickAgent.onPageEnd(getPageTag());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // 取消注册
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected ScopedEventBus getBus() {
        return scopedBus;
    }

    /**
     * 接收到主题改变的回调，通过子类调用该方法实现UI的变更
     * @param event
     */
    public void onEventMainThread(ThemeChangedEvent event) {
        event.getTheme();
        onThemeChanged();
    }

    /**
     * Does nothing by default; subclasses override it to update their UI for the new theme.
     */
    protected void onThemeChanged() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        }
    }


}
