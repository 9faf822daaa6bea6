/*
 * Collects comment text and posts it either to a news item (type 1) or as a reply to a comment
 * (type 2), depending on which constructor built the dialog. onCreate reads the signed-in user
 * from stored preferences and wires the publish button. A click with text hides the input, shows
 * the cover and sends the request. When the server accepts the comment and a WebView was supplied,
 * the dialog calls a JavaScript function in that page to append the comment, passing each string
 * through escapeJs first.
 */
package com.sollavik.mobile.topnews.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.UserApi;
import com.sollavik.mobile.topnews.api.bean.NewsDetailBean;
import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.utils.JSONUtils;
import com.sollavik.mobile.topnews.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价的弹出窗口
 * 
 */
public class DialogComment extends Dialog implements View.OnClickListener {
	EditText textContent;
	LinearLayout publish;
	LinearLayout input;
	JSONObject eventObject;
	FrameLayout loding;
	/**
	 * Set by the three reply constructors; it picks both the request type and the JavaScript
	 * function called after success.
	 */
	boolean isCommentReply = false;
	/**
	 * Only the seven-argument constructor sets it; a value of 1 suppresses the reply hint.
	 */
	int fromtype = 0;
	/**
	 * Stays null when no user info is stored or the stored JSON fails to parse.
	 */
	UserBean mUser = null;
	/**
	 * Passed only to the reply JavaScript call; stays empty unless the seven-argument constructor
	 * supplies it.
	 */
	String rname = "";
	
	Handler mHandler = new Handler();
	private TextView btnPublish;
	/**
	 * The comment being replied to; it is the request target in reply mode and the first argument
	 * to addCommentToComment.
	 */
	int cid;
	String cContent;
	/**
	 * Null for the one- and four-argument constructors, and in that case nothing is added to the
	 * page after success.
	 */
	WebView mWebView;
	
	NewsDetailBean mNews;
	private Activity mActivity;

	public DialogComment(Activity activity) {
		// Uses the default dialog theme and leaves isCommentReply false.
		super(activity);
		mActivity = activity;
	}
	
	/** 评价别人的评论  **/
	public DialogComment(Activity activity, NewsDetailBean mItem, int commentID, String commentContent) {
		super(activity, R.style.popuptoast_dialog);
		mActivity = activity;
		mNews = mItem;
		setCanceledOnTouchOutside(true);
		isCommentReply = true;
		cid = commentID;
		cContent = commentContent;
    }
	/** 评价别人的评论  **/
	public DialogComment(Activity activity, NewsDetailBean mItem, int commentID, String commentContent, WebView mWeb) {
		super(activity, R.style.popuptoast_dialog);
		mActivity = activity;
		mNews = mItem;
		mWebView = mWeb;
		setCanceledOnTouchOutside(true);
		isCommentReply = true;
		cid = commentID;
		cContent = commentContent;
    }
	
	/** 评价别人的回复**/
	public DialogComment(Activity activity, NewsDetailBean mItem, int commentID, String commentContent, WebView mWeb, int fromType, String name) {
		super(activity, R.style.popuptoast_dialog);
		mActivity = activity;
		mNews = mItem;
		mWebView = mWeb;
		setCanceledOnTouchOutside(true);
		isCommentReply = true;
		cid = commentID;
		cContent = commentContent;
		fromtype = fromType;
		rname = name;
    }

	/** 评论新闻  **/
	public DialogComment(Activity activity, NewsDetailBean mItem, WebView mWeb) {
		super(activity, R.style.popuptoast_dialog);
		mActivity = activity;
		mNews = mItem;
		mWebView = mWeb;
		setCanceledOnTouchOutside(true);
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_window_comment);
        
        String userStr = NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
		if(StringUtils.isNotEmpty(userStr)){
			try {
				JSONObject response = new JSONObject(userStr);
				mUser = UserBean.parse(response);
			} catch (JSONException e) {e.printStackTrace();}
		}
        
        btnPublish = (TextView) findViewById(R.id.publish_btn);
		btnPublish.setOnClickListener(this);
        textContent = (EditText) findViewById(R.id.ss_share_text);
        input = (LinearLayout) findViewById(R.id.input_layout);
        publish = (LinearLayout) findViewById(R.id.publish);
        loding = (FrameLayout) findViewById(R.id.ss_header_cover);
        
        // With cContent "nice" the hint reads "//@nice"; replies built with fromType 1 get no
        // hint.
        if((isCommentReply)&&( fromtype != 1)){
        	textContent.setHint("//@"+cContent);
        }
        
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_btn:
			// The length is taken on the raw text, so whitespace alone still counts as content.
			if (textContent.getText().toString().length() <= 0) {
				Toast.makeText(mActivity, "请输入要发表的内容!", Toast.LENGTH_SHORT).show();
			} else {
				// The input and button stay hidden for the whole request; both callbacks dismiss
				// the dialog rather than restoring them.
				input.setVisibility(View.GONE);
				publish.setVisibility(View.GONE);
				loding.setVisibility(View.VISIBLE);
				Publish();
			}
			break;
		}
	}
	
	/** 转义后拼入 JavaScript 单引号字符串 **/
	private static String escapeJs(String value) {
		// String.valueOf turns null into the text "null". Backslashes are doubled first so the
		// ones added by later replacements are not doubled again, and it's becomes it\'s. A
		// percent sign becomes the JavaScript escape \x25, and U+2028 and U+2029 are escaped
		// because they end a line inside older JavaScript string literals.
		String s = String.valueOf(value);
		return s.replace("\\", "\\\\")
				.replace("'", "\\'")
				.replace("\n", "\\n")
				.replace("\r", "\\r")
				.replace("%", "\\x25")
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}
	
	/** 发表评论   **/
	private void Publish() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				// The dialog closes and the toast shows once the server has answered. Only an
				// accepted comment is added to the page.
				dismiss();
				if (!JSONUtils.getString(response, "ok", "").equals("true")) {
					Toast.makeText(mActivity, "请求失败，" + JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(mActivity, "发表评论成功!", Toast.LENGTH_SHORT).show();
				// The four-argument constructor gives no page to add the comment to.
				if (mWebView == null) {
					return;
				}

				if(isCommentReply) {
					// post runs the call on the WebView's UI thread, and the comment text is read
					// from the field at that moment, after the dialog was dismissed.
					mWebView.post(new Runnable(){
						@Override
						public void run() {
							// 添加一条评论   评价别人的评论
							mWebView.loadUrl("javascript:addCommentToComment("
								+ cid
								+ ",'"
								+ escapeJs(mUser.getNickName())
								+ "','"
								+ escapeJs(textContent.getText().toString())
								+ "','"
								+ escapeJs(mUser.getHeaderIcon())
								+ "','"
								+ escapeJs(rname)
								+ "')");
						}
					});
				} else {
					// 添加一条评论   对新闻进行评论
					mWebView.post(new Runnable(){
						@Override
						public void run() {
							// Takes three quoted string arguments and no comment id.
							mWebView.loadUrl("javascript:addCommentToNew('"
								+ escapeJs(mUser.getNickName())
								+ "','"
								+ escapeJs(textContent.getText().toString())
								+ "','"
								+ escapeJs(mUser.getHeaderIcon())
								+ "')");
						}
					});
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				dismiss();
				Toast.makeText(mActivity, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		};
		
		// Both requests share the same listeners, so the success handling depends only on
		// isCommentReply.
		if(isCommentReply) {
			// 评论别人的评论,type= 2
			UserApi.UserPublicArtCmt(cid, 2, textContent.getText().toString(), listener, errorListener);
		} else {
			// 评论新闻  type = 1
			UserApi.UserPublicArtCmt(mNews.getNewsId(), 1, textContent.getText().toString(), listener, errorListener);
		}
	}
}
