/*
 * Lets a signed-in user view and edit their account: the screen is filled from the account JSON
 * stored in preferences, and the user can change avatar, nickname or signature, ask for a password
 * verification code, or log out. Each edit goes from a click in onClick to a small dialog, then to
 * a UserApi request. That request's Volley listeners parse the reply, write the returned
 * loginUserInfo back to preferences and refresh the matching view. The avatar path runs camera or
 * gallery, then a square crop, then upload, chained through onActivityResult with fileUri carrying
 * the pending file between steps.
 */
package com.sollavik.mobile.topnews.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.UserApi;
import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.dialog.DialogProgress;
import com.sollavik.mobile.topnews.ui.BaseActivity;
import com.sollavik.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.sollavik.mobile.topnews.ui.fragment.ProfileMainFragment;
import com.sollavik.mobile.topnews.utils.JSONUtils;
import com.sollavik.mobile.topnews.utils.RoundBitmap;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch on view id serves every clickable view registered in initView. The shared
 * mProgress and builder fields are replaced by each new request or dialog, so listeners always act
 * on the most recent one.
 */
public class AccountSettingActivity extends BaseActivity implements OnClickListener{
	
	TextView mTitle;
	TextView mAction;
	TextView logout;
	DialogProgress mProgress;
	private MyAndroidDialogBuilder builder;
	
	/**
	 * Request codes for the camera, gallery and crop activities. They must stay distinct because
	 * onActivityResult picks its branch by this value alone.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final int CAPTURE_IMAGE_FILES_REQUEST_CODE = 101;
	private static final int REQUE_CODE_CROP = 102;
	/**
	 * Holds the file the pending camera or crop step writes to. It must keep its value between
	 * startActivityForResult and onActivityResult, so it is kept in the saved instance state, and
	 * is replaced before each crop starts.
	 */
	private Uri fileUri = null;
	private String  mBitmapFilename;
	
	TextView account_name_text;
	TextView account_desc_text;
	LinearLayout account_user_name;
	LinearLayout account_user_desc;
	LinearLayout account_user_head;
	TextView change_password_btn;
	TextView ss_name;         //手机号
	TextView ss_hint;         //验证提示
	private LinearLayout layout_border_phone;    //手机号/秘密布局
	private LinearLayout layout_border_divider;    //分割线布局
	ImageView account_head_image;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		// Restores the pending camera or crop target when the activity is recreated while another
		// app is in front. Without it the later result step would find fileUri null and skip the
		// crop or upload.
		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable("fileUri");
		}
    	// Avatar display options: cached in memory and on disc, rotated by EXIF data, stretched to
    	// the view size and decoded as RGB_565 (2 bytes per pixel instead of 4). The view is
    	// cleared before loading and the image fades in over 100 ms.
    	options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();
     
        
        // initView only binds views and click listeners; the displayed values are filled in
        // onResume, so they are re-read each time the screen returns to the front.
        initView();
	}
	
	private void initView(){
		
		 TextView mBack = (TextView) findViewById(R.id.back);
         mBack.setOnClickListener(this);
		 mTitle = (TextView) findViewById(R.id.title);
	     mTitle.setText("帐号管理");
	     mTitle.setVisibility(View.VISIBLE);
	     mAction = (TextView) findViewById(R.id.top_more_title);
	     // The top-right action is hidden because this screen has no extra action.
	     mAction.setVisibility(View.GONE);
	     logout = (TextView) findViewById(R.id.logout);
	     logout.setOnClickListener(this);
	     
	 	account_name_text =(TextView)findViewById(R.id.account_name_text1);
	 	account_desc_text =(TextView)findViewById(R.id.account_desc_text);
	 	ss_name =(TextView)findViewById(R.id.ss_name);
	 	ss_hint =(TextView)findViewById(R.id.ss_hint);
	 	change_password_btn =(TextView)findViewById(R.id.change_password_btn);
	 	change_password_btn.setOnClickListener(this);
	 	account_user_name =(LinearLayout)findViewById(R.id.account_user_name);
	 	account_user_desc =(LinearLayout)findViewById(R.id.account_user_desc);
	 	account_user_head =(LinearLayout)findViewById(R.id.account_user_head);
	 	account_user_name.setOnClickListener(this);
	 	account_user_desc.setOnClickListener(this);
	 	account_user_head.setOnClickListener(this);
	 	account_head_image =(ImageView)findViewById(R.id.account_head_image);
	 	
	 	layout_border_divider=(LinearLayout)findViewById(R.id.layout_border_divider);
	 	layout_border_phone=(LinearLayout)findViewById(R.id.layout_border_phone);
	 	// The phone row is only wired for clicks and is not kept in a field; its visibility is
	 	// controlled through layout_border_phone in onResume.
	 	LinearLayout usermobile =(LinearLayout)findViewById(R.id.userMobile);
	 	usermobile.setOnClickListener(this);
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// The account is re-read from preferences on every resume, so edits saved by other screens
		// or by the request listeners below appear when returning here.
		String userStr =NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
		UserBean mUser=null;
		if(StringUtils.isNotEmpty(userStr)){
			JSONObject response;
			try {
				response = new JSONObject(userStr);
				 mUser =UserBean.parse(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// A token type of "0" skips filling the avatar, name, signature and phone views, leaving
		// them as the layout defines them.
		if (!mUser.getTokenType().equals("0")) {
    		// With no header icon a default round background is shown. Otherwise the image loads
    		// asynchronously and is only set on the view once loading completes.
    		if (StringUtils.isEmpty(mUser.getHeaderIcon())) {
    			account_head_image.setBackgroundResource(R.drawable.round_avatar_bg);
    		}else {
    			imageLoader.displayImage(mUser.getHeaderIcon() , account_head_image, options, new ImageLoadingListener() {
    				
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
    					// The loaded bitmap is passed through RoundBitmap.toRoundBitmap and the
    					// result replaces the view's image. The failure and cancel callbacks do
    					// nothing, so the view keeps whatever it showed before.
    					Bitmap bm = RoundBitmap.toRoundBitmap(loadedImage);
    					account_head_image.setImageBitmap(bm);
    				}
    				
    				@Override
    				public void onLoadingCancelled(String imageUri, View view) {
    					
    				}
    			});
    		}
    		
    		account_name_text.setText(mUser.getNickName());
    		account_desc_text.setText(mUser.getSignature());
    		// The stored phone number is appended directly to the label text, with no separator.
    		ss_name.setText("手机号"+NewsApplication.getInstance().getPreferenceController().getAccountUserPhone());
    		ss_hint.setText("");
    		
		}

		// Both branches set visibility explicitly so the phone row and its divider follow the flag
		// even if it changed since the last resume; a third-platform login hides them.
		if(NewsApplication.getInstance().ifThirdPlatLogin){
			layout_border_divider.setVisibility(View.GONE);
			layout_border_phone.setVisibility(View.GONE);
		}else{
			layout_border_divider.setVisibility(View.VISIBLE);
			layout_border_phone.setVisibility(View.VISIBLE);			
		}
}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
	    	finish();
			break;
		case R.id.logout:
			// Every caller in this class passes true, so mProgress is created before any listener
			// calls dismiss on it.
			remoteData(true);
			break;	
		case R.id.account_user_head:
			new SelectCIDialog(AccountSettingActivity.this, R.style.myDialogTheme).show();
			break;
		case R.id.account_user_name:
			new SetNickShowDialog(AccountSettingActivity.this, R.style.myDialogTheme).show();
			break;
		case R.id.account_user_desc:
			new SetUserDescShowDialog(AccountSettingActivity.this, R.style.myDialogTheme).show();
			break;
		case R.id.userMobile:
			//弹窗提示---发验证码-回退,跳转
		 	builder = MyAndroidDialogBuilder.getInstance(AccountSettingActivity.this);
		 	builder.withTitle("修改密码")
		 	.withContent("将给手机"+NewsApplication.getInstance().getPreferenceController().getAccountUserPhone()+"发送验证码")
		 	.withConfirm_text("确定")
		 	.withcancel_text("取消")
		 	.setConfirmClickListener(new OnClickListener() {
		 		@Override
		 		public void onClick(View v) {
		 			builder.dismiss();
		 			remoteIdentifyingCodeData(true);
		 		}
		 	}).setCancelClickListener(new OnClickListener() {
		 		@Override
		 		public void onClick(View v) {
		 			builder.dismiss();
		 		}
		 	}).show();
		 	break;
		case R.id.change_password_btn:
			//弹窗提示---发验证码-回退,跳转
		 	builder = MyAndroidDialogBuilder.getInstance(AccountSettingActivity.this);
		 	// Same flow as the phone-row prompt, except no cancel button text is set on the
		 	// builder.
		 	builder.withTitle("修改密码")
		 	.withContent("将给手机"+NewsApplication.getInstance().getPreferenceController().getAccountUserPhone()+"发送验证码")
		 	.withConfirm_text("确定")
		 	.setConfirmClickListener(new OnClickListener() {
		 		@Override
		 		public void onClick(View view) {
		 			builder.dismiss();
		 			remoteIdentifyingCodeData(true);
		 		}
		 	}).setCancelClickListener(new OnClickListener() {
		 		@Override
		 		public void onClick(View view) {
		 			builder.dismiss();
		 		}
		 	}).show();
		 	break;
		 default:
		 break;
		}
	}
	
	//修改头像
	public class SelectCIDialog extends Dialog {
		
		private TextView mCameraBtn = null;
		private TextView mImageBtn = null;
		private TextView mCancelBtn = null;

		/**
		 * Three-button chooser: camera capture, gallery pick, or cancel. Each button dismisses the
		 * chooser before acting.
		 */
		public SelectCIDialog(Context context, int theme) {
			super(context, theme);
			this.setContentView(R.layout.popwindow_photo);
			mCameraBtn = (TextView) this.findViewById(R.id.inputCameraImageview);
			mImageBtn = (TextView) this.findViewById(R.id.inputImageImageview);
			mCancelBtn = (TextView) this.findViewById(R.id.inputCancelImageview);

		    mCameraBtn.setOnClickListener(new View.OnClickListener() {
			 	@Override
				public void onClick(View v) {	
			 		dismiss();
			 		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
					// fileUri is set before launching so the camera writes its photo there.
					// onActivityResult then reads the photo from this file rather than from the
					// result intent, which is why the value is also saved in onSaveInstanceState.
					fileUri = getOutputMediaFile();
			 		intent.putExtra(MediaStore.EXTRA_OUTPUT,fileUri );
			 		startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
			 	}
		    	
		    });
		
		    mImageBtn.setOnClickListener(new View.OnClickListener() {
			 	@Override
				public void onClick(View v) {
			 		dismiss();
			 		
				    // The gallery returns the chosen image as a content Uri in data.getData();
				    // that Uri becomes the crop input.
				    Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
		            intent.setType("image/*");
		            intent.putExtra("return-data", true);
		            startActivityForResult(intent, CAPTURE_IMAGE_FILES_REQUEST_CODE);
			 	}
		    	
		    });
		    
		    mCancelBtn.setOnClickListener(new View.OnClickListener() {
			 	@Override
				public void onClick(View v) {
			 		dismiss();
			 	}
		    	
		    });
		}
	}
	


	/**
	 * Nickname editor: prefilled from stored account info, it strips listed punctuation while
	 * typing and sends the URL-encoded, trimmed name on confirm.
	 */
	public class SetNickShowDialog extends Dialog {
		private Button button_cancel;
		private Button button_ok;
		EditText modify_username_edit;
	
		public SetNickShowDialog(Context context, int theme) {
			super(context, theme);
			this.setContentView(R.layout.popupwindow_modify_username);
			button_cancel = (Button) this.findViewById(R.id.button_cancel);
			button_ok = (Button) this.findViewById(R.id.button_ok);
			modify_username_edit = (EditText) this.findViewById(R.id.modify_username_edit);
			// Rewrites the field on every change, not only when a banned character appears. For
			// example, typing "b" after "a" gives before tmp="a" and after str="ab". They differ,
			// so "ab" is set again. That nested change sees tmp="ab" and str="ab", and the loop
			// stops.
			modify_username_edit.addTextChangedListener(new TextWatcher() {
				    String tmp ="";
                    String digits = "/\\:*?<>,，|\"=-+《》{}｛｝！@#￥%……&*（）:：;；~“”、.?\n\t";
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each setText from the filter would otherwise leave the cursor at the
                        // start; this moves it to the end on every change.
                        modify_username_edit.setSelection(s.length()); //设置光标至最后一个字符
	
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						// Records the text as it was before this edit, so afterTextChanged can
						// tell whether the edit came from the user or from its own setText.
						tmp = s.toString();
					}
	
					@Override
					public void afterTextChanged(Editable s) {
						 String str = s.toString();
						 // Typing "a*" over "a": str="a*" differs from tmp="a", so "*" (found in
						 // digits) is dropped and "a" is set. The nested call sees tmp="a*" and
						 // str="a", filters again to "a" and sets it. The third pass sees equal
						 // strings and stops.
						 if(!str.equals(tmp)){
							 StringBuffer sb = new StringBuffer();
							 for(int i =0; i< str.length();i++){
								 if(digits.indexOf(str.charAt(i)) < 0){
									 sb.append(str.charAt(i));
								 }
							 }
							 tmp = sb.toString();
							 modify_username_edit.setText(tmp);
							 return;
						 }
					}
		 	});
		
			// Prefills the field from the same stored account JSON that onResume uses.
			String userStr =NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
			UserBean mUser=null;
			if(StringUtils.isNotEmpty(userStr)){
				JSONObject response;
				try {
					response = new JSONObject(userStr);
					 mUser =UserBean.parse(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		 	
			modify_username_edit.setText(mUser.getNickName());
			
			button_ok.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String username = modify_username_edit.getText().toString().trim();
					// Only names shorter than 2 characters after trimming are rejected here. For
					// example " a " trims to "a", shows the alert and keeps this dialog open so
					// the user can retry.
					if (username.length()<2) {
						showAlertDialog();
					}else {
						dismiss();
						try {
							// Re-reads and trims the field, then URL-encodes it as UTF-8, so "Tom
							// Li" becomes "Tom+Li". If encoding throws, the dialog is already
							// dismissed and no request is sent.
							username = URLEncoder.encode(modify_username_edit.getText().toString().trim(), "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							return;
						}
						remoteUpdateNickData(username,true);
					}
				}
			});
	
			button_cancel.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	
	
	
	/**
	 * Signature editor with the same filtering TextWatcher as the nickname dialog, but with no
	 * length check on confirm.
	 */
	public class SetUserDescShowDialog extends Dialog {
		private Button button_cancel;
		private Button button_ok;
		EditText modify_userdesc_edit;
	
		public SetUserDescShowDialog(Context context, int theme) {
			super(context, theme);
			this.setContentView(R.layout.popwindow_modify_userdesc);
			button_cancel = (Button) this.findViewById(R.id.button_cancel);
			button_ok = (Button) this.findViewById(R.id.button_ok);
			modify_userdesc_edit = (EditText) this.findViewById(R.id.modify_userdesc_edit);
			modify_userdesc_edit.addTextChangedListener(new TextWatcher() {
				    String tmp ="";
				    String digits = "/\\:*?<>,，|\"=-+《》{}｛｝！@#￥%……&*（）:：;；~“”、.?\n\t";
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						modify_userdesc_edit.setSelection(s.length()); //设置光标至最后一个字符
	
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						 tmp = s.toString();
					}
	
					@Override
					public void afterTextChanged(Editable s) {
						 String str = s.toString();
						 if(!str.equals(tmp)){
							 StringBuffer sb = new  StringBuffer();
							 for(int i =0; i< str.length();i++){
								 if(digits.indexOf(str.charAt(i)) < 0){
									 sb.append(str.charAt(i));
								 }
							 }
							 tmp = sb.toString();
							 modify_userdesc_edit.setText(tmp);
							 return;
						 }
					}
		 	});
		
	
			String userStr =NewsApplication.getInstance().getPreferenceController().getAccountUserInfo();
			UserBean mUser=null;
			if(StringUtils.isNotEmpty(userStr)){
				JSONObject response;
				try {
					response = new JSONObject(userStr);
					 mUser =UserBean.parse(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	
			// The stored signature is shown with a leading space. The trim on confirm removes it,
			// so an unchanged signature is sent without that space.
			modify_userdesc_edit.setText(" "+mUser.getSignature());
			
			button_ok.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty or all-space signature trims to "" and is still sent; URL-encoding
					// "" yields "".
					dismiss();
					String userdesc;
					try {
						userdesc = URLEncoder.encode(modify_userdesc_edit.getText().toString().trim(), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return ;
					}
					remoteUpdateSignData(userdesc, true);
				}
			});
	
			button_cancel.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	
	
	
	/**
	 * Builds a JPEG path under the external Pictures directory but does not create the file. The
	 * camera or crop activity writes it. Returns null if the directory is missing and cannot be
	 * created.
	 */
	private Uri getOutputMediaFile() {
	    File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures/");
		Uri mUri =null;
		// mkdirs runs only when the directory does not already exist; if both checks fail, mUri
		// stays null.
		if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
		    // The timestamp has one-second precision, so two calls within the same second return
		    // the same path.
		    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		    File mediaFile;
		    mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
		    mUri = Uri.fromFile(mediaFile);
		} 
		return mUri;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that the file chosen before launching the camera or crop survives recreation of
		// this activity while the other app runs.
		outState.putParcelable("fileUri", fileUri);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored entirely, and fileUri keeps the value set before
		// that launch.
		if (resultCode == RESULT_OK) {
			Uri uri =null;
			switch (requestCode) {
			case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
				// The captured photo's Uri must be read before fileUri is replaced below, or the
				// crop would receive its own output file as input.
				uri = fileUri;
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				// A fresh file is used for the crop output so the crop does not overwrite the
				// photo it is reading.
				fileUri = getOutputMediaFile();
				intent.putExtra("crop", "true");
			    // An aspect ratio of 2:2 is the same as 1:1, so the crop is square and scaled to
			    // 200 by 200 pixels.
			    intent.putExtra("aspectX", 2);
			    intent.putExtra("aspectY", 2);
			    intent.putExtra("outputX", 200);
			    intent.putExtra("outputY", 200);
			    intent.putExtra("scale", true);
			    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			    // With return-data false the cropped image is written to EXTRA_OUTPUT instead of
			    // the result intent, which is why the crop branch reads fileUri rather than data.
			    intent.putExtra("return-data", false);
			    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			    intent.putExtra("noFaceDetection", true);
			    startActivityForResult(intent, REQUE_CODE_CROP);	
				break;
			case CAPTURE_IMAGE_FILES_REQUEST_CODE:
				// A gallery result without data starts no crop, so nothing is uploaded.
				if (data != null) {
	                uri = data.getData();
				    Intent intent1 = new Intent("com.android.camera.action.CROP");
					intent1.setDataAndType(uri, "image/*");
					intent1.putExtra("crop", "true");
					intent1.putExtra("aspectX", 2);
					intent1.putExtra("aspectY", 2);
					intent1.putExtra("outputX", 200);
					intent1.putExtra("outputY", 200);
					intent1.putExtra("scale", true);
					fileUri = getOutputMediaFile();
					intent1.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
					intent1.putExtra("return-data", false);
					intent1.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					intent1.putExtra("noFaceDetection", true);
					startActivityForResult(intent1, REQUE_CODE_CROP);
				}
			    break;
			case REQUE_CODE_CROP:
				// fileUri now holds the crop output chosen when the crop was launched (null when
				// there was no Pictures directory). Upload happens only if that file was written.
				File file = fileUri == null ? null : new File(fileUri.getPath());
				if(file != null && file.exists()){
				 	uploadImageHeader(fileUri.getPath(),true);
				}
				break;
			}
		}
	}


	//上传头像
	private void uploadImageHeader(String filePath,boolean showProgress){

		// Uploads the cropped file, and on success stores the returned account info and redisplays
		// the avatar from the server's header icon URL.
		if (showProgress) {
			mProgress = new DialogProgress(AccountSettingActivity.this, "头像保存中...");
			mProgress.show();
		}
		// This request's listener receives a raw String, so it parses the JSON itself. A parse
		// failure leaves response null and is only printed.
		Listener<String> listener = new Listener<String>(){
		  public void onResponse(String ResponseLoginInfo){
		    JSONObject response = null;
		    try {
		      response = new JSONObject(ResponseLoginInfo);
		    }catch (JSONException e){
		      e.printStackTrace();
		    }
		    // The success dialog is shown before loginUserInfo is parsed, so it appears even when
		    // the parse below fails and the format-error toast follows.
		    if (JSONUtils.getString(response, "ok", "").equals("true")) {
		      builder = MyAndroidDialogBuilder.getInstance(AccountSettingActivity.this);
			  builder.withTitle("修改头像提示").setButtonNum(1).withContent("修改头像成功!").withConfirm_text("确定")
			   .setConfirmClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						builder.dismiss();
					}
			}).show();
			try {
			  UserBean mUser = UserBean.parse(response.getJSONObject("loginUserInfo"));
					// Local data is overwritten only when the returned user has a positive id and
					// a non-empty token; otherwise the reply is dropped silently.
					if (mUser.getId() > 0 && StringUtils.isNotEmpty(mUser.getToken())) {
						//成功---后修改本地数据库
			    		NewsApplication.getInstance().getPreferenceController().saveAccountUserInfo(response.getJSONObject("loginUserInfo").toString());
			    		NewsApplication.getInstance().getPreferenceController().saveLastAccountUserUpdate();
			    		if (StringUtils.isEmpty(mUser.getHeaderIcon())) {
			    			account_head_image.setBackgroundResource(R.drawable.round_avatar_bg);
			    		}else {
			    			imageLoader.displayImage(mUser.getHeaderIcon() , account_head_image, options, new ImageLoadingListener() {
			    				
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
			    					Bitmap bm = RoundBitmap.toRoundBitmap(loadedImage);
			    					account_head_image.setImageBitmap(bm);
			    				}
			    				
			    				@Override
			    				public void onLoadingCancelled(String imageUri, View view) {
			    					
			    				}
			    			});
			    		}
				    }

			    } catch (Exception e){
			      // Any exception here, such as a missing loginUserInfo key, becomes a
			      // format-error toast.
			      Toast.makeText(AccountSettingActivity.this, "数据格式错误!",Toast.LENGTH_SHORT).show();
			      e.printStackTrace();
				}

		   }else {
			     Toast.makeText(AccountSettingActivity.this, "请求失败，" + JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
           }
		   // Dismissed after both the success and failure branches, so the progress dialog closes
		   // whatever the reply contained.
		   mProgress.dismiss();
		  }
		};

		  // Called by Volley on network or HTTP failure; the progress dialog is closed before the
		  // toast.
		  ErrorListener errorListener = new ErrorListener(){
		      public void onErrorResponse(VolleyError error){
		        mProgress.dismiss();
		        Toast.makeText(AccountSettingActivity.this, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
		      }
		 };
		 
		 UserApi.UserUploadPhoto(filePath, listener, errorListener);
	}


	//发送验证码
	private void remoteIdentifyingCodeData(boolean showProgress){

		// Asks the server to send a verification code to the stored phone number, then offers
		// navigation to the code and password input screen.
		if (showProgress) {
			mProgress = new DialogProgress(AccountSettingActivity.this, "发送验证码...");
			mProgress.show();
	    }
		
	    Listener<JSONObject> Listener = new Listener<JSONObject>(){
	      public void onResponse(JSONObject result){
			if (JSONUtils.getString(result, "ok", "").equals("true")) {
			try {
				//弹窗提示---发验证码-回退,跳转
				builder = MyAndroidDialogBuilder.getInstance(AccountSettingActivity.this);
				builder.withTitle("修改密码提示").withContent("验证码发送成功!").setButtonNum(1).withConfirm_text("确定")
				.setConfirmClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					builder.dismiss();
					// Both the confirm button and a tap on the dialog content dismiss it and open
					// the code input screen; there is no way to stay on this screen.
					ActivityJumpControl.getInstance(AccountSettingActivity.this).gotoMobileCodePwdInputActivity();
				}
				}).setContentClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					builder.dismiss();
					ActivityJumpControl.getInstance(AccountSettingActivity.this).gotoMobileCodePwdInputActivity();
				}
				}).show();
	    
			} catch (Exception e){
				Toast.makeText(AccountSettingActivity.this, "数据格式错误!",Toast.LENGTH_SHORT).show();
				e.printStackTrace();
	        }
	      } else {
	    	  Toast.makeText(AccountSettingActivity.this, "请求失败，" + JSONUtils.getString(result, "msg", ""), Toast.LENGTH_SHORT).show();
	      }
	      mProgress.dismiss();
	    }
	  };
	  ErrorListener errorListener = new ErrorListener(){
	      public void onErrorResponse(VolleyError error){
	        mProgress.dismiss();
	        Toast.makeText(AccountSettingActivity.this, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
	      }
	  };
	  
	  // Uses the same stored phone number that the confirmation prompt displayed.
	  String phone = NewsApplication.getInstance().getPreferenceController().getAccountUserPhone();
	  UserApi.UserIdentifyingCode(phone, Listener, errorListener);
	}
	

	/**
	 * Logs the user out on the server, stores the account info the reply carries, clears the
	 * third-platform login flag, revokes the QQ authorisation and closes this screen.
	 */
	private void remoteData(boolean showProgress) {
		NewsApplication.getInstance().getPreferenceController().getAccountUserPhone();
		 if (showProgress) {
		      mProgress = new DialogProgress(AccountSettingActivity.this, "注销登录中...");
		      mProgress.show();
		    }
		    Listener<JSONObject> Listener = new Listener<JSONObject>(){
		      public void onResponse(JSONObject result){
		        if (JSONUtils.getString(result, "ok", "").equals("true")) {
		          try {

		            // Even on logout the reply carries loginUserInfo, and that object replaces the
		            // stored account info when its id and token pass the check.
		            UserBean mUser = UserBean.parse(result.getJSONObject("loginUserInfo"));
			        if (mUser.getId() > 0 && StringUtils.isNotEmpty(mUser.getToken())) {
			        	//成功---后修改本地数据库
			    		NewsApplication.getInstance().getPreferenceController().saveAccountUserInfo(result.getJSONObject("loginUserInfo").toString());
			    		NewsApplication.getInstance().getPreferenceController().saveLastAccountUserUpdate();					
			    		// These flags are set so that other screens reading them can refresh their
			    		// login state after this one closes.
			    		NewsApplication.sRefershLogin = true;
			    		Toast.makeText(AccountSettingActivity.this, "用户注销成功!",Toast.LENGTH_SHORT).show();

						ProfileMainFragment.ifChangeUserState = true;
			    		NewsApplication.getInstance().ifThirdPlatLogin = false;

				        try {
				        	
				    		// The QQ authorisation is removed with a listener whose callbacks do
				    		// nothing, so finish() does not wait for the removal to complete.
				    		NewsApplication.umSocialService_login.deleteOauth(AccountSettingActivity.this, SHARE_MEDIA.QQ, new SocializeListeners.SocializeClientListener() {
				    			  @Override
				    	          public void onStart() {
				    			  }
				    	          @Override
				    	          public void onComplete(int status, SocializeEntity entity) {
				    	          }
				    	        });
				    		
				    		// finish() sits inside the try, so if deleteOauth throws, the
				    		// exception is ignored and this screen stays open.
				    		finish();
							
						} catch (Exception e) {
						}
					}else {
						// A success reply whose user has no positive id or no token is reported as
						// a failed logout; confirming closes the screen anyway.
						builder = MyAndroidDialogBuilder.getInstance(AccountSettingActivity.this);
						builder.withTitle("注销提示").withContent("用户注销失败！")
						.setButtonNum(1)
						.withConfirm_text("确定")
						.setConfirmClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								builder.dismiss();
								finish();
							}
						}).show();
						
					}
		        } catch (Exception e){
		          Toast.makeText(AccountSettingActivity.this, "数据格式错误!",Toast.LENGTH_SHORT).show();
		          e.printStackTrace();
		        }

		      } else {
		    	 
					// The server reported failure. Its msg is appended to the dialog text, and
					// confirming still closes the screen.
					builder = MyAndroidDialogBuilder.getInstance(AccountSettingActivity.this);
					builder.withTitle("注销提示")
					.withContent("用户注销失败!失败原因:" + JSONUtils.getString(result, "msg", ""))
					.setButtonNum(1)
					.withConfirm_text("确定")
					.setConfirmClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							builder.dismiss();
							finish();
						}
					}).show();
					
					
		        
		      }
		      mProgress.dismiss();
		    }
		  };
		  ErrorListener errorListener = new ErrorListener(){
		      public void onErrorResponse(VolleyError error){
		        mProgress.dismiss();
		        Toast.makeText(AccountSettingActivity.this, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
		      }
		    };
		    
		    // The logout request takes no parameters here; the UserApi call supplies whatever it
		    // sends.
		    UserApi.UserLogOut( Listener, errorListener);
		
	}


	//修改昵称
	private void remoteUpdateNickData(String nick,boolean showProgress){

		// Sends the already URL-encoded nickname, and on success stores the returned account info
		// and updates the name label without waiting for onResume.
		if (showProgress) {
			mProgress = new DialogProgress(AccountSettingActivity.this, "修改昵称...");
			mProgress.show();
	    }
		
	    Listener<JSONObject> Listener = new Listener<JSONObject>(){
	      public void onResponse(JSONObject result){
			if (JSONUtils.getString(result, "ok", "").equals("true")) {
			try {
				
				UserBean mUser = UserBean.parse(result.getJSONObject("loginUserInfo"));
				if (mUser.getId() > 0 && StringUtils.isNotEmpty(mUser.getToken())) {
					//成功---后修改本地数据库
		    		NewsApplication.getInstance().getPreferenceController().saveAccountUserInfo(result.getJSONObject("loginUserInfo").toString());
		    		NewsApplication.getInstance().getPreferenceController().saveLastAccountUserUpdate();
		    		// The label is set from the server's returned nickname, not from the text the
		    		// user typed.
		    		account_name_text.setText(mUser.getNickName());
		    		NewsApplication.sRefershLogin = true;
		    		
					builder = MyAndroidDialogBuilder.getInstance(AccountSettingActivity.this);
					builder.withTitle("修改昵称提示")
					.withContent("修改昵称成功！")
					.setButtonNum(1)
					.withConfirm_text("确定")
					.setConfirmClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							builder.dismiss();
						}
					}).show();
					
				}
			} catch (Exception e){
				Toast.makeText(AccountSettingActivity.this, "数据格式错误!",Toast.LENGTH_SHORT).show();
				e.printStackTrace();
	        }
	      } else {
	    	  Toast.makeText(AccountSettingActivity.this, "请求失败，" + JSONUtils.getString(result, "msg", ""), Toast.LENGTH_SHORT).show();
	      }
	      // Runs after every parsed reply, including a success whose user fails the id or token
	      // check, which shows no message at all.
	      mProgress.dismiss();
	    }
	  };
	  ErrorListener errorListener = new ErrorListener(){
	      public void onErrorResponse(VolleyError error){
	        mProgress.dismiss();
	        Toast.makeText(AccountSettingActivity.this, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
	      }
	  };
	  
	  UserApi.UserUpdateNick(nick, Listener, errorListener);
	}
	
	//修改个人描述
	private void remoteUpdateSignData(String Sign,boolean showProgress){
		// Same flow as the nickname update, but for the signature: the stored account and the
		// signature label are refreshed from the reply.
		if (showProgress) {
			mProgress = new DialogProgress(AccountSettingActivity.this, "修改签名...");
			mProgress.show();
	    }
	    Listener<JSONObject> Listener = new Listener<JSONObject>(){
	      public void onResponse(JSONObject result){
			if (JSONUtils.getString(result, "ok", "").equals("true")) {
				try {
					
				    UserBean mUser = UserBean.parse(result.getJSONObject("loginUserInfo"));
				    if (mUser.getId() > 0 && StringUtils.isNotEmpty(mUser.getToken())) {
					//成功---后修改本地数据库
					  NewsApplication.getInstance().getPreferenceController().saveAccountUserInfo(result.getJSONObject("loginUserInfo").toString());
					  NewsApplication.getInstance().getPreferenceController().saveLastAccountUserUpdate();
					  // The label shows the signature as the server returned it, which may differ
					  // from what was typed.
					  account_desc_text.setText(mUser.getSignature());
					  NewsApplication.sRefershLogin = true;
					  builder = MyAndroidDialogBuilder.getInstance(AccountSettingActivity.this);
					  builder.withTitle("修改签名提示")
					  .withContent("修改签名成功!")
					  .setButtonNum(1)
					  .withConfirm_text("确定")
					  .setConfirmClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							builder.dismiss();
						}
					  }).show();
				    }
				} catch (Exception e){
					Toast.makeText(AccountSettingActivity.this, "数据格式错误!",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
		        }
	      } else {
	    	  Toast.makeText(AccountSettingActivity.this, "请求失败，" + JSONUtils.getString(result, "msg", ""), Toast.LENGTH_SHORT).show();
	      }
	      mProgress.dismiss();
	    }
	  };
	  
	  ErrorListener errorListener = new ErrorListener(){
	      public void onErrorResponse(VolleyError error){
	        mProgress.dismiss();
	        Toast.makeText(AccountSettingActivity.this, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
	      }
	    };
	    
	    UserApi.UserUpdateSign(Sign, Listener, errorListener);
		
	}
	

	 /**
	  * Shown for a too-short nickname. The nickname dialog stays open underneath, so the user can
	  * edit and confirm again.
	  */
	 private void showAlertDialog(){
		 builder = MyAndroidDialogBuilder.getInstance(AccountSettingActivity.this);
		 builder.withTitle("修改昵称提示").setButtonNum(1).withContent("昵称字数请在2-10个以内,请重新输入...").withConfirm_text("确定")
		 .setConfirmClickListener(new OnClickListener() {
			 	@Override
				public void onClick(View view) {
			 		builder.dismiss();
			 		
			 	}
		    	
		  }).show();
	}
	
	@Override
	protected String getPageName() {
		// This screen supplies no page name to BaseActivity.
		return null;
	}

	
	

}
