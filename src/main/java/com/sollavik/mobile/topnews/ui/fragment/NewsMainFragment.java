/*
 * Builds the news screen: a horizontal strip of channel tabs and a pager with one NewsFragment per
 * channel, both made from the user's channel list read from the database. Tapping a tab moves the
 * pager. Each page change runs selectTab, which centres and restyles the tabs and times how long
 * the user stays on the tab at position 5 for a Umeng statistics listener. setChangelView must
 * load the list before it builds tabs and pages, and it runs again after the channel dialog
 * changes the list. Theme events from EventBus switch tab colours and backgrounds between day and
 * night mode.
 */
package com.sollavik.mobile.topnews.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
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
import com.sollavik.mobile.topnews.adapter.VideoAdapter;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.bean.ChannelItem;
import com.sollavik.mobile.topnews.common.event.ThemeChangedEvent;
import com.sollavik.mobile.topnews.db.dao.ChannelManage;
import com.sollavik.mobile.topnews.dialog.DialogChannel;
import com.sollavik.mobile.topnews.listener.UmengListener;
import com.sollavik.mobile.topnews.slidingmenu.SlidingMenu;
import com.sollavik.mobile.topnews.ui.BaseFragment;
import com.sollavik.mobile.topnews.ui.BaseMainFragment;
import com.sollavik.mobile.topnews.ui.DrawerView;
import com.sollavik.mobile.topnews.ui.activity.NewMainActivity;
import com.sollavik.mobile.topnews.utils.CommonUtil;
import com.sollavik.mobile.topnews.widget.ColumnHorizontalScrollView;
import com.sollavik.mobile.topnews.widget.ScrollViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 話題邊主fragment
 */
public class NewsMainFragment extends BaseMainFragment implements View.OnClickListener, NewsFragment.guideListener {

	/** 存儲標題列表 **/
	private ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();
	/** 判斷用戶選取的標題位置 **/
	private int columnSelectIndex = 0;
	/** 頂部的橫向滑動狀態欄的模塊 - 向左滑動的區域 **/
	public ImageView shade_left;
	/** 頂部的橫向滑動狀態欄的模塊 - 向右滑動的區域 **/
	public ImageView shade_right;
	/** 頂部的橫向滑動狀態欄 **/
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	/**
	 * Holds one TextView per channel; each child's index and view id equal the channel's position
	 * in userChannelList.
	 */
	LinearLayout mRadioGroup_content;
	/** 側滑欄左邊面板 **/
	public static DrawerView drawerView;
	/** 側滑欄 **/
	public static SlidingMenu side_drawer;
	/** 可滑動的頻道 **/
	LinearLayout ll_more_columns;
	/**
	 * Passed with the other strip views to the scroll view's setParam in initTabColumn.
	 */
	RelativeLayout rl_column;
	/** fragment中的viewpage和adapter **/
	private ScrollViewPager mViewPager;
	/**
	 * Rebuilt in every initFragment call over that call's fresh page list.
	 */
	NewsFragmentPagerAdapter mAdapetr;
	/** 按鈕 - 開啟側滑欄 **/
	private ImageView btn_category;
	/** 頻道滑動時顯示的標題 **/
	private TextView columnTextView;
	/**
	 * Opens the channel dialog; its icon shows the collapse image while the dialog is open and the
	 * expand image after it closes.
	 */
	private ImageView button_more_columns;
	/**
	 * Channel count saved by the last initTabColumn; initFragment uses its own local count
	 * instead.
	 */
	private int count;

	private FrameLayout top_head;
	private ImageView top_refresh, top_more, title_recent;
	/** 頻道 **/
	HashMap<String, String> map;

	private LinearLayout layout_channel, layout_fragment_item;
	private RelativeLayout layout_fragment_item_main;
	private View category_line;
	private TextView  text_guide;
	private FrameLayout layout_refreshguide;

	/** 顯示屏的寬度 **/
	private int mScreenWidth = 0;
	/** 獲取每個頻道的標題的寬度 **/
	private int mItemWidth = 0;
	/** 當前的activity **/
	Activity mActivity;
	/** 注冊的監聽事件 **/
	UmengListener listener;
	/** 頻道在viewpage中的fragment列表 **/
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Content view for the channel dialog; it is inflated on the first open and reused by later
	 * dialogs.
	 */
	FrameLayout pop_window_channel_view = null;
	/**
	 * Set on the pager in initFragment; every page change, by swipe or by setCurrentItem, stops
	 * the video player and syncs the tab strip.
	 */
	public  ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			VideoAdapter.stopPlayer(0);
			// 選擇視圖及Tab標題
			mViewPager.setCurrentItem(position);
			selectTab(position);
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	private ProgressBar top_progress;
	/**
	 * Static, so the timing is shared by every instance; the start is set on entering tab 5 and
	 * both dates are cleared after the stay is reported.
	 */
	public static Date videoStartDate,videoEndDate;
	/**
	 * Registers this fragment with EventBus so that onEventMainThread receives ThemeChangedEvent.
	 * Tab width is set before initView because initTabColumn uses it: on a 1080 px wide screen
	 * each tab is 1080 / 7 = 154 px.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_main_news, container, false);
		mActivity = this.getActivity();
		EventBus.getDefault().register(this);
		// ---獲取屏幕的寬度 ---
		mScreenWidth = CommonUtil.getDeviceWidth(mActivity);
		// ---設置單個標題的寬度--
		mItemWidth = mScreenWidth / 7;
		initView(view);
		return view;
	}

	/*
		 * 取得
		 */
	private void initView(View view) {
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) view.findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) view.findViewById(R.id.mRadioGroup_content);
		ll_more_columns = (LinearLayout) view.findViewById(R.id.ll_more_columns);
		rl_column = (RelativeLayout) view.findViewById(R.id.rl_column);
		layout_channel = (LinearLayout) view.findViewById(R.id.layout_channel);
		category_line = view.findViewById(R.id.category_line);
		
		button_more_columns = (ImageView) view.findViewById(R.id.button_more_columns);
		mViewPager = (ScrollViewPager) view.findViewById(R.id.scrollViewPager1);

		shade_left = (ImageView) view.findViewById(R.id.shade_left);
		shade_right = (ImageView) view.findViewById(R.id.shade_right);

		top_head = (FrameLayout) view.findViewById(R.id.top_head_container);
		top_more = (ImageView) view.findViewById(R.id.top_more);
		top_refresh = (ImageView) view.findViewById(R.id.top_refresh);
		top_progress = (ProgressBar) view.findViewById(R.id.top_progress);
		title_recent = (ImageView) view.findViewById(R.id.title_recent);
		text_guide = (TextView) view.findViewById(R.id.text_guid);
		
		layout_refreshguide = (FrameLayout) view.findViewById(R.id.layout_refreshguide);
		layout_fragment_item_main = (RelativeLayout) view.findViewById(R.id.layout_fragment_item_main);
		layout_fragment_item = (LinearLayout) view.findViewById(R.id.layout_fragment_item);
		

		button_more_columns.setOnClickListener(this);
		top_head.setOnClickListener(this);
		top_more.setOnClickListener(this);
		btn_category = (ImageView) view.findViewById(R.id.btn_category);
		btn_category.setOnClickListener(this);

		side_drawer = ((NewMainActivity) getActivity()).side_drawer;
		setChangelView();
	}

	/**
	 * Fragment ChnagelView
	 */
	private void setChangelView() {
		initColumnData();
		initTabColumn();
		initFragment();
	}

	/**
	 * 取得數據庫中保存數據
	 */
	private void initColumnData() {
		// The cast requires getUserChannel to return an ArrayList.
		userChannelList = (ArrayList<ChannelItem>) ChannelManage.getManage(
				NewsApplication.getInstance().getSQLHelper()).getUserChannel();
	}

	/**
	 * 初始化標題數據
	 */
	private void initTabColumn() {
		// Clears the old tabs so that a rebuild after the channel dialog does not append
		// duplicates.
		mRadioGroup_content.removeAllViews();
		//記憶頻道個數
		count = userChannelList.size();
		// ----頭部的導航欄----
		mColumnHorizontalScrollView.setParam(mActivity, mScreenWidth,mRadioGroup_content, shade_left, shade_right,ll_more_columns, rl_column); 
		
		for (int i = 0; i < count; i++) {
			// Every tab has the same fixed width with 5 px margins on both sides.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			columnTextView = new TextView(mActivity);
			columnTextView.setBackgroundResource(R.drawable.radio_buttong_bg);  //Drawable
			columnTextView.setGravity(Gravity.CENTER);                          //文字
			// Names longer than three characters lose their margins and horizontal padding, which
			// leaves more of the fixed width for the text.
			if(userChannelList.get(i).getName().length()>3){  
				params.leftMargin = 0;
				params.rightMargin = 0;
				columnTextView.setPadding(0, 5, 0, 5);
			}else{
				columnTextView.setPadding(5, 5, 5, 5);
			}
			columnTextView.setId(i);                                            //編號
			columnTextView.setText(userChannelList.get(i).getName());           //頻道名稱

			//TextView text 設置顏色 selector
			if(NewsApplication.getInstance().isNightModel)
				columnTextView.setTextColor(this.getResources().getColorStateList(R.color.top_category_scroll_text_color_night));
			else
				columnTextView.setTextColor(this.getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
			
			// On a rebuild, the tab at columnSelectIndex is drawn as selected again.
			if (columnSelectIndex == i) {
				columnTextView.setTextAppearance(mActivity, R.style.top_category_scroll_view_selected_item_text);
				columnTextView.setSelected(true);
			} else {
				columnTextView.setTextAppearance(mActivity, R.style.top_category_scroll_view_item_text);
				columnTextView.setSelected(false);
			}
			// The inner loop restyles every tab and moves the pager to the tapped tab's index; the
			// page listener then runs selectTab if the page actually changes.
			columnTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View tab = mRadioGroup_content.getChildAt(i);
						if (tab != v)
							{
							tab.setSelected(false);
							//字顏色的改變...
							((TextView) tab).setTextAppearance(mActivity, R.style.top_category_scroll_view_item_text);
						    }
						else {
							//字顏色的改變... Define Style
							((TextView)tab).setTextAppearance(mActivity,R.style.top_category_scroll_view_selected_item_text);
							tab.setSelected(true);
							//點到了這個哪一個view
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			mRadioGroup_content.addView(columnTextView, i, params);
		}
	}

	/**
	 * 當栏目項發生變化時調用
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		// 設置欄目顯示在屏幕中間
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			// The target is tab_postion on every pass, so each pass scrolls to the same place.
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int width = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			int screenWidth = mScreenWidth;
			// Centres the tab: with left 820, width 154 and a 1080 px screen, 820 + 77 - 540 =
			// 357.
			int len = left + width / 2 - screenWidth / 2;
			//捲動到選中的頻道
			mColumnHorizontalScrollView.smoothScrollTo(len, 0);
		}
		//判斷哪一個是被選到的
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
				((TextView) checkView).setTextAppearance(mActivity, R.style.top_category_scroll_view_selected_item_text);
			} else {
				ischeck = false;
				((TextView) checkView).setTextAppearance(mActivity, R.style.top_category_scroll_view_item_text);
			}
			checkView.setSelected(ischeck);
		}
		//---影音新聞時間統計---
		if(tab_postion==5){
			videoStartDate = new Date(System.currentTimeMillis());
		}else{
			if(videoStartDate!=null){
				videoEndDate = new Date(System.currentTimeMillis());
				// The long difference is cast to int before dividing, so 12,345 ms gives 12 s.
				int video_s=(int) (videoEndDate.getTime()-videoStartDate.getTime())/1000;
				videoStartDate = null;
				videoEndDate = null;
				listener=new UmengListener();
				listener.videoListstayTimeListener(mActivity, video_s, null);
			}
		}
	}

	/** 這些是頻道分頁裡的view**/
	private void initFragment() {
		// A new list for the same reason as the tabs, since a rebuild must not keep the old pages;
		// the pager's old adapter still reads the old list until setAdapter replaces it.
		// Each page gets its channel name and id as arguments.
		fragments = new ArrayList<Fragment>();
		// This local count shadows the field of the same name.
		int count = userChannelList.size();
		for (int i = 0; i < count; i++) {
			Bundle data = new Bundle();
			data.putString("text", userChannelList.get(i).getName());
			data.putInt("id", userChannelList.get(i).getId());
			NewsFragment newfragment = new NewsFragment();
			newfragment.setArguments(data);
			// A status of 0 swaps the refresh icon for the progress bar; any other value swaps
			// them back.
			newfragment.setOnLoadingListener(new NewsFragment.OnLoadingListener() {
						@Override
						public void onLoadingStatus(int isloading) {
							if (isloading == 0) {
								top_refresh.setVisibility(View.GONE);
								top_progress.setVisibility(View.VISIBLE);
							} else {
								top_refresh.setVisibility(View.VISIBLE);
								top_progress.setVisibility(View.GONE);
							}
						}
					});
			fragments.add(newfragment);
		}
		mAdapetr = new NewsFragmentPagerAdapter(getChildFragmentManager(), fragments);
		// The limit equals the page count, so every channel page is kept alive rather than
		// recreated when swiped to.
		mViewPager.setOffscreenPageLimit(fragments.size());
		mViewPager.setAdapter(mAdapetr);
		// Pagechang時的監聽事件
		mViewPager.setOnPageChangeListener(pageListener);
		// Always opens on the first page after a build, even when columnSelectIndex points
		// elsewhere.
		mViewPager.setCurrentItem(0);
		//重新整理鈕
		top_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoAdapter.stopPlayer(0);
				if(text_guide.getVisibility()==View.VISIBLE){text_guide.setVisibility(View.GONE);}
				NewsApplication.sRefershType = true;
				((BaseFragment) fragments.get(columnSelectIndex)).setUserVisibleHint(true);
				//-----頻道下拉統計-----
				listener=new UmengListener();
				// Puts the current channel's id and name into map under two fixed keys.
				map = new HashMap<String, String>();
				map.put("\u9891\u9053id", String.valueOf(
						userChannelList.get(columnSelectIndex).getId()));
				map.put("\u9891\u9053\u540d\u79f0", userChannelList.get(columnSelectIndex).getName());
				listener.titleRefreshListener(getActivity());
			}
		});
		//最新的新聞
		title_recent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoAdapter.stopPlayer(0);
				if(text_guide.getVisibility()==View.VISIBLE){text_guide.setVisibility(View.GONE);}
				
				NewsApplication.sRefershType = true;
				((BaseFragment) fragments.get(columnSelectIndex)).setUserVisibleHint(true);
				//-----頻道下拉統計-----
				listener=new UmengListener();
				map = new HashMap<String, String>();
				map.put("\u9891\u9053id", String.valueOf(
						userChannelList.get(columnSelectIndex).getId()));
				map.put("\u9891\u9053\u540d\u79f0", userChannelList.get(columnSelectIndex).getName());
				listener.titleRefreshListener(getActivity());
			}
		});
	}

	/**
	 * 按鈕點擊事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_more_columns:
			// The button's on-screen y position is used to place the channel dialog just below it.
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			int y = location[1];
			initPopupWindow_Channel(y);		
			break;

		case R.id.btn_category:
			// The category button and the header container both toggle the shared side drawer
			// between menu and content.
			if (side_drawer.isMenuShowing())
				side_drawer.showContent();
			else
				side_drawer.showMenu();
			break;
		case R.id.top_head_container:
			if (side_drawer.isMenuShowing())
				side_drawer.showContent();
			else
				side_drawer.showMenu();
			break;
		case R.id.top_more:
			// Opens search with an empty query, then reports the tap.
			ActivityJumpControl.getInstance(mActivity).gotoSearchResult("");
			//----搜索固定字----
			listener=new UmengListener();
			listener.titleSearchListener(getActivity());
			break;
		default:
			break;
		}
	}
	/**
	 * Shows the channel editor pinned to the top of the screen at full width, and on dismissal
	 * compares its list with the current one to decide whether to save and rebuild.
	 */
	private void initPopupWindow_Channel(int y) {
		DialogChannel dialog = new DialogChannel(mActivity);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		CommonUtil.getDeviceWH(mActivity);
		layoutParams.x = 0;
		// The offset is 15 dp converted to pixels; at a density of 3 that is 45 px, so a button at
		// y = 200 puts the dialog at 245.
		layoutParams.y = CommonUtil.dip2px(mActivity, 15) + y;
		dialogWindow.setAttributes(layoutParams);
		if (pop_window_channel_view == null)
			pop_window_channel_view = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.pop_window_news_channel, null);
		dialog.setContentView(pop_window_channel_view);
		dialogWindow.setGravity(Gravity.TOP);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dia) {
				button_more_columns.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_collapse));
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						button_more_columns.setImageDrawable(getResources().getDrawable(R.drawable.ic_category_expand));
						// The dialog's edited list; it is compared with userChannelList, which
						// still holds the old list at this point.
						final List<ChannelItem> changeChannle = ((DialogChannel)dialog).changeChannel();
						// A save and a rebuild happen when the channel count changes, and with equal
						// counts in another order (a channel swapped or dragged), as after a removal.
						boolean reordered = false;
						// Ids are compared position by position only when both lists have the same
						// length; otherwise reordered stays false.
						for(int i = 0; changeChannle.size() == userChannelList.size() && i < changeChannle.size(); i++){
							reordered |= changeChannle.get(i).getId() != userChannelList.get(i).getId();
						}
						// Lists of equal length with unchanged order fall through both branches
						// below, so nothing is saved or rebuilt.
						if(changeChannle.size()==5&&userChannelList.size()==5&&!reordered){
						}else{
							// When channels were added, the list is saved and rebuilt, and the
							// last channel is selected; going from 6 to 7 channels selects index
							// 6.
							if(changeChannle.size()>userChannelList.size()){
								((DialogChannel)dialog).saveChannel();
								setChangelView();
								final int  newChose = changeChannle.size()-1;
								// The 500 ms delay lets the rebuilt tabs lay out first, since
								// selectTab reads their measured width and left edge.
								new Handler().postDelayed(new Runnable(){
									   @Override
									   public void run() {
										   	mViewPager.setCurrentItem(newChose);
											selectTab(newChose);
									   }
									 }, 500);
							}
							// When channels were removed or reordered, the current index is kept
							// if it is still in range, otherwise it resets to 0: dropping from 8
							// to 6 channels with index 7 selected gives newChose 5, and 7 > 5
							// selects 0.
							if(changeChannle.size()<userChannelList.size()||reordered){
								((DialogChannel)dialog).saveChannel();
								setChangelView();
								int  newChose = changeChannle.size()-1;
								if(columnSelectIndex>newChose)columnSelectIndex=0;
								new Handler().postDelayed(new Runnable(){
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

	@Override
	public String getFragmentTag() {
		return "NewsMainFragment";
	}
	@Override
	public void guide() {
		layout_refreshguide.setVisibility(View.VISIBLE);
		text_guide.setVisibility(View.VISIBLE);
		text_guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text_guide.setVisibility(View.GONE);
			}
		});
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onStop() {
		super.onStop();
		// Hides the guide text whenever the fragment stops, so it is not still showing when the
		// user comes back.
		text_guide.setVisibility(View.GONE);
	}
	/**
	 * EventBus calls this on the main thread for each ThemeChangedEvent. The current isNightModel
	 * flag picks day or night resources, and already built tabs are recoloured in place.
	 */
	public void onEventMainThread(ThemeChangedEvent mThemeChangedEvent) {
		if(!NewsApplication.getInstance().isNightModel){
			shade_left.setImageResource(R.color.detail_bg_titlebar_tt);
			shade_right.setImageResource(R.color.detail_bg_titlebar_tt);
			for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
				TextView tab = (TextView) mRadioGroup_content.getChildAt(i);
				tab.setTextColor(this.getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
			}
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable
			// with the same resources.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {  
				layout_fragment_item.setBackground(mActivity.getResources().getDrawable(R.color.subscribe_bg));
				layout_fragment_item_main.setBackground(mActivity.getResources().getDrawable(R.color.subscribe_bg));
				layout_channel.setBackground(mActivity.getResources().getDrawable(R.color.detail_bg_titlebar_tt));
				category_line.setBackground(mActivity.getResources().getDrawable(R.color.detail_divider_day));
            } else {
            	layout_fragment_item.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.subscribe_bg));
            	layout_fragment_item_main.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.subscribe_bg));
            	layout_channel.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.detail_bg_titlebar_tt));
            	category_line.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.detail_divider_day));
            }	
		}else{
			shade_left.setImageResource(R.drawable.detail_bg_titlebar_night);
			shade_right.setImageResource(R.drawable.detail_bg_titlebar_night);
			for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
				TextView tab = (TextView) mRadioGroup_content.getChildAt(i);
				tab.setTextColor(this.getResources().getColorStateList(R.color.top_category_scroll_text_color_night));
			}
			// The night branch sets the same four backgrounds with night resources, again split by
			// API level.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {  
				layout_fragment_item.setBackground(mActivity.getResources().getDrawable(R.color.subscribe_bg_night));
            	layout_fragment_item_main.setBackground(mActivity.getResources().getDrawable(R.color.subscribe_bg_night));
            	layout_channel.setBackground(mActivity.getResources().getDrawable(R.drawable.detail_bg_titlebar_night));
            	category_line.setBackground(mActivity.getResources().getDrawable(R.color.detail_divider_night));
            } else {
            	layout_fragment_item.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.subscribe_bg_night));
            	layout_fragment_item_main.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.subscribe_bg_night));
            	layout_channel.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.detail_bg_titlebar_night));
            	category_line.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.detail_divider_night));
            }	
		}
	}
}
