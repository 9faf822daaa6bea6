/*
 * Shows a mutable channel list in channel_item rows and blanks rows through isHidden while an item
 * moves. addItem, setRemove and remove change the list or the marked row and then redraw. A
 * removal therefore runs setRemove first and remove afterwards.
 */
package com.sollavik.mobile.topnews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.bean.ChannelItem;

import java.util.List;

/**
 * The channels the user can add in the channel manager (and the base of DragAdapter, the user's
 * channels). While an item flies in, the last row is blank (setVisible(false)); the row marked by
 * setRemove is blank until remove() takes it away.
 */
public class OtherAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Changed in place by addItem, remove and DragAdapter.exchange. getChannnelLst hands out this
	 * same list.
	 */
	protected final List<ChannelItem> channelList;
	private boolean isVisible = true;
	private int removePosition = -1;

	public OtherAdapter(Context context, List<ChannelItem> channelList) {
		this.context = context;
		this.channelList = channelList;
	}

	@Override
	public int getCount() {
		return channelList == null ? 0 : channelList.size();
	}

	@Override
	public ChannelItem getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.channel_item, parent, false);
		}
		TextView text = (TextView) view.findViewById(R.id.text_item);
		text.setText(getItem(position).getName());
		// INVISIBLE keeps the row's space, so the grid does not shift while an item is blank.
		// Visibility is set both ways because views are recycled.
		view.setVisibility(isHidden(position) ? View.INVISIBLE : View.VISIBLE);
		return view;
	}

	/** Whether the row at position is left blank because its item is on the move. */
	protected boolean isHidden(int position) {
		// With isVisible false, only the current last row is blank, which is where addItem appends
		// a new item.
		return (!isVisible && position == channelList.size() - 1) || position == removePosition;
	}

	public void addItem(ChannelItem channel) {
		channelList.add(channel);
		notifyDataSetChanged();
	}

	public void setRemove(int position) {
		removePosition = position;
		notifyDataSetChanged();
	}

	public void remove() {
		// An unset or out-of-range mark removes nothing, and the mark is cleared either way.
		if (removePosition >= 0 && removePosition < channelList.size()) {
			channelList.remove(removePosition);
		}
		removePosition = -1;
		notifyDataSetChanged();
	}

	public void setVisible(boolean visible) {
		// Changes no rows by itself. The flag takes effect on the next redraw, such as the one
		// addItem triggers.
		isVisible = visible;
	}

	public List<ChannelItem> getChannnelLst() {
		return channelList;
	}
}
