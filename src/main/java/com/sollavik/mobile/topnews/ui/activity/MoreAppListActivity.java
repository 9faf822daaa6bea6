/*
 * Lists recommended apps and starts the download of the chosen app's APK through
 * DownloadManagerHelper. On platform versions below API 14, the two tiexue rows open a download
 * web page in the browser instead. Each tap builds a new helper with the APK URL, file name, title
 * and description, starts the download and then registers the helper's receiver.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.ui.BaseActivity;
import com.sollavik.mobile.topnews.utils.DownloadManagerHelper;

public class MoreAppListActivity extends BaseActivity implements View.OnClickListener{
	TextView mTitle;
	LinearLayout setting_recommend_app_tiexuereader_layout;
	LinearLayout setting_recommend_app_pengfu_layout;
	/**
	 * Replaced on every tap, so only the most recently started helper stays referenced.
	 */
	DownloadManagerHelper downloadHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content, so
		// this line must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_moreapplist);
		initView();
	}
	
	private void initView() {
		TextView mBack=(TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);

		setting_recommend_app_tiexuereader_layout = (LinearLayout) findViewById(R.id.setting_recommend_app_tiexuereader_layout);
		setting_recommend_app_tiexuereader_layout.setOnClickListener(this);
		setting_recommend_app_pengfu_layout = (LinearLayout) findViewById(R.id.setting_recommend_app_pengfu_layout);
		setting_recommend_app_pengfu_layout.setOnClickListener(this);
		// Kept as a local because no other code uses this row after its listener is set.
		LinearLayout setting_recommend_app_tiexue_layout = (LinearLayout) findViewById(R.id.setting_recommend_app_tiexuetopnews_layout);
		setting_recommend_app_tiexue_layout.setOnClickListener(this);
	}
	
	@Override
	protected String getPageName() {
		return "MoreAppListActivity";
	}	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();break;
		case R.id.setting_recommend_app_tiexuetopnews_layout:
			// SDK_INT greater than 13 means API 14 or later; older devices get the browser page
			// below instead of a managed download.
			if(Build.VERSION.SDK_INT>13){
				downloadHelper = new DownloadManagerHelper(MoreAppListActivity.this,
						"http://m.newsmaker.example/download/newsmaker.apk", "newsmaker.apk","烽火军事","烽火网出品，随时上烽火");
				downloadHelper.startDown();
				// The receiver is registered just after the download is started, on the helper
				// that is stored in downloadHelper.
				downloadHelper.registerReceiver();
			}else{
				Uri uri = Uri.parse("http://www.newsmaker.example/mobile/android.htm");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				
			}
			
			break;
		case R.id.setting_recommend_app_tiexuereader_layout:
			if(Build.VERSION.SDK_INT>13){
				downloadHelper = new DownloadManagerHelper(MoreAppListActivity.this,
					"http://m.bookreader.example/download/bookreader_android.apk", "bookreader.apk","烽火读书","军事小说随时随地自由阅读");
	            downloadHelper.startDown();
			    downloadHelper.registerReceiver();
			}else{
				Uri uri = Uri.parse("http://www.bookreader.example/client.htm");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
			break;
		case R.id.setting_recommend_app_pengfu_layout:
			// This row has no version check and always uses the helper, whatever the platform
			// version.
			downloadHelper = new DownloadManagerHelper(MoreAppListActivity.this,
			"http://www.jokeapp.example/app/jokeapp_v1.5.apk", "jokeapp.apk", "捧腹笑话", "捧腹开怀,乐享人生");
	        downloadHelper.startDown();
			downloadHelper.registerReceiver();
			break;
		default:
			break;
		}
	}
	
}
