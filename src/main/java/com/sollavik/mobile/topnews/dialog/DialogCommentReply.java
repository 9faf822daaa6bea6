/*
 * Posts a reply to one comment, always as request type 2 against the comment id given to the
 * constructor. onCreate loads the stored user, wires the publish button and clears an
 * application-wide publish flag. The success callback sets that flag again only when the server
 * answers "ok" as "true". The dialog is dismissed after every answer or network error, and
 * postContent lets the caller read back the typed text.
 */
package com.sollavik.mobile.topnews.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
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
public class DialogCommentReply extends Dialog implements View.OnClickListener {
	EditText textContent;
	LinearLayout publish;
	LinearLayout input;
	FrameLayout loding;
	boolean isCommentReply = false;
	/**
	 * Stays null when no user info is stored or the stored JSON fails to parse.
	 */
	UserBean mUser = null;
	
	Handler mHandler = new Handler();
	private TextView btnPublish;
	/**
	 * The target of every request this dialog sends.
	 */
	int cid;
	String cContent;

	NewsDetailBean mNews;
	private Activity mActivity;

	/** 评价别人的评论  **/
	public DialogCommentReply(Activity activity, int commentID, String commentContent) {
		super(activity, R.style.popuptoast_dialog);
		mActivity = activity;
		setCanceledOnTouchOutside(true);
		isCommentReply = true;
		cid = commentID;
		cContent = commentContent;
    }

	public DialogCommentReply(Activity activity) {
		// Leaves cid at 0 and cContent null, so the hint reads "//@null" and a publish targets
		// comment id 0.
		super(activity);
		mActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_window_comment);

		String userStr = NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
		if (StringUtils.isNotEmpty(userStr)) {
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

		// For a cContent of "nice" the hint reads "//@nice".
		textContent.setHint("//@"+cContent);
		// The flag is cleared when the dialog is created and set only when the server accepts the
		// comment, so the caller can tell whether this dialog posted anything.
		NewsApplication.getInstance().setIfPublish(false);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_btn:
			// The length is taken on the raw text, so whitespace-only text is sent.
			if (textContent.getText().toString().length() <= 0) {
				Toast.makeText(mActivity, "请输入要发表的内容!", Toast.LENGTH_SHORT).show();
			} else {
				input.setVisibility(View.GONE);
				publish.setVisibility(View.GONE);
				loding.setVisibility(View.VISIBLE);
				Publish();
			}
			break;
		}
	}

	/** 发表评论   **/
	private void Publish() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				// The dialog closes and the toast shows once the server has answered. Only an
				// accepted comment sets the flag, before the dismiss listener reads it.
				if (JSONUtils.getString(response, "ok", "").equals("true")) {
					NewsApplication.getInstance().setIfPublish(true);
					Toast.makeText(mActivity, "发表评论成功!", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mActivity, "请求失败，" + JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
				}
				dismiss();
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				// The publish flag stays false on a network error, because only the success path
				// sets it.
				dismiss();
				Toast.makeText(mActivity, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		};

		// The text is read when the request is built, not when the response arrives.
		UserApi.UserPublicArtCmt(cid, 2, textContent.getText().toString(), listener, errorListener);
	}
	
	/**
	 * Concatenating with "" turns the editable text into a String; textContent is set only in
	 * onCreate, so the dialog must have been created before this is called.
	 */
	public String postContent() {
		return textContent.getText() + "";
	}
}
