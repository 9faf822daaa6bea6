/*
 * Adds the ReloadListener name and reloadUI on top of the settings menu, which keeps all the
 * behaviour. reloadUI passes the listener straight to reloadpopUI.
 */
package com.sollavik.mobile.topnews.dialog;

import android.app.Activity;
import android.webkit.WebView;

import com.sollavik.mobile.topnews.api.bean.NewsDetailBean;

/**
 * The detail screens' bottom "more" menu: the settings menu's actions.
 */
public class DialogNewsMoreAction extends DialogDetailSetting {

	public interface ReloadListener extends DialogDetailSetting.ReloadPopListener {
	}

	public DialogNewsMoreAction(Activity activity, NewsDetailBean news, WebView webView) {
		super(activity, news, webView);
	}

	public void reloadUI(ReloadListener listener) {
		reloadpopUI(listener);
	}
}
