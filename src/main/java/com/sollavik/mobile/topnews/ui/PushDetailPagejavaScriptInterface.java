/*
 * Bridges a WebView's JavaScript to one pushed article held in a NewsDetailBean. The page calls
 * getters for HTML fragments and calls action methods for votes, shares, comments, navigation and
 * image loading. Java answers back by posting loadUrl("javascript:...") calls through mHandler
 * onto the thread that built this object. Reply paging runs from getData_Reply to appendReply,
 * which stores the accumulated list and triggers the page's updateReply; getNewReply renders
 * whatever was stored. Image loading runs from requestImgLoading or reloadImg to download, which
 * reports progress and the cached file back to the page.
 */
package com.sollavik.mobile.topnews.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.NewsApi;
import com.sollavik.mobile.topnews.api.UserApi;
import com.sollavik.mobile.topnews.api.bean.ApiMessageBean;
import com.sollavik.mobile.topnews.api.bean.ImgAndTxtBean;
import com.sollavik.mobile.topnews.api.bean.NewsDetailBean;
import com.sollavik.mobile.topnews.api.bean.RelevantBean;
import com.sollavik.mobile.topnews.api.bean.RelevantList;
import com.sollavik.mobile.topnews.api.bean.ReplyBean;
import com.sollavik.mobile.topnews.api.bean.ReplyList;
import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.config.NewsSourceType;
import com.sollavik.mobile.topnews.config.OnLineConfigs;
import com.sollavik.mobile.topnews.db.dao.NewsCommentVoteDao;
import com.sollavik.mobile.topnews.db.dao.NewsVoteDao;
import com.sollavik.mobile.topnews.dialog.DialogComment;
import com.sollavik.mobile.topnews.dialog.DialogShare;
import com.sollavik.mobile.topnews.ui.activity.NoticeDetailActivity;
import com.sollavik.mobile.topnews.utils.CommonUtil;
import com.sollavik.mobile.topnews.utils.JSONUtils;
import com.sollavik.mobile.topnews.utils.NetUtil;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDetailPagejavaScriptInterface implements Serializable {
	private static final long serialVersionUID = -855959765981081818L;
	/**
	 * Used to start activities, inflate dialogs and read the display width, so it must be an
	 * Activity rather than a plain Context.
	 */
	Activity mContext = null;
	WebView mWebView;
	NewsDetailBean mNewsDetail;
	/**
	 * Shared singleton loader; download hands it URLs with no target view and uses only the disk
	 * cache file the loader writes.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions displayImageOptions;
	String downloadURL;
	/**
	 * Starts at 480 but the constructor replaces it with the display width minus 10; download
	 * sizes every image from it.
	 */
	protected int imgWidth = 480;//显示的图片宽
	private UMSocialService mController;// UMeng分享控件
	FrameLayout pop_window_share_view = null;
	FrameLayout pop_window_comment_view = null;
	/**
	 * Accumulates every loaded reply page and tracks the current page number that getData_Reply
	 * increments before each request.
	 */
	ReplyList replyList;// 新闻评论列表
	/**
	 * Per-article vote store read by getVotes and written by dingthreadOp; commentdb does the same
	 * per comment for buildComment and dingOp.
	 */
	NewsVoteDao db;
	NewsCommentVoteDao commentdb;
	/**
	 * Also flipped to 2 by getData_Reply once a page comes back empty or no request is possible;
	 * nothing in this class sets it back to 1 except getNewReply's else branch.
	 */
	int hasNext = 1;// 1为有下一页，2 为没有了
	/**
	 * A no-argument Handler binds to the Looper of the constructing thread, so the object must be
	 * built on the main thread for the posted UI work to be valid.
	 */
	Handler mHandler = new Handler();//异步处理
	/**
	 * Toggled on every maodian call, so successive calls alternate between the hasRemenReply and
	 * hasZuixinReply checks.
	 */
	boolean isZuixin = false;
	boolean hasRemenReply = false;
	boolean hasZuixinReply = false;
	/**
	 * Set while a reply request is in flight so checkandopcomment scroll events cannot start
	 * overlapping page loads.
	 */
	boolean isLoadingReply = false;
	// 收藏
	public interface NewsCollectListener {
		public void CollectNews();
	}

	/**
	 * Must be set before the page calls NewsCollect, because that method dereferences it without a
	 * null check.
	 */
	NewsCollectListener newsCollectListener;

	public void setNewsCollectListener(NewsCollectListener newsCollectListener) {
		this.newsCollectListener = newsCollectListener;
	}

	// 引导分享
	public interface ShareGuideListener {
		public void shareGuide();
	}

	public void setShareGuideListener(ShareGuideListener shareGuideListener) {
	}

	public PushDetailPagejavaScriptInterface(Activity context, WebView detail,
			NewsDetailBean mNewsDetail) {
		this.mContext = context;
		this.mWebView = detail;
		this.mNewsDetail = mNewsDetail;
		// RGB_565 stores 2 bytes per pixel instead of 4, and ImageScaleType.NONE keeps images at
		// full size; both caches are on, so download can look up the disk copy.
		displayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.NONE).resetViewBeforeLoading(false)
				.considerExifParams(false)
				.build();
		// For example, a 720-pixel-wide display gives imgWidth 710, leaving a small margin in the
		// page layout.
		imgWidth = mContext.getWindowManager().getDefaultDisplay().getWidth() - 10;
		replyList = new ReplyList();
		db = new NewsVoteDao(context);
		commentdb = new NewsCommentVoteDao(context);
	}

	@JavascriptInterface
	public String getTitlePre() {
		// String.valueOf turns a null value into the text "null" before encoding, so the fragment
		// is never broken by a null.
		String img = "<img style='height: 36px;' src='"
				+ TextUtils.htmlEncode(String.valueOf(mNewsDetail.getSourcePicUrl())) + "' />";
		String source = "<a class='content_from' href='#' >"
				+ TextUtils.htmlEncode(String.valueOf(mNewsDetail.getSource())) + "</a>";
		return img + source;
	}

	@JavascriptInterface
	public String getTitle() {
		return mNewsDetail.getTitle();
	}

	@JavascriptInterface
	public String getSource() {
		String from = "";
		// Only News and Thread source types name a sender; any other type leaves the name blank
		// but still emits the link text.
		if (mNewsDetail.getSourceType() == NewsSourceType.News) {
			from = mNewsDetail.getFromName();
		} else if (mNewsDetail.getSourceType() == NewsSourceType.Thread) {
			from = mNewsDetail.getPublisherName();
		}
		String source = "<a class=\"content-from\" href=\"#\">转自 " + from
				+ "</a>";
		return source;
	}

	@JavascriptInterface
	public String getTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Publish time is stored in seconds and Date wants milliseconds, so 60 becomes 60000; the
		// format uses the device's default time zone.
		String date = sdf.format(new Date(
				mNewsDetail.getPublishTime() * 1000L));
		String from = "";
		if (mNewsDetail.getSourceType() == NewsSourceType.News) {
			from = mNewsDetail.getFromName();
		} else if (mNewsDetail.getSourceType() == NewsSourceType.Thread) {
			from = mNewsDetail.getPublisherName();
		}
		return from + "<time >" + date + "</time>";
	}

	@JavascriptInterface
	public String getBody() {
		// Concatenating with an empty string turns a null body into the text "null" rather than
		// returning null to the page.
		return "" + mNewsDetail.getOriginalContent()
				;
	}

	@JavascriptInterface
	public String getVotes() {
		StringBuilder sb = new StringBuilder();
		// Stored vote: 0 means no vote, 1 means the article was liked, any other value means
		// disliked; this picks which button is highlighted and which keeps its handler.
		int type = db.getNewsVote(mNewsDetail.getNewsId());
		if (type != 0) {
			if (type == 1) {
				sb.append("<a href=\"javascript:void(0)\" onclick=\"dingthread(this,'"
						+ mNewsDetail.getDingNum()
						+ "')\" class=\"up up-selected\">上头条 "
						+ mNewsDetail.getDingNum()
						+ "</a><a href=\"javascript:void(0)\" class=\"down\" >不喜欢</a> <br style=\"clear: both; line-height: 0\" />");
			} else {
				sb.append("<a href=\"javascript:void(0)\" class=\"up\">上头条 "
						+ mNewsDetail.getDingNum()
						+ "</a><a href=\"javascript:void(0)\" class=\"down down-selected\" onclick=\"burythread(this)\">不喜欢</a> <br style=\"clear: both; line-height: 0\" />");
			}
		} else {
			sb.append("<a href=\"javascript:void(0)\" onclick=\"dingthread(this,'"
					+ mNewsDetail.getDingNum()
					+ "')\" class=\"up\">上头条 "
					+ mNewsDetail.getDingNum()
					+ "</a><a href=\"javascript:void(0)\" class=\"down\" onclick=\"burythread(this)\">不喜欢</a> <br style=\"clear: both; line-height: 0\" />");
		}
		sb.append("<p>提示：支持你喜欢的文章，帮它上头条！</p>");
		return sb.toString();
	}

	@JavascriptInterface
	public void NewsCollect() {
		// JavascriptInterface calls arrive on a WebView background thread, so UI work is posted to
		// the handler's thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				newsCollectListener.CollectNews();
			}
		});
	}

	@JavascriptInterface
	public void getShare(final int type) {
		// Type 1 and 2 target the two chat share destinations, 3 the Qzone share, 4 opens the full
		// share dialog; any other value does nothing.
		mController = NewsApplication.umSocialService_Share;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				DialogShare share = new DialogShare(mContext, mNewsDetail, mWebView);
				switch (type) {
				case 1: // 分享到微信
					// 设置分享的内容
					share.setShareContent_Weixin();
					share.postShare(SHARE_MEDIA.WEIXIN);
					break;
				case 2: // 分享到朋友圈
					// 设置分享的内容
					share.setShareContent_WxPy();
					share.postShare(SHARE_MEDIA.WEIXIN_CIRCLE);
					break;
				case 3:
					share.setShareContent_Qzone();
					share.postShare(SHARE_MEDIA.QZONE);
					break;
				case 4:
					share.show();
					break;
				}
			}
		});
	}

	@JavascriptInterface
	public String getRelation() {
		StringBuilder sb = new StringBuilder();
		StringBuilder sbtag = new StringBuilder();
		StringBuilder sbrel = new StringBuilder();
		sb.append("<h2 class=\"title\">相关阅读</h2>");
		// Type 1 groups become tag links and type 2 groups become related-article sections; any
		// other type is skipped.
		List<RelevantList> relations = mNewsDetail.getRelatedstemList();

		// Related sections (sbrel) are always emitted before tags (sbtag), whatever order the
		// groups arrive in.
		for (RelevantList relation:relations) {
			if (relation.getType() == 1) {
				sbtag.append("<div class=\"box-tags\">");
				if (relation.getDateList().size() > 0) {
					for (int i = 0; i < relation.getDateList().size(); i++) {
						// Tags with an empty name are skipped so no empty link is emitted.
						if (!relation.getDateList().get(i).getName()
								.equals("")) {
							// The name is JS-escaped for the string literal, then each % is
							// encoded as %25 so a literal percent survives the percent-decoding
							// applied to javascript: URLs.
							sbtag.append("<a href='javascript:toSearch(\""
									+ escapeJsString(relation.getDateList().get(i).getName()).replace("%", "%25")
									+ "\")'>"
									+ TextUtils.htmlEncode(relation.getDateList().get(i).getName())
									+ "</a>");
						}
					}
				}
				sbtag.append("</div>");
			}
			else if (relation.getType() == 2) {
				OnLineConfigs
						.getInstance(this.mContext)
						.getContentIntervalNum();
				// The index i passed to toRelative is the position inside this group's list;
				// toRelative and toLink resolve it against the last type 2 group in the list.
				for (int i = 0; i < relation.getDateList().size(); i++) {
					sbrel.append("<section>");
					RelevantBean relevan = relation.getDateList()
							.get(i);
					// Zero pictures gives a title-only row, three or more show exactly the first
					// three, and one or two show the first picture beside the title.
					if (relevan.getPicList().size() <= 0) {
							sbrel.append("<a href=\"javascript:toRelative("+i+")\"><h2>"+TextUtils.htmlEncode(String.valueOf(relevan.getName()))+"</h2><br style=\"clear:both;line-height:0\"/></a>");
					} else if (relevan.getPicList().size() >= 3) {
						sbrel.append("<a href=\"javascript:toRelative("+i+")\"><h2>"+TextUtils.htmlEncode(String.valueOf(relevan.getName()))+"</h2><div class=\"images-list-box\">");
						sbrel.append("<ul>");
						for (int j = 0; j < 3; j++) {
							sbrel.append("<li><div class=\"image_container\"> <img onerror=\"this.src='Content/Images/loadpic.png'\" src=\""
											+ relevan.getPicList().get(j)
											+ "\"> </div></li>");
						}
						sbrel.append("</ul>");
						sbrel.append("</div> <br style=\"clear: both; line-height: 0\" /></a>");
					} else if (relevan.getPicList()
							.size() <= 2) {
						sbrel.append("<a href=\"javascript:toRelative("+i+")\">"
								+ "<div class=\"single-img-box\"><img onerror=\"this.src='Content/Images/loadpic.png'\" src=\""
								+ relevan.getPicList().get(0)
								+ "\" /></div>"
								+ "<h2>" + TextUtils.htmlEncode(String.valueOf(relevan.getName()))
								+ "</h2> <br style=\"clear: both; line-height: 0\" /></a>");
					}

					sbrel.append("</section>");
				}
			}
		}

		sb.append(sbrel.toString());
		sb.append(sbtag.toString());
		return sb.toString();
	}

	// 评论
	@JavascriptInterface
	public void jumptoNoticeActivity(int id, String content, String userName) {
		// The same id fills both the top comment id and the message id of the notice passed to
		// NoticeDetailActivity.
		ApiMessageBean apiMessage = new ApiMessageBean();
		apiMessage.setTopCommentId(id);
		apiMessage.setID(id);
		apiMessage.setTargetContent(content);
		apiMessage.setUserName(userName);

		Intent intent = new Intent(mContext, NoticeDetailActivity.class);
		// 通知对象
		intent.putExtra("msg", apiMessage);
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public void initPopupWindow_Comment(final int id, final String content) {
		// Logged-in state is a JSON string in preferences; an empty string or a parse failure both
		// count as not logged in.
		String userStr = NewsApplication.getInstance()
				.getPreferenceController().getAccountUserInfo();
		UserBean mUser = null;
		if (StringUtils.isNotEmpty(userStr)) {
			try {
				JSONObject response = new JSONObject(userStr);
				mUser = UserBean.parse(response);
			} catch (JSONException e1) {
				mUser = null;
				e1.printStackTrace();
			}
		}
		if (mUser == null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ActivityJumpControl.getInstance(mContext)
							.gotoLoginMobileActivity();
				}
			});
		} else if (mUser.getTokenType().equals("0")) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ActivityJumpControl.getInstance(mContext)
							.gotoLoginMobileActivity();
				}
			});
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String strURL = content;
					try {
						// Content arrives URL-encoded from buildComment's toComment call; if
						// decoding fails the raw encoded text is shown instead.
						strURL = URLDecoder.decode(content, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					final Dialog dialog = new DialogComment(mContext, mNewsDetail, id, strURL, mWebView);
					Window window = dialog.getWindow();
					WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					int[] deviceWH = CommonUtil.getDeviceWH(mContext);
					params.x = 0;
					// Horizontal offset 0 and vertical offset taken from the second value of
					// CommonUtil.getDeviceWH.
					params.y = deviceWH[1];
					window.setAttributes(params);
					// The comment layout is inflated once and cached in the field, so later
					// dialogs reuse the same view instance.
					if (pop_window_comment_view == null) {
						pop_window_comment_view = (FrameLayout) LayoutInflater
								.from(mContext)
								.inflate(R.layout.pop_window_comment, null);
					}
					dialog.setContentView(pop_window_comment_view);
					// ADJUST_RESIZE lets the dialog shrink when the soft keyboard opens, and the
					// layout spans the full width with content height.
					dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					dialog.getWindow().setLayout(
							WindowManager.LayoutParams.FILL_PARENT,
							WindowManager.LayoutParams.WRAP_CONTENT);
					dialog.show();
				}
			});
		}
	}

	@JavascriptInterface
	public String getHotReply() {
		StringBuilder sb = new StringBuilder();
		List<ReplyBean> mReplys = mNewsDetail.getRepliesItemList();
		if ( mReplys!= null && mReplys
				.size() > 0) {
			// The show or hide call is posted, so it reaches the page only after this method has
			// already returned the HTML.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						mWebView.loadUrl("javascript:hotisShow(true)");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			for (int i = 0; i < mReplys.size(); i++) {
				ReplyBean reply = mReplys
						.get(i);
				sb.append(buildComment(reply));
			}
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						mWebView.loadUrl("javascript:hotisShow(false)");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		return sb.toString();
	}

	/**
	 * Builds one comment block: avatar, name, date, a vote button, a reply button and the
	 * clickable text.
	 */
	private String buildComment(ReplyBean reply) {
		StringBuilder sb = new StringBuilder();
		sb.append("<section class=\"box-comment\">");
		sb.append("<div class=\"info-panel\">");
		sb.append("<div class=\"avatar-panel\"><img onerror=\"this.src='res/avatar.png'\" src=\""
				+ TextUtils.htmlEncode(String.valueOf(reply.getPublisherIcon())) + "\" /></div>");
		sb.append("<div class=\"name-panel\">" + TextUtils.htmlEncode(String.valueOf(reply.getPublisherName()))
				+ "</div>");

		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date(reply
				.getCreateTime() * 1000L));
		sb.append("<div class=\"date-panel\">" + date + "</div>");

		// Any nonzero stored vote renders the button as selected with no onclick, so a comment can
		// be voted once per device.
		int type = commentdb.getCommentVote(reply.getId());

		sb.append("<div class=\"action-panel\">");

		if (type != 0) {
			sb.append("<a class=\"ding-btn ding-btn-selected\" >"
					+ reply.getDingCount() + "</a>");
		} else {
			sb.append("<a class=\"ding-btn\" onclick=\"dingComment(this,"
					+ reply.getId() + ")\" >" + reply.getDingCount()
					+ "</a>");
		}
		String strURL = "";
		try {
			// URL encoding leaves only letters, digits, . - * _ + and %, so the text is safe
			// inside the double-quoted JS string within the single-quoted onclick;
			// initPopupWindow_Comment decodes it, turning + back into spaces.
			strURL = URLEncoder
					.encode(reply.getPublisherName() + ":"
							+ reply.getContent(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb.append("<a onclick='toComment(" + reply.getId() + ",\""
				+ strURL + "\")' class=\"comment-btn\">"
				+ reply.getCommentCount() + "</a>");
		sb.append("</div>");

		sb.append("</div>");
		// Content and name are JS-escaped for the handler argument, while the visible text is
		// HTML-encoded separately.
		sb.append("<p onclick='toCommentDetail(" + reply.getId() + ",\""
				+ escapeJsString(reply.getContent()) + "\",\"" + escapeJsString(reply.getPublisherName())
				+ "\")'>" + TextUtils.htmlEncode(String.valueOf(reply.getContent())) + "</p>");
		sb.append("</section>");
		return sb.toString();
	}

	private static String escapeJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>'
					|| c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	@JavascriptInterface
	public int hasNext() {
		return hasNext;
	}

	@JavascriptInterface
	public int getTextSize() {
		return NewsApplication.getInstance().getPreferenceController()
				.getContentFontSize();
	}

	@JavascriptInterface
	public void toSearchResult(final String mKeyWord) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ActivityJumpControl.getInstance(mContext).gotoSearchResult(
						mKeyWord);
			}
		});
	}

	@JavascriptInterface
	public void toTopic(final int i) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The index refers to the article's content list; the image URL at that position
				// opens the image pager.
				String mURL = mNewsDetail.getContentList().get(i).getImg();
				ActivityJumpControl.getInstance(mContext)
						.gotoImagePager(mURL,mNewsDetail);
			}
		});
	}

	@JavascriptInterface
	public void toLink(final int i) {
		List<RelevantList> relations = mNewsDetail.getRelatedstemList();
		RelevantBean mRelate = null;		
		// If several type 2 groups exist, the last one wins; with none, mRelevn stays null.
		for (RelevantList relation:relations) {
			if (relation.getType() == 2) {
				mRelate = relation.getDateList().get(i);
			}
		}
		final RelevantBean mRelevn = mRelate;

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ActivityJumpControl.getInstance(mContext).gotoNewsDetail(
						mRelevn.getId(), mRelevn.getName());
			}
		});
	}

	@JavascriptInterface
	public void toRelative(final int i) {
		List<RelevantList> relations = mNewsDetail.getRelatedstemList();
		RelevantBean mRelate = null;		
		for (RelevantList relation:relations) {
			if (relation.getType() == 2) {
				mRelate = relation.getDateList().get(i);
			}
		}
		final RelevantBean mRelevn = mRelate;

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ActivityJumpControl.getInstance(mContext).gotoNewsDetail(
						mRelevn.getId(), mRelevn.getName());
			}
		});
		
		// Records an analytics event for every related-article click from this push detail page.
		MobclickAgent.onEvent(mContext, "detail_push_relation_click");
	}

	ArrayList<ReplyBean> nextReplyList;

	@JavascriptInterface
	public void appendReply(ArrayList<ReplyBean> replyDetails) {
		// Receives the whole accumulated reply list, not only the newest page, so each render
		// redraws every loaded reply.
		nextReplyList = replyDetails;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl("javascript:updateReply()");
			}
		});
	}

	@JavascriptInterface
	public String getNewReply() {
		// Null means no page has loaded yet; an empty list also yields an empty string but still
		// refreshes the more button.
		if (nextReplyList == null) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			if (nextReplyList != null && nextReplyList.size() > 0) {
				// Marks that latest replies exist, which maodian checks to pick the comment anchor
				// over the related section.
				hasZuixinReply = true;
				replyList.getCurrentPage();
				int replyCount = nextReplyList.size();
				for (int i = 0; i < replyCount; i++) {
					ReplyBean reply = nextReplyList.get(i);
					sb.append(buildComment(reply));
				}
			}
			if (hasNext == 2) {
				hasNext = 2;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript:checkMoreButton()");
					}
				});
			} else {
				hasNext = 1;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript:checkMoreButton()");
					}
				});
			}
			return sb.toString();
		}
	}

	@JavascriptInterface
	public void maodian() {
		// First call checks hasRemenReply and sets isZuixin true; the next call checks
		// hasZuixinReply and resets it, and so on alternately.
		if (isZuixin) {
			if (hasZuixinReply) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript:maodian('new_comment')");
					}
				});
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript:maodian('relation')");
					}
				});
			}
			isZuixin = false;
		} else {
			if (hasRemenReply) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript:maodian('new_comment')");
					}
				});
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript:maodian('relation')");
					}
				});
			}
			isZuixin = true;
		}
	}

	@JavascriptInterface
	public void dingOp(int postId) {
		// The local vote is stored before the request, so re-rendered comments show it as selected
		// even if the server call fails; both responses are ignored.
		commentdb.addCommentVote(postId, 1);
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		UserApi.UserCommentOpt(postId, listener, errorListener);
	}

	@JavascriptInterface
	public void dingthreadOp(int type) {
		// Records the article vote under the page-supplied type, which getVotes reads back to
		// highlight like or dislike.
		db.addCommentVote(mNewsDetail.getNewsId(), type);
		Log.i("guide", NewsApplication.getInstance().getPreferenceController().isFirstDing() + "");
		// Clears the first-vote preference the first time any article is voted on.
		if (NewsApplication.getInstance().getPreferenceController().isFirstDing()) {
			NewsApplication.getInstance().getPreferenceController().setFirstDing(false);//设置第一次顶过了
		}

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		UserApi.UserOpt(mNewsDetail.getNewsId(), type, listener, errorListener);
	}

	@JavascriptInterface
	public void checkandopcomment() {
		final WebView mWebViewLocal = mWebView;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Content height is in CSS pixels, so it is multiplied by the scale to compare
				// with the view's on-screen bottom.
				float webcontent = mWebViewLocal.getContentHeight()
						* mWebViewLocal.getScale(); // webview的高度
				float webnow = mWebViewLocal.getHeight() + mWebViewLocal.getScrollY(); // 当前webview的高度

				// For example, content 2000 at scale 1.5 is 3000; height 1200 plus scroll 1770 is
				// 2970, a gap of 30, so the next reply page is requested.
				if (webcontent - webnow <= 40) {
					// 在底部
					getData_Reply();
				}
			}
		});
	}

	@JavascriptInterface
	public void replyOp(String floor) {
		Integer.parseInt(floor);
	}

	@JavascriptInterface
	public void requestImgLoading(int startNum, int endNum) {
		// The range is inclusive at both ends, and images load automatically only on Wi-Fi or when
		// picMode is on.
		for (int i = startNum; i <= endNum; i++) {
			if (NetUtil.isWIFIConnection(mContext)
					|| NewsApplication.getInstance().picMode) {
				download(i);
			}
		}
	}

	@JavascriptInterface
	public void reloadImg(int mNumPic) {
		// A manual reload ignores the Wi-Fi and picMode checks.
		download(mNumPic);
	}

	private void download(final int mPosition) {
		// mPosition must be a valid index into the content list; a null or empty image URL makes
		// this a no-op.
		ImgAndTxtBean img = mNewsDetail.getContentList().get(
				mPosition);
		downloadURL = img.getImg();
		if (img.getImg() != null && !img.getImg().equals("")) {
			// 下载img
			imageLoader.loadImage(downloadURL, null, displayImageOptions,new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, final Bitmap loadedImage) {
							// The page is handed the disk-cached file path rather than the bitmap;
							// if no cached file is found, the page is not updated.
							final File cachedFile = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());						
							if (cachedFile != null) {
								// Integer math keeps the aspect ratio at imgWidth: a 1000x500
								// image with imgWidth 710 gives 710*500/1000 = 355.
								final int realHeight = imgWidth
										* loadedImage.getHeight()
										/ loadedImage.getWidth();
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										mWebView
												.loadUrl("javascript:setAddImgShowAndImgContent('"
														+ mPosition
														+ "','file:///"
														+ cachedFile.getPath()
														+ "','"
														+ imgWidth
														+ "','"
														+ realHeight
														+ "','10','10','1')");
									}
								});
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							Log.e("imageLoader______", "onLoadingCancelled");
						}
					}, new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, final int current,
											 final int total) {
					// The callbacks use the captured mPosition rather than downloadURL, which the
					// next download call overwrites.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mWebView
									.loadUrl("javascript:updateProgress('"
											+ mPosition
											+ "','"
											+ Math.round(100.0F * current / total)
											+ "',false,true)");
						}
					});
				}
			});
		}
	}

	@JavascriptInterface
	public void getData_Reply() {
		// A request already in flight makes further calls no-ops until a response or error clears
		// the flag.
		if (isLoadingReply) {
			// 正在加载 不再请求
		} else if (mNewsDetail.getCommentNum() > 0
				&& (replyList.getCurrentPage() <= 0 || hasNext != 2)) {
			isLoadingReply = true;
			int newsID = mNewsDetail.getNewsId();
			// The page counter is advanced before the request; the error listener rolls it back,
			// so a failed page 2 leaves the counter at 1.
			final int pageIndex = replyList.getCurrentPage() + 1;
			// 调用接口获取新闻评论列表
			replyList.setCurrPage(replyList.getCurrentPage() + 1);
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// The response counts as a success only when its "ok" field is the string
					// "true".
					if (JSONUtils.getString(response, "ok", "").equals("true")) {
						try {
							ReplyList tempReplyList = NewsApi
									.getNewsReplyList(response);
							// An empty page ends paging: hasNext becomes 2 and the existing list
							// is re-rendered.
							if (tempReplyList.getDataList().size() <= 0) {
								hasNext = 2;
								appendReply(replyList.getDataList());
								isLoadingReply = false;
								return;
							}
							// Page 1 replaces the list contents through clone, and later pages are
							// appended, so a fresh first load never keeps stale replies.
							if (pageIndex <= 1) { // 第一页
								replyList.clone(tempReplyList);
							} else { // 继续往下拉
								replyList.append(tempReplyList);
							}
							appendReply(replyList.getDataList());
							isLoadingReply = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mWebView.loadUrl("javascript:checkMoreButton()");
							}
						});
					} else {
						isLoadingReply = false;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mWebView.loadUrl("javascript:checkMoreButton()");
							}
						});
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					isLoadingReply = false;
					replyList.setCurrPage(pageIndex - 1);
				}
			};
			NewsApi.getNewsReplyList(newsID, pageIndex, listener, errorListener);
		} else {
			// With no comments or no more pages, paging is marked finished and the page refreshes
			// its more button.
			hasNext = 2;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:checkMoreButton()");
				}
			});
		}
	}
}
