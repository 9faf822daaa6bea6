/*
 * Lets the user enter an SMS verification code and a new password for the phone number stored in
 * preferences, then submits both to the server. initView wires the views and starts a one-second
 * Timer whose task only posts a message to handler. handler, running on the main thread, counts
 * down the static minute/second pair on the resend button. When the count reaches zero, handler
 * turns the button into a "request a new code" action that calls remoteData. The next button
 * checks that both fields are non-empty before remoteRegisterData sends them, and onDestroy stops
 * the timer and resets the shared countdown.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.sollavik.mobile.topnews.api.UserApi;
import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.dialog.DialogProgress;
import com.sollavik.mobile.topnews.ui.BaseActivity;
import com.sollavik.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.sollavik.mobile.topnews.utils.JSONUtils;
import com.sollavik.mobile.topnews.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MobileCodePwdInputActivity extends BaseActivity implements View.OnClickListener{
	TextView mTitle;
	Button mAction;
	DialogProgress mProgress;
	
	Button resend_btn;
	ImageView clear_password;
	EditText code_input;
	EditText password_input;
	Timer timer;
	TimerTask timerTask;
	/**
	 * Static, so the values are shared by every instance of this activity. -1/-1 marks "no
	 * countdown started", which onDestroy restores so that the next initView begins a fresh 0:60
	 * count.
	 */
	static int minute=-1;
	static int second=-1;
	
	private MyAndroidDialogBuilder builder;
	
	@Override
	protected String getPageName() {
		return null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobilecode_password);
		initView();
	}
	
	private void initView(){
		TextView mBack=(TextView)findViewById(R.id.back);
	    mBack.setOnClickListener(this);
		mTitle=(TextView)findViewById(R.id.title);  
		mTitle.setText("密码设置");
		mTitle.setVisibility(View.VISIBLE);
		
		code_input=(EditText)findViewById(R.id.code_input);
		password_input=(EditText)findViewById(R.id.password_input);
		password_input.addTextChangedListener(textWatcher);    
		
		clear_password=(ImageView)findViewById(R.id.clear_password);
		clear_password.setOnClickListener(this);
		
		//切换登录页面
		TextView tologin=(TextView)findViewById(R.id.top_more_title);
		tologin.setOnClickListener(this);
		
		resend_btn=(Button)findViewById(R.id.resend_btn);
		
		
		//下一步按钮

		Button next_btn=(Button)findViewById(R.id.next_btn);
		next_btn.setOnClickListener(this);
		
		//计时器
		if(minute ==-1 && second ==-1){
			minute = 0;
		    second = 60;
		}
		resend_btn.setText(""+second);
		// The task runs on the Timer's background thread, so it touches no views and only hands a
		// message to handler, which updates resend_btn on the main thread.
		timerTask=new TimerTask() {
     		
    		@Override
    		public void run() {
    			Message msg=new Message();
    			msg.what=0x0;
    			handler.sendMessage(msg);		
    		}
    		
    	};
    	timer=new Timer(); 
    	// No initial delay, so the first tick runs at once: the button shows "60" and almost
    	// immediately "59".
    	timer.schedule(timerTask, 0, 1000);
	}
	
	@Override
	protected void onDestroy() {
    	// Cancelling here stops further messages from reaching handler after the activity's views
    	// are gone. Resetting minute and second below lets the next instance start over.
    	if(timer!=null){
    		timer.cancel(); 
    		timer=null;
    	}
    	if(timerTask!=null){
    		timerTask=null;
    	}
		minute = -1;
		second = -1;
		super.onDestroy();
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
		    case R.id.clear_password:
		    	password_input.setText("");
		    	break;
			// Besides the listener handler installs when the countdown ends, resend_btn is not
			// registered with this listener in initView.
			case R.id.resend_btn:  //重新发送短信
				remoteData(true);
				break;
			case R.id.next_btn:  //下一步,提交设置密码
				String mobileCode = code_input.getText().toString();
				String password = password_input.getText().toString();
				
				// Both fields must be non-empty before anything is sent; each missing field gets
				// its own one-button dialog, and the request starts only when both are filled.
				if(mobileCode.equals("")){
					builder=MyAndroidDialogBuilder.getInstance(this);
					builder.withTitle("设置密码提醒").withContent("请输入手机验证码！")
				    .setButtonNum(1).withConfirm_text("确定").setConfirmClickListener(new View.OnClickListener(){
				    	@Override
						public void onClick(View arg0) {
				    		builder.dismiss();
						}
				    }).show();
				}else if(password.equals("")){
					builder=MyAndroidDialogBuilder.getInstance(this);
					builder.withTitle("设置密码提醒").withContent("请输入密码！")
				    .setButtonNum(1).withConfirm_text("确定").setConfirmClickListener(new View.OnClickListener(){
				    	@Override
						public void onClick(View arg0) {
				    		builder.dismiss();
						}
				    }).show();
				}else{
					//数据请求
					remoteRegisterData(true);
				}
				break;
		}
	}
	
	/**
	 * 重新发送验证码
	 * @param showProgress
	 */
	private void remoteData(final boolean showProgress){
		// Reads the phone number that the previous screen saved to preferences, so a new code goes
		// to the same number.
		String mobile=NewsApplication.getInstance().getPreferenceController().getAccountUserPhone();
		if(showProgress){
			mProgress=new DialogProgress(this,"发送验证码...");
			mProgress.show();
		}
		Response.Listener<JSONObject> listener=new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The server reports success as the string "true" under "ok". Any other value,
				// including a missing key (default ""), is treated as failure and shows the
				// server's "msg" text.
				if(JSONUtils.getString(response, "ok", "").equals("true")){
					try {
						builder=MyAndroidDialogBuilder.getInstance(MobileCodePwdInputActivity.this);
						builder.withTitle("设置密码提示").withContent("验证码发送成功！")
					    .setButtonNum(1).withConfirm_text("确定").setConfirmClickListener(new View.OnClickListener(){
					    	@Override
							public void onClick(View arg0) {
					    		builder.dismiss();
							}
					    }).show();
					}catch (Exception e) {
						Toast.makeText(MobileCodePwdInputActivity.this, "数据格式错误!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}	
				}else{
					Toast.makeText(MobileCodePwdInputActivity.this, "请求失败，"+JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
				}
			    // Dismissed after either branch, so the progress dialog closes whether the send
			    // succeeded or not.
			    mProgress.dismiss();
			}
		};
		Response.ErrorListener errorListener=new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mProgress.dismiss();
				Toast.makeText(MobileCodePwdInputActivity.this, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();		
			}
		};
		UserApi.UserIdentifyingCode(mobile, listener, errorListener);
	}
	
	/**
	 * 设置密码
	 * @param showProgress
	 */
	private void remoteRegisterData(final boolean showProgress){
		if(showProgress){
			mProgress=new DialogProgress(this,"设置密码提交中...");
			mProgress.show();
		}
		Response.Listener<JSONObject> listener=new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if(JSONUtils.getString(response, "ok", "").equals("true")){
					try {
							// If "loginUserInfo" is missing, getJSONObject throws and the catch
							// shows the format-error toast instead of the success dialog.
							UserBean mUser = UserBean.parse(response.getJSONObject("loginUserInfo"));
							// The user info is stored only when it carries a positive id and a
							// non-empty token. The success dialog is shown either way.
							if (mUser.getId() > 0 && StringUtils.isNotEmpty(mUser.getToken())) {
								NewsApplication.getInstance().getPreferenceController().saveAccountUserInfo(response.getJSONObject("loginUserInfo").toString());
								NewsApplication.getInstance().getPreferenceController().saveLastAccountUserUpdate();
							}
							
							builder=MyAndroidDialogBuilder.getInstance(MobileCodePwdInputActivity.this);
							builder.withTitle("设置密码提示").withContent("设置密码成功！")
						    .setButtonNum(1).withConfirm_text("确定").setConfirmClickListener(new View.OnClickListener(){
						    	@Override
								public void onClick(View arg0) {
						    		builder.dismiss();
						    		// The activity closes only when the user confirms the success
						    		// dialog, not as soon as the response arrives.
						    		finish();
								}
						    }).show();
					
					}catch (Exception e) {
						Toast.makeText(MobileCodePwdInputActivity.this, "数据格式错误!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}	
				}else{
					Toast.makeText(MobileCodePwdInputActivity.this, "请求失败，"+JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
				}
			    mProgress.dismiss();
			}
		};
		Response.ErrorListener errorListener=new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mProgress.dismiss();
				Toast.makeText(MobileCodePwdInputActivity.this, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();		
			}
		};
		String accountUserPhone = NewsApplication.getInstance().getPreferenceController().getAccountUserPhone();
		
		String mobilephone;
		String password;
		// The phone number and the trimmed password are URL-encoded as UTF-8; for example, "a b"
		// becomes "a+b". The verification code is passed unencoded. If encoding throws, the method
		// returns without sending a request.
		try {
			mobilephone = URLEncoder.encode(accountUserPhone,"utf-8");
			password = URLEncoder.encode(password_input.getText().toString().trim(),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		UserApi.UserReChangePwd(mobilephone, password, code_input.getText().toString(), listener, errorListener);

	}
	
	//密码输入变化时显示或隐藏清除按钮
	TextWatcher textWatcher =new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		    // INVISIBLE rather than GONE keeps the clear icon's space in the layout while the
		    // password field is empty.
		    if(password_input.getText().toString()!=null&&!password_input.getText().toString().equals("")){
		    	clear_password.setVisibility(View.VISIBLE);
		    }else{
		    	clear_password.setVisibility(View.INVISIBLE);
		    }
		}
	};

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may update resend_btn. Only seconds are ever displayed. From 0:60, the ticks lower
     * second until the tick that finds 0:0 swaps in the resend action.
     */
    Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			System.out.println("handle!");
			// With minute 0 this branch does the final countdown. When second is already 0 the
			// countdown is finished; otherwise second drops by one.
			if(minute ==0){
				if(second ==0){//结束
					resend_btn.setText("重新发送");
				    // A new listener replaces the one from the previous countdown end. Each click
				    // sends a new code through remoteData but does not restart the countdown.
				    resend_btn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						remoteData(true);
					}   	
				    });
				    // Stopping the timer ends the ticks, so minute and second stay at 0 until
				    // onDestroy resets them to -1.
				    if(timer!=null){
						timer.cancel(); 
						timer=null;
					}
				    if(timerTask!=null){
						timerTask=null;
					}
				}else{//倒计时
					second--;
					if(second>=10){
						resend_btn.setText(""+second);
					}else{
						resend_btn.setText(""+second);
					}
				}
			}else{

				// A minute borrow: for example, 1:00 becomes 0:59, after which the minute-0 branch
				// above takes over.
				if(second ==0){
					second=59;
					minute--;
					if(minute >=10){
						resend_btn.setText(""+second);
					}else{
						resend_btn.setText(""+second);
					}
				}else{
					second--;
					if(second >=10){
						if(minute >=10){
							resend_btn.setText(""+second);
						}else{
							resend_btn.setText(""+second);
						}
					}else{
						if(minute >= 10){
							resend_btn.setText(""+second);
						}else{
							resend_btn.setText(""+second);
						}
					}
				}
			}
		}
    };
}
