/*
 * Supplies BaseMainFragment pages to a ViewPager and lets the whole set be swapped. Each item id
 * combines a generation counter with the position, and getItemPosition always returns
 * POSITION_NONE. After a replacement or Clear, the pager therefore drops its old pages and looks
 * up fragments under new tags instead of reusing the old ones.
 */
package com.sollavik.mobile.topnews.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sollavik.mobile.topnews.ui.BaseMainFragment;

import java.util.ArrayList;
import java.util.List;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

	private FragmentManager fm;
	private List<BaseMainFragment> fragmentList = new ArrayList<BaseMainFragment>();
	/** 列表被替换或清空的次数，作为fragment标签的一部分 */
	private int generation = 0;

	public MainFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	public MainFragmentPagerAdapter(FragmentManager fm, List<BaseMainFragment> fragments) {
		super(fm);
		fragmentList = fragments;
		this.fm = fm;
	}

	/**
	 * 添加Fragment,第一次添加 Fragment
	 * 
	 * @param fragments
	 */
	public void addFragment(List<BaseMainFragment> fragments) {
		fragmentList = fragments;
		// Incremented so that no id from the replaced list is reused.
		generation++;

		notifyDataSetChanged();
	}
	/**
	 * Appends without changing generation; the new position is unused, so its id is new, while
	 * existing pages keep their ids.
	 */
	public void addFragment(BaseMainFragment mFragment){
		fragmentList.add(mFragment);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return fragmentList == null ? 0 : fragmentList.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	/**
	 * 按此id生成的标签查找已有的fragment；列表替换或清空后id随之改变，新的fragment才会显示
	 */
	@Override
	public long getItemId(int position) {
		// The generation sits in the high 32 bits: generation 1 at position 2 gives 4294967298,
		// which no id from generation 0 can equal.
		return ((long) generation << 32) + position;
	}

	/**
	 * 重写这个方法，在 notifyDataSetChanged 时，强制所有fragment重加载
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	/**
	 * 销毁所有
	 */
	public void Clear() {
		// Empties the list and bumps the generation but does not notify; a later addFragment or
		// addNullFragment makes the pager update.
		if (fragmentList != null) {
			fragmentList.clear();
		}
		generation++;
	}

    /**
     * Only notifies the pager; after Clear this shows the empty page count.
     */
    public void addNullFragment() {
        notifyDataSetChanged();
    }
}
