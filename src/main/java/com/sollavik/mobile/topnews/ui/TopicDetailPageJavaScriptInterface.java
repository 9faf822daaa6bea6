/*
 * Serves a news or topic detail page shown in a WebView. Page script calls the
 * @JavascriptInterface methods to pull HTML fragments built from the NewsDetailBean (header, body,
 * vote button, related reads, comments) and to trigger actions: voting, the comment dialog,
 * navigation, image loading and comment paging. Bridge calls don't run on the UI thread, so view
 * work and navigation are posted through mHandler, and results return to the page through loadUrl
 * calls to page functions. Comment paging shares state: getData_Reply advances replyList,
 * appendReply stores the list and pings the page, and getNewReply renders it, with isLoadingReply
 * and hasNext gating further requests.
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
import com.sollavik.mobile.topnews.api.bean.UserBaseBean;
import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.config.NewsSourceType;
import com.sollavik.mobile.topnews.db.dao.NewsCommentVoteDao;
import com.sollavik.mobile.topnews.db.dao.NewsVoteDao;
import com.sollavik.mobile.topnews.dialog.DialogComment;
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

public class TopicDetailPageJavaScriptInterface implements Serializable{

	private static final long serialVersionUID = -4750383536243423620L;
	Activity mContext = null;
	WebView mWebView;
	NewsDetailBean mNewsDetail;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Default width, replaced in the constructor by the display width minus 10; image heights are
	 * scaled to it in download.
	 */
	protected int imgWidth = 480;
	/** 评论体对话框 **/
	
	FrameLayout pop_window_comment_view = null;
	
	/**
	 * Built once in the constructor and reused for every image download.
	 */
	protected DisplayImageOptions displayImageOptions;
	/**
	 * Holds every comment page loaded so far; its current page number is the paging cursor that
	 * getData_Reply advances and rolls back.
	 */
	ReplyList replyList;
	/**
	 * Paging flag read by the page through hasNext(): 2 means no more comments to fetch, and
	 * getNewReply turns any other value into 1.
	 */
	int hasNext=1;
	Handler mHandler = new Handler();
	boolean isZuixin=false;
	/**
	 * Toggled by maodian so that successive calls alternate between the two scroll anchors.
	 */
	boolean hasRemenReply=true;
	boolean hasZuixinReply=false;
	/**
	 * True while a comment page request is in flight; every exit path of the request callbacks
	 * clears it.
	 */
	boolean isLoadingReply=false;
	/**
	 * Set by appendReply and read by getNewReply; stays null until the first comment page arrives.
	 */
	ArrayList<ReplyBean> nextReplyList;
	UmengListener listener;
	HashMap<String, String> map;
	/**
	 * Overwritten on every download call, so the async callbacks rely on their own imageUri and
	 * captured position, not this field.
	 */
	String downloadURL;
	/**
	 * Local vote records: getNewsVote and getCommentVote returning 1 make the matching button
	 * render as already selected.
	 */
	NewsVoteDao db;
	NewsCommentVoteDao commentdb;

	public TopicDetailPageJavaScriptInterface(Activity context, WebView detail, NewsDetailBean mNewsDetail) {
		mContext = context;
		mWebView = detail;
		this.mNewsDetail=mNewsDetail;
		// RGB_565 uses 2 bytes per pixel instead of 4, and ImageScaleType.NONE keeps the decoded
		// image at its original size.
		displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.NONE)
		.resetViewBeforeLoading(false).considerExifParams(false)
		.build();
		// For example, a 1080 px wide display gives imgWidth 1070.
		imgWidth=mContext.getWindowManager().getDefaultDisplay().getWidth()-10;
		replyList=new ReplyList();
		db=new NewsVoteDao(mContext);
		commentdb=new NewsCommentVoteDao(mContext);
	}
	
	// 新闻标题前的logo和来源logo
	@JavascriptInterface
	public String getTitlePre() {
		// Values are HTML-escaped so a quote in the URL or source name can't end the attribute or
		// inject tags.
		String imgTag = "<img style='height: 36px;' src='" + escapeHtml(mNewsDetail.getSourcePicUrl()) + "' />";
		String sourceLink = "<a class='content_from' href='#' >" + escapeHtml(mNewsDetail.getSource()) + "</a>";
		return imgTag+sourceLink;
	}
	//标题
	@JavascriptInterface
	public String getTitle() {
		return mNewsDetail.getTitle();
	}
	//转自 来源
	@JavascriptInterface
	public String getSource(){
		// Stays empty for source types other than News and Thread, giving just the "转自 " prefix.
		String fromText="";
		
		if (mNewsDetail.getSourceType() == NewsSourceType.News) {
			fromText=mNewsDetail.getFromName();
		} else if (mNewsDetail.getSourceType() == NewsSourceType.Thread) {
			fromText=mNewsDetail.getPublisherName();
		}
		String source="<a class=\"content-from\" href=\"#\">转自 "+escapeHtml(fromText)+"</a>";
		return source;
	}
	
	@JavascriptInterface
	public String getTime(){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Publish time is in seconds, and multiplying by the long 1000L gives milliseconds without
		// int overflow; for example, 1500000000 becomes 1500000000000. It is formatted in the
		// device's default time zone.
		return simpleDateFormat.format(new Date(mNewsDetail.getPublishTime() * 1000L));
	}
	
	@JavascriptInterface
	public String getUserInfo() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = simpleDateFormat.format(new Date(mNewsDetail.getPublishTime() * 1000L));
		// If the avatar fails to load, onerror swaps in the bundled default image.
		String imgTag = "<img src=\""+escapeHtml(mNewsDetail.getPublisherIcon())+"\" onerror=\"this.src='Content/Images/avatar.png'\" />";
		String nameTag="<div class=\"userinfo-name\">"+escapeHtml(mNewsDetail.getPublisherName())+"</div>";
		String dateTag="<date class=\"userinfo-date\">"+date+"</date>";
		return imgTag+"<img src=\"Content/Images/lzicon.png\"/>"+nameTag+dateTag;
	}
	
	@JavascriptInterface
	public String getBody() {
		// The original content is inserted as-is so the article's own markup renders; only the
		// user panel and vote block around it are built here.
		String userInfoPanel="<div class=\"userinfo-panel\" id=\"userinfo\">"+getUserInfo()+"</div>";
		return "<section class=\"main-section\" id=\"bodycontent\" name=\"bodycontent\">"+userInfoPanel+
				"<article class=\"article-panel\">"
				+mNewsDetail.getOriginalContent()+"</article>"+getVotes()+"</section>";
	}
	
	@JavascriptInterface
	public String getVotes(){
		StringBuilder sb=new StringBuilder();
		
		// A stored value of 1 renders a selected, non-clickable button; 0 or any other value
		// renders the clickable dingthread link.
		int type = db.getNewsVote(mNewsDetail.getNewsId());
		// A missing or unparseable account JSON leaves mUser null, and the nickname passed to
		// dingthread then becomes empty.
		String userStr = NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
		UserBean mUser=null;
		if (StringUtils.isNotEmpty(userStr)) {
			try {
				JSONObject response = new JSONObject(userStr);
				mUser = UserBean.parse(response);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		if (type == 0) {
			// Escaped for JS first, then for HTML, because the attribute is entity-decoded before
			// the script runs. For example, O'Neil becomes O\'Neil, then O\&#39;Neil in the
			// markup, and reaches dingthread as O\'Neil.
			sb.append("<a href=\"javascript:dingthread(this,'"+escapeHtml(escapeJsString(mUser == null ? "" : mUser.getNickName()))+"')\" class=\"btn-ding\" id=\"act-ding\">很赞</a>");
		} else if (type == 1) {
			sb.append("<a href=\"javascript:void(0)\" class=\"btn-ding selected\" id=\"act-ding\">很赞</a>");
		} else {
			sb.append("<a href=\"javascript:dingthread(this,'"+escapeHtml(escapeJsString(mUser == null ? "" : mUser.getNickName()))+"')\" class=\"btn-ding\" id=\"act-ding\">很赞</a>");
		}
		
		sb.append("<div class=\"box-h15\"></div>");
		sb.append("<div class=\"ding-user-list\" id=\"new_comment\" name=\"new_comment\">");
		// The users list must be non-null; when it is empty only the empty container is written,
		// and otherwise the caption names the first user.
		List<UserBaseBean> users=mNewsDetail.getUsersList();
		int length=users.size();
		if (length>0) {
			for (int i = 0; i < length; i++) {
				sb.append("<a><img src=\""+escapeHtml(users.get(i).getHeaderIcon())+"\"  onerror=\"this.src='Content/Images/avatar.png'\" /></a>");
			}
			sb.append("<p>"+escapeHtml(users.get(0).getNickName())+"...等人觉得很赞</p>");
	    }
		sb.append("</div>");
		sb.append("<div style=\"height:15px;\"></div>");
		return sb.toString();
	}
	
	@JavascriptInterface
	public String getRelation() {
		StringBuilder sb=new StringBuilder();
		sb.append("<div class=\"box-h10\"></div><h2 class=\"comment-title\">相关阅读</h2>");
		// Type 1 lists become search tags, type 2 lists become titles that call toRelative with
		// their index, and other types add nothing.
		List<RelevantList> relations = mNewsDetail.getRelatedstemList();
		for (RelevantList relation : relations) {
			if (relation.getType() == 1) {
				sb.append("<div class=\"box-tags\">");
				if(relation.getDateList().size() > 0){
					for(int i = 0; i < relation.getDateList().size(); i++){
						// Blank names are skipped so no empty tag appears; the name must be
						// non-null.
						if(!relation.getDateList().get(i).getName().equals("") )
							sb.append("<a href='javascript:toSearch(\""+escapeHtml(escapeJsString(relation.getDateList().get(i).getName()))+"\")'>"+escapeHtml(relation.getDateList().get(i).getName())+"</a>");
					}
				}
				sb.append("</div>");
				sb.append("<div class=\"box-h10\"></div>");
			} else if (relation.getType() == 2) {
				sb.append("<div id=\"mainListContainer\">");
				for(int i = 0; i < relation.getDateList().size(); i++){
					sb.append("<section>");
					// The index is the position in this type-2 list; toRelative resolves it
					// against the last type-2 list it finds.
					sb.append("<a href='javascript:toRelative("+i+")'><h2>"+escapeHtml(relation.getDateList().get(i).getName())+"</h2></a>");
					sb.append("<div class=\"clear\"></div>");
					sb.append("</section>");
				}
				sb.append("</div>");
			} else if (relation.getType() == 3) {
				
			} else {
				
			}
		}
		return  sb.toString();
	}
	
	/**
	 * 弹出评论对话框，未登录或游客则跳转到登录页
	 * 
	 * @param id
	 * @param content
	 * @param name
	 */
	@JavascriptInterface
	public void initPopupWindow_Comment(final int id,final String content,final String name) {
		// No account or a token type of "0" sends the user to the login screen; only other
		// accounts get the comment dialog.
		String userStr = NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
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
		if(mUser==null){
			//没有登陆
			mHandler.post(new Runnable() {
	
				@Override
				public void run() {
					ActivityJumpControl.getInstance(mContext).gotoLoginMobileActivity();
				}
			});
		}else {
			if(mUser.getTokenType().equals("0")){
				//游客
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						ActivityJumpControl.getInstance(mContext).gotoLoginMobileActivity();
					}
				});
			}else {
				//true用户
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// The content arrives URL-encoded from buildComment's toComment call; if
						// decoding fails, the raw string is used.
						String strURL=content;
						try {
							strURL= URLDecoder.decode(content, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						final Dialog dialog=new DialogComment(mContext, mNewsDetail,id,strURL, mWebView, 1, name);
						Window window = dialog.getWindow();
						WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
						int[] deviceWH = CommonUtil.getDeviceWH(mContext);
						layoutParams.x = 0;
						// x 0 and y at the screen height place the dialog at the bottom edge.
						layoutParams.y = deviceWH[1];// 这里将y坐标放到最底部
						window.setAttributes(layoutParams);
				
						// The inflated content view is created once and reused by later dialogs.
						if(pop_window_comment_view==null){
							pop_window_comment_view=(FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.pop_window_comment, null);
						}
						dialog.setContentView(pop_window_comment_view);
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
						// The analytics listener and map fields are replaced on each event; the
						// values come from the current news detail.
						listener = new UmengListener();
						map = new HashMap<String, String>();
						map.put("contenttype", mNewsDetail.getContentType()+"");
						map.put("FromId", mNewsDetail.getFromId()+"");
						map.put("FromName", mNewsDetail.getFromName()+"");
						map.put("PlatformId", mNewsDetail.getPlatformId()+"");
						map.put("PlatformName", mNewsDetail.getPlatformName());
						listener.replyCommentListener(mContext,map);
						dialog.show();
					}
				});
				
			}
		}
		
	}
		
	
	@JavascriptInterface
	public String getHotReply(){
		// Besides returning the markup, this tells the page whether to show the hot-comment
		// section. The hotisShow call is posted, so it runs after this method has returned.
		StringBuilder sb=new StringBuilder();
		List<ReplyBean> mReplys=mNewsDetail.getRepliesItemList();
		if(mReplys!=null && mReplys.size()>0){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:hotisShow(true)");
				}
			});
			for(int i=0;i<mReplys.size();i++){
				ReplyBean reply=mReplys.get(i);
				sb.append(buildComment(reply));
			}
		}else{
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:hotisShow(false)");
				}
			});
		}
		return sb.toString();
	}
	
	/**
	 * String.valueOf turns null into the text "null", so a missing value shows as that word
	 * instead of throwing.
	 */
	private static String escapeHtml(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	private static String escapeJsString(Object value) {
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': out.append("\\\\"); break;
			case '\'': out.append("\\'"); break;
			case '"': out.append("\\\""); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '<': out.append("\\u003c"); break;
			case '>': out.append("\\u003e"); break;
			case '&': out.append("\\u0026"); break;
			case '%': out.append("\\u0025"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Renders one comment with its sub-replies. The section id "replyreply" plus the comment id
	 * lets the page address the block.
	 */
	private String buildComment(ReplyBean reply){
		StringBuilder sb=new StringBuilder();
		sb.append("<section id='replyreply"+reply.getId()+"'>");
		sb.append("<div class=\"userinfo-panel\">");
		sb.append("<img onerror=\"this.src='Content/Images/avatar.png'\" src=\""+escapeHtml(reply.getPublisherIcon())+"\" />");
		String userStr = NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
		UserBean mUser = null;
		if (StringUtils.isNotEmpty(userStr)) {
			try {
				JSONObject response = new JSONObject(userStr);
				mUser = UserBean.parse(response);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// The lzicon badge is added only when an account is present and the reply author's name
		// equals the news publisher's name.
		if(mUser!=null&&reply.getPublisherName().equals(mNewsDetail.getPublisherName())){
			sb.append("<img src=\"Content/Images/lzicon.png\"/>");
		}
		sb.append("<div class=\"userinfo-name\">"+escapeHtml(reply.getPublisherName())+"</div>");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = simpleDateFormat.format(new Date(reply.getCreateTime() * 1000L));
		sb.append("<date class=\"userinfo-date\">"+date+"</date>");
		sb.append("</div>");
		sb.append("<article class=\"article-panel\">"+escapeHtml(reply.getContent())+"</article>");
		
		// Same vote convention as getVotes: 1 renders a selected count without onclick.
		int type = commentdb.getCommentVote(reply.getId());
		sb.append("<div class=\"userinfo-action\">");
		String strURL="";
		try {
			// "name:content" is URL-encoded, which leaves only letters, digits, a few symbols and
			// %XX or +, so it fits in the quoted toComment argument. initPopupWindow_Comment
			// decodes it back.
			strURL = URLEncoder.encode(reply.getPublisherName()+":"+reply.getContent(),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sb.append("<a onclick='toComment("+reply.getId()+",\""+strURL+"\",\""+escapeHtml(escapeJsString(reply.getPublisherName()))+"\")'>回复Ta </a>");
		if (type == 0) {
			sb.append("<a class=\"ding\" onclick=\"dingComment(this,"+reply.getId()+")\" >"+reply.getDingCount()+"</a>");
		} else if (type == 1) {
			sb.append("<a class=\"ding selected\" >"+reply.getDingCount()+"</a>");
		} else {
			sb.append("<a class=\"ding\" onclick=\"dingComment(this,"+reply.getId()+")\" >"+reply.getDingCount()+"</a>");
		}
		sb.append("</div>");
		if(reply.getDataList().size()>0){
			sb.append("<div class=\"reply-list\">");
			ReplyBean subReply;
			int length=reply.getDataList().size();
			for (int i = 0; i < length; i++) {
				subReply=reply.getDataList().get(i);
				sb.append("<div class=\"reply-panel\">");
				sb.append("<img onerror=\"this.src='Content/Images/avatar.png'\" src=\""+escapeHtml(subReply.getPublisherIcon())+"\" class=\"avatar\"/>");
				sb.append("<article>");
				// Uses the "A 对 B 说" form only when a target name exists and the target is not the
				// parent comment's author; otherwise only the author is shown.
				if(StringUtils.isNotEmpty(subReply.getTargetUserName())&&reply.getPublisherId()!=subReply.getTargetUserID())
					sb.append("<author>"+escapeHtml(subReply.getPublisherName())+"</author> 对 <author>"+escapeHtml(subReply.getTargetUserName())+"</author> 说：");
				else 
					sb.append("<author>"+escapeHtml(subReply.getPublisherName())+"</author>：");
				sb.append(escapeHtml(subReply.getContent()));
				sb.append("</article>");
				sb.append("<div class=\"reply-control-panel\">");
				String subReplyDate = simpleDateFormat.format(new Date(subReply.getCreateTime() * 1000L));
				sb.append("<date>"+subReplyDate+"</date>");
				
				// Sub-reply buttons reuse the parent's id and encoded text, so a reply targets the
				// parent comment but is addressed to the sub-reply's author.
				sb.append("<a href=\"javascript:void(0)\" onclick='toComment("+reply.getId()+",\""+strURL+"\",\""+escapeHtml(escapeJsString(subReply.getPublisherName()))+"\")'>回复Ta</a>");
				sb.append("<br style=\"clear:both; line-height:0\"/>");
				sb.append("</div>");
				sb.append("</div>");
			}
			sb.append("</div>");
		}
		sb.append("</section>");
		return sb.toString();
	}
	
	@JavascriptInterface
	public int hasNext(){
    	return hasNext;
    }
	@JavascriptInterface
	public int getTextSize() {
		// Font size setting read from preferences on every call, so the page sees the current
		// value.
		return NewsApplication.getInstance().getPreferenceController().getContentFontSize();
	}
	
	@JavascriptInterface
	public void toSearchResult(final String mKeyWord) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ActivityJumpControl.getInstance(mContext).gotoSearchResult(mKeyWord);
			}
		});
	}
	@JavascriptInterface
	public void toTopic(final int i ) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// i is a position in contentList, the same index that download uses for inline
				// images.
				String mURL=mNewsDetail.getContentList().get(i).getImg();
				ActivityJumpControl.getInstance(mContext).gotoImagePager(mURL,mNewsDetail);
			}
		});
	}
	@JavascriptInterface
	public void toLink(final int i ) {
		// Needs at least one type-2 relevance list with more than i entries; when several exist,
		// the last one wins.
		List<RelevantList> relations = mNewsDetail.getRelatedstemList();
		RelevantBean mRelate=null;
		for (RelevantList relation : relations) {
			if (relation.getType() == 2) {
				mRelate=relation.getDateList().get(i);
			}
		}
		final RelevantBean mRelevn=mRelate;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ActivityJumpControl.getInstance(mContext).gotoNewsDetail(mRelevn.getId(), mRelevn.getName());
			}
		});
	}
	
	@JavascriptInterface
	public void toRelative(final int i ) {
		// Resolves the index written by getRelation's toRelative links against the last type-2
		// list.
		List<RelevantList> relations = mNewsDetail.getRelatedstemList();
		RelevantBean mRelate=null;
		for (RelevantList relation : relations) {
			if (relation.getType() == 2) {
				mRelate=relation.getDateList().get(i);
			}
		}
		final RelevantBean mRelevn=mRelate;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ActivityJumpControl.getInstance(mContext).gotoNewsDetail(mRelevn.getId(), mRelevn.getName());
			}
		});
	}
	
	@JavascriptInterface
	public void appendReply(ArrayList<ReplyBean> replyDetails){
		// Stores the list and posts the page's updateReply; getNewReply renders whatever is stored
		// when it is next called.
		nextReplyList=replyDetails;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl("javascript:updateReply()");
			}
		});
	}
	@JavascriptInterface
	public String getNewReply(){
		// Returns an empty string before any comment page has been loaded. Later calls re-render
		// the whole stored list, because getData_Reply passes the full accumulated list.
		if (nextReplyList == null) {
			return "";
		} else {
			StringBuilder sb=new StringBuilder();
			if(nextReplyList!=null&&nextReplyList.size()>0){
				hasZuixinReply=true;
				ReplyBean reply;
				int replyCount=nextReplyList.size();
				replyList.getCurrentPage();
				for (int i = 0; i < replyCount; i++) {
					reply=nextReplyList.get(i);
					sb.append(buildComment(reply));
				}
			}
			// Both branches post checkMoreButton; the only difference is that any value other than
			// 2 is reset to 1.
			if(hasNext==2){
				hasNext=2;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript:checkMoreButton()");
					}
				});
			}else{
				hasNext=1;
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
	
	/**
	 * 锚点控制
	 */
	@JavascriptInterface
	public void maodian() {
		// The first call scrolls to new_comment, the vote and user block from getVotes, because
		// hasRemenReply starts true; the next call goes back to content.
		if(hasRemenReply){
			hasRemenReply=false;
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mWebView.loadUrl("javascript:maodian('new_comment')");
				}
			});
		}else{
			hasRemenReply=true;
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mWebView.loadUrl("javascript:maodian('content')");
				}
			});
		}
	}
	

	@JavascriptInterface
	public void dingOp(final int postId) {
		// The vote is saved locally before the request, and the empty listeners never undo it, so
		// later renders show it as selected whatever the server returns.
		commentdb.addCommentVote(postId, 1);
		listener = new UmengListener();
		map = new HashMap<String, String>();
		map.put("contenttype", mNewsDetail.getContentType()+"");
		map.put("FromId", mNewsDetail.getFromId()+"");
		map.put("FromName", mNewsDetail.getFromName()+"");
		map.put("PlatformId", mNewsDetail.getPlatformId()+"");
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

	@JavascriptInterface
	public void dingthreadOp(final int type) {
		// Stores the news vote type locally, then sends it; server responses and errors are
		// ignored.
		db.addCommentVote(mNewsDetail.getNewsId(), type);
		db.addCommentVote(mNewsDetail.getNewsId(), type);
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
	public void checkandopcomment(){
		// The WebView reference is copied into a final local for use inside the posted runnable.
		final WebView mWebViewLocal = mWebView;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Content height times scale gives on-screen pixels. For example, 2000 × 1.5 =
				// 3000 against height 1800 + scroll 1170 = 2970 leaves a gap of 30, which is
				// within 40, so the next page loads.
				float webcontent = mWebViewLocal.getContentHeight()* mWebViewLocal.getScale();
				float webnow = mWebViewLocal.getHeight() + mWebViewLocal.getScrollY();
				// 滚动到底部附近时加载更多评论
				if (webcontent - webnow <= 40) {
					getData_Reply();
				}
			}
		});
	}

	
	
	
	@JavascriptInterface
	public void replyOp(String rplyIds) {
		// A non-numeric id makes parseInt throw NumberFormatException.
		Integer.parseInt(rplyIds);
	}
	@JavascriptInterface
	public void requestImgLoading(int startNum, int endNum) {
		// The range is inclusive, and each image loads only on Wi-Fi or when picMode is set;
		// reloadImg skips this check.
		for (int i = startNum; i <= endNum; i++) {
			if (NetUtil.isWIFIConnection(mContext) || NewsApplication.getInstance().picMode) {
				download(i);
			}
		}
	}

	@JavascriptInterface
	public void reloadImg(int mNumPic) {
		download(mNumPic);
	}
	
	private void download(final int mPosition) {
		// Positions index contentList; entries with no image URL are skipped without notifying the
		// page.
		ImgAndTxtBean img = mNewsDetail.getContentList().get(mPosition);
		downloadURL = img.getImg();
		if (img.getImg() == null || img.getImg().equals("")) {
			return;
		}
		imageLoader.loadImage(downloadURL, null, displayImageOptions,
				new ImageLoadingListener() {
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
						final File cachedFile = DiskCacheUtils.findInCache(imageUri,
								ImageLoader.getInstance().getDiskCache());
						if (cachedFile != null) {
							// Keeps the aspect ratio with integer division; for example, an
							// 800×600 image at imgWidth 1070 gets height 1070×600/800 = 802.
							final int realHeight=(imgWidth * loadedImage.getHeight())
									/ loadedImage.getWidth();
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mWebView.loadUrl("javascript:setAddImgShowAndImgContent('"
											+mPosition+"','file:///"
											+ cachedFile.getPath() + "','" + imgWidth
											+ "','"
											+ realHeight
											+ "','10','10','1')");
								}
							});
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							final int current, final int total) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Progress as a rounded percent; for example, 3 of 8 gives 37.5,
								// which rounds to 38.
								mWebView.loadUrl("javascript:updateProgress('"+mPosition+"','"+Math.round(100.0f* current / total)+"',false,true)");
							}
						});
					}
				});
		
	}
	
	@JavascriptInterface
	public void getData_Reply() {
		if (isLoadingReply) {
			return; // a page is still loading: this call is only ignored
		}
		// Stops without a request when the news has no comments, or when at least one page is
		// loaded and hasNext already says there are no more.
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
		// 加载下一页
		final int pageIndex = replyList.getCurrentPage() + 1;
		replyList.setCurrPage(replyList.getCurrentPage() + 1);
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ReplyList tempReplyList;
				// The server must send "ok" as the string "true"; anything else, including a
				// missing field, counts as a failure and shows the msg text.
				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					try {
						tempReplyList = NewsApi.getNewsReplyList(response);
						if (tempReplyList.getDataList().size() <= 0) {
							// 如果远端没有数据，通知网页显示没有更多数据的信息
							hasNext=2;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mWebView.loadUrl("javascript:checkMoreButton()");
								}
							});
							isLoadingReply = false;
							return;
						}
						// Page 1 replaces the stored comments and later pages append to them.
						if (pageIndex <= 1) {
							// 刷新数据，页为1
							replyList.clone(tempReplyList);
						} else {
							// 否则是获取下一页数据
							replyList.append(tempReplyList);
						}
						appendReply(replyList.getDataList());
						isLoadingReply = false;
					} catch (Exception e) {
						isLoadingReply = false;
						replyList.setCurrPage(pageIndex - 1);
						Toast.makeText(mContext,"数据格式错误!",Toast.LENGTH_SHORT).show();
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
					replyList.setCurrPage(pageIndex - 1);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mWebView.loadUrl("javascript:checkMoreButton()");
						}
					});
					Toast.makeText(
							mContext,
							"请求失败，" + JSONUtils.getString(response, "msg", ""),
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		// On a network error the page is rolled back and a toast is shown, but checkMoreButton is
		// not posted.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isLoadingReply = false;
				replyList.setCurrPage(pageIndex - 1);
				Toast.makeText(
						mContext,
						"请求失败，请检查你的网络",
						Toast.LENGTH_SHORT).show();
			}
		};
		NewsApi.getNewsReplyList(newsID, pageIndex, listener, errorListener);
	}
}
