/*
 * Lets the user start sign-up with a phone number: the number is checked locally, then the server
 * is asked whether it is already registered. If it is not, the number is saved in preferences, a
 * verification code is requested, and confirming the success dialog opens the code/password
 * screen. Control runs from the next button through onClick, then NewsApi.checkMobileUsed, then
 * remoteData and UserApi.UserIdentifyingCode. All of these calls run asynchronously through Volley
 * listeners. Every dialog on this screen is built in, and dismissed through, the shared builder
 * field. A text watcher shows the clear icon only while the field holds text.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.NewsApi;
import com.sollavik.mobile.topnews.api.UserApi;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.dialog.DialogProgress;
import com.sollavik.mobile.topnews.ui.BaseActivity;
import com.sollavik.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.sollavik.mobile.topnews.utils.JSONUtils;

import org.json.JSONObject;

public class MobileInputActivity extends BaseActivity implements View.OnClickListener{

	TextView mTitle;
	EditText mobile_input;     //账户信息
	Button mAction;
    ImageView clear_mobile;
    DialogProgress mProgress;
    /**
     * Each new dialog is assigned here before it is shown, and the confirm listeners call
     * builder.dismiss(), so they act on whatever dialog this field last held.
     */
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
	  TextView mBack=(TextView) findViewById(R.id.back);
	  mBack.setOnClickListener(this);
	  mTitle=(TextView) findViewById(R.id.title);
	  mTitle.setText("手机号注册");
	  mTitle.setVisibility(View.VISIBLE);
	  mobile_input=(EditText) findViewById(R.id.mobile_input);
	  // Registered before any typing so the clear icon's visibility follows the field from the
	  // first edit.
	  mobile_input.addTextChangedListener(textWatcher);
	  clear_mobile=(ImageView) findViewById(R.id.clear_mobile);
	  clear_mobile.setOnClickListener(this);
	  TextView tologin = (TextView) findViewById(R.id.top_more_title);
	  tologin.setOnClickListener(this);
	  Button next_btn=(Button) findViewById(R.id.next_btn);
	  next_btn.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// finish() removes this screen, so pressing Back on the login screen does not return here.
		case R.id.top_more_title:
			ActivityJumpControl.getInstance(MobileInputActivity.this).gotoLoginMobileActivity();
			finish();
			break;
		// Clearing the text fires afterTextChanged, which hides the clear icon again.
		case R.id.clear_mobile:
			mobile_input.setText("");
			break;
		case R.id.next_btn:
			String userPhone = mobile_input.getText().toString();
			// An empty field gets its own message; otherwise the number must be 11 digits starting
			// with 1 and then 3 to 9. For example, 13800000000 passes, 12800000000 fails on the
			// second digit, and 1380000000 fails with only 10 digits.
			if(userPhone.equals("")){
				builder = MyAndroidDialogBuilder.getInstance(this);
				builder.withTitle("注册提醒").withContent("请输入手机号！").setButtonNum(1)
				.withConfirm_text("确定")
				.setConfirmClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						/** 点击确定按钮    */
						builder.dismiss();
					}
				}).show();
			}else if(!userPhone.matches("^1[3456789][0-9]{9}$")){
				builder = MyAndroidDialogBuilder.getInstance(this);
				builder.withTitle("注册提醒").withContent("请输入正确的手机号！").setButtonNum(1)
				.withConfirm_text("确定")
				.setConfirmClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						/** 点击确定按钮    */
						builder.dismiss();
					}
				}).show();
			}else{
				// 判断手机号是否已注册
				Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Success needs the string "true" under "ok"; a missing "ok" defaults to
						// "" and falls into the toast branch, which shows "msg" or an empty text.
						if (JSONUtils.getString(response, "ok", "").equals("true")) {
							// A missing "flag" defaults to "0", so such a response is treated as
							// unregistered and goes on to request a code.
							String flag = JSONUtils.getString(response, "flag", "0");
							if("0".equals(flag)) {    // 未注册，发送手机验证码
								remoteData(true);
							} else {
								showAlertDialog();
							}
						} else {
							Toast.makeText(MobileInputActivity.this, JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
						}
					}
				};
				Response.ErrorListener errorListener = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				};
				// Returns at once; the listeners above run when Volley delivers the reply.
				NewsApi.checkMobileUsed(userPhone, listener, errorListener);
			}
			break;
		default:
			break;
		}		
	}
	
	/**
	 * The number is saved before the code request is sent, so it is stored even when the request
	 * fails.
	 */
	private void remoteData(boolean showProgress) {
		/**保存当前手机号    */
		NewsApplication.getInstance().getPreferenceController().saveAccountUserPhoneInfo(mobile_input.getText().toString());
		if(showProgress){
			// The only caller passes true, so mProgress is set before either listener below
			// dismisses it.
			mProgress = new DialogProgress(MobileInputActivity.this, "发送验证码...");
			mProgress.show();
		}

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
	        @Override
	        public void onResponse(JSONObject response) {
	        	if (JSONUtils.getString(response, "ok", "").equals("true")) {
	        	try {
					// The success dialog has no dismiss step: confirming opens the code/password
					// screen and finishes this one.
					builder = MyAndroidDialogBuilder.getInstance(MobileInputActivity.this);
					builder.withTitle("注册提示").withContent("验证码发送成功!")
					.withConfirm_text("确定").setButtonNum(1)
					.setConfirmClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							/** 点击确定按钮    */
							ActivityJumpControl.getInstance(MobileInputActivity.this).gotoMobileCodePassWordActivity();
			                finish();
						}
					}).show();	            
	        	} catch(final Exception ex) {
	        		// Reached if building or showing the dialog throws; the progress dialog is
	        		// still dismissed below.
	        		Toast.makeText(MobileInputActivity.this, "数据格式错误!", Toast.LENGTH_SHORT).show();
	        		ex.printStackTrace();
	        	}
	        	}else {
    				Toast.makeText(MobileInputActivity.this, "请求失败，" + JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
	        	}
	        	// Runs on both the "true" and the failure path, so the progress dialog closes once
	        	// any server reply arrives.
	        	mProgress.dismiss();
	        }
	    };
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
            public void onErrorResponse(VolleyError error) {
				// Volley reports transport or HTTP failures here rather than in onResponse.
				mProgress.dismiss();
				Toast.makeText(MobileInputActivity.this, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
	        }
		};
		
		/**请求获取手机验证码接口    */
		UserApi.UserIdentifyingCode(mobile_input.getText().toString(), listener,
				errorListener);
	}
	
	/**
	 * Used when the server returns any flag other than "0", meaning the number is already
	 * registered.
	 */
	private void showAlertDialog() {
				builder = MyAndroidDialogBuilder.getInstance(this);
				builder.withTitle("注册提醒").withContent("手机号已被注册").setButtonNum(1)
				.withConfirm_text("确定")
				.setConfirmClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						/** 点击确定按钮    */
						builder.dismiss();
					}
				}).show();
			}
	
    /**监听手机号码输入框， 输入内容不为空显示关闭图标    */   		
    TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// INVISIBLE keeps the icon's layout space, so the input row does not shift as the icon
			// appears and hides.
			if ((mobile_input.getText().toString()!=null)&&(!mobile_input.getText().toString().equals(""))){
				clear_mobile.setVisibility(View.VISIBLE);
			}else {
			    clear_mobile.setVisibility(View.INVISIBLE);
			}
		}
	};

}
