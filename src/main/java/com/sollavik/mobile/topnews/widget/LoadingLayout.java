/*
 * A LinearLayout that inflates loading_layout into itself and switches between a loading indicator
 * and a reload button. show() displays the indicator, error() swaps it for the button, and hide()
 * removes the whole view. A tap on the button is passed to the registered OnReloadClickListener
 * with the button and its id.
 */
package com.sollavik.mobile.topnews.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sollavik.mobile.topnews.R;

public class LoadingLayout extends LinearLayout implements View.OnClickListener{
	private View tx_loading;
	private Button mReLoading;
	private OnReloadClickListener mOnReloadClickListener;
	public LoadingLayout(Context context) {
		super(context);
		init();
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Inflating with this as root attaches the layout's children directly, so the lookups
		// below find them.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.loading_layout, this);
		this.tx_loading = view.findViewById(R.id.tx_loading);
		this.mReLoading = (Button) view.findViewById(R.id.tx_reLoading);
		this.mReLoading.setOnClickListener(this);
	}

	public void error() {
		setVisibility(View.VISIBLE);
		this.tx_loading.setVisibility(View.GONE);
		this.mReLoading.setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		// With no listener registered, taps on the reload button are ignored.
		if (mOnReloadClickListener != null)
			this.mOnReloadClickListener.onReLoadClick(view, view.getId());
	}

	public void setOnReloadClickListener(OnReloadClickListener listener) {
		this.mOnReloadClickListener = listener;
	}

	public void show() {
		setVisibility(View.VISIBLE);
		this.tx_loading.setVisibility(View.VISIBLE);
		this.mReLoading.setVisibility(View.GONE);
	}

	public static interface OnReloadClickListener {
		public void onReLoadClick(View view, int viewId);
	}

}
