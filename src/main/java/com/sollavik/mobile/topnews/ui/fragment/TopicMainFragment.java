/*
 * Shows a horizontally scrolling row of channel tabs above a swipeable pager that holds one
 * TopicFragment per channel, both built from the user's channel list read from the database.
 * onCreateView measures the screen, binds the views and calls setChangelView, which loads the
 * channels, builds the tabs and then builds the pages, so tab i and page i always belong to
 * channel i. Tab clicks, page swipes, the refresh controls and the channel dialog all share
 * columnSelectIndex and userChannelList. Closing the channel dialog can save the channels, rebuild
 * everything and reselect a tab after a short delay.
 */
package com.sollavik.mobile.topnews.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.adapter.NewsFragmentPagerAdapter;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.bean.ChannelItem;
import com.sollavik.mobile.topnews.db.dao.TopicChannelManage;
import com.sollavik.mobile.topnews.dialog.DialogTopicChannel;
import com.sollavik.mobile.topnews.listener.UmengListener;
import com.sollavik.mobile.topnews.ui.BaseFragment;
import com.sollavik.mobile.topnews.ui.BaseMainFragment;
import com.sollavik.mobile.topnews.utils.CommonUtil;
import com.sollavik.mobile.topnews.widget.ColumnHorizontalScrollView;
import com.sollavik.mobile.topnews.widget.ScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicMainFragment extends BaseMainFragment implements View.OnClickListener {

	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	LinearLayout mRadioGroup_content;
	LinearLayout ll_more_columns;
	RelativeLayout rl_column;
	private ImageView button_more_columns;
	private ScrollViewPager mViewPager;
	public ImageView shade_left;
	public ImageView shade_right;
	private FrameLayout top_head;
	private ImageView top_more;
	private ImageView top_refresh;
	

	private ProgressBar top_progress;
	
	private ImageView title_recent;

	/** 用户栏目列表 */
	private ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();

	/**
	 * Position of the current tab and page; the refresh handlers read the channel at this index,
	 * and the dialog resets it to 0 when it falls beyond the shrunken list.
	 */
	private int columnSelectIndex = 0;
	
	/** 屏幕宽度 */
	private int mScreenWidth = 0;
	/** Item宽度 */
	private int mItemWidth = 0;
	
	/** fragment集合 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	
	Activity mActivity;
	NewsFragmentPagerAdapter mAdapetr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_main_topic,
				container, false);
		mActivity = getActivity();
		mScreenWidth = CommonUtil.getDeviceWidth(mActivity);
    	// Four tabs fill the screen width, e.g. a 1080 px screen gives 270 px per tab.
    	mItemWidth = mScreenWidth / 4;// 一个Item宽度
		/**绑定layout里面的组件*/
		initView(rootView);
		
		return rootView;
	}
	
	private void initView(View pView) {
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) pView.findViewById(R.id.mColumnHorizontalScrollView);
    	mRadioGroup_content = (LinearLayout) pView.findViewById(R.id.mRadioGroup_content);
    	ll_more_columns = (LinearLayout) pView.findViewById(R.id.ll_more_columns);
    	rl_column = (RelativeLayout) pView.findViewById(R.id.rl_column);
    	button_more_columns = (ImageView) pView.findViewById(R.id.button_more_columns);
    	mViewPager = (ScrollViewPager) pView.findViewById(R.id.scrollViewPager1);
    	shade_left = (ImageView) pView.findViewById(R.id.shade_left);
        shade_right = (ImageView) pView.findViewById(R.id.shade_right);
        top_head = (FrameLayout) pView.findViewById(R.id.top_head_container);
        top_more = (ImageView) pView.findViewById(R.id.top_more);
        top_refresh = (ImageView)pView.findViewById(R.id.top_refresh);
        top_progress = (ProgressBar)pView.findViewById(R.id.top_progress);
        title_recent = (ImageView)pView.findViewById(R.id.title_recent);
        
        // Only the more-columns button, the header container and the search icon use this
        // fragment's onClick; tabs, refresh and title image get their own listeners.
        button_more_columns.setOnClickListener(this);
        
        top_head.setOnClickListener(this);
        top_more.setOnClickListener(this);
        
        setChangelView();
	}
	
	 /**
     * 当栏目项发生变化时候调用
     */
    private void setChangelView() {
    	// Order matters: tabs and pages are both built from userChannelList, so the list must be
    	// reloaded first.
    	initColumnData();
    	initTabColumn();
    	initFragment();
    }
    
    /**
     * 初始化Column栏目数据
     */
    private void initColumnData() {
    	// Replaces the whole list with a fresh read of the user's channels, so later rebuilds
    	// reflect whatever the dialog saved.
    	userChannelList = (ArrayList<ChannelItem>) TopicChannelManage.getManage(NewsApplication.getInstance().getSQLHelper()).getUserChannel();
    }

    /**
     * 初始化Tab数据
     */
    private void initTabColumn() {
    	// Clearing first lets a rebuild after a channel change start from an empty row instead of
    	// adding to the old tabs.
    	mRadioGroup_content.removeAllViews();
    	int count = userChannelList.size();
    	mColumnHorizontalScrollView.setParam(mActivity, mScreenWidth, mRadioGroup_content, shade_left, shade_right, ll_more_columns, rl_column);
    	for(int i = 0; i< count; i++){
    		// Margins here are raw pixels, not dp.
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth , LinearLayout.LayoutParams.WRAP_CONTENT);
    		params.leftMargin = 5;
    		params.rightMargin = 5;
    		TextView columnTextView = new TextView(mActivity);
    		columnTextView.setBackgroundResource(R.drawable.radio_buttong_bg);
    		columnTextView.setGravity(Gravity.CENTER);
            // Names longer than three characters lose their side margins and side padding so they
            // have more room inside the fixed quarter-screen width.
            if(userChannelList.get(i).getName().length() > 3){
            	params.leftMargin = 0;
        		params.rightMargin = 0;
            	columnTextView.setPadding(0, 5, 0, 5); 
            }else{
            	columnTextView.setPadding(5, 5, 5, 5);
            }
            // The view id equals the tab's position, matching the page index built in
            // initFragment.
            columnTextView.setId(i);
            columnTextView.setText(userChannelList.get(i).getName());
            if(NewsApplication.getInstance().isNightModel){
            	columnTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_night));
            }else{
            	columnTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
            }
            // Only the tab at columnSelectIndex starts highlighted, which keeps the selection
            // after a rebuild.
            if(columnSelectIndex == i){
            	columnTextView.setTextAppearance(mActivity, R.style.top_category_scroll_view_selected_item_text);
            	columnTextView.setSelected(true);
            }else{
            	columnTextView.setTextAppearance(mActivity, R.style.top_category_scroll_view_item_text);
            	columnTextView.setSelected(false);
            }
            columnTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// Walks every tab, unhighlighting the others and highlighting the clicked
						// one; its loop index is also the page index because tabs were added in
						// channel order.
						for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
							View tab = mRadioGroup_content.getChildAt(i);
							if (tab != v) {
								tab.setSelected(false);
								((TextView) tab).setTextAppearance(mActivity, R.style.top_category_scroll_view_item_text);
							}
							else{
								tab.setSelected(true);
								((TextView)tab).setTextAppearance(mActivity, R.style.top_category_scroll_view_selected_item_text);
								// Changing the page also fires onPageSelected, which runs
								// selectTab and scrolls the row.
								mViewPager.setCurrentItem(i);
							}
						}
				}
			});
            mRadioGroup_content.addView(columnTextView, i ,params);
    	}
    	
    }
    
    /**
     * 选择的Column里面的Tab
     */
    private void selectTab(int tab_postion) {
    	// The first loop centres the chosen tab: left + width/2 - screen/2, e.g. left 810, width
    	// 270, screen 1080 gives a scroll of 405; it reads the same tab on every pass, so it
    	// depends on that tab having been laid out.
    	columnSelectIndex = tab_postion;
    	for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
    		View checkView = mRadioGroup_content.getChildAt(tab_postion);
    		int width = checkView.getMeasuredWidth();
    		int left = checkView.getLeft();
    		int scrollX = left + width / 2 - mScreenWidth / 2;
    		mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
    	}
		//判断是否选中
    	for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
    		View checkView = mRadioGroup_content.getChildAt(j);
    		boolean ischeck;
    		if (j == tab_postion) {
    			ischeck = true;
				((TextView)checkView).setTextAppearance(mActivity, R.style.top_category_scroll_view_selected_item_text);
			} else {
				ischeck = false;
				((TextView)checkView).setTextAppearance(mActivity, R.style.top_category_scroll_view_item_text);
			}
    		checkView.setSelected(ischeck);
    	}
    }
    
    /**
     * 初始化Fragment
     */
    private void initFragment() {
    	// Old pages are dropped so the pager list matches the freshly loaded channels one for one.
    	fragments.clear();// 清空
    	int count = userChannelList.size();
    	for(int i = 0; i < count; i++){    		
    		Bundle data = new Bundle();
    		// Each page receives its channel name and id as arguments.
    		data.putString("text", userChannelList.get(i).getName());
    		data.putInt("id", userChannelList.get(i).getId());
    		TopicFragment newfragment = new TopicFragment();
    		newfragment.setArguments(data);
    		newfragment.setOnLoadingListener(new TopicFragment.OnLoadingListener(){

				@Override
				public void onLoadingStatus(int type) {
					// Type 0 swaps the refresh icon for the spinner; any other value restores the
					// icon.
					if(type == 0){
						top_refresh.setVisibility(View.GONE);
						top_progress.setVisibility(View.VISIBLE);
					}else{
						top_refresh.setVisibility(View.VISIBLE);
						top_progress.setVisibility(View.GONE);
					}
					
				}
    			
    		});
    		fragments.add(newfragment);
    	}
        // A new adapter is created on every rebuild and uses the child fragment manager, so the
        // pages belong to this fragment.
        mAdapetr = new NewsFragmentPagerAdapter(getChildFragmentManager(), fragments);
        
        mViewPager.setAdapter(mAdapetr);
        mViewPager.setOnPageChangeListener(pageListener);
        top_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener = new UmengListener();
	    		map = new HashMap<String,String>();
	    		// The map records the current channel's id and name; columnSelectIndex must be a
	    		// valid index into userChannelList here.
	    		map.put("频道id", userChannelList.get(columnSelectIndex).getId()+"");
	    		map.put("频道名称", userChannelList.get(columnSelectIndex).getName());
	    		listener.titleRefreshListener(getActivity());
	    		// Sets the application-wide refresh flag, then calls setUserVisibleHint(true) on
	    		// the current page and notifies the adapter so that page reloads.
	    		NewsApplication.sRefershType = true;
	    		((BaseFragment) fragments.get(columnSelectIndex)).setUserVisibleHint(true);
	    		mAdapetr.notifyDataSetChanged();
			}
		});
        
        title_recent.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Does the same as the refresh icon: records the channel, sets the flag and
				// reloads the current page.
				listener = new UmengListener();
	    		map = new HashMap<String,String>();
	    		map.put("频道id", userChannelList.get(columnSelectIndex).getId()+"");
	    		map.put("频道名称", userChannelList.get(columnSelectIndex).getName());
	    		listener.titleRefreshListener(getActivity());
	    		NewsApplication.sRefershType = true;
	    		((BaseFragment) fragments.get(columnSelectIndex)).setUserVisibleHint(true);
	    		mAdapetr.notifyDataSetChanged();
			}
        	
        });
        
    }
    
    /** 页卡切换监听 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) {
			// Keeps the tab row in step when the user swipes between pages.
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}
	};

	@Override
	public String getFragmentTag() {
		return "TopicMainFragment";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_more_columns:
			// Reads the button's on-screen position so the dialog can open just below it.
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			int y = location[1];
			initPopupWindow_Channel(y); 
			break;
		case  R.id.top_more:
			// Opens the search screen and reports a search event through the listener.
			ActivityJumpControl.getInstance(mActivity).gotoSearchResult("");
        	listener = new UmengListener();
        	listener.titleSearchListener(getActivity());
			break;
		}

	}
	
	/**
	 * Inflated on first use and reused as the content of every later channel dialog.
	 */
	FrameLayout pop_window_channel_view = null;
	/**
	 * 频道管理弹窗
	 */
	private void initPopupWindow_Channel(int y) {
		final DialogTopicChannel dialog = new DialogTopicChannel(mActivity);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		CommonUtil.getDeviceWH(mActivity);
		lp.x = 0; 
		// Places the dialog 15 dp below the top of the more-columns button; with gravity TOP set
		// below, y is measured from the top of the screen.
		lp.y = y + CommonUtil.dip2px(mActivity,15.0f);
		window.setAttributes(lp);

		if(pop_window_channel_view == null){
			pop_window_channel_view = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.pop_window_news_channel,null);
		}
		dialog.setContentView(pop_window_channel_view);
		window.setGravity(Gravity.TOP);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// The button shows the collapse icon while the dialog is open and the expand icon
				// again once it closes.
				button_more_columns.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_collapse));
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog1) {
				button_more_columns.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_expand));
				List<ChannelItem> changeChannle = dialog.changeChannel();
				// A change in channel count saves and rebuilds. Equal counts in another order (a
				// channel swapped or moved) are saved and rebuilt as a removal is; otherwise the
				// tabs and pages are left as they are.
				boolean reordered = false;
				// The loop runs only when both lists have the same size, comparing ids position by
				// position; with different sizes it does not run and reordered stays false.
				for(int i = 0; changeChannle.size() == userChannelList.size() && i < changeChannle.size(); i++){
					reordered |= changeChannle.get(i).getId() != userChannelList.get(i).getId();
				}
				if(!(changeChannle.size() == 5 && userChannelList.size() == 5) || reordered){
					// At this point userChannelList still holds the channels from before the
					// dialog, so a larger result means channels were added.
					if(changeChannle.size() > userChannelList.size()){
						dialog.saveChannel();
						setChangelView();
						// Selects the last tab, e.g. growing from 5 to 6 channels selects index 5;
						// the 500 ms delay gives the rebuilt tabs time to be laid out before
						// selectTab reads their positions.
						final int newChose = changeChannle.size() - 1;
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mViewPager.setCurrentItem(newChose);
								selectTab(newChose);
							}
						}, 500);
					}
					// This test runs after any rebuild above, so userChannelList may already have
					// been reloaded from the database by then.
					if(changeChannle.size() < userChannelList.size() || reordered){
						dialog.saveChannel();
						setChangelView();
						final int newChose = changeChannle.size() - 1;
						// A selection past the new last index is reset to the first tab, e.g.
						// shrinking from 6 to 4 channels while index 5 is selected sets it to 0.
						if(columnSelectIndex > newChose){
							columnSelectIndex = 0;
						}
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mViewPager.setCurrentItem(columnSelectIndex);
								selectTab(columnSelectIndex);
							}
						}, 500);
					}
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Created by the click handlers and then used to report refresh and search events.
	 */
	UmengListener listener;
	HashMap<String,String> map;
}
