/*
 * Connects a news-detail WebView page to native code. Script on the page calls the
 * @JavascriptInterface methods to get HTML fragments built from the held NewsDetailBean (header,
 * body, vote bar, related reading, comments) and to start native actions such as sharing, login,
 * commenting, voting and navigation. These calls arrive off the UI thread, so every UI step and
 * every call back into the page through loadUrl("javascript:...") is posted to mHandler. Comments
 * page in a loop: getData_Reply fetches a page, appendReply stores the merged list and posts
 * updateReply, getNewReply renders the stored list, and checkMoreButton lets the page read
 * hasNext. Images run a similar loop: requestImgLoading or reloadImg downloads into the disk cache
 * and sends the cached path and scaled size back to the page.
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
import android.widget.RelativeLayout;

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
import com.sollavik.mobile.topnews.listener.UmengListener;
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

/**
 * One instance serves one detail page. Its fields are plain, neither volatile nor locked, and are
 * shared between bridge-thread calls and runnables posted to the UI thread.
 */
public class NewsDetailPageJavaScriptInterface implements Serializable {
	
    private static final long serialVersionUID = 8822035600942552458L;
	Activity mContext = null;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * This is only a default; the constructor replaces it with the display width minus 10, and
     * download lays every image out at this width.
     */
    protected int imgWidth = 480;
    
    FrameLayout pop_window_share_view =null;
    /**
     * Inflated on the first comment dialog and then reused as the content view of every later
     * comment dialog.
     */
    FrameLayout pop_window_comment_view = null;
	/**
     * resource
     */
    WebView mWebView;
    /**
     * data resource
     */
    NewsDetailBean mNewsDetail; 
    /**
     * ad
     */
    RelativeLayout mADRelative;
    /**
     * jD
     */
    RelativeLayout mJDRelative;
    /**
     * image show parameters
     */
    protected DisplayImageOptions displayImageOptions;
    /**
     * reply list
     */
    ReplyList replyList;
    
    /**
     * Paging flag the page reads through hasNext(). 2 is set when no further comment page should
     * be requested, and 1 otherwise; getData_Reply and getNewReply write it.
     */
    int hasNext = 1;
    
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * this object. Construction therefore has to happen on the UI thread for the posted view work
     * to run there.
     */
    Handler mHandler = new Handler();
    
    /**
     * maodian flips this on every call, so consecutive calls alternate between its two branches.
     */
    boolean isZuixin = false;
    
    boolean hasRemenReply = false;
    /**
     * Set to true by getNewReply once a non-empty batch has been rendered; maodian uses it to pick
     * the anchor to scroll to.
     */
    boolean hasZuixinReply = false;
    
    /**
     * Set just before a page request in getData_Reply; the response and error listeners clear it.
     */
    boolean isLoadingReply = false;
    
    /**
     * Stores votes on the whole article; getVotes reads it and dingthreadOp writes it. commentdb
     * plays the same role for single comments, read in buildComment and written in dingOp.
     */
    NewsVoteDao db;
    NewsCommentVoteDao commentdb;
    
    /**
     * Overwritten on every download call, so it holds only the most recently requested image URL.
     */
    String downloadURL;
    
    private UMSocialService mController;
    
    /**
     * Replaced with a fresh instance each time a share, reply or vote event is reported. The map
     * carries the article's content type, source and platform fields.
     */
    UmengListener listener;
    HashMap<String, String> map;
    
    
    /**
     * Keeps the activity, web view and article, and sets up image options. Disk caching is on
     * because download later reads the cached file. RGB_565 uses two bytes per pixel instead of
     * four. ImageScaleType.NONE keeps the original size, so the height ratio in download uses the
     * real dimensions.
     */
    public NewsDetailPageJavaScriptInterface(Activity context,WebView detail, NewsDetailBean mNewsDetail,
    		RelativeLayout adRes , RelativeLayout mJDRes) {
        super();

        mContext = context;
        mWebView = detail;
        this.mNewsDetail = mNewsDetail;
        this.mADRelative = adRes;
        this.mJDRelative =mJDRes;
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.NONE)
                .resetViewBeforeLoading(false)
                .considerExifParams(false)
                .build();

        // For a display 1080 pixels wide this gives 1070.
        imgWidth = mContext.getWindowManager().getDefaultDisplay().getWidth() - 10;
        // Starts empty. Its page counter decides which page getData_Reply requests next.
        this.replyList = new ReplyList();
        
        db = new NewsVoteDao(mContext);
        commentdb = new NewsCommentVoteDao(mContext);
    }


    @JavascriptInterface
    public String getTitlePre() {
    	// String.valueOf turns a null URL or source name into the text "null" instead of throwing,
    	// and htmlEncode escapes the value before it goes into the attribute and the link text.
    	String img = "<img style='height: 36px;' src='" + TextUtils.htmlEncode(String.valueOf(mNewsDetail.getSourcePicUrl())) + "' />";
    	String link = "<a class='content_from' href='#' >" + TextUtils.htmlEncode(String.valueOf(mNewsDetail.getSource())) + "</a>";
    	
        return img+link;
    }

    @JavascriptInterface
    public String getTitle() {
        return mNewsDetail.getTitle();
    }
    
    @JavascriptInterface
	public String getSource(){
    	// Only the News and Thread source types fill in the name; any other type leaves it empty,
    	// so the link shows just the prefix text.
    	String from = "";
		if (mNewsDetail.getSourceType() == NewsSourceType.News) {

			from = mNewsDetail.getFromName();

		} else if (mNewsDetail.getSourceType() == NewsSourceType.Thread) {
			from = mNewsDetail.getPublisherName();
		}
		String content = "<a class=\"content-from\" href=\"#\">转自 "
				+ from + "</a>";
    	return content;
    }
	
	@JavascriptInterface
	public String getTime() {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe and
		// bridge methods run on the script thread.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		// The publish time is in seconds. Multiplying by the long literal 1000L forces long
		// arithmetic, so a large value such as 2,000,000,000 seconds becomes 2,000,000,000,000 ms
		// without int overflow.
		String yyyymmdd = df.format(new Date(mNewsDetail.getPublishTime() * 1000L));
		String from = "";
		if (mNewsDetail.getSourceType() == NewsSourceType.News) {

			from = mNewsDetail.getFromName();

		} else if (mNewsDetail.getSourceType() == NewsSourceType.Thread) {
			from = mNewsDetail.getPublisherName();
		}
		return from + "<time >" + yyyymmdd + "</time>";
	}

    @JavascriptInterface
    public String getBody() {
        // Appending the empty string turns a null body into the text "null" instead of returning
        // null to the page.
        return mNewsDetail.getOriginalContent()+"";
    }

	@JavascriptInterface
	public String getVotes() {
		StringBuilder sb = new StringBuilder();

		// The stored state picks one of three button sets. 0 means no vote, so both buttons carry
		// handlers. 1 marks the up button selected and drops the handler from the down button. Any
		// other value marks down selected and drops the handler from the up button.
		int result = db.getNewsVote(
				mNewsDetail.getNewsId());
		
		if (result == 0) {
			// none press
			sb.append(
					"<a href=\"javascript:void(0)\" onclick=\"dingthread(this,'" + mNewsDetail.getDingNum() + "')\" class=\"up\">上头条 "
							+ mNewsDetail.getDingNum()
							+ "</a><a href=\"javascript:void(0)\" class=\"down\" onclick=\"burythread(this)\">不喜欢</a> <br style=\"clear: both; line-height: 0\" />");
		} else if (result == 1) {
			// ding
			sb.append(
					"<a href=\"javascript:void(0)\" onclick=\"dingthread(this,'" + mNewsDetail.getDingNum() + "')\" class=\"up up-selected\">上头条 " + mNewsDetail.getDingNum()
							+ "</a><a href=\"javascript:void(0)\" class=\"down\" >不喜欢</a> <br style=\"clear: both; line-height: 0\" />");
		} else {
			// cai
			sb.append(
					"<a href=\"javascript:void(0)\" class=\"up\">上头条 " + mNewsDetail.getDingNum()
							+ "</a><a href=\"javascript:void(0)\" class=\"down down-selected\" onclick=\"burythread(this)\">不喜欢</a> <br style=\"clear: both; line-height: 0\" />");

		}

		sb.append("<p>" + "提示：支持你喜欢的文章，帮它上头条！" + "</p>");

		return sb.toString();
	}
	
	
	/**
	 * Set by the hosting screen. NewsCollect calls it directly, so it has to be assigned before
	 * the page can trigger a collect.
	 */
	NewsCollectListener newsCollectListener;
	public interface NewsCollectListener{
		public void CollectNews();
	}
	public void setNewsCollectListener(NewsCollectListener newsCollectListener){
		this.newsCollectListener = newsCollectListener;
	}
	@JavascriptInterface
	public void NewsCollect(){
		// Posted so the listener runs on the UI thread rather than on the script bridge thread.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				newsCollectListener.CollectNews();
			}
		});
	}
	
	@JavascriptInterface
	public void getShare(final int tag){
		
		 // The analytics event is reported on the calling thread, before the dialog work is
		 // posted.
		 listener = new UmengListener();
		 map = new HashMap<String, String>();
		 map.put("contenttype", mNewsDetail.getContentType()+"");
		 map.put("FromId", mNewsDetail.getFromId()+"");
		 map.put("FromName", mNewsDetail.getFromName()+"");
		 map.put("PlatformId", mNewsDetail.getPlatformId()+"");
		 map.put("PlatformName", mNewsDetail.getPlatformName());
        listener.sharingListener(mContext, map);
		mController = NewsApplication.umSocialService_Share;
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// The tag from the page picks the target: 1 goes to WEIXIN, 2 to WEIXIN_CIRCLE, 3
				// to QZONE, and 4 opens the full share dialog. Any other value creates the dialog
				// but does nothing with it.
				DialogShare ds = new DialogShare(mContext, mNewsDetail, mWebView);
				switch(tag){
				case 1:
					ds.setShareContent_Weixin();
					ds.postShare(SHARE_MEDIA.WEIXIN);
					break;
				case 2:
					
					ds.setShareContent_WxPy();
		            ds.postShare(SHARE_MEDIA.WEIXIN_CIRCLE);
					break;
				case 3:
					
					ds.setShareContent_Qzone();
		            ds.postShare(SHARE_MEDIA.QZONE);
					break;
				case 4:
					
					ds.show();
					
					break;
				}
			}
		});
	}
    
    /**
     * Builds the related-reading block. Type-1 lists become search tag links and type-2 lists
     * become article entries. Each kind goes into its own builder, so entries always come before
     * tags, whatever order the lists arrive in.
     */
    @JavascriptInterface
    public String getRelation() {
        StringBuilder sb = new StringBuilder();
        StringBuilder sbtag = new StringBuilder();
        StringBuilder sbrel = new StringBuilder();
        
        sb.append("<h2 class=\"title\">相关阅读</h2>");

        List<RelevantList> relations = mNewsDetail.getRelatedstemList();
        // Entries are numbered from 0 within each type-2 list. toRelative and toLink resolve the
        // number against the last type-2 list, so the numbers match when there is only one such
        // list.
        for (RelevantList relation: relations ){
            if (relation.getType() == 1) {
                sbtag.append("<div class=\"box-tags\">");
                if (relation.getDateList().size() > 0){
                    for (int i = 0; i < relation.getDateList().size(); i++) { 
                    	// Tags with an empty name are skipped.
                    	if (relation.getDateList().get(i).getName().equals("")){
                    		
                    	}else{
                        // The name is escaped in two layers. escapeJsString keeps quotes from
                        // ending the double-quoted JavaScript string, and htmlEncode then keeps it
                        // from ending the single-quoted href. A '%' becomes '%25' because a
                        // javascript: URL is percent-decoded before it runs, so the tag "50%"
                        // reaches toSearch as "50%".
                        sbtag.append("<a href='javascript:toSearch(\"" + TextUtils.htmlEncode(escapeJsString(relation.getDateList().get(i).getName()).replace("%", "%25")) + "\")'>" + TextUtils.htmlEncode(relation.getDateList().get(i).getName()) + "</a>");
                    	}
                    }
                }

                sbtag.append("</div>");

            } else if (relation.getType() == 2) {

                OnLineConfigs.getInstance(mContext).getContentIntervalNum();
                for (int i = 0; i < relation.getDateList().size(); i++) {

                    sbrel.append("<section>");
                    RelevantBean relevan = relation.getDateList().get(i);
                    // The picture count picks the layout. No pictures gives a title-only entry.
                    // Three or more gives a row built from the first three URLs. One or two gives
                    // a single-image entry built from the first URL.
                    if (relevan.getPicList().size() <= 0) {
                        // no pic
                    	sbrel.append("<a href=\"javascript:toRelative("+ i +")\"><h2>" + TextUtils.htmlEncode(String.valueOf(relevan.getName())) + "</h2>" + "<br style=\"clear:both;line-height:0\"/></a>");
                    } else if (relevan.getPicList().size() >= 3) {
                        // have pics :'cover.jpg/cover1.jpg/cover2.jpg'
                    	sbrel.append("<a href=\"javascript:toRelative("+ i +")\"><h2>");
                    	sbrel.append(TextUtils.htmlEncode(String.valueOf(relevan.getName())));
                    	sbrel.append("</h2>");
                    	sbrel.append("<div class=\"images-list-box\">");                    	
                    	sbrel.append("<ul>");
                    	for(int j=0;j<3;j++){
                    		// If an image fails to load, onerror swaps in a bundled placeholder
                    		// image.
                    		sbrel.append("<li><div class=\"image_container\"> " +
                     		   "<img " +
                     		   "onerror=\"this.src='Content/Images/loadpic.png'\" " +
                     		   "src=\"" + relevan.getPicList().get(j)+"\"> " +
                     	   "</div>" +
                      "</li>");
                    	}
                                       
                         sbrel.append("</ul>");
                    	
                    	sbrel.append("</div>");
                    	sbrel.append(" <br style=\"clear: both; line-height: 0\" /></a>");
                    } else if (relevan.getPicList().size() <= 2) {
                        // 1img
                    	sbrel.append("<a href=\"javascript:toRelative("+ i +")\">" + "<div class=\"single-img-box\">" +
                    			   "<img " +
                    			   "onerror=\"this.src='Content/Images/loadpic.png'\" " +
                    			   "src=\"" + relevan.getPicList().get(0)+"\"" +
                    			   " /></div><h2>" +
                    			   TextUtils.htmlEncode(String.valueOf(relevan.getName())) + "</h2> <br style=\"clear: both; line-height: 0\" /></a>");
                    }
                    sbrel.append("</section>");
                }
                if (relation.getDateList().size() < 0) { // AD set 
                    NewsApplication.getInstance().refershContentJDAd.size();
                }
            }
        }

        // The tags are added after the entries.
        sb.append(sbrel.toString());
        sb.append(sbtag.toString());
        return sb.toString();
    }
	/**
	 * Packs the tapped comment into an ApiMessageBean, using the comment id as both the top
	 * comment id and its own id, and opens NoticeDetailActivity with it under the "msg" extra.
	 * Unlike most methods here, it starts the activity straight from the bridge thread without
	 * posting.
	 */
	@JavascriptInterface
	public void jumptoNoticeActivity(int commentID, String TopCommentContent,String UserName){
		ApiMessageBean bean = new ApiMessageBean();
		bean.setTopCommentId(commentID);
		bean.setID(commentID);
		bean.setTargetContent(TopCommentContent);
		bean.setUserName(UserName);
		Intent intent = new Intent(mContext,NoticeDetailActivity.class);
		intent.putExtra("msg", bean);
		mContext.startActivity(intent);
	}

	@JavascriptInterface
    public void initPopupWindow_Comment(final int replyID, final String repType) {
    	//step1.check the user token
    	
    	
    	String userStr = NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
		// A signed-in account is required. If the stored user JSON is empty or cannot be parsed,
		// or its token type is "0", the login screen is posted and no dialog appears.
		UserBean mUser = null;
		if (StringUtils.isNotEmpty(userStr)) {
			JSONObject jresult;
			try {
				jresult = new JSONObject(userStr);
				mUser = UserBean.parse(jresult);
			} catch (JSONException e1) {
				mUser = null;
				e1.printStackTrace();
			}
		}
		if (mUser == null) {
			// 跳转登陆页面
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					ActivityJumpControl.getInstance(mContext)
							.gotoLoginMobileActivity();
				}
			});
			return;
		} else {
			if (mUser.getTokenType().equals("0")){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						ActivityJumpControl.getInstance(mContext)
								.gotoLoginMobileActivity();
					}
				});
				return;
			}
		}
    	
    	
    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {
		    	String strURL = repType;
				try {
					// repType arrives URL-encoded by buildComment and is decoded back to
					// "name:content". If decoding fails, the encoded text is kept; with the fixed
					// "utf-8" charset, that exception is not thrown in practice.
					strURL = URLDecoder.decode(repType, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				Dialog dialog = new DialogComment(mContext, mNewsDetail, replyID, strURL, mWebView);
		    	Window win = dialog.getWindow();
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		    	int[] wh = CommonUtil.getDeviceWH(mContext);
				// The window is placed at x 0, with y taken from the second value of getDeviceWH;
				// setLayout below then fixes full width and content height.
				params.x = 0;
				params.y = wh[1];
				win.setAttributes(params);
		    	
		    	
		    	
		    	
				// The inflated view is cached, so every comment dialog shown from this instance
				// uses the same view object.
				if (pop_window_comment_view == null) {
					pop_window_comment_view = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.pop_window_comment, null);
				}
		    	
				dialog.setContentView(pop_window_comment_view);
				// ADJUST_RESIZE shrinks the window when the keyboard opens, so the input field
				// stays visible.
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

					listener = new UmengListener();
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

	
	@JavascriptInterface
	public String getHotReply(){
		// Renders the embedded replies and also tells the page whether to show the hot section.
		// That loadUrl is posted, so it runs on the UI thread separately from the HTML returned
		// here.
		StringBuilder sb  = new StringBuilder();
		List<ReplyBean> mReplys = this.mNewsDetail.getRepliesItemList();
		if (mReplys!= null && mReplys.size()>0){
			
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
			
			for(int i=0;i<mReplys.size();i++){
				ReplyBean reply = mReplys.get(i);
				sb.append(buildComment(reply));
			}
		}else{
			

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
	 * Builds one comment card. Display text goes through htmlEncode. Values placed inside onclick
	 * script strings are first JavaScript-escaped and then HTML-encoded, because the attribute is
	 * HTML-decoded before the script runs.
	 */
	private String buildComment(ReplyBean reply){
		
		StringBuilder sb  = new StringBuilder();
		sb.append("<section class=\"box-comment\">");
		sb.append("<div class=\"info-panel\">");
		
		sb.append("<div class=\"avatar-panel\"><img onerror=\"this.src='res/avatar.png'\" src=\""+TextUtils.htmlEncode(String.valueOf(reply.getPublisherIcon())) + "\" /></div>");
		sb.append("<div class=\"name-panel\">"+TextUtils.htmlEncode(String.valueOf(reply.getPublisherName())) + "</div>");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// createTime is in seconds, like the publish time, so it is scaled to milliseconds.
		String yyyymmdd = df.format(new Date(reply.getCreateTime()*1000L));
		sb.append("<div class=\"date-panel\">"+yyyymmdd +"</div>");
		
		// Any non-zero stored vote shows the ding button as selected and without its onclick, so a
		// comment can only be voted once from the page.
		int result = commentdb.getCommentVote(reply.getId());
		
		
		sb.append("<div class=\"action-panel\">");
		if(result!=0){
			sb.append("<a class=\"ding-btn ding-btn-selected\" >"+reply.getDingCount()+"</a>");
		}else{
			sb.append("<a class=\"ding-btn\" onclick=\"dingComment(this,"+reply.getId()+")\" >"+reply.getDingCount()+"</a>");
		}

		
		String strURL  = "";
		try {
			// Name and content are joined as "name:content" and URL-encoded, so quotes and spaces
			// cannot end the single-quoted onclick; for example, "a:b c" becomes "a%3Ab+c". If
			// encoding fails, an empty string is sent.
			strURL  = URLEncoder.encode(reply.getPublisherName()+":"+reply.getContent(),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		
		sb.append("<a onclick='toComment("+reply.getId()+",\""+strURL+"\")' class=\"comment-btn\">"+reply.getCommentCount()+"</a>");
		sb.append("</div>");
		sb.append("</div>");
		sb.append("<p onclick='toCommentDetail("+reply.getId()+",\""+TextUtils.htmlEncode(escapeJsString(String.valueOf(reply.getContent())))+"\",\""+TextUtils.htmlEncode(escapeJsString(String.valueOf(reply.getPublisherName())))+"\")'>"+TextUtils.htmlEncode(String.valueOf(reply.getContent()))+"</p>");
		sb.append("</section>");
		return sb.toString();
	}

	/**
	 * Escapes the characters that would end or break a JavaScript string literal: backslash, both
	 * kinds of quote, CR, LF, and U+2028/U+2029, which older JavaScript treats as line ends inside
	 * strings. For example, a'b becomes a\'b. Other characters, including '<', pass through
	 * unchanged, so callers still HTML-encode the result.
	 */
	private static String escapeJsString(String s) {
		// s must not be null. Callers pass String.valueOf(...) or a name already compared with
		// equals.
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			// The backslash is handled as its own case, so the backslashes added by the other
			// cases are not escaped a second time.
			case '\\': out.append("\\\\"); break;
			case '"': out.append("\\\""); break;
			case '\'': out.append("\\'"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '\u2028': out.append("\\u2028"); break;
			case '\u2029': out.append("\\u2029"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
	@JavascriptInterface
	public int hasNext(){
		return hasNext;
	}

    @JavascriptInterface
    public int getTextSize() {
        // Read on every call, so a changed font preference takes effect the next time the page
        // asks.
        return NewsApplication.getInstance().getPreferenceController().getContentFontSize();
    }
    
    @JavascriptInterface
    public void toSearchResult(String mKeyWord){
    	final String mWord = mKeyWord;
    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// The search screen is opened on the UI thread through the posted runnable.
				ActivityJumpControl.getInstance(mContext).gotoSearchResult(mWord);
				
			}
		});
    }
    
    @JavascriptInterface
    public void toTopic(int i){
      final  int index = i;
    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// The index is looked up on the UI thread, so an index outside the content list
				// throws there and not on the bridge thread.
				String mURL = mNewsDetail.getContentList().get(index).getImg();
				ActivityJumpControl.getInstance(mContext).gotoImagePager(mURL, mNewsDetail);
			}
		});
        
    }
    
    @JavascriptInterface
    public void toLink(int i){
       final  int index = i;
        // Same lookup as toRelative: the index is resolved against the last type-2 list in the
        // related items, matching the numbering in getRelation.
        List<RelevantList> relations = mNewsDetail.getRelatedstemList();
        RelevantBean mRelevn = null;
        for (RelevantList relation: relations ){
            if (relation.getType() == 2) {
            	mRelevn = relation.getDateList().get(index);
            }
        }
        final RelevantBean mRelate = mRelevn;
        
        mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				ActivityJumpControl.getInstance(mContext).gotoNewsDetail(mRelate.getId(), mRelate.getName());				
			}
		});
    }
    
    @JavascriptInterface
    public void toRelative(int i){
       final  int index = i;
        List<RelevantList> relations = mNewsDetail.getRelatedstemList();
        RelevantBean mRelevn = null;
        for (RelevantList relation: relations ){
            if (relation.getType() == 2) {
            	mRelevn = relation.getDateList().get(index);
            }
        }
        final RelevantBean mRelate = mRelevn;
        
        mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				ActivityJumpControl.getInstance(mContext).gotoNewsDetail(mRelate.getId(), mRelate.getName());
				
			}
		});
    }

    /**
     * Hand-off from appendReply to getNewReply. It receives replyList's whole merged list, not
     * just the newest page, so each getNewReply renders every comment loaded so far.
     */
    ArrayList<ReplyBean> nextReplyList ;

    @JavascriptInterface
    public void appendReply(ArrayList<ReplyBean> replyDetails){
       // Only stores the list and posts updateReply; the HTML is built later by getNewReply from
       // this field.
       nextReplyList = replyDetails;
       
       mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mWebView.loadUrl("javascript:updateReply()");
				
			}
		});
		
    }
  //get new data reply
    @JavascriptInterface
	public String getNewReply(){
		if(nextReplyList == null) {
			// Before any page has been fetched, nothing is rendered.
			return "";
		} 
		StringBuilder sb  = new StringBuilder();

		if (nextReplyList!= null && nextReplyList.size()>0){
			hasZuixinReply = true;
		    this.replyList.getCurrentPage();
			int replyCount = nextReplyList.size();
			for(int i=0;i<replyCount;i++){
				ReplyBean reply = nextReplyList.get(i);

				sb.append(buildComment(reply));
			}
		}
				
				
		// A value of 2 is kept; any other value is reset to 1. Both branches then post
		// checkMoreButton so the page reads the current flag.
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
		return sb.toString();
	}
    
    @JavascriptInterface
    public void maodian(){
    	
    	
		// Scrolls to 'new_comment' when the current mode has comments and to 'relation' otherwise,
		// then flips isZuixin. So the first call checks hasRemenReply, the second checks
		// hasZuixinReply, and later calls keep alternating.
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
	public void dingOp(int postId){
		
		
		// The vote is stored locally before the request, so buildComment shows it as selected on
		// the next render whatever the server returns. Both Volley listeners ignore the outcome.
		commentdb.addCommentVote(postId, 1);  
		
		listener = new UmengListener();
		 map = new HashMap<String, String>();
		 map.put("contenttype", mNewsDetail.getContentType()+"");
		 map.put("FromId", mNewsDetail.getFromId()+"");
		 map.put("FromName", mNewsDetail.getFromName()+"");
		 map.put("PlatformId", mNewsDetail.getPlatformId()+"");
		 map.put("PlatformName", mNewsDetail.getPlatformName());
       listener.dingDetailListener(mContext, map);
       
		Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				
			}
		};
		Response.ErrorListener mErrorListener = new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		};
		UserApi.UserCommentOpt(postId, mListener, mErrorListener);
	}
	
	
	ShareGuideListener shareGuideListener;
	public interface ShareGuideListener{
		public void shareGuide();
	}
	public void setShareGuideListener(ShareGuideListener shareGuideListener){
		this.shareGuideListener = shareGuideListener;
	}
    @JavascriptInterface
	public void dingthreadOp(int flg){
		// Stores the article vote under the given flag; getVotes reads 1 as up and any other
		// non-zero value as down.
		db.addCommentVote(mNewsDetail.getNewsId(), flg);
		Log.i("guide", NewsApplication.getInstance().getPreferenceController().isFirstDing()+"");
		// Only the first vote ever shows the share guide, and the preference is cleared right
		// after. shareGuideListener must be set before the page can vote.
		if (NewsApplication.getInstance().getPreferenceController().isFirstDing()){
			shareGuideListener.shareGuide();
			NewsApplication.getInstance().getPreferenceController().setFirstDing(false);
		}
		Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				
			}
		};
		Response.ErrorListener mErrorListener = new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		UserApi.UserOpt(mNewsDetail.getNewsId(), flg, mListener, mErrorListener);
	}
	
    @JavascriptInterface
    public void checkandopcomment(){
    	final WebView mWebViewLocal = mWebView;
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Compares the content height scaled by the zoom with the visible bottom. For
				// example, content 2000 at scale 1.5 is 3000; height 1200 plus scrollY 1770 is
				// 2970, which is 30 short and within 40, so the next page is requested.
				float webcontent = mWebViewLocal.getContentHeight() * mWebViewLocal.getScale(); // 网页的高度
			    float webnow = mWebViewLocal.getHeight() + mWebViewLocal.getScrollY(); // 当前webview的高度
			    if (webcontent - webnow <= 40) {// 到达底部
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
	public void requestImgLoading(int start,int end){
		// Loads positions start through end inclusive, cut off at the content list size, and only
		// on Wi-Fi or with picMode on. For example, start 2 and end 5 with 4 items loads 2 and 3.
		for(int i=start;i<=end && i<mNewsDetail.getContentList().size();i++){
			if (NetUtil.isWIFIConnection(mContext) || NewsApplication.getInstance().picMode){
				download(i);
			}
		}
	}
    
    @JavascriptInterface
    public void reloadImg(int mNumPic){
    	// Unlike requestImgLoading, this skips the network check and the clipping to the list
    	// size.
    	download(mNumPic);
    }
    
    private void download(final int mPosition){
    	
    	ImgAndTxtBean img = mNewsDetail.getContentList().get(mPosition);
    	downloadURL = img.getImg();

		// Items with a null or empty image URL are skipped and get no progress or completion
		// calls.
		if (img.getImg() != null && !img.getImg().equals("")) {

			imageLoader.loadImage(downloadURL, null, displayImageOptions,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							// The page is pointed at the disk-cached file, not given bitmap data,
							// so nothing is sent when the file is not found in the cache.
							final File cachedFile = DiskCacheUtils
									.findInCache(imageUri, 
											ImageLoader.getInstance()
													.getDiskCache());
							
							if (cachedFile != null) {
								// Keeps the aspect ratio at the layout width using integer math:
								// an 800x600 image at width 1070 gives 1070*600/800 = 802.
								final int realHeight = imgWidth*loadedImage.getHeight()/loadedImage.getWidth();

								mHandler.post(new Runnable() {
									@Override
									public void run() {
										mWebView.loadUrl("javascript:setAddImgShowAndImgContent('" +
												mPosition + "'," +
												"'file:///" + cachedFile.getPath() + "'," +
												"'"+imgWidth+"'," +
												"'"+realHeight+"'," +
												"'10'," +
												"'10'," +
												"'1')"); 
										
									}
								});		
								
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							Log.e("imageLoader______", "onLoadingCancelled");
						}
					}, new ImageLoadingProgressListener() {

						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) { 
							
							// Float division avoids truncation to 0. For example, 3 of 8 bytes is
							// 37.5, which rounds to 38.
							final int percentage = Math.round(current*100f/total);
							
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mWebView.loadUrl("javascript:updateProgress('" + mPosition + "','" + percentage + "',false,true)");
								}
							});
							
						}
					});
		}
    }
    
 
    
    //get data from server

	@JavascriptInterface
	public void getData_Reply() { 
		
		if(isLoadingReply){
			return; // a page is still loading: this call is only ignored
		}
		// No request is made when the article has no comments, or when a page is already loaded
		// and hasNext is 2. In that case hasNext becomes 2 and the page refreshes its more button.
		if(mNewsDetail.getCommentNum()<=0 || (replyList.getCurrentPage() > 0 && hasNext == 2 ) ){
		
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
		int newsID = mNewsDetail.getNewsId();
		final int pageIndex = replyList.getCurrentPage() + 1;

		// The counter is advanced before the request, so page numbers keep moving forward. The
		// error listener rolls it back; for example, counter 2 requests page 3 and returns to 2 on
		// failure.
		replyList.setCurrPage(replyList.getCurrentPage() + 1);

		Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				// Success means the "ok" field equals the string "true". Anything else only clears
				// the loading flag and refreshes the button, and the advanced page counter is
				// kept.
				String result = JSONUtils.getString(response, "ok", "");
				if (result.equals("true")) {

					try {
						ReplyList tempReplyList = NewsApi.getNewsReplyList(response);
						// An empty page marks the end. The existing list is sent again, so the
						// page re-renders without new entries.
						if(tempReplyList.getDataList().size()<=0){
							hasNext = 2;
							
							appendReply(replyList.getDataList());
							
							isLoadingReply = false;
							return;
						}
						
						// Page 1 replaces the list contents; later pages are appended to it.
						if (pageIndex <= 1) { // first page
							replyList.clone(tempReplyList);
						} else {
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
					return;
				} else {
					isLoadingReply = false;
					
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							mWebView.loadUrl("javascript:checkMoreButton()");
						}
					});
					return;
				}
			}
		};
		Response.ErrorListener mErrorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error, no page script is called; only the flag and the page counter
				// are restored.
				isLoadingReply = false;
				replyList.setCurrPage(pageIndex - 1);
			}
		};

		// pageIndex is the captured page number; the listeners compare against it and roll back to
		// it.
		NewsApi.getNewsReplyList(newsID, pageIndex,
				mListener, mErrorListener);

	} 

}
