/*
 * Each platform row first fills the shared service with content for that platform, then posts it,
 * and the script callers follow the same two steps. The title, text, link and picture each fall
 * back in turn to other news fields, the web view's title or the app name. A share therefore
 * always has a title and a link.
 */
package com.sollavik.mobile.topnews.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.UserApi;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.config.OnLineConfigs;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.json.JSONObject;

/**
 * Shares an article to WeChat, WeChat Moments, QQ Zone or Weibo through the app's share service.
 * A completed share is recorded on the server (ShareArt). The page scripts call the
 * setShareContent_* and postShare members directly, without showing the dialog.
 */
public class DialogShare extends Dialog implements View.OnClickListener {

	/** The status a platform answers for a completed share. */
	private static final int STATUS_OK = 200;

	private final Activity mActivity;
	private final NewsBean mNews;
	private final WebView mWebView;
	/**
	 * An application-wide service. postShare sends whatever content was last set on it, so each
	 * share needs a set call right before the post.
	 */
	private final UMSocialService mController = NewsApplication.umSocialService_Share;

	/**
	 * Without a web view, the title falls back from the news title straight to the app name.
	 */
	public DialogShare(Activity activity, NewsBean news) {
		this(activity, news, null);
	}

	public DialogShare(Activity activity, NewsBean news, WebView webView) {
		super(activity, R.style.popuptoast_dialog);
		mActivity = activity;
		mNews = news;
		mWebView = webView;
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_share);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.dlg_share_weixin).setOnClickListener(this);
		findViewById(R.id.dlg_share_circle).setOnClickListener(this);
		findViewById(R.id.dlg_share_qzone).setOnClickListener(this);
		findViewById(R.id.dlg_share_sina).setOnClickListener(this);
		findViewById(R.id.dlg_share_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Content is set before postShare, because postShare passes only the platform.
		if (id == R.id.dlg_share_weixin) {
			setShareContent_Weixin();
			postShare(SHARE_MEDIA.WEIXIN);
		} else if (id == R.id.dlg_share_circle) {
			setShareContent_WxPy();
			postShare(SHARE_MEDIA.WEIXIN_CIRCLE);
		} else if (id == R.id.dlg_share_qzone) {
			setShareContent_Qzone();
			postShare(SHARE_MEDIA.QZONE);
		} else if (id == R.id.dlg_share_sina) {
			setShareContent_Sina();
			postShare(SHARE_MEDIA.SINA);
		}
		// Cancel and the platform rows alike end by closing the dialog, while the share goes on
		// through the service.
		dismiss();
	}

	/** 微信好友 */
	public void setShareContent_Weixin() {
		mController.setShareMedia(fill(new WeiXinShareContent()));
	}

	/** 微信朋友圈 */
	public void setShareContent_WxPy() {
		mController.setShareMedia(fill(new CircleShareContent()));
	}

	/** QQ空间 */
	public void setShareContent_Qzone() {
		mController.setShareMedia(fill(new QZoneShareContent()));
	}

	/** 新浪微博: one text with the title and the link, plus the picture if there is one. */
	private void setShareContent_Sina() {
		// Weibo gets one plain text, so the link is placed in the text instead of being set as a
		// target URL.
		mController.setShareContent(getShareTitle() + " " + getShareUrl());
		UMImage image = getShareImage();
		if (image != null) {
			mController.setShareMedia(image);
		}
	}

	/**
	 * Sends the content set for the platform, on the UI thread; a completed share is recorded on
	 * the server.
	 */
	public void postShare(final SHARE_MEDIA platform) {
		// Page scripts may call this off the UI thread, so the post is moved onto it.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mController.postShare(mActivity, platform, new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA media, int status, SocializeEntity entity) {
						// Any status other than 200 counts as a failure and records nothing.
						if (status == STATUS_OK) {
							Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
							recordShare();
						} else {
							Toast.makeText(mActivity, "分享失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	/**
	 * Records the share on the server. Both the answer and any error are ignored, so a failed
	 * record is never shown to the user.
	 */
	private void recordShare() {
		UserApi.shareNews(mNews, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	/**
	 * Sets the same title, text, link and optional picture on any platform's content and returns
	 * it. The three setters therefore differ only in the content class.
	 */
	private BaseShareContent fill(BaseShareContent content) {
		content.setTitle(getShareTitle());
		content.setShareContent(getShareText());
		content.setTargetUrl(getShareUrl());
		UMImage image = getShareImage();
		if (image != null) {
			content.setShareImage(image);
		}
		return content;
	}

	private String getShareTitle() {
		// The title comes from the news title, then the web page title, then the app name. For
		// example, a null news with a web view titled "A" gives "A".
		if (mNews != null && StringUtils.isNotEmpty(mNews.getTitle())) {
			return mNews.getTitle();
		}
		if (mWebView != null && mWebView.getTitle() != null) {
			return mWebView.getTitle();
		}
		return mActivity.getString(R.string.app_name);
	}

	private String getShareText() {
		// The text comes from the summary, then the abstract, then the title chain above.
		if (mNews != null && StringUtils.isNotEmpty(mNews.getSummary())) {
			return mNews.getSummary();
		}
		if (mNews != null && StringUtils.isNotEmpty(mNews.getNewsAbstract())) {
			return mNews.getNewsAbstract();
		}
		return getShareTitle();
	}

	/** The article's own page, or the share host's page for its id. */
	private String getShareUrl() {
		if (mNews != null && StringUtils.isNotEmpty(mNews.getSource_url())) {
			return mNews.getSource_url();
		}
		String host = OnLineConfigs.getInstance(mActivity).getShareHostUrl();
		return "http://" + host + "/" + (mNews == null ? "" : String.valueOf(mNews.getNewsId()));
	}

	/** The article's first picture, or null when it has none. */
	private UMImage getShareImage() {
		// Only the first picture is used. A null or empty list gives no image, and callers then
		// skip setting one.
		if (mNews != null && mNews.getPicList() != null && !mNews.getPicList().isEmpty()) {
			return new UMImage(mActivity, mNews.getPicList().get(0));
		}
		return null;
	}
}
