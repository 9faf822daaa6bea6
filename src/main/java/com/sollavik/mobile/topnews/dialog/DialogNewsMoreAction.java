package com.sollavik.mobile.topnews.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.bean.NewsDetailBean;

/**
 * The detail screens' bottom "more" menu: the settings menu's actions plus share.
 */
public class DialogNewsMoreAction extends DialogDetailSetting {

	public interface ReloadListener extends DialogDetailSetting.ReloadPopListener {
	}

	public DialogNewsMoreAction(Activity activity, NewsDetailBean news, WebView webView) {
		super(activity, news, webView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.dlg_setting_share).setVisibility(View.VISIBLE);
	}

	public void reloadUI(ReloadListener listener) {
		reloadpopUI(listener);
	}
}
