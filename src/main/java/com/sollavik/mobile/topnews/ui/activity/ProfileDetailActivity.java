/*
 * Shows the profile screen. On every resume it reads the saved account JSON from the preference
 * controller and parses it into a UserBean. It then switches the action row between a login prompt
 * and a settings link with the nickname and avatar. onCreate builds the views and the image
 * display options that onResume later uses for the avatar. Both branches reset
 * NewsApplication.sRefershLogin to false.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.ui.BaseActivity;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 * 
 */
public class ProfileDetailActivity extends BaseActivity implements
		OnClickListener {

	TextView mTitle;
	TextView mAction;
	LinearLayout action_layout;
	TextView action_text;
	TextView name_view;
	ImageView user_avatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter);
		initView();
		// Options are stored before onResume runs, since onResume passes them to displayImage.
		// They cache in memory and on disk, scale exactly with RGB_565, clear the view before
		// loading and fade in over 100 ms.
		options = new DisplayImageOptions.Builder().cacheInMemory(true) // 缓存在内存中
				.cacheOnDisc(true) // 缓存在文件中
				.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(100))
				.build(); // 创建配置过得DisplayImageOption对象
	}

	private void initView() {
		TextView mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("个人中心");
		mTitle.setVisibility(View.VISIBLE);
		mAction = (TextView) findViewById(R.id.top_more_title);
		mAction.setVisibility(View.GONE);
		mAction.setOnClickListener(this);

		action_layout = (LinearLayout) findViewById(R.id.action_layout);
		// This first click route goes through onClick to the account screen; onResume replaces it
		// with a listener that depends on login state.
		action_layout.setOnClickListener(this);
		action_text = (TextView) findViewById(R.id.action_text);
		name_view = (TextView) findViewById(R.id.name_view);
		user_avatar = (ImageView) findViewById(R.id.user_avatar);

	}

	/**
	 * Shared Universal Image Loader instance used for the avatar.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.action_layout:
			ActivityJumpControl.getInstance(ProfileDetailActivity.this)
					.gotoAccountActivity();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Saved user info as a JSON string; an empty value skips parsing and leaves mUser null.
		String userStr = NewsApplication.getInstance().getPreferenceController()
				.getAccountUserInfo();
		UserBean mUser = null;
		if (StringUtils.isNotEmpty(userStr)) {
			JSONObject response;
			try {
				response = new JSONObject(userStr);
				mUser = UserBean.parse(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// No stored or parsable user info is shown as logged out
		if (mUser == null || "0".equals(mUser.getTokenType())) {
			// A token type of "0" also counts as logged out, and the row then opens mobile login.
			action_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityJumpControl.getInstance(ProfileDetailActivity.this)
							.gotoLoginMobileActivity();
				}
			});

			// Both image and background are reset so an avatar from an earlier login does not stay
			// after logout.
			user_avatar.setImageResource(R.drawable.user_subscribe);
			user_avatar.setBackgroundResource(R.drawable.user_subscribe);
			action_text.setText("去登陆");
			name_view.setText("");
			NewsApplication.sRefershLogin = false;
		} else {
			action_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityJumpControl.getInstance(ProfileDetailActivity.this)
							.gotoAccountActivity();
				}
			});
			action_text.setText("设置");
			// Logged in: the row opens account settings and the nickname is shown.
			name_view.setText(mUser.getNickName());
			// Without a header icon URL, the default drawable is shown in place of a download.
			if (StringUtils.isEmpty(mUser.getHeaderIcon())) {
				user_avatar.setImageResource(R.drawable.user_subscribe);
				user_avatar.setBackgroundResource(R.drawable.user_subscribe);
			} else {
				// Loads the avatar asynchronously into user_avatar; all four callbacks are empty,
				// so the result depends only on the options.
				imageLoader.displayImage(mUser.getHeaderIcon(), user_avatar,
						options, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			}
			NewsApplication.sRefershLogin = false;
		}

	}

	@Override
	protected String getPageName() {
		// Returns null, while the notice screens return their class names.
		return null;
	}
}
