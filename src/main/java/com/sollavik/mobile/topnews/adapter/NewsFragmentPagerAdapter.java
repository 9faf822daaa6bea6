/*
 * Serves a fixed list of fragments as pager pages, in list order. The list is held as given.
 */
package com.sollavik.mobile.topnews.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pages of one channel list. The screens build a new adapter each time the channels change; a
 * state adapter removes the old pages when the pager drops it, so the new list's pages are the
 * ones shown.
 */
public class NewsFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private final ArrayList<Fragment> fragments;

	public NewsFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// The reference is kept, not copied, so the list's order is the page order.
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		// A null list shows no pages.
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
}
