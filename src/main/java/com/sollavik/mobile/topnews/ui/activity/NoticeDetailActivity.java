/*
 * Shows the comment a notice points to, with its news item and a paged list of replies, and lets a
 * signed-in user like it or post replies. onCreate reads the notice from the "msg" extra and calls
 * remoteData, which fetches the comment detail. On success, bindBody builds the comment as a list
 * header and calls onFooterRefresh, which starts remoteCommentData for page 1. Later pages load
 * when the last row becomes visible, until an empty page turns paging off. Replies posted through
 * the dialog from initPopupWindow_Comment are appended to replyList locally once the dialog is
 * dismissed.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.adapter.ReplyListAdapter;
import com.sollavik.mobile.topnews.api.ConstantApi;
import com.sollavik.mobile.topnews.api.NewsApi;
import com.sollavik.mobile.topnews.api.bean.ApiMessageBean;
import com.sollavik.mobile.topnews.api.bean.ReplyBean;
import com.sollavik.mobile.topnews.api.bean.ReplyList;
import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.api.bean.UserCommentBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.db.dao.NewsCommentVoteDao;
import com.sollavik.mobile.topnews.dialog.DialogCommentReply;
import com.sollavik.mobile.topnews.handler.UserOptHandler;
import com.sollavik.mobile.topnews.ui.BaseActivity;
import com.sollavik.mobile.topnews.utils.CommonUtil;
import com.sollavik.mobile.topnews.utils.JSONUtils;
import com.sollavik.mobile.topnews.utils.NetUtil;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.sollavik.mobile.topnews.widget.LoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several clicks share the same login test: the stored account JSON is parsed into a UserBean. A
 * missing, unparsable or token-type "0" user is sent to the login screen instead of acting.
 */
public class NoticeDetailActivity extends BaseActivity implements View.OnClickListener {
	
	ReplyListAdapter mAdapter;
	TextView mBack;
	
	TextView mTitle;
	
	/**
	 * Notice passed in by the caller; its top comment id keys both the detail request and the
	 * reply-page requests.
	 */
	ApiMessageBean mApiMessage;
	
	/**
	 * Filled by remoteData before bindBody runs; bindBody and the top-level reply dialog read the
	 * reply and news from it.
	 */
	UserCommentBean mComment;
	private ListView mListView;
	private PullToRefreshListView mRefreshListView;
	/**
	 * Same list instance handed to the adapter, so appending here and notifying the adapter
	 * updates the rows.
	 */
	ArrayList<ReplyBean> replyList = new ArrayList<ReplyBean>();
    
    Handler mHandler=new Handler();
    /**
     * One-based page number sent with each reply request; it is raised before a request and
     * lowered again when that request fails.
     */
    int pageIndex = 1;
    /**
     * Turns false once the server returns an empty reply page, after which onFooterRefresh stops
     * requesting.
     */
    boolean isHave = true;
    boolean isDown = false;

	RelativeLayout mWriteComment;
	
	/**
	 * Extra header placed above the replies; it is added once, when the first reply appears from
	 * the server or from a local post.
	 */
	View v;
	private LoadingLayout web_loading;
	/**
	 * Visible only while a reply page request is in flight; the last-item listener uses this to
	 * avoid duplicate requests.
	 */
	private View footerWaiting = null;
	/**
	 * Inflated on the first dialog and reused as the content of every later reply dialog.
	 */
	FrameLayout pop_window_comment_view = null;
	
	DisplayImageOptions options;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticedeatil);
        mApiMessage = (ApiMessageBean) getIntent().getSerializableExtra("msg");
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false).resetViewBeforeLoading(false).build();
        initView();

        remoteData(true);
    }
    
	private void initView() {
		mBack = (TextView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitle= (TextView) findViewById(R.id.title);
		mTitle.setText("详情");
		v = LayoutInflater.from(this).inflate(R.layout.item_no_comment, null);
		web_loading = (LoadingLayout) findViewById(R.id.lading_progress);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.mListView);
		mListView = mRefreshListView.getRefreshableView();
		
		DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE);
		// Only pull-down is enabled, so the pull-up callback below is normally not reached; paging
		// is driven by the last-item listener.
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		
		mRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		mRefreshListView.getLoadingLayoutProxy(false,true).setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
		mRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("拼命加载中...");// 刷新时
		mRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放加载");// 下来达到一定距离时，显示的提示
		mRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.img_progress));
		mRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		
		mRefreshListView.setShowIndicator(false);
		if (mAdapter == null) {
			mAdapter = new ReplyListAdapter(this ,replyList);
			mListView.setAdapter(mAdapter);
		}
		
		
		mWriteComment = (RelativeLayout) findViewById(R.id.write_comment_layout);
		
		footerWaiting = getLayoutInflater().inflate(R.layout.item_refersh_footer, null);
		footerWaiting.setVisibility(View.GONE);
		mListView.addFooterView(footerWaiting);
		
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down reloads nothing; it only ends the refresh animation.
				mRefreshListView.onRefreshComplete();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex++;
				onFooterRefresh();
			}
		
		});
		
		mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The footer shows while a page is on its way; that page is not asked for again.
				if (footerWaiting.getVisibility() == View.VISIBLE)
					return;
				pageIndex++;
				onFooterRefresh();
			}
		});
		
		web_loading.setOnReloadClickListener(new LoadingLayout.OnReloadClickListener() {
			@Override
			public void onReLoadClick(View view, int viewId) {
				remoteData(true);

			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				UserBean mUser = null;
				String userStr = NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
				if (StringUtils.isNotEmpty(userStr)) {
					try {
						JSONObject response = new JSONObject(userStr);
						mUser = UserBean.parse(response);
					} catch (JSONException e) {
						mUser = null;
						e.printStackTrace();
					}
				}
				if (mUser == null) {
					mHandler.post(new Runnable() {
						public void run() {
							ActivityJumpControl.getInstance(NoticeDetailActivity.this)
									.gotoLoginMobileActivity();
						}
					});
				} else if (mUser.getTokenType().equals("0")) {
					mHandler.post(new Runnable() {
						public void run() {
							ActivityJumpControl.getInstance(NoticeDetailActivity.this)
									.gotoLoginMobileActivity();
						}
					});
				} else {
					// Rows below position 3 are list headers, and the offset maps the rest onto
					// replyList indexes. Replies with article id 0 are the ones added locally after
					// posting (see initPopupWindow_Comment), and they open no dialog.
					if(position>=3&&replyList.get(position-3).getArticleId()!=0)
						initPopupWindow_Comment(replyList.get(position-3));
				}
			}
		});
		
		mWriteComment.setOnClickListener(this);
	}
	/**
	 * Called with pageIndex already set to the page wanted. After the last page it disables
	 * pulling and removes the last-item listener, so scrolling to the end no longer raises
	 * pageIndex or sends requests.
	 */
	private void onFooterRefresh() {
		if(isHave){
			footerWaiting.setVisibility(View.VISIBLE);
			remoteCommentData();
		}else{
			mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			mRefreshListView.setOnLastItemVisibleListener(null);
		}

	}

	/**
	 * showLoading only decides whether the full-screen loading view is shown. On success the body is
	 * parsed and bound. On a failed "ok" flag the loading view switches to its error state, whose
	 * reload click calls this again.
	 */
	private void remoteData(boolean showLoading) {
		if (showLoading) {
			// The loading view is hidden again only on an "ok" response; a bad response or network
			// error switches it to its error state instead.
			web_loading.show();
		}

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if(isDown&&replyList !=null) 
					replyList.clear();
				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					web_loading.hide();
					mRefreshListView.setVisibility(View.VISIBLE);
					try {
						mComment = UserCommentBean.parse(response);
						bindBody();
					} catch (Exception e) {
						Toast.makeText(NoticeDetailActivity.this, "数据格式错误!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(NoticeDetailActivity.this, "请求失败，" + JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
					web_loading.error();
				}
				mRefreshListView.onRefreshComplete();
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the list is hidden so only the loading view's error state,
				// with its reload click, is visible.
				mRefreshListView.setVisibility(View.GONE);
				Toast.makeText(NoticeDetailActivity.this, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
				web_loading.error();
			}
		};

		NewsApi.getCommentDetail(mApiMessage.getTopCommentId(), listener, errorListener);
	}
	/**
	 * Fetches page pageIndex of replies to the top comment. A non-empty page is appended to
	 * replyList; an empty one ends paging. Both outcomes clear the footer and end the refresh
	 * animation.
	 */
	private void remoteCommentData() {
		
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					ReplyList tempReplyList = null;
					try {
						tempReplyList = NewsApi.getNewsReplyList(response);
						if(tempReplyList.getDataList().size()<=0){
							isHave = false;
							mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
							mRefreshListView.setOnLastItemVisibleListener(null);
						}else{
							// Only the first non-empty page adds the extra header, so it is not
							// stacked again for pages 2, 3 and so on.
							if(pageIndex<= 1){
								mListView.addHeaderView(v);
							}
							replyList.addAll(tempReplyList.getDataList());
							mAdapter.setList(replyList);
						}

					} catch (Exception e) {
						Toast.makeText(NoticeDetailActivity.this, "数据格式错误!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					
				} else {
					Toast.makeText(NoticeDetailActivity.this, "请求评论失败，" + JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
					// The page was refused, so the counter rolls back and the next scroll asks for
					// the same page.
					pageIndex--;
				}
				mRefreshListView.onRefreshComplete();
				footerWaiting.setVisibility(View.GONE);
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mRefreshListView.onRefreshComplete();
				footerWaiting.setVisibility(View.GONE);
				// The page did not come, so the next scroll asks for it again.
				pageIndex--;
				Toast.makeText(NoticeDetailActivity.this, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		};

		NewsApi.getCommentReplyList(mApiMessage.getTopCommentId(), pageIndex, listener, errorListener);
	}
	private void bindBody() {

		// The comment is shown as a list header built from notice_list_item rather than as an
		// adapter row.
		LinearLayout mBodyLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.notice_list_item, null);
		ImageView userface = (ImageView) mBodyLayout.findViewById(R.id.item_userface);
		TextView username = (TextView) mBodyLayout.findViewById(R.id.item_username);
		TextView item_title = (TextView) mBodyLayout.findViewById(R.id.item_title);
		TextView ptime = (TextView) mBodyLayout.findViewById(R.id.publish_time);
		ImageView newsimg = (ImageView) mBodyLayout.findViewById(R.id.news_img);
		TextView newstitle = (TextView) mBodyLayout.findViewById(R.id.news_title);
		final TextView cai = (TextView) mBodyLayout.findViewById(R.id.caiCount);
		ImageView reply = (ImageView) mBodyLayout.findViewById(R.id.cai_img);
		final TextView ding = (TextView) mBodyLayout.findViewById(R.id.dingCount);
		final ImageView dingimg = (ImageView) mBodyLayout.findViewById(R.id.ding_img);
		final LinearLayout ding_layout = (LinearLayout) mBodyLayout.findViewById(R.id.ding_layout);
		// The icon found as cai_img opens the reply dialog for the top comment; the Integer
		// argument 1 selects that branch in initPopupWindow_Comment.
		reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserBean mUser = null;
				String userStr = NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
				if (StringUtils.isNotEmpty(userStr)) {
					try {
						JSONObject response = new JSONObject(userStr);
						mUser = UserBean.parse(response);
					} catch (JSONException e) {
						mUser = null;
						e.printStackTrace();
					}
				}
				if (mUser == null) {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							ActivityJumpControl.getInstance(NoticeDetailActivity.this).gotoLoginMobileActivity();
						}
					});
				} else if (mUser.getTokenType().equals("0")) {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							ActivityJumpControl.getInstance(NoticeDetailActivity.this).gotoLoginMobileActivity();
						}
					});
				}else{
					initPopupWindow_Comment(1);
				}
				
			}
		});
		
		LinearLayout news = (LinearLayout) mBodyLayout.findViewById(R.id.newscontent);
		// Tapping the news block opens the article the comment belongs to, using the id and title
		// from mComment.
		news.setOnClickListener(new View.OnClickListener() {
					
			public void onClick(View v) {
				ActivityJumpControl.getInstance(NoticeDetailActivity.this).gotoNewsDetail(mComment.getNews().getNewsId(), mComment.getNews().getTitle());
			}
		});
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The server time is in seconds and Date wants milliseconds, e.g. 60 becomes 60000L; the
		// long literal keeps the product from overflowing int.
		Date date = new Date(mComment.getReply().getCreateTime()*1000L);
		
		username.setText(mComment.getReply().getPublisherName());
		item_title.setText(mComment.getReply().getContent());
		ptime.setText(sdf.format(date)+"");
		newstitle.setText(mComment.getNews().getTitle());
		ding.setText(mComment.getReply().getDingCount()+"");
		// The cai count text is cleared and no vote handler is attached to it.
		cai.setText("");
		NewsCommentVoteDao commentdb = new  NewsCommentVoteDao(this);
		// A non-zero stored vote means this device already liked the reply. The count is shown one
		// higher, e.g. 5 becomes 6, and the like area gets no click handler.
		if( commentdb.getCommentVote(mComment.getReply().getId())!= 0){
			dingimg.setImageDrawable(this.getResources().getDrawable(R.drawable.ding_has_clicked));
			ding.setText((mComment.getReply().getDingCount()+1)+"");
			ding_layout.setOnClickListener(null);
			ding.setTextColor(getResources().getColor(R.color.content_item_btn_text_color_clicked));
		}else{
			ding_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The handler removes itself first, so one bind of the header sends at most
					// one like. The raised count and highlighted icon are shown before
					// UserOptHandler processes the DINGREPLY message.
					ding_layout.setOnClickListener(null);
					ding.setText((mComment.getReply().getDingCount()+1)+"");
					ding.setTextColor(getResources().getColor(R.color.content_item_btn_text_color_clicked));
					dingimg.setImageDrawable(getResources().getDrawable(R.drawable.ding_has_clicked));
					new UserOptHandler(NoticeDetailActivity.this).obtainMessage(ConstantApi.DINGREPLY,mComment.getReply()).sendToTarget();
				}
			});
		}
		
		ImageLoadingListener iconlistener =	new ImageLoadingListener() {
				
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
			};
		// The publisher avatar loads only on Wi-Fi or when the app-wide picMode flag is set; the
		// news picture is not gated this way.
		if (NetUtil.isWIFIConnection(this) || NewsApplication.getInstance().picMode) {
			imageLoader.displayImage(mComment.getReply().getPublisherIcon(), userface, options, iconlistener);
        }
		// Only the first picture is shown, and an empty picture list leaves the image view
		// untouched.
		if(mComment.getNews().getPicList().size()>0)
			imageLoader.displayImage(mComment.getNews().getPicList().get(0), newsimg, options, iconlistener);
		// The reply pages are first requested here, with pageIndex still 1, so replies load only
		// after the comment detail has succeeded.
		mListView.addHeaderView(mBodyLayout);
		onFooterRefresh();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.write_comment_layout:
			UserBean mUser = null;
			String userStr = NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
			if (StringUtils.isNotEmpty(userStr)) {
				try {
					JSONObject response = new JSONObject(userStr);
					mUser = UserBean.parse(response);
				} catch (JSONException e) {
					mUser = null;
					e.printStackTrace();
				}
			}
			if (mUser == null) {
				mHandler.post(new Runnable() {

					public void run() {
						ActivityJumpControl.getInstance(NoticeDetailActivity.this).gotoLoginMobileActivity();
					}
				});
			} else if (mUser.getTokenType().equals("0")) {
				mHandler.post(new Runnable() {

					public void run() {
						ActivityJumpControl.getInstance(NoticeDetailActivity.this).gotoLoginMobileActivity();
					}
				});
			} else {
				// Same top-comment reply dialog as the reply icon in the header.
				initPopupWindow_Comment(1);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * obj chooses the reply target. An Integer replies to the top comment, using the notice's user
	 * name and text. A ReplyBean replies to that reply, using its publisher and content. Anything
	 * else returns without a dialog. The label text is URL-decoded as UTF-8 before it is passed
	 * with the target id to DialogCommentReply.
	 */
	public void initPopupWindow_Comment(final Object obj){
		String commentContent="";
		int id = 0;
		try {
			if(obj instanceof Integer){
				commentContent=mApiMessage.getUserName() + ":" + mApiMessage.getTargetContent();
				commentContent=URLDecoder.decode(commentContent,"utf-8");
				id = mComment.getReply().getId();
			}else if(obj instanceof ReplyBean){
				ReplyBean reply = (ReplyBean)obj;
				commentContent=reply.getPublisherName() + ":" + reply.getContent();
				commentContent=URLDecoder.decode(commentContent,"utf-8");
				id = reply.getId();
			}else{
				return;
			}
		} catch (Exception e) {
		}
		final Dialog dialog = new DialogCommentReply(this,id,commentContent);  
        Window dialogWindow = dialog.getWindow();  
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		int[] deviceWH = CommonUtil.getDeviceWH(this);
		// x 0 and y equal to the device height place the dialog at the bottom of the screen; the
		// layout call below then stretches it to full width.
		layoutParams.x = 0;
        layoutParams.y = deviceWH[1]; 
        dialogWindow.setAttributes(layoutParams); 
		if(pop_window_comment_view==null){
			pop_window_comment_view = (FrameLayout)LayoutInflater.from(this).inflate(R.layout.pop_window_comment, null);
		}
		dialog.setContentView(pop_window_comment_view);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{	
			@Override
			public void onDismiss(DialogInterface dialog0)
			{
				// The publish check runs 100 ms after dismissal, on a handler for the thread that
				// received the dismiss callback.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						UserBean mUser = null;
						String userStr = NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
						if (StringUtils.isNotEmpty(userStr)) {
							try {
								JSONObject response = new JSONObject(userStr);
								mUser = UserBean.parse(response);
							} catch (JSONException e) {
								mUser = null;
								e.printStackTrace();
							}
						}
						// A reply is added only when a user is stored and the app-wide ifPublish
						// flag is set. The flag is cleared here so one post is added once.
						if(mUser!=null)
								if(NewsApplication.getInstance().ifPublish){
									NewsApplication.getInstance().setIfPublish(false);
									String content=((DialogCommentReply)dialog).postContent();
									ReplyBean reply = new ReplyBean();
									if(obj instanceof Integer){
										reply.setContent(content);
									}else{
										// Replies to a reply get a "回复name：" prefix, matching the
										// target chosen when the dialog was opened.
										reply.setContent("回复"+((ReplyBean)obj).getPublisherName()+"："+content);
									}
									reply.setPublisherName(mUser.getNickName());
									reply.setPublisherId(mUser.getId());
									reply.setPublisherIcon(mUser.getHeaderIcon());
									// The local reply takes the current time in milliseconds,
									// while server replies carry seconds.
									reply.setCreateTime(System.currentTimeMillis());
									// Article id 0 marks a locally added reply; the item click
									// handler opens no dialog for such rows.
									reply.setArticleId(0);
									replyList.add(reply);
									mAdapter.notifyDataSetChanged();
									// A size of 1 after adding means there were no replies before,
									// so the extra header is added now, as remoteCommentData would
									// have done for a first non-empty page.
									if(replyList.size()==1)
										mListView.addHeaderView(v);
								}
					}						
				}, 100);
			}
		});
		dialog.show();
	}
	@Override
	protected String getPageName() {
		return "NoticeDetailActivity";
	}

}
