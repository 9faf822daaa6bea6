/*
 * Builds both grids from the topic channel store when the dialog is created. Taps move items
 * between the two adapters in memory only, and nothing reaches the database until saveChannel
 * runs. changeChannel reads the user grid as it stands, so callers can apply the new order with or
 * without saving.
 */
package com.sollavik.mobile.topnews.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.adapter.DragAdapter;
import com.sollavik.mobile.topnews.adapter.OtherAdapter;
import com.sollavik.mobile.topnews.bean.ChannelItem;
import com.sollavik.mobile.topnews.db.dao.TopicChannelManage;

import java.util.List;

/**
 * Topic channel manager, laid out like DialogChannel: a tap moves a channel between the user grid
 * and the other grid at once. The topic channels come from the database, which is seeded with the
 * server's topic channels, and the first channel always stays so the topic tab keeps a page.
 */
public class DialogTopicChannel extends Dialog implements AdapterView.OnItemClickListener {

	/** Channels at the head of the user grid that cannot be moved out. */
	private static final int FIXED_COUNT = 1;

	private final Activity mActivity;
	private DragAdapter userAdapter;
	/**
	 * Both adapters exist only after onCreate, so saveChannel or changeChannel called before the
	 * dialog is shown would find them null.
	 */
	private OtherAdapter otherAdapter;

	public DialogTopicChannel(Activity activity) {
		super(activity, R.style.popuptoast_dialog);
		mActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_window_news_channel);
		userAdapter = new DragAdapter(mActivity, manage().getUserChannel());
		otherAdapter = new OtherAdapter(mActivity, manage().getOtherChannel());
		GridView userGridView = (GridView) findViewById(R.id.userGridView);
		GridView otherGridView = (GridView) findViewById(R.id.otherGridView);
		userGridView.setAdapter(userAdapter);
		otherGridView.setAdapter(otherAdapter);
		userGridView.setOnItemClickListener(this);
		otherGridView.setOnItemClickListener(this);
	}

	/**
	 * Looked up on every call, so it always follows the application's current helper.
	 */
	private static TopicChannelManage manage() {
		return TopicChannelManage.getManage(NewsApplication.getInstance().getSQLHelper());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.userGridView) {
			// With FIXED_COUNT 1, a tap at position 0 does nothing and a tap at position 1 moves
			// that channel.
			if (position >= FIXED_COUNT) {
				// The channel is taken before the adapter removes the marked position.
				ChannelItem channel = userAdapter.getItem(position);
				userAdapter.setRemove(position);
				userAdapter.remove();
				otherAdapter.addItem(channel);
			}
		} else if (parent.getId() == R.id.otherGridView) {
			ChannelItem channel = otherAdapter.getItem(position);
			otherAdapter.setRemove(position);
			otherAdapter.remove();
			userAdapter.addItem(channel);
		}
	}

	/** Stores both grids in their current order. */
	public void saveChannel() {
		// All rows are deleted first, so the two saves write the full new order instead of adding
		// to the old rows.
		manage().deleteAllChannel();
		manage().saveUserChannel(userAdapter.getChannnelLst());
		manage().saveOtherChannel(otherAdapter.getChannnelLst());
	}

	/** The user grid's channels as they are now. */
	public List<ChannelItem> changeChannel() {
		return userAdapter.getChannnelLst();
	}
}
