/*
 * Binds ApiMessageBean rows into recycled notice_list_item views through a ViewHolder. It formats
 * each send time and loads the sender's avatar and the target's cover with the shared ImageLoader.
 * setList swaps the whole list and redraws. On every bind, the network check and picture mode
 * decide whether images are fetched.
 */
package com.sollavik.mobile.topnews.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.bean.ApiMessageBean;
import com.sollavik.mobile.topnews.utils.DateTimeUtils;
import com.sollavik.mobile.topnews.utils.NetUtil;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Replies to the user: who replied, the reply, when, and the comment or article it answers. Rows
 * use the same notice_list_item layout as the notice detail screen, without its vote and reply
 * buttons.
 */
public class NoticeListAdapter extends BaseAdapter {

	Activity activity;
	ArrayList<ApiMessageBean> msgList;
	LayoutInflater inflater;
	/**
	 * The single shared loader instance. The options below cache each image in memory and on disk
	 * and decode it as RGB_565, which takes two bytes per pixel instead of four.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public NoticeListAdapter(Activity activity, ArrayList<ApiMessageBean> list) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		msgList = list;
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public void setList(ArrayList<ApiMessageBean> list) {
		msgList = list;
		notifyDataSetChanged();
	}

	/**
	 * Holds a row's views so that getView looks them up once per inflated row, not on every bind.
	 */
	static class ViewHolder {
		ImageView userface;
		TextView username;
		TextView content;
		TextView time;
		ImageView targetImage;
		TextView targetText;
	}

	@Override
	public int getCount() {
		// A null list shows an empty list rather than failing.
		return msgList == null ? 0 : msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.notice_list_item, parent, false);
			holder = new ViewHolder();
			holder.userface = (ImageView) view.findViewById(R.id.item_userface);
			holder.username = (TextView) view.findViewById(R.id.item_username);
			holder.content = (TextView) view.findViewById(R.id.item_title);
			holder.time = (TextView) view.findViewById(R.id.publish_time);
			holder.targetImage = (ImageView) view.findViewById(R.id.news_img);
			holder.targetText = (TextView) view.findViewById(R.id.news_title);
			// The vote and reply controls are hidden once, at inflate time. Recycled rows keep
			// that state, so binding never touches them.
			view.findViewById(R.id.ding_layout).setVisibility(View.GONE);
			view.findViewById(R.id.cai_img).setVisibility(View.GONE);
			view.findViewById(R.id.caiCount).setVisibility(View.GONE);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		ApiMessageBean msg = msgList.get(position);
		holder.username.setText(msg.getUserName());
		holder.content.setText(msg.getMsgContent());
		// CreateTime is in seconds.
		String timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(msg.getCreateTime() * 1000L));
		// Multiplying by 1000L turns seconds into milliseconds as a long; for example, 90 becomes
		// 90000. The result is formatted as text and handed to DateTimeUtils.getDateDiff for
		// display.
		holder.time.setText(DateTimeUtils.getDateDiff(timeStr));
		holder.targetText.setText(msg.getTargetContent());

		// Pictures load only on Wi-Fi or in picture mode, as in the other lists.
		boolean loadPictures = NetUtil.isWIFIConnection(activity) || NewsApplication.getInstance().picMode;
		// The placeholder is set first so that a recycled row never keeps the previous sender's
		// avatar, whether the new one is loading or not loaded at all.
		holder.userface.setImageResource(R.drawable.round_avatar_bg);
		if (loadPictures && StringUtils.isNotEmpty(msg.getUserIcon())) {
			imageLoader.displayImage(msg.getUserIcon(), holder.userface, options);
		}
		// Rows without a cover drop the image view entirely. With a cover, the slot stays visible
		// even when pictures are not loaded.
		if (StringUtils.isNotEmpty(msg.getTargetCov())) {
			holder.targetImage.setVisibility(View.VISIBLE);
			if (loadPictures) {
				imageLoader.displayImage(msg.getTargetCov(), holder.targetImage, options);
			}
		} else {
			holder.targetImage.setVisibility(View.GONE);
		}
		return view;
	}
}
