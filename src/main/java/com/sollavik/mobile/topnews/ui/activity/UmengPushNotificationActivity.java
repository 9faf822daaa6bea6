/*
 * Handles a tapped push notification and always starts NewMainActivity first. It then opens a
 * detail screen chosen either from a VIEW link's "id" parameter or from the Id, Title and
 * ContentType extras. The activity finishes in every path.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.config.NewsType;
import com.sollavik.mobile.topnews.ui.BaseActivity;

public class UmengPushNotificationActivity extends BaseActivity {
	@Override
	protected String getPageName() {
		return "UmengPushNotificationActivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_pushnotice);

		final Bundle bun = this.getIntent().getExtras();
		
	
		// The main screen is started before any check, so it opens even when the notification
		// carries nothing usable and this activity just finishes.
		Intent intent = new Intent(UmengPushNotificationActivity.this, NewMainActivity.class);
		startActivity(intent);
		
		 Intent i_getvalue = getIntent();
	     String action = i_getvalue.getAction();
	     int id = 0;
	     String title = "";
	     int type = 13;
	     //链接方式跳转
	     if("android.intent.action.VIEW".equals(action)){
		     	 // For a VIEW intent, the id comes from the "id" query parameter; a missing or
		     	 // non-numeric value leaves it 0 and opens no detail. The title passed on is always "".
		     	 Uri uri = i_getvalue.getData();
		     	 if(uri != null){
		     		 String sid = uri.getQueryParameter("id");
		     		 try {
		     			 id = Integer.parseInt(sid);
		     		 } catch (NumberFormatException e) {
		     		 }
		     	 	if (id>0){
		     	 		ActivityJumpControl.getInstance(UmengPushNotificationActivity.this).gotoNewsDetail(id, title);
		     	 	}
		    	}
		     	 finish();
	      }
		//key/value拼自定义跳转
		 else{if (bun != null) {
			String sid = bun.getString("Id");
			String title_ = bun.getString("Title");
			String stype = bun.getString("ContentType");
			int _id = 0;
			int _type = 0;
			try {
				_id = Integer.parseInt(sid);
				// If Id parses but ContentType does not, _type stays 0 and the pair is rejected
				// below.
				_type = Integer.parseInt(stype);
			} catch (NumberFormatException e) {
			}
			// Both numbers must be positive (a missing or non-numeric one counts as 0). Otherwise
			// the activity just finishes.
			if (_id > 0 && _type > 0) {
				id = _id;
				title = title_;
				type = _type;
				if (id > 0) {
					// Topic and Thread both open the topic detail. A type matching no case opens
					// nothing, and the activity still finishes.
					switch (type) {
					case NewsType.News:
						ActivityJumpControl.getInstance(UmengPushNotificationActivity.this).gotoPushDetail(id, title);
						break;
					case NewsType.Topic:
						ActivityJumpControl.getInstance(UmengPushNotificationActivity.this).gotoTopicDetail(id, title);
						break;
					case NewsType.Thread:
						ActivityJumpControl.getInstance(UmengPushNotificationActivity.this).gotoTopicDetail(id, title);
						break;
					case NewsType.AD:					
						NewsBean mNews = new NewsBean();
						// For ads the link comes from a separate "url" extra, not from Id or
						// Title.
						mNews.setSource_url(bun.getString("url"));
						mNews.setTitle(title);
						ActivityJumpControl.getInstance(UmengPushNotificationActivity.this).gotoAdDetail(mNews);
						break;
					}
				}
				finish();
			}else{
			finish();
			}
		}
	      else{
		finish();
	    }}

	}


	
}
