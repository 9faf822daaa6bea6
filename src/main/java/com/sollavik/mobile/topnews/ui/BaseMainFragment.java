/*
 * Base fragment that reports each page view to Umeng analytics, starting it on resume and ending
 * it on pause under the subclass's tag.
 */
package com.sollavik.mobile.topnews.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * All fragments in sollavik should extend from this class
 */
public abstract class BaseMainFragment extends Fragment {

	protected Activity mActivity;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getFragmentTag());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getFragmentTag());
	}

	public abstract String getFragmentTag();
}
