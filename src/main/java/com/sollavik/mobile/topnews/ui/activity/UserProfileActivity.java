/*
 * Shows the profile header and routes taps to the login, account or settings screens, depending on
 * the stored account. onResume parses the account JSON from preferences into a UserBean and takes
 * one of three branches: no user, token type "0", or any other token type. Each branch sets the
 * name text, the avatar (the default drawable or a fade-in image from ImageLoader) and the click
 * targets, then clears NewsApplication.sRefershLogin. Because this work is in onResume, the header
 * is redrawn each time the screen comes back, for example after a login.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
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

public class UserProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * View fields are looked up once in initView and reconfigured on every onResume.
     */
    LinearLayout action_layout;
    TextView action_text;
    TextView name_view;
    TextView social_name_view;
    ImageView user_avatar;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;//图片设置信息
    TextView mTitle;
    TextView mAction;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextThemeWrapper ctw;
        if (NewsApplication.getInstance().isNightModel) {
            ctw = new ContextThemeWrapper(this, R.style.NightTheme);
        } else {
            ctw = new ContextThemeWrapper(this, R.style.DayTheme);
        }
        setContentView(R.layout.activity_main_profile);
        //头像设置
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
        // Must follow setContentView, since initView finds its views in that layout.
        initView();
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("\u4e2a\u4eba\u4e2d\u5fc3");
        mTitle.setVisibility(View.VISIBLE);
        action_layout = (LinearLayout) findViewById(R.id.action_layout);
        // Starts with this activity as the listener; onResume replaces it with an anonymous one
        // that also opens settings.
        action_layout.setOnClickListener(this);
        action_text = (TextView) findViewById(R.id.action_text);
        name_view = (TextView) findViewById(R.id.name_view);
        user_avatar = (ImageView) findViewById(R.id.user_avatar);
        social_name_view = (TextView) findViewById(R.id.social_name_view);
    }

    @Override
    public void onClick(View v) {
        // Only action_layout is handled; clicks from any other id are ignored.
        switch (v.getId()) {
        case R.id.action_layout:
            ActivityJumpControl.getInstance(UserProfileActivity.this).gotoSettingActivity();
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String userStr = NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
        UserBean mUser = null;
        if (StringUtils.isNotEmpty(userStr)) {
            try {
                JSONObject response = new JSONObject(userStr);
                // A malformed string leaves mUser null, so the screen shows as logged out.
                mUser = UserBean.parse(response);

            } catch (JSONException e) {
                mUser = null;
                e.printStackTrace();
            }
        }
        // No usable account: name and avatar lead to the login screen. social_name_view keeps
        // whatever text and listener an earlier onResume gave it.
        if (mUser == null) {
            action_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityJumpControl.getInstance(UserProfileActivity.this).gotoSettingActivity();
                }
            });

            user_avatar.setImageResource(R.drawable.user_subscribe);
            user_avatar.setBackgroundResource(R.drawable.user_subscribe);

            // The name area shows a fixed label instead of a nickname.
            name_view.setText("\u672a\u767b\u5f55");
            name_view.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityJumpControl.getInstance(UserProfileActivity.this).gotoLoginMianActivity();
                }
            });
            user_avatar.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityJumpControl.getInstance(UserProfileActivity.this).gotoLoginMianActivity();
                }
            });
            // Cleared in every branch once the header matches the stored account.
            NewsApplication.sRefershLogin = false;
        } else if (mUser.getTokenType().equals("0")) {
            action_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityJumpControl.getInstance(UserProfileActivity.this).gotoSettingActivity();
                }
            });

            user_avatar.setImageResource(R.drawable.user_subscribe);
            user_avatar.setBackgroundResource(R.drawable.user_subscribe);

            name_view.setText(mUser.getNickName());
            social_name_view.setText("\u53bb\u8bbe\u7f6e\u7528\u6237\u4fe1\u606f");
            name_view.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityJumpControl.getInstance(UserProfileActivity.this).gotoLoginMianActivity();
                }
            });
            social_name_view.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityJumpControl.getInstance(UserProfileActivity.this).gotoLoginMianActivity();
                }
            });
            user_avatar.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityJumpControl.getInstance(UserProfileActivity.this).gotoLoginMianActivity();
                }
            });
            // An empty header icon falls back to the default drawable. Otherwise the loader
            // fetches it with the fade-in options, and all of the listener's callbacks do nothing.
            if (StringUtils.isEmpty(mUser.getHeaderIcon())) {
                user_avatar.setImageResource(R.drawable.user_subscribe);
                user_avatar.setBackgroundResource(R.drawable.user_subscribe);
            } else {
                imageLoader.displayImage(mUser.getHeaderIcon(), user_avatar, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
            NewsApplication.sRefershLogin = false;
        } else {
            action_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityJumpControl.getInstance(UserProfileActivity.this).gotoSettingActivity();
                }
            });
            name_view.setText(mUser.getNickName());
            social_name_view.setText("");
            name_view.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityJumpControl.getInstance(UserProfileActivity.this).gotoAccountActivity();
                }
            });
            user_avatar.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityJumpControl.getInstance(UserProfileActivity.this).gotoAccountActivity();
                }
            });
            // Same avatar rule as the token type "0" branch: an empty icon shows the default
            // drawable, otherwise the image is loaded.
            if (StringUtils.isEmpty(mUser.getHeaderIcon())) {
                user_avatar.setImageResource(R.drawable.user_subscribe);
                user_avatar.setBackgroundResource(R.drawable.user_subscribe);
            } else {
                imageLoader.displayImage(mUser.getHeaderIcon(), user_avatar, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
            NewsApplication.sRefershLogin = false;
        }
    }

    @Override
    protected String getPageName() {
        // Name this screen reports to BaseActivity.
        return "UserProfileActivity";
    }


}
