/*
 * Builds the profile tab: onCreateView inflates a layout themed for day or night mode, and
 * initView caches its widgets. onResume then reads the stored account JSON on every resume and
 * rewires the name, avatar and header for one of three states. The states are signed out, signed
 * in with token type "0", and signed in with any other token type. Each state points clicks at the
 * login, account or settings screen and loads the avatar through the shared ImageLoader with the
 * options built once in onCreateView.
 */
package com.sollavik.mobile.topnews.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.ui.BaseMainFragment;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileMainFragment extends BaseMainFragment implements OnClickListener {

	/** Set by the login and account screens when the signed-in user changes. */
	public static boolean ifChangeUserState = false;

	/**
	 * Views below are looked up once in initView and then rewritten in every onResume, so they are
	 * valid only after onCreateView has run.
	 */
	TextView mTitle;

	LinearLayout action_layout;
	TextView mAction;
	
	TextView action_text;
	
	TextView name_view;
	TextView social_name_view;
	ImageView user_avatar;
	
	/**
	 * Avatar display options, built in onCreateView and shared by both signed-in branches of
	 * onResume.
	 */
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Held from onCreateView so the click handlers can open screens through ActivityJumpControl.
	 */
	Activity mActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LayoutInflater themedInflater = null;
		ContextThemeWrapper contextThemeWrapper = null;
		// The theme is picked only when the view is created, so a change to the night-mode flag
		// shows only after the view is inflated again.
		if (NewsApplication.getInstance().isNightModel) {
			contextThemeWrapper = new ContextThemeWrapper(getActivity(),
					R.style.NightTheme);
		} else {
			contextThemeWrapper = new ContextThemeWrapper(getActivity(),
					R.style.DayTheme);
		}

		// Cloning the inflater with the themed context makes theme attributes in the layout
		// resolve against the chosen day or night style.
		themedInflater = inflater.cloneInContext(contextThemeWrapper);

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = themedInflater.inflate(
				R.layout.activity_main_profile, container, false);
		
		mActivity = getActivity();

		//头像图片加载选项
		options = new DisplayImageOptions.Builder()  
		.cacheInMemory(true)  
		.cacheOnDisc(true)  
		.considerExifParams(true)  
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)  
		.bitmapConfig(Bitmap.Config.RGB_565)  
		.considerExifParams(true)  
		.resetViewBeforeLoading(true)//设置图片在下载前是否重置，复位  
		.displayer(new FadeInBitmapDisplayer(100))//是否图片加载好后渐入的动画时间  
		.build(); 
		
		initView(view);
		
		return view;
	}

	private void initView(View view){
		mTitle = (TextView) view.findViewById(R.id.title);
		mTitle.setText("个人中心");
		mTitle.setVisibility(View.VISIBLE);


		action_layout = (LinearLayout) view.findViewById(R.id.action_layout);
		// This routes to onClick below, but onResume replaces this listener each time with one
		// that opens the same settings screen.
		action_layout.setOnClickListener(this);

		action_text = (TextView) view.findViewById(R.id.action_text);
		
		name_view = (TextView) view.findViewById(R.id.name_view);
		user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
		social_name_view = (TextView) view.findViewById(R.id.social_name_view);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_layout:
			// 跳转到设置界面
			ActivityJumpControl.getInstance(mActivity)
            .gotoSettingActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on every return to the tab, so changes made on the login or account screens show
	 * without recreating the view.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		String userStr = NewsApplication.getInstance()
				.getPreferenceController().getAccountUserInfo();
		UserBean mUser = null;
		// An empty or missing stored string leaves mUser null, which is shown as the signed-out
		// state.
		if (com.sollavik.mobile.topnews.utils.StringUtils
				.isNotEmpty(userStr)) {
			JSONObject response;
			try {
				response = new JSONObject(userStr);

				mUser = UserBean.parse(response);
			} catch (JSONException e) {
				mUser = null;
				e.printStackTrace();
			}
		}
		
		// Signed out: default avatar, and tapping the name or avatar opens the login screen.
		if( mUser == null ){
			
			action_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 跳转到设置界面
					ActivityJumpControl.getInstance(mActivity)
							.gotoSettingActivity();
				}
			});

			user_avatar.setImageResource(R.drawable.user_subscribe);
			user_avatar.setBackgroundResource(R.drawable.user_subscribe);
			name_view.setText("未登录");
			name_view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityJumpControl.getInstance(mActivity).gotoLoginMianActivity();
				}
			});
			user_avatar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityJumpControl.getInstance(mActivity).gotoLoginMianActivity();
				}
			});
			
			
			// Each branch clears this flag once the header reflects the current account.
			NewsApplication.sRefershLogin = false;
			
		}
		else{			
			
			// A token type of exactly "0" gets the login-linked layout with a prompt under the
			// name. Any other value, including one that differs only in spacing, falls to the
			// account branch.
			if (mUser.getTokenType().equals("0")) {
				action_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 跳转到设置界面
						ActivityJumpControl.getInstance(mActivity)
								.gotoSettingActivity();
					}
				});

				// The default avatar is set first, so the view shows it until the image loader
				// replaces it or if the icon URL is empty.
				user_avatar.setImageResource(R.drawable.user_subscribe);
				user_avatar.setBackgroundResource(R.drawable.user_subscribe);
				
				name_view.setText(mUser.getNickName());
				social_name_view.setText("去设置用户信息");
				
				name_view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityJumpControl.getInstance(mActivity).gotoLoginMianActivity();
					}
				});
				social_name_view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityJumpControl.getInstance(mActivity).gotoLoginMianActivity();
					}
				});
				user_avatar.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityJumpControl.getInstance(mActivity).gotoLoginMianActivity();
					}
				});
				
				// With no header icon URL, the default avatar stays. Otherwise the image loader
				// fetches it asynchronously using options; the listener callbacks do nothing.
				if (StringUtils.isEmpty(mUser.getHeaderIcon())) {
					user_avatar.setImageResource(R.drawable.user_subscribe);
					user_avatar.setBackgroundResource(R.drawable.user_subscribe);
				} else {
					imageLoader.displayImage(mUser
									.getHeaderIcon(), user_avatar, options,
									new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(
												String imageUri, View view) {

										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {

										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {

										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {

										}
									});
				}
				
				NewsApplication.sRefershLogin = false;
				
			}
			else{				
					action_layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 跳转到设置界面
							ActivityJumpControl.getInstance(mActivity)
									.gotoSettingActivity();
						}
					});

					// Other token types: the secondary line is blanked, and the name and avatar
					// open the account screen rather than login.
					name_view.setText(mUser.getNickName());					
					social_name_view.setText("");
					
					name_view.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ActivityJumpControl.getInstance(mActivity).gotoAccountActivity();
						}
					});
					
					user_avatar.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ActivityJumpControl.getInstance(mActivity).gotoAccountActivity();
						}
					});

					// Unlike the "0" branch, the default image is not set ahead of time. The reset
					// option in options clears the view before loading, so a failed load leaves it
					// empty.
					if (StringUtils.isEmpty(mUser.getHeaderIcon())) {
						user_avatar.setImageResource(R.drawable.user_subscribe);
						user_avatar.setBackgroundResource(R.drawable.user_subscribe);
					} else {
						imageLoader.displayImage(mUser.getHeaderIcon(), user_avatar, options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
						});						
					}
					
					NewsApplication.sRefershLogin = false;
			}
		}
	}
	
	@Override
	public String getFragmentTag() {
		// Fixed string returned as this fragment's tag.
		return "ProfileMainFragment";
	}

}
