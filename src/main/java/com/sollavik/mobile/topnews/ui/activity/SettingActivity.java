/*
 * Builds the settings screen, reading stored preferences from NewsApplication into the push and
 * picture checkboxes, the font-size label and the day/night slider, and writing each user change
 * back through the same application object. onCreate inflates the layout, initView binds views and
 * listeners, then check_UM_update starts a silent update check whose result fills the version
 * line. initUI repaints every row, label and arrow for day or night, and runs both at start in
 * night mode and on each slider change. onClick routes row taps to navigation, the font dialog,
 * cache clearing, feedback or a manual update check.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.common.event.ThemeChangedEvent;
import com.sollavik.mobile.topnews.db.dao.NewsDetailDao;
import com.sollavik.mobile.topnews.db.dao.PushNewsDao;
import com.sollavik.mobile.topnews.dialog.DialogProgress;
import com.sollavik.mobile.topnews.dialog.DialogSetWord;
import com.sollavik.mobile.topnews.ui.BaseActivity;
import com.sollavik.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.sollavik.mobile.topnews.widget.SlidButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateStatus;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setting page
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Clickable rows. initView makes this activity the click listener of the first six only, while
	 * pushsetting, setting_pic and setting_night are only repainted by initUI.
	 */
	LinearLayout myaccount, mycollect, font, clear, update, feelback,
	pushsetting,setting_pic,setting_night;
	TextView mTitle;
	/**
	 * Progress dialog for a manual update check. It is created only in the update branch of
	 * onClick and dismissed by the listener that UM_update registers.
	 */
	DialogProgress mUpdateDialog;
	private TextView setting_update_ver_textview;
	/**
	 * Kept in a field so the anonymous confirm and cancel listeners can dismiss the dialog they
	 * belong to.
	 */
	MyAndroidDialogBuilder builder;
	private CheckBox mPush;
	private CheckBox mPic;
	private TextView mSetting_wordsize_chose;
	/**
	 * Replaced by a new instance each time the clear-cache confirm runs.
	 */
	private NewsDetailDao newsDetailDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// initView must follow setContentView, since every findViewById depends on the inflated
		// layout. It must also precede check_UM_update, whose listener writes to
		// setting_update_ver_textview, which initView assigns.
		initView();
		check_UM_update();
	}

	/**
	 * Binds views, loads each stored setting into its control and only then attaches listeners
	 * that write changes back to NewsApplication.
	 */
	private void initView() {
		TextView mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("设置");
		mTitle.setVisibility(View.VISIBLE);


		font = (LinearLayout) findViewById(R.id.setting_font_size);
		clear = (LinearLayout) findViewById(R.id.clear);
		update = (LinearLayout) findViewById(R.id.update);
		myaccount = (LinearLayout) findViewById(R.id.myaccount);
		mycollect = (LinearLayout) findViewById(R.id.mycollect);
		feelback = (LinearLayout) findViewById(R.id.feelback);
		pushsetting = (LinearLayout) findViewById(R.id.setting_push_mode);
		setting_pic = (LinearLayout) findViewById(R.id.setting_pic_mode);
		setting_night = (LinearLayout) findViewById(R.id.setting_night_mode);

		font.setOnClickListener(this);
		clear.setOnClickListener(this);
		update.setOnClickListener(this);
		myaccount.setOnClickListener(this);
		mycollect.setOnClickListener(this);
		feelback.setOnClickListener(this);
		mPush = (CheckBox) findViewById(R.id.checkbox_push_mode);
		mPic = (CheckBox) findViewById(R.id.checkbox_pic_mode);
		// The checkbox is set before its listener is attached, so loading the stored value does
		// not call setPushMode again; the listener fires only on user toggles.
		if (NewsApplication.getInstance().pushMode) {
			mPush.setChecked(true);
		} else {
			mPush.setChecked(false);
		}
		mPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				NewsApplication.getInstance().setPushMode(isChecked);
			}
		});
		// Same order as the push box: restore first, then listen, so setPicMode runs only when the
		// user changes the box.
		if (NewsApplication.getInstance().picMode) {
			mPic.setChecked(true);
		} else {
			mPic.setChecked(false);
		}
		mPic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				NewsApplication.getInstance().setPicMode(isChecked);
			}
		});
		setting_update_ver_textview = (TextView) findViewById(R.id.current_version);
		mSetting_wordsize_chose = (TextView) findViewById(R.id.font_size);
		// Stored codes run opposite to size: 3 shows small, 2 medium, 1 large, and any other
		// value, for example 0, falls back to the medium label. The same mapping is repeated in
		// the font dialog's onOkClick, so changing the codes means changing both places.
		int wordsizeshow = NewsApplication.getInstance()
				.getPreferenceController().getContentFontSize();
		if (wordsizeshow == 3) {
			mSetting_wordsize_chose.setText("小");
		} else if (wordsizeshow == 2) {
			mSetting_wordsize_chose.setText("中");
		} else if (wordsizeshow == 1) {
			mSetting_wordsize_chose.setText("大");
		} else {
			mSetting_wordsize_chose.setText("中");
		}

		SlidButton slidingButton = (SlidButton) findViewById(R.id.slidingButton);
		// The slider gets its position before the change listener is attached, so restoring it
		// posts no theme event; a page created at night is painted here as the switch paints it.
		if (NewsApplication.getInstance().isNightModel) {
			slidingButton.setNowChoose(true);
			initUI(true);
		} else {
			slidingButton.setNowChoose(false);
		}
		slidingButton
				.SetOnChangedListener(new SlidButton.OnChangedListener() {
					@Override
					public void OnChanged(boolean checkState) {
						// Both branches run the same three steps with checkState: repaint this
						// page, persist the mode, then set the shared isNightModel flag that
						// initView reads the next time the page opens.
						if (checkState) {
							initUI(checkState);
							NewsApplication.getInstance().setDayNightModel(
									checkState);
							NewsApplication.getInstance().isNightModel = checkState;
						} else {
							initUI(checkState);
							NewsApplication.getInstance().setDayNightModel(
									checkState);
							NewsApplication.getInstance().isNightModel = checkState;
						}
						// Posted only after the mode is stored and the flag is set, so the theme
						// passed in is read after the change. Subscribers receive a theme value,
						// not the boolean.
						EventBus.getDefault().post(
								new ThemeChangedEvent(NewsApplication
										.getInstance().getCurrentTheme()));
					}
				});
	}

	@SuppressLint("NewApi")
	private void initUI(boolean isNight) {

		RelativeLayout mRelativeLayoutBg = (RelativeLayout) findViewById(R.id.root_view);
		RelativeLayout mRelativeLayoutTitleBg = (RelativeLayout) findViewById(R.id.title_bar);
		TextView mBack = (TextView) findViewById(R.id.back);
		View divider = findViewById(R.id.title_bar_divider);
		TextView myaccount_text = (TextView) findViewById(R.id.myaccount_text);
		TextView mycollect_text = (TextView) findViewById(R.id.mycollect_text);
		TextView font_size_text = (TextView) findViewById(R.id.font_size_text);
		TextView push_mode_text = (TextView) findViewById(R.id.push_mode_text);
		TextView pic_mode_text = (TextView) findViewById(R.id.pic_mode_text);
		TextView night_mode_text = (TextView) findViewById(R.id.night_mode_text);
		TextView clear_text = (TextView) findViewById(R.id.clear_text);
		TextView feelback_text = (TextView) findViewById(R.id.feelback_text);
		TextView update_text = (TextView) findViewById(R.id.update_text);

		ImageView myaccount_arrow = (ImageView) findViewById(R.id.myaccount_arrow);
		ImageView mycollect_arrow = (ImageView) findViewById(R.id.mycollect_arrow);
		ImageView font_size_arrow = (ImageView) findViewById(R.id.font_size_arrow);
		ImageView clear_arrow = (ImageView) findViewById(R.id.clear_arrow);
		ImageView feelback_arrow = (ImageView) findViewById(R.id.feelback_arrow);
		ImageView update_arrow = (ImageView) findViewById(R.id.update_arrow);

		if (isNight) {
			// setTheme does not restyle views that already exist, which is why each visible view
			// is recoloured explicitly below.
			this.setTheme(R.style.NightTheme);
			// setBackground exists only from API 16. Older devices take the setBackgroundDrawable
			// branch, which assigns the same resources to the same views.
			if (Build.VERSION.SDK_INT >= 16) {
				mRelativeLayoutBg.setBackground(getResources().getDrawable(
						R.color.activity_bg_color_night));
				mRelativeLayoutTitleBg.setBackground(getResources()
						.getDrawable(R.drawable.detail_bg_titlebar_night));
				font.setBackground(getResources().getDrawable(
						R.drawable.bg_row_end_night));
				clear.setBackground(getResources().getDrawable(
						R.drawable.bg_row_end_night));
				update.setBackground(getResources().getDrawable(
						R.drawable.bg_row_end_night));
				myaccount.setBackground(getResources().getDrawable(
						R.drawable.bg_row_end_night));
				mycollect.setBackground(getResources().getDrawable(
						R.drawable.bg_row_end_night));
				feelback.setBackground(getResources().getDrawable(
						R.drawable.bg_row_end_night));
				pushsetting.setBackground(getResources().getDrawable(
						R.drawable.bg_row_end_night));
				setting_pic.setBackground(getResources().getDrawable(
						R.drawable.bg_row_end_night));
				setting_night.setBackground(getResources().getDrawable(
						R.drawable.bg_row_end_night));
			} else {
				mRelativeLayoutBg.setBackgroundDrawable(getResources()
						.getDrawable(R.color.activity_bg_color_night));
				mRelativeLayoutTitleBg.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.detail_bg_titlebar_night));
				font.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_row_end_night));
				clear.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_row_end_night));
				update.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_row_end_night));
				myaccount.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_row_end_night));
				mycollect.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_row_end_night));
				feelback.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_row_end_night));
				pushsetting.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_row_end_night));
				setting_pic.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_row_end_night));
				setting_night.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_row_end_night));
			}
			Drawable drawable = getResources().getDrawable(
					R.drawable.btn_back_detail_night);
			// setCompoundDrawables draws nothing without bounds; the drawable's minimum width and
			// height keep the back icon at its natural size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			mBack.setCompoundDrawables(drawable, null, null, null);
			mTitle.setTextColor(getResources().getColor(
					R.color.title_text_color_night));
			divider.setBackgroundColor(getResources().getColor(
					R.color.detail_divider_night));
			myaccount_text.setTextColor(getResources().getColor(
					R.color.setting_item_text_night));
			mycollect_text.setTextColor(getResources().getColor(
					R.color.setting_item_text_night));
			font_size_text.setTextColor(getResources().getColor(
					R.color.setting_item_text_night));
			push_mode_text.setTextColor(getResources().getColor(
					R.color.setting_item_text_night));
			pic_mode_text.setTextColor(getResources().getColor(
					R.color.setting_item_text_night));
			night_mode_text.setTextColor(getResources().getColor(
					R.color.setting_item_text_night));
			clear_text.setTextColor(getResources().getColor(
					R.color.setting_item_text_night));
			feelback_text.setTextColor(getResources().getColor(
					R.color.setting_item_text_night));
			update_text.setTextColor(getResources().getColor(
					R.color.setting_item_text_night));

			// Arrows swap their background resource rather than their image source, matching how
			// the day branch restores them.
			myaccount_arrow.setBackgroundResource(R.drawable.arrow_drawer_night);
			mycollect_arrow.setBackgroundResource(R.drawable.arrow_drawer_night);
			font_size_arrow.setBackgroundResource(R.drawable.arrow_drawer_night);
			clear_arrow.setBackgroundResource(R.drawable.arrow_drawer_night);
			feelback_arrow.setBackgroundResource(R.drawable.arrow_drawer_night);
			update_arrow.setBackgroundResource(R.drawable.arrow_drawer_night);
		} else {
			// Mirrors the night branch step for step with the day resources, so any view added to
			// one branch needs the same change in the other.
			this.setTheme(R.style.DayTheme);
			mRelativeLayoutBg.setBackgroundColor(getResources().getColor(
					R.color.activity_bg_color));
			if (Build.VERSION.SDK_INT >= 16) {
				mRelativeLayoutBg.setBackground(getResources().getDrawable(
						R.color.activity_bg_color));
				mRelativeLayoutTitleBg.setBackground(getResources()
						.getDrawable(R.drawable.detail_bg_titlebar));
				font.setBackground(getResources().getDrawable(
						R.drawable.bg_row_end));
				clear.setBackground(getResources().getDrawable(
						R.drawable.bg_row_end));
				update.setBackground(getResources().getDrawable(
						R.drawable.bg_row_end));
				myaccount.setBackground(getResources().getDrawable(
						R.drawable.bg_row_end));
				mycollect.setBackground(getResources().getDrawable(
						R.drawable.bg_row_end));
				feelback.setBackground(getResources().getDrawable(
						R.drawable.bg_row_end));
				pushsetting.setBackground(getResources().getDrawable(
						R.drawable.bg_row_end));
				setting_pic.setBackground(getResources().getDrawable(
						R.drawable.bg_row_end));
				setting_night.setBackground(getResources().getDrawable(
						R.drawable.bg_row_end));
			} else {
				mRelativeLayoutBg.setBackgroundDrawable(getResources()
						.getDrawable(R.color.activity_bg_color));
				mRelativeLayoutTitleBg.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.detail_bg_titlebar));
				font.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_row_end));
				clear.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_row_end));
				update.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_row_end));
				myaccount.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_row_end));
				mycollect.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_row_end));
				feelback.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_row_end));
				pushsetting.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_row_end));
				setting_pic.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_row_end));
				setting_night.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_row_end));
			}
			Drawable drawable = getResources().getDrawable(
					R.drawable.btn_back_detail);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			mBack.setCompoundDrawables(drawable, null, null, null);
			mTitle.setTextColor(getResources().getColor(R.color.title_text_color));
			divider.setBackgroundColor(getResources().getColor(
					R.color.detail_divider_day));
			myaccount_text.setTextColor(getResources().getColor(
					R.color.setting_item_text));
			mycollect_text.setTextColor(getResources().getColor(
					R.color.setting_item_text));
			font_size_text.setTextColor(getResources().getColor(
					R.color.setting_item_text));
			push_mode_text.setTextColor(getResources().getColor(
					R.color.setting_item_text));
			pic_mode_text.setTextColor(getResources().getColor(
					R.color.setting_item_text));
			night_mode_text.setTextColor(getResources().getColor(
					R.color.setting_item_text));
			clear_text.setTextColor(getResources().getColor(
					R.color.setting_item_text));
			feelback_text.setTextColor(getResources().getColor(
					R.color.setting_item_text));
			update_text.setTextColor(getResources().getColor(
					R.color.setting_item_text));

			myaccount_arrow.setBackgroundResource(R.drawable.arrow_drawer);
			mycollect_arrow.setBackgroundResource(R.drawable.arrow_drawer);
			font_size_arrow.setBackgroundResource(R.drawable.arrow_drawer);
			clear_arrow.setBackgroundResource(R.drawable.arrow_drawer);
			feelback_arrow.setBackgroundResource(R.drawable.arrow_drawer);
			update_arrow.setBackgroundResource(R.drawable.arrow_drawer);
		}

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id. Ids not listed, such as the three switch rows, reach
		// no case and do nothing.
		switch(v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.myaccount:
				// An empty or unreadable stored user string sends the user to mobile login. Otherwise
				// token type "0" also goes to login, and any other type opens the account page.
				String userStr = NewsApplication.getInstance()
						.getPreferenceController().getAccountUserInfo();
				UserBean mUser = null;
				if (StringUtils.isNotEmpty(userStr)) {
					try {
						JSONObject response = new JSONObject(userStr);
						mUser = UserBean.parse(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (mUser == null || mUser.getTokenType().equals("0")) {
						ActivityJumpControl.getInstance(this)
								.gotoLoginMobileActivity();
					} else {
						ActivityJumpControl.getInstance(this)
								.gotoAccountActivity();

					}
				} else {
					ActivityJumpControl.getInstance(this)
							.gotoLoginMobileActivity();

				}
				break;

			case R.id.mycollect:
				ActivityJumpControl.getInstance(this)
						.gotoMyCollectListActivity();
				break;

			case R.id.setting_font_size:
				// onOkClick does not receive the chosen size. It re-reads the stored code and
				// refreshes the label with the same 3/2/1 mapping as initView, so the label
				// follows whatever the dialog saved. Cancel leaves the label unchanged.
				DialogSetWord setword = new DialogSetWord(this, "字体大小");
				setword.setClickListener(new DialogSetWord.SetClickHandler() {
					@Override
					public void onOkClick() {
						int wordsizeshow = NewsApplication.getInstance()
								.getPreferenceController().getContentFontSize();
						if (wordsizeshow == 3) {
							mSetting_wordsize_chose.setText("小");
						} else if (wordsizeshow == 2) {
							mSetting_wordsize_chose.setText("中");
						} else if (wordsizeshow == 1) {
							mSetting_wordsize_chose.setText("大");
						} else {
							mSetting_wordsize_chose.setText("中");
						}
					}

					@Override
					public void onCancelClick() {

					}
				});
				setword.show();
				break;

			case R.id.clear:
				// On confirm, the handler clears, in order, the image loader's disc cache, the
				// cache controller's disc cache, stored news details and pushed news, then
				// dismisses. An exception in any step skips the remaining steps and the dismiss,
				// leaving the dialog open.
				builder = MyAndroidDialogBuilder.getInstance(this);
				builder.withContent("是否确认清除所有本地缓存内容")
						.withConfirm_text("确定")
						.withcancel_text("取消")
						.setCancelClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								builder.dismiss();
							}
						})
						.setConfirmClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									ImageLoader.getInstance().getDiscCache()
											.clear();

									NewsApplication.getInstance()
											.getCacheController()
											.clearDiscCache();
									newsDetailDao = new NewsDetailDao(
											SettingActivity.this);
									newsDetailDao.clearNews();

									PushNewsDao push = new PushNewsDao(
											SettingActivity.this);
									push.clearNews();
									builder.dismiss();
								} catch (Exception e) {

								}
								Toast.makeText(SettingActivity.this, "已清空缓存",
										Toast.LENGTH_SHORT).show();
							}
						}).show();
				break;

			case R.id.feelback:
				// Hands off to the feedback screen of the FeedbackAgent library; this activity
				// gets nothing back.
				FeedbackAgent agent = new FeedbackAgent(this);
				agent.startFeedbackActivity();
				break;

			case R.id.update:
				// The dialog must exist before UM_update runs, because the listener registered
				// there dismisses mUpdateDialog after every status.
				mUpdateDialog = new DialogProgress(this, "检查中...");
				mUpdateDialog.setCancelable(false);
				mUpdateDialog.setCancelable(true);
				mUpdateDialog.setCanceledOnTouchOutside(true);
				mUpdateDialog.show();

				UM_update();
				break;
		}
	}

	/**
	 * 手动更新检查
	 */
	private void UM_update() {
		// Wifi-only checking is turned off, so a mobile connection still allows the manual check.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// Each status the switch handles is reported to the user: Yes opens the library's update
		// dialog with the response, while No, NoneWifi and Timeout each show a toast. A status
		// outside these four shows nothing, but the progress dialog is still dismissed after the
		// switch.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					com.umeng.update.UpdateResponse updateInfo) {
				switch (updateStatus) {
				case UpdateStatus.Yes: // has update
					UmengUpdateAgent.showUpdateDialog(SettingActivity.this,
							updateInfo);
					break;
				case UpdateStatus.No: // has no update
					Toast.makeText(SettingActivity.this, "没有更新",
							Toast.LENGTH_SHORT).show();
					break;
				case UpdateStatus.NoneWifi: // none wifi
					Toast.makeText(SettingActivity.this, "没有wifi连接， 只在wifi下更新",
							Toast.LENGTH_SHORT).show();
					break;
				case UpdateStatus.Timeout: // time out
					Toast.makeText(SettingActivity.this, "超时", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				mUpdateDialog.dismiss();
			}
		});
	}

	/**
	 * 自动更新检查
	 */
	private void check_UM_update() {
		// Runs quietly when the page opens. Auto popup is off and the listener only rewrites the
		// version line, so no dialog appears even when an update exists.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					com.umeng.update.UpdateResponse updateInfo) {
				// Yes shows the installed versionName followed by the server's version in
				// parentheses. No shows the installed versionName with an up-to-date note.
				// NoneWifi and Timeout leave the version line as the layout set it.
				switch (updateStatus) {
				case UpdateStatus.Yes: // has update
					setting_update_ver_textview.setText("当前版本:"
							+ NewsApplication.getInstance().getPackageInfo().versionName +"(最新版本:"+updateInfo.version+")");
					break;
				case UpdateStatus.No: // has no update
					setting_update_ver_textview.setText("当前版本:"
							+ NewsApplication.getInstance().getPackageInfo().versionName+"(已最新)");
					break;
				case UpdateStatus.NoneWifi: // none wifi
					break;
				case UpdateStatus.Timeout: // time out
					break;
				}
			}
		});
		// The check starts only after the wifi, popup and listener settings above are in place.
		UmengUpdateAgent.update(this);
	}

	@Override
	protected String getPageName() {
		// Returns a fixed page name for the base class, which declares this method.
		return "SettingActivity";
	}
}
