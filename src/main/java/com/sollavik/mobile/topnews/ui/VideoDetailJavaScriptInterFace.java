/*
 * Serves a news or video detail record to a WebView page through a JavaScript bridge. Page scripts
 * call the annotated getters to fetch HTML fragments built from the NewsDetailBean: header, body
 * with a video element, vote buttons, related reading and comments. They call the action methods
 * to open screens, vote or load images. Bridge calls run on a background thread, so every WebView
 * or screen change is posted through mHandler, and results return to the page as
 * loadUrl("javascript:...") calls such as checkMoreButton, updateReply and
 * setAddImgShowAndImgContent. Comment paging is shared state: getData_Reply fetches and merges
 * pages into replyList, appendReply hands the merged list over, and the page pulls the markup with
 * getNewReply.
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

public class VideoDetailJavaScriptInterFace implements Serializable {

	private static final long serialVersionUID = 8822035600942552458L;
	
	Activity mContext;
	WebView mWebView;
	NewsDetailBean mNewsDetail;
	
	protected ImageLoader imageLoader;
	protected DisplayImageOptions displayImageOptions;
	protected int imgWidth;
	String downloadURL;
	FrameLayout pop_window_comment_view;
	int hasNext;		//1---有下一页 2----没有下一页
	UmengListener listener;
	HashMap<String,String> map;
	Handler mHandler;
	/**
	 * Latest merged comment list handed over by appendReply; it is null until the first page
	 * arrives, and getNewReply returns an empty string in that case.
	 */
	ArrayList<ReplyBean> nextReplyList;
	
	boolean isZuixin;		//isZuixin--true为最新评论客户点击  false为关联客户点击
	boolean hasRemenReply;  //是否有热门评论 
	boolean hasZuixinReply; //是否有最新评论
	boolean isLoadingReply; //评论是否正在加载
	/**
	 * Holds every comment page loaded so far; its current-page counter is advanced before each
	 * request and rolled back when the request fails.
	 */
	ReplyList replyList;
	/**
	 * Per-news vote store read by getVotes, where 0 means no vote, 1 means up and any other value
	 * means down.
	 */
	NewsVoteDao db;
	/**
	 * Per-comment vote store; buildComment treats any non-zero value as already voted.
	 */
	NewsCommentVoteDao commentdb;
	
	public VideoDetailJavaScriptInterFace(Activity context,WebView detail,NewsDetailBean news){
		// The handler binds to the looper of the thread running the constructor, which is where
		// all posted WebView and screen work will run.
		mHandler = new Handler();
		imageLoader = ImageLoader.getInstance();
		pop_window_comment_view = null;
		isZuixin = false;
		hasRemenReply = false;
		hasZuixinReply = false;
		isLoadingReply = false;
		hasNext = 1;
		imgWidth = 480;
		mContext = context;
		mWebView = detail;
		mNewsDetail=news;
		displayImageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.NONE)
        .resetViewBeforeLoading(false)
        .considerExifParams(false)
        .build();
		// Replaces the 480 default with the screen width minus 10 px, e.g. 1080 becomes 1070; the
		// image callback uses it as the display width.
		imgWidth = mContext.getWindowManager().getDefaultDisplay().getWidth() -  10 ;
		replyList = new ReplyList();
		db = new NewsVoteDao(mContext);
		commentdb = new NewsCommentVoteDao(mContext);
	}
	
	@JavascriptInterface
	public String getTitlePre(){
		StringBuilder builder =new StringBuilder();
		// Both the picture URL and the source name go through htmlText, so a null value shows as
		// the literal text "null".
		String imgsrc = "<img style='height: 36px;' "+"src='"
                   +htmlText(mNewsDetail.getSourcePicUrl())+"' />";
		builder.append(imgsrc);
		String newsFrom=mNewsDetail.getSource();
		String newsFromLink = "<a class='content_from' href='#' >"+htmlText(newsFrom)+"</a>";
		builder.append(newsFromLink);
		return builder.toString();
	}
	
	@JavascriptInterface
	public String getTitle(){
		return mNewsDetail.getTitle();
	}
		
	@JavascriptInterface
	public String getSource(){
		// The name shown depends on the source type: News uses fromName, Thread uses
		// publisherName, and any other type wraps an empty string in the same link.
		String source ="";
		//判断内容
		if(mNewsDetail.getSourceType() == NewsSourceType.News)
			source=mNewsDetail.getFromName();
		else if(mNewsDetail.getSourceType() == NewsSourceType.Thread){
			source=mNewsDetail.getPublisherName();
		}
		source = "<a class=\"content-from\" href=\"#\">转自 "+htmlText(source)+"</a>";
		return source;
	}
	@JavascriptInterface
	public String getTime(){
		//时间格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The publish time is in seconds; multiplying by 1000L widens it to long milliseconds
		// before the int product could overflow, e.g. 1500 becomes 1500000. The result is
		// formatted in the device's default time zone.
		return sdf.format(new Date(mNewsDetail.getPublishTime()*1000L));
	}
	
	@JavascriptInterface
	public String getBody(){
		StringBuilder builder = new StringBuilder();
		// Only the first video URL is played, and the first picture, when there is one, becomes
		// its poster.
		if(mNewsDetail.getVideoUrls().size()>0){
			String pic="";
			if(mNewsDetail.getPicList().size()>0)
				pic=mNewsDetail.getPicList().get(0);
			builder.append("<div class=\"video-holder\">");
			builder.append("<div class='video-tip' style='display:none'><p></p></div>");
			builder.append("<video class=\"video-js vjs-default-skin vjs-big-play-button\" id=\"videoplay\"" +
					"\tcontrols=\"controls\" preload=\"none\" poster='"+pic+"' width=\"100%\" data-setup='{\"example_option\":true}'>");
			builder.append("<source src=\""+mNewsDetail.getVideoUrls().get(0)+"\" type='video/mp4' >格式不支持</source>");
			builder.append("</video>");
			builder.append("</div>");
		}
		// The original content is appended as raw HTML without encoding, after the optional video
		// block.
		builder.append(mNewsDetail.getOriginalContent());
		return builder.toString();
	}
	
	@JavascriptInterface
	public String getVideoUrls(){
		StringBuilder builder =new StringBuilder();
		// Joins the URLs with commas and no trailing comma, e.g. [a, b, c] gives "a,b,c"; an empty
		// list gives "".
		for(int i=0;i<mNewsDetail.getVideoUrls().size();i++){
			if(i==mNewsDetail.getVideoUrls().size()-1){
				builder.append(mNewsDetail.getVideoUrls().get(i));
			}
			else
				builder.append(mNewsDetail.getVideoUrls().get(i)+",");
		}
		return builder.toString();
	}
	
	@JavascriptInterface
	public String getVotes(){
		StringBuilder builder = new StringBuilder();
		int type=db.getNewsVote(mNewsDetail.getNewsId());
		// With no stored vote both buttons get click handlers; after a vote neither does, and the
		// stored choice is marked selected, so the page cannot vote twice.
		switch(type){
		case 0:
			builder.append("<a data-action=\"1\" onclick=\"dingthread(this)\">" +
					"<i >&nbsp;</i> <span>"+mNewsDetail.getDingNum()+"</span></a>");
			builder.append("<a data-action=\"2\" onclick=\"burythread(this)\">" +
					"<i >&nbsp;</i><span>"+mNewsDetail.getStepNum()+"</span></a>");
			break;
		case 1:
			builder.append("<a data-action=\"1\" class='selected'>" +
					"<i >&nbsp;</i> <span>"+mNewsDetail.getDingNum()+"</span></a>");
			builder.append("<a data-action=\"2\">" +
					"<i >&nbsp;</i><span>"+mNewsDetail.getStepNum()+"</span></a>");
			break;
		default:
			builder.append("<a data-action=\"1\" " +
					"><i >&nbsp;</i> <span>"+mNewsDetail.getDingNum()+"</span></a>");
			builder.append("<a data-action=\"2\" class='selected'" +
					"><i >&nbsp;</i><span>"+mNewsDetail.getStepNum()+"</span></a>");
			break;
		}
		return builder.toString();
	}
	
	
	@JavascriptInterface
	public String getRelation(){
		StringBuilder builder =new StringBuilder();
		builder.append("<div class=\"box-h10\"></div><h2 class=\"comment-title\">相关阅读</h2>"); 

		List<RelevantList> relations = mNewsDetail.getRelatedstemList();
		// Type 1 lists become search tags, type 2 lists become related-article links, and type 3
		// lists add nothing.
		for(RelevantList list : relations){
			if(list.getType() == 1){
				builder.append("<div class=\"box-tags\">");
				if(list.getDateList().size() > 0){
					for(int i=0;i<list.getDateList().size();i++){
						// Empty tag names are skipped. A name is escaped twice: with jsText inside
						// the toSearch string and with htmlText for the visible text.
						if(!list.getDateList().get(i).getName().equals("")){
							builder.append("<a href='javascript:toSearch(\""+jsText(list.getDateList().get(i).getName())+"\")'>"+
									htmlText(list.getDateList().get(i).getName())+"</a>");
						}
					}
				}
				builder.append("</div>");
				builder.append("<div class=\"box-h10\"></div>");
			}else if(list.getType() == 2){
				builder.append("<div id=\"mainListContainer\">");
				for(int i=0;i<list.getDateList().size();i++){
					builder.append("<section>");
					// The index i written here is the same position toRelative later looks up in
					// the type 2 list.
					builder.append("<a href='javascript:toRelative("+i+")'><h2>"+htmlText(list.getDateList().get(i).getName())+"</h2></a>");
					builder.append("<div class=\"clear\"></div>");
					builder.append("</section>");
				}
				builder.append("</div>");
			}else if(list.getType() == 3){
				
			}
		}
		
		
		return builder.toString();
	}
	
	@JavascriptInterface
	public void initPopupWindow_Comment(final int id,final String content){
		// The stored account is kept as JSON; an empty or unparseable value leaves mUser null and
		// sends the user to the login screen.
		String userStr = NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
		UserBean mUser = null;
		if(StringUtils.isNotEmpty(userStr)){
			try {
				JSONObject response = new JSONObject(userStr);
				mUser = UserBean.parse(response);
			} catch (JSONException e) {
				mUser = null;
				e.printStackTrace();
			}
		}
		
		if(mUser == null){
			mHandler.post(new Runnable() {
				public void run() {
					ActivityJumpControl.getInstance(mContext).gotoLoginMobileActivity();
				}
			});
			return;
		}
		if(mUser.getTokenType().equals("0")){	//未登录
			mHandler.post(new Runnable() {
				public void run() {
					ActivityJumpControl.getInstance(mContext).gotoLoginMobileActivity();
				}
			});
		}else{			
			mHandler.post(new Runnable() {
				public void run() {
			    	String strURL = content;
					try {
						// The content arrives URL-encoded from the toComment call written by
						// buildComment, and decoding restores the "name:content" text. If decoding
						// fails the encoded text is used as is.
						strURL = URLDecoder.decode(content, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
	
			    	Dialog dialog=new DialogComment(mContext, mNewsDetail, id, strURL,mWebView);
					Window window = dialog.getWindow();
					WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					int[] deviceWH = CommonUtil.getDeviceWH(mContext);
					params.x = 0;
					// Positions the dialog at x 0 and at the second value returned by
					// CommonUtil.getDeviceWH.
					params.y = deviceWH[1];
					window.setAttributes(params);
					// The inflated view is kept in a field and reused by every later comment
					// dialog.
					if(pop_window_comment_view == null){
						pop_window_comment_view = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.pop_window_comment,null);
					}
					dialog.setContentView(pop_window_comment_view);
					// Resize mode lets the soft keyboard shrink the dialog instead of covering its
					// input.
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
					listener = new UmengListener();
					// Collects the item's source fields and passes them to
					// listener.replyCommentListener before the dialog is shown.
					map = new HashMap<String, String>();
					map.put("contenttype", mNewsDetail.getContentType()+"");
					map.put("FromId", mNewsDetail.getFromId()+"");
					map.put("FromName", mNewsDetail.getFromName()+"");
					map.put("PlatformId", mNewsDetail.getPlatformId()+"");
					map.put("PlatformName", mNewsDetail.getPlatformName());
					listener.replyCommentListener(mContext, map);
					dialog.show();
				}
			});
		}
	}
	
	@JavascriptInterface
	public String getHotReply(){
		StringBuilder builder =new StringBuilder();
		List<ReplyBean> mReplys = mNewsDetail.getRepliesItemList();
		// The page learns through hotisShow whether to show the hot-comment section; the call is
		// posted, so it runs on the handler's thread and not inside this bridge call.
		if(mReplys != null && mReplys.size()>0){
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mWebView.loadUrl("javascript:hotisShow(true)");
				}
			});
			for(int i=0;i<mReplys.size();i++){
				ReplyBean mReply=mReplys.get(i);
				builder.append(buildComment(mReply));
			}
		}else{
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mWebView.loadUrl("javascript:hotisShow(false)");
				}
			});
		}
		return builder.toString();
	}
	
	private String buildComment(ReplyBean mReply){
		StringBuilder builder =new StringBuilder();
		builder.append("<section>");
		builder.append("<div class=\"info-panel\">");
		// When the publisher icon fails to load, the page falls back to a bundled avatar image.
		builder.append("<div class=\"avatar-panel\"><img onerror=\"this.src='Content/Images/avatar.jpg'\" src=\""+htmlText(mReply.getPublisherIcon())+"\" /></div>");
		builder.append("<div class=\"name-panel\">"+htmlText(mReply.getPublisherName())+"</div>");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time=sdf.format(new Date(mReply.getCreateTime()*1000L));
		builder.append("<div class=\"date-panel\">"+time+"</div>");
		
		// A comment the user already voted on is drawn selected without an onclick, so it cannot
		// be voted on again.
		int type = commentdb.getCommentVote(mReply.getId());
		builder.append("<div class=\"box-control \">");
		if(type != 0){
			builder.append("<a class=\"ding-panel selected\" >"+ mReply.getDingCount()+"</a>");
		}else{
			builder.append("<a class=\"ding-panel\" onclick=\"dingComment(this,"+mReply.getId()+")\" >"+ mReply.getDingCount()+"</a>");
		}
		String strURL = "";
		try {
			// Encodes "name:content" so it fits inside the single-quoted onclick attribute;
			// initPopupWindow_Comment decodes it. If encoding fails, strURL stays empty.
			strURL = URLEncoder.encode(mReply.getPublisherName() + ":" + mReply.getContent(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		builder.append("<a class=\"btn-reply \" onclick='toComment("+mReply.getId()+",\""+strURL+"\")'>回复</a></div>");
		builder.append("</div>");
		builder.append("<p>"+ htmlText(mReply.getContent())+"</p>");
		builder.append("<div class=\"box-h20\"></div>");
		builder.append("</section>");
		return builder.toString();
	}
	
	private static String htmlText(String text){
		return text == null ? "null" : TextUtils.htmlEncode(text);
	}
	
	//JavaScript字符串内的文字，结果也可直接放入HTML属性
	private static String jsText(String text){
		StringBuilder builder = new StringBuilder();
		for(char c : String.valueOf(text).toCharArray()){
			if(c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&' || c == '%' || c < ' ' || c == 0x2028 || c == 0x2029)
				builder.append(String.format("\\u%04x", (int) c));
			else
				builder.append(c);
		}
		return builder.toString();
	}
	
	@JavascriptInterface
	public int hasNext(){
		return hasNext;
	}
	
	@JavascriptInterface
	public int getTextSize(){
		return NewsApplication.getInstance().getPreferenceController().getContentFontSize();
	}
	
	@JavascriptInterface
	public void toSearchResult(final String mKeyWord){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				ActivityJumpControl.getInstance(mContext).gotoSearchResult(mKeyWord);
			}
		});
	}
	
	@JavascriptInterface
	public void toTopic(final int i){
		mHandler.post(new Runnable() {
						
			@Override
			public void run() {
				// i must be a valid index into getContentList; the image at that position opens
				// the image pager.
				String mURL = mNewsDetail.getContentList().get(i).getImg();
				ActivityJumpControl.getInstance(mContext).gotoImagePager(mURL, mNewsDetail);
			}
		});
	}
	
	@JavascriptInterface
	public void toLink(final int i){
		List<RelevantList> relations = mNewsDetail.getRelatedstemList();
		RelevantBean mRelate =null;
		// Only type 2 lists are read, and when there are several the last one wins; i must be
		// valid for that list.
		for(RelevantList list : relations){
			if(list.getType() == 2){
				mRelate = list.getDateList().get(i);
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
	public void toRelative(final int i){
		List<RelevantList> relations = mNewsDetail.getRelatedstemList();
		RelevantBean mRelate =null;
		// Uses the same lookup as toLink: i indexes the last type 2 list, matching the links
		// written by getRelation.
		for(RelevantList list : relations){
			if(list.getType() == 2){
				mRelate = list.getDateList().get(i);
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
	public void appendReply(ArrayList<ReplyBean> replyDetails){
		// Stores the list and asks the page to run updateReply, which pulls the markup back
		// through getNewReply.
		this.nextReplyList = replyDetails;
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mWebView.loadUrl("javascript:updateReply()");
			}
		});
	}
	
	@JavascriptInterface
	public String getNewReply(){
		if(nextReplyList == null){
			return "";
		}
		StringBuilder builder =new StringBuilder();
		// The list is the whole merged replyList, so each call renders every loaded comment, not
		// only the newest page.
		if(nextReplyList != null && nextReplyList.size() > 0){
			hasZuixinReply = true;			
			replyList.getCurrentPage();
			int replyCount=nextReplyList.size();
			for(int i=0;i<replyCount;i++){
				ReplyBean reply = nextReplyList.get(i);
				builder.append(buildComment(reply));
			}
		}
		// Both branches post checkMoreButton; the page decides what to show from hasNext().
		if(hasNext == 2){
			hasNext = 2;
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mWebView.loadUrl("javascript:checkMoreButton()");
				}
			});
		}else{
			hasNext = 1;
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mWebView.loadUrl("javascript:checkMoreButton()");
				}
			});
		}
		return builder.toString();
	}
	
	@JavascriptInterface
	public void maodian(){
		// Each call flips isZuixin, so calls alternate between the two branches. The anchor is
		// new_comment when the matching flag is set, otherwise relation.
		if(isZuixin){
			if(hasZuixinReply){
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mWebView.loadUrl("javascript:maodian('new_comment')");
					}
				});
			}else{
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mWebView.loadUrl("javascript:maodian('relation')");
					}
				});
			}
			isZuixin = false;
		}else{
			if(hasRemenReply){
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mWebView.loadUrl("javascript:maodian('new_comment')");
					}
				});
			}else{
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
	public void dingOp(final int postId){
		// The vote is stored locally before the server call, so the next rendering shows it as
		// selected; the server's response and errors are both ignored.
		commentdb.addCommentVote(postId,1);
		listener = new UmengListener();
		map = new HashMap<String, String>();
		map.put("contenttype", mNewsDetail.getContentType()+"");
		map.put("FromId", mNewsDetail.getFromId()+"");
		map.put("FromName", mNewsDetail.getFromName()+"");
		map.put("PlatformId", mNewsDetail.getPlatformId()+"");
		map.put("PlatformName", mNewsDetail.getPlatformName());
		listener.dingDetailListener(mContext, map);
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
			}
		};
		Response.ErrorListener errorListener=new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		};
		UserApi.UserCommentOpt(postId, responseListener, errorListener);
	}
	
	@JavascriptInterface
	public void dingthreadOp(final int type){
		// Stores the type under the news id; getVotes reads 1 as up and any other non-zero value
		// as down. The server result is ignored.
		db.addCommentVote(mNewsDetail.getNewsId(),type);
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
			}
		};
		Response.ErrorListener errorListener=new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		};
		UserApi.UserOpt(mNewsDetail.getNewsId(), type,responseListener, errorListener);
	}
	
	@JavascriptInterface
	public void checkandopcomment(){
		final WebView mWebViewLocal=mWebView;
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				//获取webview内容的高度
				float webcontent  = mWebViewLocal.getContentHeight()*mWebViewLocal.getScale();
				//获取当前可见区域底部的位置
				float webnow =mWebViewLocal.getHeight()+mWebViewLocal.getScrollY();
				
				//接近底部时加载评论
				if((webcontent-webnow)<=40){
					getData_Reply();
				}
			}
		});

	}
	
	@JavascriptInterface
	public void replyOp(String floor){
		Integer.parseInt(floor);
	}
	
	
	@JavascriptInterface
	public void requestImgLoading(int startNum,int endNum) {
		// The range is inclusive of both ends, and each image is fetched only on Wi-Fi or when
		// picMode is set.
		for(int i=startNum; i<=endNum; i++){
			if(NetUtil.isWIFIConnection(mContext) || NewsApplication.getInstance().picMode)
				download(i);
		}
	}
	
	@JavascriptInterface
	public void reloadImg(int i){
		download(i);
	}
	
	private void download(int mPosition){
		// mPosition indexes getContentList; a null or empty image URL ends the call without
		// loading anything. downloadURL is overwritten on every call.
		ImgAndTxtBean img = mNewsDetail.getContentList().get(mPosition);
		downloadURL = img.getImg();
		if((img.getImg() == null || img.getImg().equals(""))){
			return;
		}
		final int mNumPic=mPosition;
		
		imageLoader.loadImage(downloadURL, null,displayImageOptions, 
           new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {				
				// Only an image found in the disk cache is passed to the page, as a local file
				// path.
				final File cachedFile = DiskCacheUtils.findInCache(imageUri,ImageLoader.getInstance().getDiskCache());
			    if (cachedFile != null){
			    	// Keeps the aspect ratio at the display width with integer division, e.g.
			    	// width 1070 and an 800x600 image give 1070*600/800 = 802.
			    	final int realHeight = imgWidth*loadedImage.getHeight()/loadedImage.getWidth();
			    	mHandler.post(new Runnable() {

						@Override
						public void run() {
							mWebView.loadUrl("javascript:setAddImgShowAndImgContent('"+mNumPic+"','file:///"+cachedFile.getPath()+"','"+imgWidth+"','"+
									realHeight+"','10','10','1')");
						}
					});
			    }
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
			
		},new ImageLoadingProgressListener() {

			@Override
			public void onProgressUpdate(String imageUri, View view,final int current,
					final int total) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Sends the percent done, e.g. 30000 of 120000 bytes rounds to 25.
						mWebView.loadUrl("javascript:updateProgress('"+mNumPic+"','"+Math.round(100.0f * current / total)+"',false,true)");
					}
				});
			}
		});
	}
	
	
	@JavascriptInterface
	public void getData_Reply(){
		//获取评论数据，并且触发js进行更新，
		if(isLoadingReply == true){
			return; // a page is still loading: this call is only ignored
		}
		// With no comments at all, paging is marked finished and the button is updated without any
		// request.
		if(mNewsDetail.getCommentNum() <= 0){
			hasNext = 2;
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mWebView.loadUrl("javascript:checkMoreButton()");
				}
			});
			return;
		}
		
		// After the first page has been loaded, a finished list only refreshes the button.
		if(replyList.getCurrentPage() > 0){
			if(hasNext == 2){
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mWebView.loadUrl("javascript:checkMoreButton()");
					}
				});
				return;
			}
		}
			
		// The flag and the page counter are both set before the request; every failure path clears
		// the flag and restores the counter, so a retry asks for the same page. E.g. from page 0
		// the request is for page 1, and an error sets the counter back to 0.
		isLoadingReply = true;
		// 评论列表
		int newsID = mNewsDetail.getNewsId();
		final int pageIndex = this.replyList.getCurrentPage() + 1;
		
		replyList.setCurrPage(replyList.getCurrentPage()+1);
		Response.Listener<JSONObject> listier = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					try {
						ReplyList tempReplyList = NewsApi.getNewsReplyList(response);
						// An empty page marks the end of the list and re-sends the merged list
						// unchanged.
						if(tempReplyList.getDataList().size() <= 0){
							hasNext = 2;
							appendReply(replyList.getDataList());
							isLoadingReply = false;
							return;
						}
						
						// Page 1 replaces the stored list and later pages are appended to it.
						if(pageIndex <= 1){
							replyList.clone(tempReplyList);
						}else{
							replyList.append(tempReplyList);
						}	
						appendReply(replyList.getDataList());
						isLoadingReply = false;
					} catch (Exception e) {
						isLoadingReply = false;
						replyList.setCurrPage(pageIndex - 1);
						Toast.makeText(mContext, "数据格式错误!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					// Runs after both a successful merge and a parse failure, so the page
					// re-checks its more button either way.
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
					Toast.makeText(mContext, "请求失败，" + JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errorListier = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isLoadingReply = false;
				replyList.setCurrPage(pageIndex - 1);
				Toast.makeText(mContext, "请求失败，请检查你的网络", Toast.LENGTH_SHORT)
						.show();
			}
		};
		// Volley delivers these callbacks on the main thread by default, which is why the Toast
		// calls inside them can run directly.
		NewsApi.getNewsReplyList(newsID, pageIndex, listier, errorListier);
	}
	
}
