/*
 * Connects a WebView news-detail page to the native app. Script calls the @JavascriptInterface
 * methods to pull HTML fragments built from the held NewsDetailBean: title, source, votes, related
 * items and comments. It also calls them to trigger native sharing, commenting, voting, search and
 * image viewing. Bridge calls arrive off the UI thread, so every UI action and WebView call is
 * posted to mHandler, which binds to the looper of the constructing thread. Comment paging keeps
 * state across calls: getData_Reply fetches a page, appendReply stores the list and runs
 * updateReply, getNewReply renders it, and hasNext and isLoadingReply gate further loads.
 */
package com.sollavik.mobile.topnews.ui;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.NewsApi;
import com.sollavik.mobile.topnews.api.UserApi;
import com.sollavik.mobile.topnews.api.bean.ImgAndTxtBean;
import com.sollavik.mobile.topnews.api.bean.NewsDetailBean;
import com.sollavik.mobile.topnews.api.bean.RelevantBean;
import com.sollavik.mobile.topnews.api.bean.RelevantList;
import com.sollavik.mobile.topnews.api.bean.ReplyBean;
import com.sollavik.mobile.topnews.api.bean.ReplyList;
import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.config.NewsSourceType;
import com.sollavik.mobile.topnews.db.dao.NewsCommentVoteDao;
import com.sollavik.mobile.topnews.db.dao.NewsVoteDao;
import com.sollavik.mobile.topnews.dialog.DialogComment;
import com.sollavik.mobile.topnews.dialog.DialogShare;
import com.sollavik.mobile.topnews.listener.UmengListener;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailPageJavaScriptInterface implements Serializable {

	private static final long serialVersionUID = 8822035600942552458L;

	private UMSocialService mController;

	Activity mContext = null;
	WebView mWebView;
	NewsDetailBean mNewsDetail;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions displayImageOptions;
	/**
	 * Rendered width for downloaded images and the base for scaling their height. The constructor
	 * replaces this default with the display width minus 10.
	 */
	protected int imgWidth = 480;
	FrameLayout pop_window_share_view = null;
	FrameLayout pop_window_comment_view = null;
	/**
	 * Paging flag read by the page through hasNext(): 2 means no further comment pages, and any
	 * other value is treated as "more may exist".
	 */
	int hasNext = 1;
	ReplyList replyList;
	Handler mHandler = new Handler();
	/**
	 * Flipped by every maodian call, so successive calls alternate between the two anchor checks.
	 */
	boolean isZuixin = false;
	NewsVoteDao db;
	NewsCommentVoteDao commentdb;

	boolean hasRemenReply = false;
	boolean hasZuixinReply = false;
	/**
	 * Set just before a reply request is sent and cleared in its callbacks, so a second
	 * getData_Reply while one is in flight returns at once.
	 */
	boolean isLoadingReply = false;
	/**
	 * Holds the list last passed to appendReply. getData_Reply passes replyList.getDataList(), and
	 * getNewReply renders every entry of it.
	 */
	ArrayList<ReplyBean> nextReplyList;
	UmengListener listener;
	HashMap<String, String> map;
	JSONObject eventObject;
	ShareGuideListener shareGuideListener;

	public DetailPageJavaScriptInterface(Activity context, WebView detail, NewsDetailBean mNewsDetail) {
		mContext = context;
		this.mWebView = detail;
		this.mNewsDetail = mNewsDetail;
		// Disk caching is required, because download hands the page a path inside the disk cache.
		// RGB_565 uses 2 bytes per pixel instead of 4.
		displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.NONE).resetViewBeforeLoading(false)
				.considerExifParams(false).build();
		// For example, a display 1080 pixels wide gives imgWidth 1070.
		imgWidth = mContext.getWindowManager().getDefaultDisplay().getWidth() - 10;
		replyList = new ReplyList();
		db = new NewsVoteDao(mContext);
		commentdb = new NewsCommentVoteDao(mContext);
	}

	@JavascriptInterface
	public String getTitlePre() {
		// Both values pass through htmlText before going into the attribute and the link text, so
		// quotes and angle brackets arrive escaped.
		String img = "<img style='height: 36px;' src='" + htmlText(mNewsDetail.getSourcePicUrl()) + "' />";
		String link = "<a class='content_from' href='#' >" + htmlText(mNewsDetail.getSource()) + "</a>";

		return img + link;
	}

	@JavascriptInterface
	public String getTitle() {

		return mNewsDetail.getTitle();
	}

	@JavascriptInterface
	public String getSource() {
		String from = "";
		// The name is taken from the sender for News items and from the publisher for Thread
		// items; any other source type leaves it empty.
		if (mNewsDetail.getSourceType() == NewsSourceType.News) {
			from = mNewsDetail.getFromName();
		} else if (mNewsDetail.getSourceType() == NewsSourceType.Thread) {
			from = mNewsDetail.getPublisherName();
		}
		String source = "<a class=\"content-from\" href=\"#\">转自 " + from + "</a>";
		return source;
	}

	@JavascriptInterface
	public String getTime() {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe and bridge
		// calls may overlap. It formats in the device's default time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The time is stored in seconds. The long literal makes the product long, so a value such
		// as 1,500,000,000 becomes 1,500,000,000,000 ms without int overflow.
		return simpleDateFormat.format(new Date(mNewsDetail.getPublishTime() * 1000l));
	}

	@JavascriptInterface
	public String getBody() {

		return mNewsDetail.getOriginalContent() + "";
	}

	@JavascriptInterface
	public String getVotes() {
		StringBuilder sb = new StringBuilder();
		// Reads the local vote for this news id: 0 means not voted, 1 means ding, and any other
		// non-zero value marks the step anchor selected.
		int type = db.getNewsVote(mNewsDetail.getNewsId());
		if (type != 0) {
			if (type == 1) {
				sb.append("<a data-action=\"1\" class='selected'><i >&nbsp;</i> <span>" + mNewsDetail.getDingNum()
						+ "</span></a>");
				sb.append("<a data-action=\"2\"><i >&nbsp;</i><span>" + mNewsDetail.getStepNum() + "</span></a>");
			} else {
				sb.append("<a data-action=\"1\" ><i >&nbsp;</i> <span>" + mNewsDetail.getDingNum() + "</span></a>");
				sb.append("<a data-action=\"2\" class='selected'><i >&nbsp;</i><span>" + mNewsDetail.getStepNum()
						+ "</span></a>");
			}

		} else {
			// Only the not-yet-voted markup carries onclick handlers, so a page built after voting
			// offers no way to vote again.
			sb.append("<a data-action=\"1\" onclick=\"dingthread(this)\"><i >&nbsp;</i> <span>"
					+ mNewsDetail.getDingNum() + "</span></a>");
			sb.append("<a data-action=\"2\" onclick=\"burythread(this)\"><i >&nbsp;</i><span>"
					+ mNewsDetail.getStepNum() + "</span></a>");
		}

		return sb.toString();
	}

	@JavascriptInterface
	public void getShare(final int type) {
		// The analytics event is recorded for every type before the dialog work, including unknown
		// types that then do nothing.
		listener = new UmengListener();
		map = new HashMap<String, String>();
		map.put("contenttype", mNewsDetail.getContentType() + "");
		map.put("FromId", mNewsDetail.getFromId() + "");
		map.put("FromName", mNewsDetail.getFromName() + "");
		map.put("PlatformId", mNewsDetail.getPlatformId() + "");
		map.put("PlatformName", mNewsDetail.getPlatformName());
		listener.sharingListener(mContext, map);
		mController = NewsApplication.umSocialService_Share;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				DialogShare share = new DialogShare(mContext, mNewsDetail, mWebView);
				// Types 1 to 3 post straight to one platform with its prepared content; type 4
				// opens the share dialog so the user can choose.
				switch (type) {
				case 1:
					share.setShareContent_Weixin();
					share.postShare(SHARE_MEDIA.WEIXIN);
					break;
				case 2:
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
				default:
					break;
				}
			}
		});

	}

	@JavascriptInterface
	public String getRelation() {
		StringBuilder sb = new StringBuilder();
		sb.append("<div class=\"box-h10\"></div><h2 class=\"comment-title\">相关阅读</h2>");
		List<RelevantList> relations = mNewsDetail.getRelatedstemList();
			// Type 1 lists become search tags and type 2 lists become clickable titles; types 0
			// and 3, and any other type, add nothing.
			for (RelevantList relation : relations) {
				if (relation.getType() == 1) {
					sb.append("<div class=\"box-tags\">");
					if (relation.getDateList().size() > 0) {
						for (int i = 0; i < relation.getDateList().size(); i++) {
							if (!relation.getDateList().get(i).getName().equals("")) {
								// The name is escaped twice. Example: a"b% becomes a\"b%25 after
								// scriptLinkText and a\&quot;b%25 after htmlText; the attribute
								// decodes the entity and the javascript: URL decodes %25, so the
								// script gets the string a"b%.
								sb.append("<a href='javascript:toSearch(\"" + htmlText(scriptLinkText(relation.getDateList().get(i).getName()))
										+ "\")'>" + htmlText(relation.getDateList().get(i).getName()) + "</a>");
							}
						}
					}
					sb.append("</div>");
					sb.append("<div class=\"box-h10\"></div>");
				} else if (relation.getType() == 2) {
					sb.append("<div id=\"mainListContainer\">");
					for (int i = 0; i < relation.getDateList().size(); i++) {
						sb.append("<section>");
						// The index i is the item's position within this type-2 list, which
						// toRelative and toLink later use to find the item again.
						sb.append("<a href='javascript:toRelative(" + i + ")'><h2>" + htmlText(relation.getDateList().get(i).getName())
								+ "</h2></a>");
						sb.append("<div class=\"clear\"></div>");
						sb.append("</section>");
					}
					sb.append("</div>");
				} else if (relation.getType() == 3) {

				} else if (relation.getType() == 0) {

				}
			}

		return sb.toString();
	}

	@JavascriptInterface
	public void initPopupWindow_Comment(final int id, final String content) {
		// The stored account is a JSON string. A missing or unparsable value leaves mUser null,
		// which routes to login just like tokenType "0".
		UserBean mUser = null;
		String userStr = NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
		if (StringUtils.isNotEmpty(userStr)) {
			JSONObject response;
			try {
				response = new JSONObject(userStr);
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
					ActivityJumpControl.getInstance(mContext).gotoLoginMobileActivity();
				}
			});

		} else if (mUser.getTokenType().equals("0")) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					ActivityJumpControl.getInstance(mContext).gotoLoginMobileActivity();
				}
			});
		} else {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					String strURL = content;
					try {
						// Reverses the URLEncoder.encode done in buildComment, turning %XX
						// sequences back into characters and '+' back into spaces. If decoding
						// fails, the raw text is kept.
						strURL = URLDecoder.decode(content, "utf-8");
					} catch (UnsupportedEncodingException e) {

						e.printStackTrace();
					}
					Dialog dialog = new DialogComment(mContext, mNewsDetail, id, strURL, mWebView);
					Window window = dialog.getWindow();
					WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					int[] deviceWH = CommonUtil.getDeviceWH(mContext);
					params.x = 0;
					params.y = deviceWH[1];
					window.setAttributes(params);
					// The content view is inflated only once and then reused for every later
					// comment dialog.
					if (pop_window_comment_view == null) {
						pop_window_comment_view = (FrameLayout) LayoutInflater.from(mContext).inflate(
								R.layout.pop_window_comment, null);
					}
					dialog.setContentView(pop_window_comment_view);
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); // 设置弹出软键盘自动调整位置不要挡着要输入的view
					dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
					listener = new UmengListener();
					map = new HashMap<String, String>();
					map.put("contenttype", mNewsDetail.getContentType() + "");
					map.put("FromId", mNewsDetail.getFromId() + "");
					map.put("FromName", mNewsDetail.getFromName() + "");
					map.put("PlatformId", mNewsDetail.getPlatformId() + "");
					map.put("PlatformName", mNewsDetail.getPlatformName());
					listener.replyCommentListener(mContext, map);
					dialog.show();
				}
			});
		}
	}

	@JavascriptInterface
	public String getHotReply() {
		StringBuilder sb = new StringBuilder();
		List<ReplyBean> mReplys = mNewsDetail.getRepliesItemList();

		if (mReplys != null && mReplys.size() > 0) {

			// The page's hotisShow call is posted, so it runs after this method has returned the
			// HTML.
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
				ReplyBean reply = mReplys.get(i);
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
	 * Builds one comment section. The ding anchor is clickable only while the local comment-vote
	 * table holds 0 for this reply id.
	 */
	private String buildComment(ReplyBean reply) {

		StringBuilder sb = new StringBuilder();
		sb.append("<section>");
		sb.append("<div class=\"info-panel\">");
		// If the avatar fails to load, onerror swaps in an image path resolved against the page's
		// base.
		sb.append("<div class=\"avatar-panel\"><img onerror=\"this.src='Content/Images/avatar.jpg'\" src=\""
				+ htmlText(reply.getPublisherIcon()) + "\" /></div>");
		sb.append("<div class=\"name-panel\">" + htmlText(reply.getPublisherName()) + "</div>");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = simpleDateFormat.format(new Date(reply.getCreateTime() * 1000l));
		sb.append("<div class=\"date-panel\">" + date + "</div>");

		int type = commentdb.getCommentVote(reply.getId());

		sb.append("<div class=\"box-control \">");
		if (type != 0) {
			sb.append("<a class=\"ding-panel selected\" >" + reply.getDingCount() + "</a>");
		} else {
			sb.append("<a class=\"ding-panel\" onclick=\"dingComment(this," + reply.getId() + ")\" >"
					+ reply.getDingCount() + "</a>");
		}

		String strURL = "";
		try {
			// URL-encoding turns quotes into %22 and %27 and spaces into '+', so "name:content"
			// fits inside the single-quoted onclick string; initPopupWindow_Comment decodes it
			// again.
			strURL = URLEncoder.encode(reply.getPublisherName() + ":" + reply.getContent(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		sb.append("<a class=\"btn-reply \" onclick='toComment(" + reply.getId() + ",\"" + strURL + "\")'>"
				+ reply.getCommentCount() + "</a></div>");
		sb.append("</div>");
		sb.append("<p>" + htmlText(reply.getContent()) + "</p>");
		sb.append("<div class=\"box-h20\"></div>");
		sb.append("</section>");

		return sb.toString();
	}

	private static String htmlText(String value) {
		// String.valueOf turns null into the text "null" before htmlEncode escapes <, >, &, ' and
		// ".
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	// javascript: 链接里双引号字符串的值：转义 \ 和 "，% 写成 %25（链接执行前先做 URL 解码）
	private static String scriptLinkText(String value) {
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("%", "%25");
	}

	@JavascriptInterface
	public int hasNext() {

		return hasNext;

	}

	@JavascriptInterface
	public int getTextSize() {
		return NewsApplication.getInstance().getPreferenceController().getContentFontSize();
	}

	// 相关搜索
	@JavascriptInterface
	public void toSearchResult(String keyword) {
		final String mKeyWord = keyword;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				ActivityJumpControl.getInstance(mContext).gotoSearchResult(mKeyWord);
			}
		});

	}

	// 查看大图
	@JavascriptInterface
	public void toTopic(final int i) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// The index refers to contentList and is read on the UI thread when the runnable
				// runs.
				String mURL = mNewsDetail.getContentList().get(i).getImg();
				ActivityJumpControl.getInstance(mContext).gotoImagePager(mURL, mNewsDetail);
			}
		});

	}

	// 相关链接
	@JavascriptInterface
	public void toLink(final int i) {
		// Takes item i from the type-2 related list; if there are several type-2 lists, the last
		// one wins because the loop keeps overwriting.
		List<RelevantList> relations = mNewsDetail.getRelatedstemList();
		RelevantBean mRelate = null;
		for (RelevantList relation : relations) {
			if (relation.getType() == 2) {

				mRelate = relation.getDateList().get(i);
			}
		}

		final RelevantBean mRelevn = mRelate;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				ActivityJumpControl.getInstance(mContext).gotoNewsDetail(mRelevn.getId(), mRelevn.getName());
			}
		});

	}

	// 点击了标题
	@JavascriptInterface
	public void toRelative(final int i) {
		// Same lookup as toLink. The index comes from the toRelative(i) links built in
		// getRelation.
		List<RelevantList> relations = mNewsDetail.getRelatedstemList();
		RelevantBean mRelate = null;
		for (RelevantList relation : relations) {
			if (relation.getType() == 2) {

				mRelate = relation.getDateList().get(i);
			}
		}

		final RelevantBean mRelevn = mRelate;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				ActivityJumpControl.getInstance(mContext).gotoNewsDetail(mRelevn.getId(), mRelevn.getName());
			}
		});

	}

	@JavascriptInterface
	public void appendReply(final ArrayList<ReplyBean> replyDetails) {
		// Stores only the reference; the page's updateReply then calls getNewReply to get the HTML
		// for it.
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

		// Returns an empty string until appendReply has run at least once.
		if (nextReplyList == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (nextReplyList != null && nextReplyList.size() > 0) {
			// Any non-empty rendered list marks that the latest-comment section now has content,
			// which maodian uses to pick its anchor.
			hasZuixinReply = true;
			int mCurr = replyList.getCurrentPage();
			int replyCount = nextReplyList.size();
			for (int i = 0; i < replyCount; i++) {
				ReplyBean reply = nextReplyList.get(i);
				sb.append(buildComment(reply));
			}
		}
		// A value of 2 is kept and every other value is reset to 1. Both branches ask the page to
		// re-check its "more" button.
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

	@JavascriptInterface
	public void maodian() {

		// The first call checks hasRemenReply, the next checks hasZuixinReply, and so on in turn.
		// The anchor goes to the comment block when one has content, and otherwise to the related
		// block.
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

	// 评论点赞
	@JavascriptInterface
	public void dingOp(int postId) {
		
		// The vote is recorded locally before the request. Rebuilt comment markup shows it as
		// selected whatever the server answers, and both callbacks ignore the result.
		commentdb.addCommentVote(postId, 1);
		listener = new UmengListener();
		map = new HashMap<String, String>();
		map.put("contenttype", mNewsDetail.getContentType() + "");
		map.put("FromId", mNewsDetail.getFromId() + "");
		map.put("FromName", mNewsDetail.getFromName() + "");
		map.put("PlatformId", mNewsDetail.getPlatformId() + "");
		map.put("PlatformName", mNewsDetail.getPlatformName());
		listener.dingDetailListener(mContext, map);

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

	// 新闻点赞踩
	@JavascriptInterface
	public void dingthreadOp(int type) {

		// Stores the same 1/2 value the page sends as data-action, which getVotes later reads
		// back.
		db.addCommentVote(mNewsDetail.getNewsId(), type);
		Log.i("guide",NewsApplication.getInstance().getPreferenceController().isFirstDing()+"");
		// On the first ding only, the share guide runs and the flag is cleared.
		// setShareGuideListener must therefore have been called before this point.
		if (NewsApplication.getInstance().getPreferenceController().isFirstDing()) {
			shareGuideListener.shareGuide();
			NewsApplication.getInstance().getPreferenceController().setFirstDing(false);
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
				// Content height is in CSS pixels, so it is scaled to screen pixels. Example: 2000
				// × 1.5 gives 3000; a view height of 800 plus scrollY 2170 gives 2970; the gap of
				// 30 is ≤ 40, so the next page loads.
				float webcontent = mWebViewLocal.getContentHeight() * mWebViewLocal.getScale(); // webview内容的高度
				float webnow = mWebViewLocal.getHeight() + mWebViewLocal.getScrollY(); // 当前webview的高度
				if ((webcontent - webnow) <= 40) { // 在底部,40是根据需要自己设定的一个值

					getData_Reply();

				}
			}
		});
	}

	// 评论点赞踩
	@JavascriptInterface
	public void replyOp(String param) {
		int id = Integer.parseInt(param);

	}

	// 下载大图
	@JavascriptInterface
	public void requestImgLoading(int startNum, int endNum) {

		// The range is inclusive at both ends. Each image downloads only on Wi-Fi or when picMode
		// is on.
		for (int i = startNum; i <= endNum; i++) {
			if (NetUtil.isWIFIConnection(mContext) || NewsApplication.getInstance().picMode) {
				download(i);
			}

		}

	}

	@JavascriptInterface
	public void reloadImg(final int mNumPic) {
		// A manual reload skips the Wi-Fi and picMode check and always tries the download.
		download(mNumPic);

	}

	private void download(final int mPosition) {

		ImgAndTxtBean img = mNewsDetail.getContentList().get(mPosition);
		downloadURL = img.getImg();
		// Images with a null or empty URL are skipped, and the page gets no callback for them.
		if (img.getImg() != null && !img.getImg().equals("")) {
			imageLoader.loadImage(downloadURL, null, displayImageOptions, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {

					final File cachedFile = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance()
							.getDiskCache());
					if (cachedFile == null)
						return;

					// Keeps the aspect ratio at the rendered width using integer division: an
					// 800×600 bitmap at imgWidth 1070 gives 1070 × 600 / 800 = 802.
					final int realHeight = imgWidth * bitmap.getHeight() / bitmap.getWidth();

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mWebView.loadUrl("javascript:setAddImgShowAndImgContent('" + mPosition + "','file:///"
									+ cachedFile.getPath() + "','" + imgWidth + "','" + realHeight + "','10','10','1')");
						}
					});

				}

				@Override
				public void onLoadingCancelled(String s, View view) {
				}
			}, new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, final int current, final int total) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Sends progress as a whole percent, for example 30 of 120 bytes gives
							// 25.
							mWebView.loadUrl("javascript:updateProgress('" + mPosition + "','" + Math.round(100.0f
									* current / total) + "',false,true)");
						}
					});

				}
			});
		}

	}

	// 加载更多评论
	@JavascriptInterface
	public void getData_Reply() {

		if (isLoadingReply) {
			return; // a page is still loading: this call is only ignored
		}
		// Stops when the news has no comments, or when at least one page is loaded and hasNext
		// already says there are no more; the page is still told to refresh its button.
		if (mNewsDetail.getCommentNum() <= 0
				|| (replyList.getCurrentPage() > 0 && hasNext == 2)) {
			hasNext = 2;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:checkMoreButton()");
				}
			});
			return;
		}

		isLoadingReply = true;
		final int newsID = mNewsDetail.getNewsId();
		final int pageIndex = replyList.getCurrentPage() + 1;
		// The page counter is advanced before the request, and the error listener rolls it back so
		// a retry asks for the same page.
		replyList.setCurrPage(replyList.getCurrentPage() + 1);

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The server flag is compared as the string "true".
				String flag = JSONUtils.getString(response, "ok", "");
				if (flag.equals("true")) {
					try {
						ReplyList tempReplyList = NewsApi.getNewsReplyList(response);

						// An empty page marks the end of the comments and re-sends the list
						// already held, so the page can update its "more" button.
						if (tempReplyList.getDataList().size() <= 0) {
							hasNext = 2;
							appendReply(replyList.getDataList());
							isLoadingReply = false;
							return;
						}

						// Page 1 replaces the stored replies and later pages are appended.
						// appendReply always receives the whole accumulated list.
						if (pageIndex <= 1) {
							replyList.clone(tempReplyList);
						} else {
							replyList.append(tempReplyList);
						}

						appendReply(replyList.getDataList());

						isLoadingReply = false;

					} catch (Exception e) {
						Toast.makeText(mContext, "数据格式错误!", Toast.LENGTH_SHORT).show();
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

					Toast.makeText(mContext, "请求失败，" + JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT)
							.show();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isLoadingReply = false;
				replyList.setCurrPage(pageIndex - 1);
				Toast.makeText(mContext, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		};

		NewsApi.getNewsReplyList(newsID, pageIndex, listener, errorListener);

	}

	String downloadURL;

	/**
	 * Called once, on the first news ding, through dingthreadOp.
	 */
	public interface ShareGuideListener {
		void shareGuide();
	}

	public void setShareGuideListener(ShareGuideListener mListener) {
		this.shareGuideListener = mListener;
	}

}
