/*
 * Collects and checks a phone number for password recovery and asks the server to text a
 * verification code to it. initView pre-fills the number saved in preferences, and the next button
 * validates the input before calling remoteData. remoteData saves the number back to preferences,
 * where the code-and-password screen reads it, and then sends the request. Confirming the success
 * dialog opens that screen and closes this one.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.UserApi;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.dialog.DialogProgress;
import com.sollavik.mobile.topnews.ui.BaseActivity;
import com.sollavik.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.sollavik.mobile.topnews.utils.JSONUtils;

import org.json.JSONObject;

public class MobileFindInputActivity extends BaseActivity implements View.OnClickListener{
	TextView mTitle;
	Button mAction;
	ImageView clear_mobile;
	EditText mobile_input;
	DialogProgress mProgress;
	
    MyAndroidDialogBuilder builder;	
	@Override
	protected String getPageName() {
		return null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobileinput);
		initView();
	}
	
	private void initView(){
		TextView mBack=(TextView)findViewById(R.id.back);
	    mBack.setOnClickListener(this);
		mTitle=(TextView)findViewById(R.id.title);  
		mTitle.setText("找回密码");
		mTitle.setVisibility(View.VISIBLE);
		
		LinearLayout user_agreement_layout=(LinearLayout)findViewById(R.id.user_agreement_layout);
		// This screen hides the layout's user-agreement row.
		user_agreement_layout.setVisibility(View.GONE);
		
		mobile_input=(EditText)findViewById(R.id.mobile_input);
		mobile_input.addTextChangedListener(textWatcher);    
		
		clear_mobile=(ImageView)findViewById(R.id.clear_mobile);
		clear_mobile.setOnClickListener(this);
		
		//切换登录页面
		TextView tologin=(TextView)findViewById(R.id.top_more_title);
		tologin.setOnClickListener(this);
		
		//下一步按钮
		Button next_btn=(Button)findViewById(R.id.next_btn);
		next_btn.setOnClickListener(this);
		
	    String mobilephone = NewsApplication.getInstance().getPreferenceController().getAccountUserPhone();
	    // Pre-filling is skipped both for an empty value and for the literal text "null".
	    if(!mobilephone.equals("") && !mobilephone.equals("null")){
	       	mobile_input.setText(mobilephone);
	    }
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		    case R.id.back:
		    	finish();
		    	break;
		    case R.id.top_more_title:
		    	ActivityJumpControl.getInstance(this).gotoLoginMobileActivity();
		    	finish();
		    	break;
		    case R.id.clear_mobile:
		    	mobile_input.setText("");
		    	break;
			case R.id.next_btn:
				String userPhone = mobile_input.getText().toString();
				if(userPhone.equals("")){
					builder=MyAndroidDialogBuilder.getInstance(this);
					builder.withTitle("提醒").withContent("请输入手机号!")
				    .withConfirm_text("确定").setButtonNum(1).setConfirmClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							builder.dismiss();
						}
				    }).show();
				}else if(!userPhone.matches("^1[3456789][0-9]{9}$")){
					builder=MyAndroidDialogBuilder.getInstance(this);
					builder.withTitle("提醒").withContent("请输入正确的手机号!")
				    .withConfirm_text("确定").setButtonNum(1).setConfirmClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							builder.dismiss();
						}
				    }).show();
				}else{
					remoteData(true);
				}
				break;
		}
	}
	
	private void remoteData(final boolean showProgress){
		// Saved before the request and whatever its outcome, because the next screen gets the
		// number from preferences and not from this field.
		NewsApplication.getInstance().getPreferenceController().saveAccountUserPhoneInfo(mobile_input.getText().toString());
		if(showProgress){
			mProgress=new DialogProgress(this,"发送验证码...");
			mProgress.show();
		}
		Response.Listener<JSONObject> listener=new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Success is the string "true" under "ok". Any other value or a missing key counts
				// as failure, and the toast then shows only the server's "msg" text.
				if(JSONUtils.getString(response, "ok", "").equals("true")){
					try {
						builder=MyAndroidDialogBuilder.getInstance(MobileFindInputActivity.this);
						builder.withTitle("设置密码提示").withContent("短信发送成功！")
					    .withConfirm_text("确定").setButtonNum(1).setConfirmClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								// Navigation happens only when the success dialog is confirmed.
								// finish() closes this screen, so going back does not return to
								// it.
								ActivityJumpControl.getInstance(MobileFindInputActivity.this).gotoMobileCodePwdInputActivity();
								finish();
							}
					    }).show();
					}catch (Exception e) {
						Toast.makeText(MobileFindInputActivity.this, "数据格式错误!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}	
				}else{
					Toast.makeText(MobileFindInputActivity.this, ""+JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
				}
			    // Runs after both branches, so the progress dialog closes on success and on a
			    // server-reported failure alike.
			    mProgress.dismiss();
			}
		};
		Response.ErrorListener errorListener=new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mProgress.dismiss();
				Toast.makeText(MobileFindInputActivity.this, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();		
			}
		};
		UserApi.UserIdentifyingCode(mobile_input.getText().toString(), listener, errorListener);
	}
	
	//手机号输入变化时显示或隐藏清除按钮
	TextWatcher textWatcher =new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		    // The clear icon is visible only while the phone field has text. INVISIBLE keeps its
		    // space in the layout.
		    if(mobile_input.getText().toString()!=null&&!mobile_input.getText().toString().equals("")){
		    	clear_mobile.setVisibility(View.VISIBLE);
		    }else{
		    	clear_mobile.setVisibility(View.INVISIBLE);
		    }
		}
	};
}
