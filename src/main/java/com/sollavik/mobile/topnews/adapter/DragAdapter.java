/*
 * Reorders the user's channel grid in the shared list in place. exchange records where the dragged
 * item landed, and setShowDropItem decides whether that row is drawn. Both redraw the grid.
 */
package com.sollavik.mobile.topnews.adapter;

import android.content.Context;

import com.sollavik.mobile.topnews.bean.ChannelItem;

import java.util.List;

/**
 * The user's channels in the channel manager: the other grid's rows plus reordering by drag. While
 * a drag goes on, the row the item was dropped on stays blank (setShowDropItem(false)).
 */
public class DragAdapter extends OtherAdapter {

	/** The row an item was last dragged to; -1 for none. */
	private int holdPosition = -1;
	/**
	 * False while a drag is in progress. Together with holdPosition it blanks the dropped-on row
	 * in isHidden.
	 */
	private boolean isItemShow = true;

	public DragAdapter(Context context, List<ChannelItem> channelList) {
		super(context, channelList);
	}

	@Override
	protected boolean isHidden(int position) {
		// Keeps the base rules, so the row that is flying in and the row marked for removal stay
		// blank during a drag too.
		return super.isHidden(position) || (!isItemShow && position == holdPosition);
	}

	/** Moves the item at dragPostion to dropPostion, shifting the rows between them. */
	public void exchange(int dragPostion, int dropPostion) {
		holdPosition = dropPostion;
		// Removing and then inserting shifts the rows in between. For [A,B,C,D], exchange(0, 2)
		// gives [B,C,A,D], and holdPosition 2 points at A.
		ChannelItem item = channelList.remove(dragPostion);
		channelList.add(dropPostion, item);
		notifyDataSetChanged();
	}

	/** Whether the row at the last drop position shows; false while an item is being dragged. */
	public void setShowDropItem(boolean show) {
		isItemShow = show;
		if (show) {
			// Showing again clears the hold, so a later hidden phase blanks nothing until exchange
			// sets a new position.
			holdPosition = -1;
		}
		notifyDataSetChanged();
	}
}
