/*
 * Drives the last step of phone registration: the user enters the SMS code and a password, and the
 * screen submits them with the phone number held in the app preferences. A java.util.Timer fires
 * every second and sends a message to the Handler, which counts down the static minute and second
 * fields and updates the resend button on the main thread. At 0:0 the button becomes a resend
 * action that calls remoteData, and a successful resend restarts the countdown. The next button
 * checks both inputs, then remoteRegisterData posts the registration, saves the returned account
 * and shows the dialog that leads to the account screen.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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

/**
 * 手机注册输入密码界面
 */

public class MobileCodePwdActivity extends BaseActivity implements OnClickListener{
	TextView mTitle;
	DialogProgress mProgress;
	Button mAction;
	Button resend_btn;
	EditText code_input,password_input;
	ImageView clear_password;
	/**
	 * Kept in a field so each confirm listener can dismiss the dialog that showAlertDialog opened.
	 */
	private MyAndroidDialogBuilder builder;
	// Ticks the resend countdown once per second; re-enables resending when it reaches zero
	Handler handler = new Handler(){

		// Each message is one second. If minute is above zero and second is 0, the pair rolls
		// over, e.g. 1:0 becomes 0:59; otherwise second drops by one. Only the seconds are written
		// to the button. At 0:0 the timer is cancelled and the button gets a listener that
		// requests a new code, replacing the no-op set in remoteData.
		@Override
		public void handleMessage(Message msg) {
			System.out.println("handle!");
			if(minute == 0){
				if(second == 0){
					resend_btn.setText("重新发送");
					resend_btn.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							remoteData(true);
						}
						
					});
					if(timer != null){
						timer.cancel();
						timer = null;
					}
					if(timerTask != null){
						timerTask = null;
					}
				}else {
					second--;
					if(second>=10){
						resend_btn.setText(""+ second);
					}else{
						resend_btn.setText(""+ second);
					}
				}
			}else {
				if(second == 0){
					second = 59;
					minute--;
					if(minute>=10){
						resend_btn.setText("" +second);
					}
					else{
						resend_btn.setText(""+ second);
					}
				}else {
					second--;
					if(second>=10){
						if(minute>=10)
							resend_btn.setText("" + second);
						else{
							resend_btn.setText("" +  second);
						}
					}else{
						if(minute>=10)
							resend_btn.setText("" + second);
						else{
							resend_btn.setText("" + second);
						}
					}
				}
			}
		}};
		TextWatcher textWatcher = new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			// The clear icon is visible only while the password holds text. Emptying the field
			// through clear_password runs this watcher again, so the icon hides itself.
			@Override
			public void afterTextChanged(Editable s) {
				if(password_input.getText().toString() != null && !password_input.getText().toString().equals("")){
					clear_password.setVisibility(View.VISIBLE);
				}else{
					clear_password.setVisibility(View.INVISIBLE);
				}
			}
		};
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_mobilecode_password);

			initView();

		}


		@Override
		protected String getPageName() {
			return null;
		}

		private void initView(){
			TextView mBack = (TextView) findViewById(R.id.back);
			mBack.setOnClickListener(this);
			mTitle = (TextView) findViewById(R.id.title);
			mTitle.setText("设置密码");
			mTitle.setVisibility(View.VISIBLE);
			code_input = (EditText) findViewById(R.id.code_input);
			password_input = (EditText) findViewById(R.id.password_input);
			password_input.addTextChangedListener(textWatcher);
			clear_password = (ImageView) findViewById(R.id.clear_password);
			clear_password.setOnClickListener(this);
			TextView tologin = (TextView) findViewById(R.id.top_more_title);
			tologin.setOnClickListener(this);
			resend_btn = (Button) findViewById(R.id.resend_btn);
			Button next_btn = (Button) findViewById(R.id.next_btn);
			next_btn.setOnClickListener(this);
			// The -1/-1 pair marks that no countdown is running, so a new screen starts at 0:60.
			// The timer's first run has no delay, so 60 becomes 59 at once. The resend action
			// appears on the 61st tick, about 60 seconds after start.
			if(minute == -1 && second == -1){
				minute = 0;
				second = 60;
			}
			resend_btn.setText(""+second);
			// The task runs on the Timer's own thread, so it only posts a message. View changes
			// happen in handler, on the main thread that created it.
			timerTask = new TimerTask(){


				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}};
				timer = new Timer();
				timer.schedule(timerTask,0, 1000);
		}
		/**
		 * Static, so the countdown state belongs to the class rather than to one screen. onDestroy
		 * puts both back to -1, so the next screen starts a fresh countdown.
		 */
		static int minute = -1;
		static int second = -1;
		Timer timer;
		TimerTask timerTask;
		/**
		 * Cancelling the timer stops messages to handler once the screen is gone.
		 */
		@Override
		protected void onDestroy() {
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			if(timerTask != null){
				timerTask = null;
			}
			minute = -1;
			second = -1;
			super.onDestroy();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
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
			// An empty code is reported before an empty password. When both are filled, this case
			// has no break and falls into default, which only breaks.
			case R.id.next_btn:
				String mobilecode = code_input.getText().toString();
				String password = password_input.getText().toString();
			if(mobilecode.equals("")){
				showAlertDialog(1);
				break;
			}else if(password.equals("")){
				showAlertDialog(2);
				break;
			}else{
				remoteRegisterData(true);
			}
			default:
				break;
			}
		}
		/**
		 * Requests a new SMS code for the phone number saved in the preferences. When "ok" is
		 * "true", it restarts the countdown, swaps the button listener for a no-op so no code can
		 * be requested mid-countdown, and starts a new timer. Any other value shows the server's
		 * "msg" in a toast. Both response paths dismiss the progress dialog.
		 */
		private void remoteData(boolean isShowLoading) {
			String mobile = NewsApplication.getInstance().getPreferenceController().getAccountUserPhone();
			if (isShowLoading) {
				mProgress = new DialogProgress(this, "发送验证码...");
				mProgress.show();
			}
			Listener<JSONObject> listener = new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					String code = JSONUtils
							.getString(response, "ok", "");
					if (code.equals("true")) {
						try {
							// A fresh 0:60 is set when the -1/-1 marker is present or the last
							// countdown has ended at 0:0. Otherwise the counter continues from the
							// current static values.
							if((minute == -1 && second == -1) || (minute == 0 && second == 0)){
								minute = 0;
								second = 60;
							}
							// Shows both parts, e.g. "0:60", until the first tick replaces the
							// text with seconds only.
							resend_btn.setText(""+minute+":"+second);
							resend_btn.setOnClickListener(new OnClickListener(){

								@Override
								public void onClick(View v) {
								}

							});
							timerTask = new TimerTask(){


								@Override
								public void run() {
									Message msg = new Message();
									msg.what = 0;
									handler.sendMessage(msg);
								}};
								timer = new Timer();
								timer.schedule(timerTask,0, 1000);
								showAlertDialog(3);
						} catch (Exception e) {
							Toast.makeText(MobileCodePwdActivity.this, "数据格式错误!",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					} else {
						Toast.makeText(
								MobileCodePwdActivity.this,
								"请求失败，"
										+ JSONUtils.getString(response, "msg",
										""), Toast.LENGTH_SHORT).show();
					}
					mProgress.dismiss();
				}
			};
			ErrorListener errorListener = new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					mProgress.dismiss();
					// net error
					Toast.makeText(MobileCodePwdActivity.this, "请求失败，请检查你的网络",
							Toast.LENGTH_SHORT).show();
				}
			};
			UserApi.UserIdentifyingCode(mobile,listener, errorListener);
		}

		/**
		 * When "ok" is "true", the "loginUserInfo" object is parsed. The account JSON and its
		 * update time are saved only if the user id is above zero and the token is non-empty. The
		 * success dialog follows that check either way. A parse exception shows a format-error
		 * toast instead.
		 */
		private void remoteRegisterData(boolean isShowLoading) {
			if (isShowLoading) {
				mProgress = new DialogProgress(this, "注册信息提交中...");
				mProgress.show();
			}
			Listener<JSONObject> listener = new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					String code = JSONUtils
							.getString(response, "ok", "");
					if (code.equals("true")) {
						try {
							UserBean mUser = UserBean.parse(response
									.getJSONObject("loginUserInfo"));
							if (mUser.getId() > 0
									&& StringUtils.isNotEmpty(mUser.getToken())) {
								NewsApplication
								.getInstance()
								.getPreferenceController()
								.saveAccountUserInfo(
										response.getJSONObject("loginUserInfo").toString());
						NewsApplication.getInstance()
								.getPreferenceController()
								.saveLastAccountUserUpdate();
					}
					showAlertDialog(4);
				} catch (Exception e) {
					Toast.makeText(MobileCodePwdActivity.this, "数据格式错误!",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					}
				} else {
					Toast.makeText(
							MobileCodePwdActivity.this,
							"请求失败，"
									+ JSONUtils.getString(response, "msg",
									""), Toast.LENGTH_SHORT).show();
		}
		mProgress.dismiss();
	}
};
ErrorListener errorListener = new ErrorListener() {

@Override
public void onErrorResponse(VolleyError error) {
	mProgress.dismiss();
	// net error
	Toast.makeText(MobileCodePwdActivity.this, "请求失败，请检查你的网络",
			Toast.LENGTH_SHORT).show();
}
};
String mobilephone = NewsApplication.getInstance().getPreferenceController().getAccountUserPhone();
		try {
			// Phone and trimmed password are URL-encoded as UTF-8, while the code is sent as
			// typed. Every Java platform must support UTF-8, so the catch is not expected to run.
			// If it did, no request would be sent.
			mobilephone = URLEncoder.encode(mobilephone,"utf-8");
		String pwd = URLEncoder.encode(password_input.getText().toString().trim(),"utf-8");
	    UserApi.UserRegister(mobilephone,pwd,code_input.getText().toString(),listener,errorListener);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
		/**
		 * mark picks the message: 1 and 2 ask for the missing code or password, 3 confirms a code
		 * was sent, and 4 confirms registration. Any other value shows nothing.
		 */
		private void showAlertDialog(int mark){
			switch (mark) {
			case 1:
				builder = MyAndroidDialogBuilder.getInstance(this);
				builder.withTitle("注册提醒")
				.setButtonNum(1)
				.withContent("请输入手机验证码!")
				.withConfirm_text("确定")
				.setConfirmClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						builder.dismiss();
					}})
					.show();
				break;
			case 2:
				builder = MyAndroidDialogBuilder.getInstance(this);
				builder.withTitle("注册提醒")
				.setButtonNum(1)
				.withContent("请输入密码!")
				.withConfirm_text("确定")
				.setConfirmClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						builder.dismiss();
					}})
					.show();
				break;
			case 3:
				builder = MyAndroidDialogBuilder.getInstance(this);
				builder.withTitle("注册提醒")
				.setButtonNum(1)
				.withContent("验证码发送成功!")
				.withConfirm_text("确定")
				.setConfirmClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						builder.dismiss();
					}})
					.show();
				break;
			case 4:
				builder = MyAndroidDialogBuilder.getInstance(this);
				builder.withTitle("注册提醒")
				.setButtonNum(1)
				.withContent("注册成功!")
				.withConfirm_text("确定")
				.setConfirmClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						builder.dismiss();
						// Only the registration dialog moves on, opening the account screen and
						// finishing this one so it leaves the back stack.
						ActivityJumpControl.getInstance(MobileCodePwdActivity.this).gotoAccountActivity();
					finish();
					}})
					.show();
				break;
			default:
				break;
			}
		}
		}
