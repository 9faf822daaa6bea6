/*
 * Handles taps and dismissals of push notifications. It first cancels the notification whose id
 * arrives in the "type" extra. It then reports the click or the dismissal of the embedded push
 * message to the Umeng tracker. On a click it also opens the push detail activity. The message
 * travels as a JSON string in the EXTRA_KEY_MSG extra and is rebuilt into a UMessage before it is
 * tracked.
 */
package com.sollavik.mobile.topnews.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollavik.mobile.topnews.listener.UmengListener;
import com.sollavik.mobile.topnews.ui.activity.UmengPushNotificationActivity;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息通知服务
 * 进行友盟服务器数据上报的工作
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A missing "type" extra yields -1, which skips the cancel; any other value is used as the
		// notification id.
		int type = intent.getIntExtra("type", -1);
		if (type != -1) {
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); /*取消notification*/
			mNotificationManager.cancel(type);
		}

		if (action.equals("notification_clicked")) {
			String msg = intent.getStringExtra("EXTRA_KEY_MSG");
			try {
				// If the JSON fails to parse, only the tracking and the click report are skipped;
				// the activity below is still started.
				UMessage umsg = new UMessage(new JSONObject(msg));
				UTrack.getInstance(context).trackMsgClick(umsg);
				UmengListener listener = new UmengListener();
				listener.pushUmengClick(context);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Title, Id, ContentType and url are passed on as received. NEW_TASK is needed because a
			// receiver's context has no activity task to start into.
			Intent intent2=new Intent(context, UmengPushNotificationActivity.class);
			intent2.putExtra("Title",intent.getStringExtra("Title"));
			intent2.putExtra("Id",intent.getStringExtra("Id"));
			intent2.putExtra("ContentType",intent.getStringExtra("ContentType"));
			intent2.putExtra("url",intent.getStringExtra("url"));
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent2);
		} else if (action.equals("notification_cancelled")) { //关闭notification时操作
			String msg = intent.getStringExtra("EXTRA_KEY_MSG");
			try {
				UMessage umsg = new UMessage(new JSONObject(msg));
				// Dismissals are only tracked; no activity is opened and no extras besides the
				// message are read.
				UTrack.getInstance(context).trackMsgDismissed(umsg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
