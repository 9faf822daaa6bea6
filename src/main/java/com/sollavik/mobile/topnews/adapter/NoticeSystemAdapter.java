/*
 * Binds ApiSysMsgBean notices into notice_system_item views without a holder, looking the text
 * views up on every bind. setList replaces the list and redraws.
 */
package com.sollavik.mobile.topnews.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.bean.ApiSysMsgBean;
import com.sollavik.mobile.topnews.utils.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * System notices: the text and when it was sent. A notice that opens a web page (type 2 with a
 * link) shows a "查看详情" mark.
 */
public class NoticeSystemAdapter extends BaseAdapter {

	LayoutInflater inflater;
	ArrayList<ApiSysMsgBean> msgList;

	public NoticeSystemAdapter(Activity activity, ArrayList<ApiSysMsgBean> list) {
		inflater = LayoutInflater.from(activity);
		msgList = list;
	}

	public void setList(ArrayList<ApiSysMsgBean> list) {
		msgList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
		if (view == null) {
			view = inflater.inflate(R.layout.notice_system_item, parent, false);
		}
		ApiSysMsgBean msg = msgList.get(position);
		((TextView) view.findViewById(R.id.notice_system_content)).setText(msg.getContent());
		// CreateTime is in seconds.
		String timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(msg.getCreateTime() * 1000L));
		((TextView) view.findViewById(R.id.notice_system_time)).setText(DateTimeUtils.getDateDiff(timeStr));
		String link = msg.getParaStr();
		boolean opensPage = msg.getType() == 2 && link != null
				&& (link.contains("http://") || link.contains("https"));
		view.findViewById(R.id.notice_system_more).setVisibility(opensPage ? View.VISIBLE : View.GONE);
		return view;
	}
}
