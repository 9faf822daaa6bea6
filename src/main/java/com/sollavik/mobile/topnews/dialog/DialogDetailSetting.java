/*
 * Every tap dismisses the menu before acting, so the night switch, the font dialog or the report
 * screen runs with the menu already closed. The night row's text names the mode a tap switches to.
 * It is read from the application's flag when the menu is created. The web view, news and listener
 * are all optional, and a null one only skips its own step.
 */
package com.sollavik.mobile.topnews.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.bean.NewsDetailBean;
import com.sollavik.mobile.topnews.ui.activity.ReportActivity;

/**
 * The detail screens' settings menu: day/night mode, font size and report. A mode change is
 * stored and handed to the screen through ReloadPopListener, which restyles itself; a new font
 * size reloads the page, which reads the size when it loads.
 */
public class DialogDetailSetting extends Dialog implements View.OnClickListener {

	public interface ReloadPopListener {
		void reload(boolean isNight);
	}

	protected final Activity mActivity;
	protected final NewsDetailBean mNews;
	protected final WebView mWebView;
	/**
	 * Set by reloadpopUI. When it is null, a mode change is still stored and the theme set, but
	 * the screen is not restyled.
	 */
	private ReloadPopListener mListener;

	public DialogDetailSetting(Activity activity, NewsDetailBean news, WebView webView) {
		super(activity, R.style.popuptoast_dialog);
		mActivity = activity;
		mNews = news;
		mWebView = webView;
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_detail_setting);
		TextView night = (TextView) findViewById(R.id.dlg_setting_night);
		// In night mode the row offers day, and in day mode it offers night.
		night.setText(NewsApplication.getInstance().isNightModel ? R.string.dlg_setting_day : R.string.dlg_setting_night);
		night.setOnClickListener(this);
		findViewById(R.id.dlg_setting_font).setOnClickListener(this);
		findViewById(R.id.dlg_setting_report).setOnClickListener(this);
	}

	/** The screen's restyling for a mode change made here. */
	public void reloadpopUI(ReloadPopListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		int id = v.getId();
		if (id == R.id.dlg_setting_night) {
			switchNightMode();
		} else if (id == R.id.dlg_setting_font) {
			DialogSetWord setWord = new DialogSetWord(mActivity, "字体大小");
			setWord.setClickListener(new DialogSetWord.AbstractClickHandler() {
				@Override
				public void onOkClick() {
					// Screens that pass no web view skip the reload.
					if (mWebView != null) {
						mWebView.reload();
					}
				}
			});
			setWord.show();
		} else if (id == R.id.dlg_setting_report) {
			// With no news there is nothing to report, so the tap only closes the menu.
			if (mNews != null) {
				Intent intent = new Intent(mActivity, ReportActivity.class);
				intent.putExtra("news", mNews);
				mActivity.startActivity(intent);
			}
		}
	}

	/** Stores the other mode, then lets the screen restyle itself for it. */
	private void switchNightMode() {
		boolean night = !NewsApplication.getInstance().isNightModel;
		// Both the stored setting and the in-memory flag change, so screens created later agree
		// with this one on the mode.
		NewsApplication.getInstance().setDayNightModel(night);
		NewsApplication.getInstance().isNightModel = night;
		// setTheme affects only views inflated after it, so existing views change through the
		// listener's restyling.
		mActivity.setTheme(night ? R.style.NightTheme : R.style.DayTheme);
		if (mListener != null) {
			mListener.reload(night);
		}
	}
}
