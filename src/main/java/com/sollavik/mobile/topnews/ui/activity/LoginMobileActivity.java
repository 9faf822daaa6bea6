/*
 * Runs a login screen that signs a user in either with a phone number and password or through a
 * QQ, Sina Weibo or WeChat account. For phone login, onClick checks the input, then remoteData
 * sends the URL-encoded credentials through UserApi; on an "ok" reply carrying a user id and token
 * it caches the user JSON in preferences and finishes. The third-party flows share the fields pid,
 * ptoken, pnickname and picon: each SDK callback fills them and then calls saveUser, which posts
 * them to NewsApi.PlatformLogin and caches the reply the same way. onActivityResult passes the
 * results of the SDK login screens on to the Tencent and social SDK handlers, which then call the
 * listeners set up here.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.sollavik.mobile.topnews.api.NewsApi;
import com.sollavik.mobile.topnews.api.UserApi;
import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.dialog.DialogProgress;
import com.sollavik.mobile.topnews.ui.BaseActivity;
import com.sollavik.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.sollavik.mobile.topnews.ui.fragment.ProfileMainFragment;
import com.sollavik.mobile.topnews.utils.JSONUtils;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class LoginMobileActivity extends BaseActivity implements View.OnClickListener {

	// 腾讯对象
	private Tencent mTencent;

	EditText mUserName, mUserPwd;
	TextView mAction,register;
	TextView mTitle;
	DialogProgress mProgress;

	/**
	 * Shared by all three validation dialogs so that each dialog's confirm listener dismisses the
	 * builder that was shown most recently.
	 */
	MyAndroidDialogBuilder builder;

	ImageView btn_qzone,btn_weibo,btn_weixin;
	/**
	 * Set to "all" in initData and passed to mTencent.login as the requested permission scope.
	 */
	private String scope;
	/**
	 * Created in initData and used both by login and by onActivityResult, which passes it to
	 * Tencent.handleResultData.
	 */
	private IUiListener loginListener;
	/**
	 * The QQ flow creates this dialog in initData and the WeChat flow in its onStart callback; the
	 * error, complete and cancel callbacks dismiss it after a null check.
	 */
	private DialogProgress loginDialog;
	private IUiListener userInfoListener;
	private UserInfo userInfo;
	/**
	 * pid, ptoken, pnickname and picon hold the third-party identity. Whichever SDK callback ran
	 * last overwrites them, and saveUser reads them; a key missing from a reply leaves the value
	 * from an earlier flow, or null.
	 */
	private String pid;
	private String ptoken;
	private String pnickname;
	private String picon;
	//微信API
	private IWXAPI mWeixinAPI;
	private LinearLayout layout_login_divider,layout_login_platform;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_mobile);
		// initView runs before initConfig, so all views and click listeners are in place before
		// the QQ handler is registered with the social SDK.
		initView();
		initConfig();
	}
	/**
	 * Registers a QQ SSO handler with the shared social SDK; the login flows themselves start only
	 * from onClick.
	 */
	private void initConfig(){
		//添加QQ平台
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_SHARE_APP_ID", "YOUR_QQ_SHARE_APP_KEY");
		qqSsoHandler.addToSocialSDK();
	}
	/**
	 * Binds every view, routes all clicks to onClick, and fills the phone field from the last
	 * stored account phone.
	 */
	private void initView() {
		TextView mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("登录娱乐快报");
		mTitle.setVisibility(View.VISIBLE);

		mAction = (TextView) findViewById(R.id.top_more_title);
		mAction.setOnClickListener(this);

		mUserName = (EditText) findViewById(R.id.mobile_input);
		mUserPwd = (EditText) findViewById(R.id.password_input);
		register=(TextView)findViewById(R.id.register);

		btn_qzone=(ImageView)findViewById(R.id.btn_qzone);
		btn_qzone.setOnClickListener(this);
		btn_weixin=(ImageView)findViewById(R.id.btn_weixin);
		btn_weixin.setOnClickListener(this);
		btn_weibo=(ImageView)findViewById(R.id.btn_weibo);
		btn_weibo.setOnClickListener(this);
		register.setOnClickListener(this);

		layout_login_divider=(LinearLayout)findViewById(R.id. layout_login_divider);
		layout_login_platform=(LinearLayout)findViewById(R.id.layout_login_platform);

		//设置账号
		String mobilephone = NewsApplication.getInstance().getPreferenceController().getAccountUserPhone();
		// A stored phone is skipped when it is empty or is the literal text "null", so the field
		// stays blank in both cases.
		if (!mobilephone.equals("")&&!mobilephone.equals("null"))
		{
			mUserName.setText(mobilephone);
		}

		// 忘记密码
		TextView forget = (TextView) findViewById(R.id.forget);
		forget.setOnClickListener(this);

		// 登录
		Button mLogin = (Button) findViewById(R.id.login_btn);
		mLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.back:
			finish();
			break;
			// QQ第三方登陆
			case R.id.btn_qzone:
				// initData must run before login, because it creates mTencent, scope and
				// loginListener, which login uses.
				initData();
				login();
				break;
		case R.id.btn_weibo:
			oauthWeibo();
			break;
		case R.id.btn_weixin:
			oauthWeixin();
			break;
		// 注册
		case R.id.register:
			// The register and forgot-password actions both close this screen after opening the
			// next one, so pressing back from there does not return here.
			ActivityJumpControl.getInstance(this).gotoMobileInputActivity();
			finish();
			break;
		// 忘记密码
		case R.id.forget:
			ActivityJumpControl.getInstance(this).gotoMobileFindPassWordActivity();
			finish();
			break;
		case R.id.login_btn:
			// The checks run in order (empty name, phone format, empty password), and only the
			// first one that fails shows a dialog; the request is sent only when all three pass.
			if (mUserName.getText().toString().trim().length() < 1)
			{
				builder = MyAndroidDialogBuilder.getInstance(this);
				builder.withTitle("登录提示").withContent("请输入用户名！").setButtonNum(1).withConfirm_text("确定")
						.setConfirmClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								builder.dismiss();
							}
						}).show();
			}
			else if (!mUserName.getText().toString().trim().matches("^1[3456789][0-9]{9}$"))
			{
				// Reached when the trimmed name fails ^1[3456789][0-9]{9}$, which needs exactly 11
				// digits, a leading 1 and a second digit from 3 to 9. For example, 13812345678
				// passes, 12812345678 fails on its second digit, and the ten-digit 1381234567
				// fails on length.
				builder = MyAndroidDialogBuilder.getInstance(this);
				builder.withTitle("登录提示").withContent("请输入正确的手机号!").setButtonNum(1).withConfirm_text("确定")
						.setConfirmClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								builder.dismiss();
							}
						}).show();
			}
			else if (mUserPwd.getText().toString().trim().length() < 1)
			{
				builder = MyAndroidDialogBuilder.getInstance(this);
				builder.withTitle("登录提示").withContent("请输入密码！").setButtonNum(1).withConfirm_text("确定")
						.setConfirmClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								builder.dismiss();
							}
						}).show();
			}
			else
			{
				remoteData(true);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * QQ授权
	 */
	private void oauthQq() {
		// Registers its own QQ handler and then asks the social SDK for QQ authorization; if that
		// succeeds, it fetches the profile and hands it to saveUser with type 1.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(LoginMobileActivity.this, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		NewsApplication.umSocialService_login.doOauthVerify(LoginMobileActivity.this, SHARE_MEDIA.QQ,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						Toast.makeText(LoginMobileActivity.this, "授权完成", Toast.LENGTH_SHORT).show();
						NewsApplication.umSocialService_login.getPlatformInfo(LoginMobileActivity.this, SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {
							@Override
							public void onStart() {
							}

							@Override
							public void onComplete(int status, Map<String, Object> info) {
								if (status == 200 && info != null) {
									StringBuilder sb = new StringBuilder();
									Set<String> keys = info.keySet();
									for (String key : keys) {
										// In this flow the openid value is written into both pid
										// and ptoken, while screen_name and profile_image_url fill
										// the nickname and the avatar.
										if ("openid".equals(key.toString())) {
											pid = info.get(key).toString();
											ptoken = info.get(key).toString();
										}else if ("screen_name".equals(key.toString())) {
											pnickname = info.get(key).toString();
										}else if ("profile_image_url".equals(key.toString())) {
											picon = info.get(key).toString();
										}

									}
									//执行保存登录
									saveUser(1,pid,ptoken,pnickname,picon);
								}
							}
						});
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Toast.makeText(LoginMobileActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
					}

				});

	}
	/**
	 * 新浪微博授权
	 */
	private void oauthWeibo() {
		// Starts Sina Weibo authorization through the shared social SDK service, then fetches the
		// profile and sends it to saveUser with type 3.
		NewsApplication.umSocialService_login.doOauthVerify(LoginMobileActivity.this, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {

			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {

			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// The flow goes on to fetch the profile only when the auth bundle carries a
				// non-empty uid; any other result shows the failure toast.
				if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
					NewsApplication.umSocialService_login.getPlatformInfo(LoginMobileActivity.this, SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(int status, Map<String, Object> info) {
							if (status == 200 && info != null) {
								StringBuilder sb = new StringBuilder();
								Set<String> keys = info.keySet();
								for (String key : keys) {
									sb.append(key + "=" + info.get(key).toString() + "\r\n");
									// The keys uid, access_token, screen_name and
									// profile_image_url map to pid, ptoken, pnickname and picon;
									// keys not on that list are ignored.
									if ("uid".equals(key.toString())) {
										pid = info.get(key).toString();
									}else if ("access_token".equals(key.toString())) {
										ptoken = info.get(key).toString();
									}else if ("screen_name".equals(key.toString())) {
										pnickname = info.get(key).toString();
									}else if ("profile_image_url".equals(key.toString())) {
										picon = info.get(key).toString();
									}


								}
								//执行保存登录
								saveUser(3,pid,ptoken,pnickname,picon);
								Toast.makeText(LoginMobileActivity.this, "授权成功.", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else {
					Toast.makeText(LoginMobileActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {

			}
		});
	}


	@Override
	protected String getPageName() {
		return "LoginMobileActivity";
	}


	/**
	 * 提交请求
	 * @param showProgress
	 */
	private void remoteData(boolean showProgress) {
		// remoteData is only ever called with true, so the progress dialog always exists by the
		// time a listener dismisses it.
		if (showProgress) {
			mProgress = new DialogProgress(this, "登录中...");
			mProgress.show();
		}
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// 解析
				if (JSONUtils.getString(response, "ok", "").equals("true"))
				{
					try {
						// 用户
						UserBean mUser = UserBean.parse(response.getJSONObject("loginUserInfo"));
						// Both a positive id and a non-empty token are needed. If either is
						// missing, nothing is cached and the screen stays open, although the
						// dialog is still dismissed below.
						if (mUser.getId() > 0) {
							if (StringUtils.isNotEmpty(mUser.getToken())) {
								// 缓存
								NewsApplication.getInstance().getPreferenceController().saveAccountUserInfo(response.getJSONObject("loginUserInfo").toString());
								NewsApplication.getInstance().getPreferenceController().saveLastAccountUserUpdate();
								NewsApplication.getInstance().getPreferenceController().saveAccountUserPhoneInfo(mUserName.getText().toString());

								Toast.makeText(LoginMobileActivity.this, "用户登录成功!", Toast.LENGTH_SHORT).show();
								//设置用户已经登录的状态
								ProfileMainFragment.ifChangeUserState = true;
								//设置不是第三方平台登录，即本APP登录
								NewsApplication.getInstance().ifThirdPlatLogin = false;

                                // Both login-state flags are set before finishing:
                                // ifChangeUserState is true and ifThirdPlatLogin is false for this
                                // account-and-password path.
                                finish();
							}
						}
					} catch (Exception e) {
						// Any exception here, including a reply without a loginUserInfo object,
						// ends in the data-format toast.
						Toast.makeText(LoginMobileActivity.this, "数据格式错误!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
				else
				{
					Toast.makeText(LoginMobileActivity.this, "登录失败，" +JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
				}
				// Runs after both the success and the failure branch, so the progress dialog
				// closes on every reply the server returns.
				mProgress.dismiss();
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mProgress.dismiss();
				Toast.makeText(LoginMobileActivity.this, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		};

		String username, password;
		// Both fields are trimmed and URL-encoded as UTF-8 before the request. If encoding throws,
		// the method returns without sending anything.
		username = mUserName.getText().toString().trim();
		try {
			username = URLEncoder.encode(mUserName.getText().toString().trim(), "utf-8");
			password = URLEncoder.encode(mUserPwd.getText().toString().trim(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}

		UserApi.UserLogin(username,
				password, listener, errorListener);
	}
	/**
	 * type comes from the calling flow: the WeChat flow and oauthQq pass 1, the Tencent QQ
	 * listener passes 2 and Weibo passes 3. The other arguments are the shared identity fields at
	 * the time of the call.
	 */
	private void saveUser(int type,String userid,String accessToken,String nickname,String figureurl)
	{
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				if (JSONUtils.getString(response, "ok", "").equals("true"))
				{
					try
					{
						// Unlike remoteData, this path sets the third-party flags and finishes
						// even when the id or token check fails; only the caching depends on that
						// check.
						UserBean mUser = UserBean.parse(response.getJSONObject("loginUserInfo"));
						// 再次检测
						if (mUser.getId() > 0)
						{
							if (StringUtils.isNotEmpty(mUser.getToken()))
							{
								// 缓存
								NewsApplication.getInstance().getPreferenceController().saveAccountUserInfo(response.getJSONObject("loginUserInfo").toString());
								NewsApplication.getInstance().getPreferenceController().saveLastAccountUserUpdate();
								// The phone cache receives whatever is in the phone field, even
								// though this login came from a third-party account.
								NewsApplication.getInstance().getPreferenceController().saveAccountUserPhoneInfo(mUserName.getText().toString());
							}
						}
						//设置是第三方平台登录
						NewsApplication.getInstance().ifThirdPlatLogin = true;
						//设置用户已经登录的状态
						ProfileMainFragment.ifChangeUserState = true;

						finish();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				} else
				{
					Toast.makeText(LoginMobileActivity.this, "登录失败，" + JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// Every Volley error is reported with the same timeout toast, and the screen stays
				// open so the user can try again.
				Toast.makeText(LoginMobileActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
			}
		};

		NewsApi.PlatformLogin(type,userid,accessToken,nickname,figureurl, listener, errorListener);

	}

	/**
	 * Shows the Tencent SDK login. The result returns through onActivityResult, which sends it to
	 * loginListener.
	 */
	private void login() {
		// => callback
		mTencent.login(this, scope, loginListener);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with requestCode 10100 reach Tencent.handleResultData only when resultCode is
		// 10101 and loginListener exists. super.onActivityResult is called only inside this
		// branch.
		if (requestCode == 10100) {
			// => callback
			if (resultCode == 10101 && loginListener != null) {
				Tencent.handleResultData(data, loginListener);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		/** SSO授权回调 **/
		UMSsoHandler ssoHandler = NewsApplication.umSocialService_login.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	private void initData() {

		// Each QQ button press creates a new Tencent instance, a new progress dialog and new
		// listeners, replacing the ones from any earlier press.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		scope = "all";

		loginDialog = new DialogProgress(this,"正在授权，请稍等...");
		loginDialog.show();

		// 监听
		loginListener = new IUiListener() {

			@Override
			public void onError(UiError err) {
				if (loginDialog!=null) {
					loginDialog.dismiss();
				}
				Toast.makeText(LoginMobileActivity.this, "授权错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Object value) {
				if (loginDialog!=null) {
					loginDialog.dismiss();
				}
				if (value == null)
					return;

				try {
					JSONObject jo = (JSONObject) value;
					// Only ret 0 continues. The openid, access_token and expires_in values are
					// stored on mTencent so that the UserInfo request below can use its QQ token,
					// and any exception is ignored silently.
					int ret = jo.getInt("ret");
					if (ret == 0) {
						Toast.makeText(LoginMobileActivity.this, "授权成功", Toast.LENGTH_LONG).show();
						pid = jo.getString("openid");
						ptoken = jo.getString("access_token");
						String expires = jo.getString("expires_in");

						// 保存
						mTencent.setOpenId(pid);
						mTencent.setAccessToken(ptoken, expires);

						// 用户信息
						userInfo = new UserInfo(LoginMobileActivity.this, mTencent.getQQToken());
						// The chain goes on in userInfoListener, which adds nickname and avatar
						// and then calls saveUser with type 2.
						userInfo.getUserInfo(userInfoListener);

					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onCancel() {
				if (loginDialog!=null) {
					loginDialog.dismiss();
				}
				Toast.makeText(LoginMobileActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
			}
		};

		// 加载用户信息
		userInfoListener = new IUiListener() {

			@Override
			public void onError(UiError arg0) {

			}

			@Override
			public void onComplete(Object value) {
				// nickname and figureurl_qq_2 fall back to empty strings when they are missing; an
				// error or a cancel here stops the flow without a message.
				if (value != null) {
					JSONObject jo = (JSONObject) value;
					// 昵称
					pnickname = JSONUtils.getString(jo, "nickname", "");
					// 头像
					picon = JSONUtils.getString(jo, "figureurl_qq_2", "");
					saveUser(2, pid, ptoken, pnickname, picon);
				}
			}

			@Override
			public void onCancel() {

			}
		};
	}

	/**
	 * 微信授权
	 */
	private void oauthWeixin()
	{
		//添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(LoginMobileActivity.this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		// The WeChat handler is created and registered each time this button is pressed, just
		// before authorization starts.
		wxHandler.addToSocialSDK();

		NewsApplication.umSocialService_login.doOauthVerify(LoginMobileActivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener()
		{

			@Override
			public void onStart(SHARE_MEDIA platform)
			{
				// The dialog is created only when the SDK calls onStart, so the null checks in the
				// other callbacks cover the case where onStart never ran.
				loginDialog = new DialogProgress(LoginMobileActivity.this, "正在授权，请稍等...");
				loginDialog.show();
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform)
			{
				if (loginDialog!=null) {
					loginDialog.dismiss();
				}
				Toast.makeText(LoginMobileActivity.this, "授权错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform)
			{
				if (loginDialog!=null) {
					loginDialog.dismiss();
				}
				NewsApplication.umSocialService_login.getPlatformInfo(LoginMobileActivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener()
				{
					@Override
					public void onStart()
					{
						Toast.makeText(LoginMobileActivity.this, "获取平台数据开始...", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(int status, Map<String, Object> info)
					{
						if (status == 200 && info != null)
						{
							StringBuilder sb = new StringBuilder();
							Set<String> keys = info.keySet();
							for (String key : keys)
							{
								sb.append(key + "=" + info.get(key).toString() + "\r\n");
								// As in the QQ flow, openid fills both pid and ptoken, while
								// nickname and headimgurl fill the nickname and the avatar; the
								// result goes to saveUser with type 1.
								if ("openid".equals(key.toString()))
								{
									pid = info.get(key).toString();
									ptoken = info.get(key).toString();
								} else if ("nickname".equals(key.toString()))
								{
									pnickname = info.get(key).toString();
								} else if ("headimgurl".equals(key.toString()))
								{
									picon = info.get(key).toString();
								}
							}
							//执行保存登录
							saveUser(1, pid, ptoken, pnickname, picon);
						} else
						{
							// A status other than 200, or a null map, is only written to the log;
							// the user sees no message and stays on this screen.
							Log.d("TestData", "发生错误：" + status);
						}
					}
				});
			}

			@Override
			public void onCancel(SHARE_MEDIA platform)
			{
				if (loginDialog!=null) {
					loginDialog.dismiss();
				}
				Toast.makeText(LoginMobileActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
			}

		});
	}


}
