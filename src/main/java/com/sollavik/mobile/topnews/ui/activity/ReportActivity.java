/*
 * Lets the user report the news item passed in the "news" intent extra. Picking one of three
 * preset reasons enables submission at once. The fourth reason reveals a text field, and
 * submission is enabled only once that field holds text. The iscomment flag, set by onClick and
 * the text watcher, gates the submit button, and checkType carries the chosen reason code. On
 * submit, remoteData shows a progress dialog and calls UserApi.UserReportAccusation. If the server
 * returns "ok" as "true", it records the item's source fields, shows a toast and closes the
 * screen.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.UserApi;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.dialog.DialogProgress;
import com.sollavik.mobile.topnews.listener.UmengListener;
import com.sollavik.mobile.topnews.ui.BaseActivity;
import com.sollavik.mobile.topnews.utils.JSONUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ReportActivity extends BaseActivity implements View.OnClickListener{
	
	TextView mTitle;
	/**
	 * Reason code sent with the report: 0 until a reason is clicked, then 20, 21 or 22 for the
	 * three preset reasons and 29 for the free-text one.
	 */
	int checkType = 0;
	/**
	 * Gates submission: onClick ignores taps on the submit button while this is false, and the
	 * button's text color is switched along with it.
	 */
	boolean iscomment = false;
	RadioButton mButton1;
	RadioButton mButton2;
	RadioButton mButton3;
	RadioButton mButton4;
	TextView mContent;
	Button mAction;
	NewsBean mNewsBase;
	DialogProgress mProgress;
	UmengListener umengListener;
	HashMap<String, String> map;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		// The "news" extra must be present, because remoteData and its success handler read the
		// item's id, source and platform fields from it.
		mNewsBase=(NewsBean)getIntent().getSerializableExtra("news");
		initView();
	}
	private void initView(){
		TextView mBack=(TextView)findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitle=(TextView)findViewById(R.id.title);
		mTitle.setText("举报文章问题");
		mTitle.setVisibility(View.VISIBLE);
		mAction=(Button)findViewById(R.id.top_more_title);
		mAction.setOnClickListener(this);
		mButton1=(RadioButton)findViewById(R.id.radio1);
		mButton2=(RadioButton)findViewById(R.id.radio2);
		mButton3=(RadioButton)findViewById(R.id.radio3);
		mButton4=(RadioButton)findViewById(R.id.radio4);
		mContent=(TextView)findViewById(R.id.content);
		mButton1.setOnClickListener(this);
		mButton2.setOnClickListener(this);
		mButton3.setOnClickListener(this);
		mButton4.setOnClickListener(this);
		mContent.addTextChangedListener(textWatcher);
		final Button comment = (Button) findViewById(R.id.top_more_title);
		comment.setOnClickListener(this);
	}
	TextWatcher textWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// submitting is allowed only once some text has been entered
			if(s.length()>=1){
				iscomment = true;
				mAction.setTextColor(getResources().getColor(R.color.detail_action_write_comment_text));
				
			}else{
				iscomment = false;
				mAction.setTextColor(getResources().getColor(R.color.detail_title_text_color));
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Each preset reason hides the text field and enables submission at once; hiding does not
		// clear the field, and remoteData still sends whatever text it holds.
		case R.id.radio1:
			checkType = 20;
			iscomment = true;
			mContent.setVisibility(View.GONE);
			mAction.setTextColor(getResources().getColor(R.color.detail_action_write_comment_text));
			break;
		case R.id.radio2:
			checkType =21;
			iscomment = true;
			mContent.setVisibility(View.GONE);
			mAction.setTextColor(getResources().getColor(R.color.detail_action_write_comment_text));
			break;
		case R.id.radio3:
			checkType =22;
			iscomment = true;
			mContent.setVisibility(View.GONE);
			mAction.setTextColor(getResources().getColor(R.color.detail_action_write_comment_text));
			break;
		// The free-text reason shows the field and turns submission off; afterTextChanged turns it
		// back on once the field holds at least one character.
		case R.id.radio4:
			checkType =29;
			iscomment = false;
			mContent.setVisibility(View.VISIBLE);
			mAction.setTextColor(getResources().getColor(R.color.detail_title_text_color));
			break;
		case R.id.top_more_title:
			if (iscomment) {
				remoteData();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Sends the news id, a fixed 1, the current checkType and the field's text. The progress
	 * dialog stays up until one of the two callbacks dismisses it.
	 */
	private void remoteData() {
		mProgress=DialogProgress.show(this, "提交中...");
		Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Success needs the "ok" value to be the string "true"; a missing key defaults to
				// an empty string and falls to the failure toast showing the server's "msg".
				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					umengListener = new UmengListener();
					map=new HashMap<String ,String>();
					// The source name, the platform id turned into a string and the platform name
					// are passed to accusingListener before the screen closes.
					map.put("FromName", mNewsBase.getFromName());
					map.put("PlatformId", ""+mNewsBase.getPlatformId());
					map.put("PlatformName", mNewsBase.getPlatformName());
					umengListener.accusingListener(ReportActivity.this,map);
					try {
						Toast.makeText(ReportActivity.this, "提交成功!", Toast.LENGTH_SHORT).show();
						finish();
					} catch (Exception e) {
						Toast.makeText(ReportActivity.this, "数据格式错误!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(ReportActivity.this, "请求失败，" + JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
				}
				// Reached after both branches, so the dialog is dismissed whether or not the
				// report was accepted.
				mProgress.dismiss();
			}
		};
		Response.ErrorListener mErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(ReportActivity.this, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
				mProgress.dismiss();
			}
		};
		UserApi.UserReportAccusation(mNewsBase.getNewsId(), 1, checkType,mContent.getText().toString(), mListener, mErrorListener);
	}
	@Override
	protected String getPageName() {
		return "ReportActivity";
	}
	
}
