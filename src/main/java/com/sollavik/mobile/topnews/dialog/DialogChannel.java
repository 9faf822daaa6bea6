/*
 * Lets the user move news channels between a selected drag grid and an "other" grid. Both lists
 * load from the local channel store, and the other list is refreshed from the server when it is
 * empty or stale. A click on either grid snapshots the tapped cell and adds the channel, hidden,
 * to the opposite adapter. The snapshot then slides across the window, and when the animation ends
 * the target is revealed and the channel is removed from the source adapter. The isMove flag
 * blocks clicks while that animation runs, and callers read the edited selection through
 * changeChannel and persist both grids through saveChannel.
 */
package com.sollavik.mobile.topnews.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.adapter.DragAdapter;
import com.sollavik.mobile.topnews.adapter.OtherAdapter;
import com.sollavik.mobile.topnews.api.NewsApi;
import com.sollavik.mobile.topnews.api.bean.ChannelBean;
import com.sollavik.mobile.topnews.api.bean.ChannelList;
import com.sollavik.mobile.topnews.bean.ChannelItem;
import com.sollavik.mobile.topnews.db.dao.ChannelManage;
import com.sollavik.mobile.topnews.utils.JSONUtils;
import com.sollavik.mobile.topnews.widget.DragGrid;
import com.sollavik.mobile.topnews.widget.OtherGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DialogChannel extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	//其它频道与用户频道列表
	ArrayList<ChannelItem> otherChannelList = new ArrayList<ChannelItem>();
	/**
	 * initData replaces both lists with the ones read from the channel store; the cast there needs
	 * the store to return ArrayList instances, or it throws ClassCastException.
	 */
	ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();
	
	OtherAdapter otherAdapter;   //可选择频道列表
	DragAdapter userAdapter;   //已选择频道
	/**
	 * Shown only while the remote channel request is in flight; both response listeners hide it
	 * again.
	 */
	ProgressBar loading;
	/**
	 * Used as the context for adapters, toasts and the overlay layout, rather than the dialog's
	 * own context.
	 */
	private Activity mActivity;
	/** 是否在移动，由于这边是动画结束后才进行的数据更替，设置这个限制为了避免操作太频繁造成的数据错乱。 */
	boolean isMove = false;
	
	private OtherGridView otherGridView;
	private DragGrid userGridView;
	
	/**
	 * Uses the popuptoast_dialog style; no views exist until onCreate runs.
	 */
	public DialogChannel(Activity activity) {
		super(activity, R.style.popuptoast_dialog);
		mActivity = activity;
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_window_news_channel);
        // initView must run first, since initData attaches adapters to the grids it looks up.
        initView();
        initData();
	}
	
	/** 
	 * 初始化控件
	 */
	private void initView(){
		userGridView = (DragGrid) findViewById(R.id.userGridView);
		otherGridView = (OtherGridView) findViewById(R.id.otherGridView);
		loading = (ProgressBar) findViewById(R.id.loading);
	}
	
	private void initData(){
		// Read from the same channel store that saveChannel and saveNetChannel later overwrite.
		userChannelList = (ArrayList<ChannelItem>) ChannelManage.getManage(NewsApplication.getInstance().getSQLHelper()).getUserChannel();
		otherChannelList = (ArrayList<ChannelItem>) ChannelManage.getManage(NewsApplication.getInstance().getSQLHelper()).getOtherChannel();
		//UserChannel列表适配器
		userAdapter = new DragAdapter(mActivity, userChannelList);
		userGridView.setAdapter(userAdapter);
		userGridView.setOnItemClickListener(this);
		//OtherChannel列表适配器：在远程数据到来（或请求失败）之前显示本地的可选频道
		otherAdapter = new OtherAdapter(mActivity, otherChannelList);
		otherGridView.setAdapter(otherAdapter);
		otherGridView.setOnItemClickListener(this);
		
		// Called after both adapters exist, so the remote callback can replace the other adapter
		// at any time.
		getOtherChannelList();
	}
	
	/**获取可用频道**/
	private void getOtherChannelList(){
		// An empty local list always goes to the server; otherwise the time of the last update
		// decides.
		if(otherChannelList.size()<=0){
			remoteData();
		}else{
			long lasttime = NewsApplication.getInstance().getPreferenceController().getLastAccountUserUpdate();
			// Integer division by the milliseconds in a day means a refresh needs two whole days:
			// 36 or 47 hours give 1, which is not above 1, while 48 hours gives 2.
			if((System.currentTimeMillis() - lasttime)/(1000*60*60*24)>1){
				// The timestamp is saved before the request is sent, so a failed request still
				// postpones the next attempt.
				NewsApplication.getInstance().getPreferenceController().saveLastAccountUserUpdate();
				remoteData();
			}else{
				// Rebuilds the adapter from the same list that initData already showed.
				otherAdapter = new OtherAdapter(mActivity, otherChannelList);
				otherGridView.setAdapter(otherAdapter);
				otherGridView.setOnItemClickListener(this);
			}
		}
	}
	
	/** 远程获取可用频道的数据**/
	private void remoteData(){
		loading.setVisibility(View.VISIBLE);
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				// Only an "ok" field equal to the string "true" counts as success; a missing field
				// defaults to an empty string and fails the test.
				if (JSONUtils.getString(response, "ok", "").equals("true")){
					try {
						// Any exception thrown while parsing or rebuilding the lists ends in the
						// format-error toast.
						ChannelList channel = ChannelList.parse(response);
						getOtherChannel(channel);
					} catch (Exception e) {
						Toast.makeText(mActivity, "数据格式错误!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}else{
					Toast.makeText(mActivity, "获取频道失败，"+JSONUtils.getString(response, "msg", ""), Toast.LENGTH_SHORT).show();
				}
				loading.setVisibility(View.GONE);
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				loading.setVisibility(View.GONE);
				Toast.makeText(mActivity, "请求失败，请检查你的网络", Toast.LENGTH_SHORT).show();
			}
		};
		
		// Volley delivers both callbacks on the main thread, so they can touch views directly.
		NewsApi.getChannelList(listener, errorListener);
	}
	
	/** 获取其它可用频道数据 **/
	private void getOtherChannel(ChannelList channels){
		
		int length = channels.getDataList().size();
        
		// The list is cleared in place, so anything else holding this list object sees the change.
		otherChannelList.clear();
		
		for ( int i=0; i<length; i++){
			ChannelBean item = channels.getDataList().get(i);
			boolean isSelect = false;
			// A remote channel whose id matches any selected channel is skipped, so the other grid
			// never repeats a selected channel.
			for(ChannelItem c : userChannelList){
				if(item.getId() == c.getId()){
					isSelect = true;
					break;
				}
			}
	        if(!isSelect){
	        	ChannelItem c = new ChannelItem();
	        	c.setId(item.getId());
	        	c.setName(item.getNickName());
	        	c.setSelected(0);
	        	// Order ids follow the selected channels and use the remote index: with 5 selected
	        	// channels, remote item 0 gets 6 and item 3 gets 9, and skipped items leave gaps.
	        	c.setOrderId(userChannelList.size()+i+1);
	        	otherChannelList.add(c);
	        }
		}
        
        otherAdapter = new OtherAdapter(mActivity, otherChannelList);
		otherGridView.setAdapter(otherAdapter);
		otherGridView.setOnItemClickListener(this);
		
		// Persists the refreshed lists at once, so the next time the dialog opens it reads them
		// from the store.
		saveNetChannel();
	}
	
	//保存从网络请求的频道数据
	private void saveNetChannel(){
		// Deletes every stored channel and then writes both field lists back, so it records the
		// lists as loaded rather than any moves made in the grids.
		ChannelManage.getManage(NewsApplication.getInstance().getSQLHelper()).deleteAllChannel();
		ChannelManage.getManage(NewsApplication.getInstance().getSQLHelper()).saveUserChannel(userChannelList);
		ChannelManage.getManage(NewsApplication.getInstance().getSQLHelper()).saveOtherChannel(otherChannelList);
	}
	
	/**
	 * 保存已选中和不选中的频道
	 */
	public void saveChannel(){
		// Same delete-then-write order as saveNetChannel, but it reads the adapters' current
		// lists, so the user's moves are stored.
		ChannelManage.getManage(NewsApplication.getInstance().getSQLHelper()).deleteAllChannel();
		ChannelManage.getManage(NewsApplication.getInstance().getSQLHelper()).saveUserChannel(userAdapter.getChannnelLst());
		ChannelManage.getManage(NewsApplication.getInstance().getSQLHelper()).saveOtherChannel(otherAdapter.getChannnelLst());
	}
	
	/**
	 * 返回修改后的数据列表
	 */
	public List<ChannelItem> changeChannel(){
		// Returns the selected grid's list as its adapter holds it after any moves.
		return userAdapter.getChannnelLst(); 
	}
	
	/** GridView的onItemClick事件  **/
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		//如果点击的时候，之前动画还没结束，那么就让点击事件无效
		if(isMove){
			return;
		}
		switch (parent.getId()) {
		case R.id.userGridView:
			//position为 0~4 的不可以进行任何操作
			if(position > 4){
				// What moves is a new ImageView holding a bitmap of the tapped cell; the cell
				// itself stays in its grid.
				final ImageView moveImageView = getView(view);
				if (moveImageView != null){
					TextView newTextView = (TextView) view.findViewById(R.id.text_item);
					final int[] startLocation = new int[2];
					// The start point is the window position of the cell's text label.
					newTextView.getLocationInWindow(startLocation);
					final ChannelItem channel = ((DragAdapter)parent.getAdapter()).getItem(position);//获取点击的频道内容
					// The target adapter gets setVisible(false) before the channel is appended as
					// its last item; setVisible(true) comes only when the animation ends.
					otherAdapter.setVisible(false);
					//添加到最后一个
					otherAdapter.addItem(channel);
					// The 50 ms delay gives the target grid time to lay out the appended item
					// before its last visible child is measured as the end point. Any exception
					// inside, for example when getChildAt returns null, ends the run without
					// animating or marking a removal.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							try {
								int[] endLocation = new int[2];
								//获取终点的坐标
								otherGridView.getChildAt(otherGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
								MoveAnim(moveImageView, startLocation , endLocation, channel,userGridView);
								// Marks the clicked position in the source adapter; the end
								// listener in MoveAnim then calls remove(), which depends on this
								// mark being set first.
								userAdapter.setRemove(position);
							} catch (Exception e) {
							}
						}
					}, 50L);
				}
			}
			break;
		case R.id.otherGridView:
			// Same sequence in the other direction, with no fixed positions, so any other channel
			// can be moved into the selected grid.
			final ImageView moveImageView = getView(view);
			if (moveImageView != null){
				TextView newTextView = (TextView) view.findViewById(R.id.text_item);
				final int[] startLocation = new int[2];
				newTextView.getLocationInWindow(startLocation);
				final ChannelItem channel = ((OtherAdapter)parent.getAdapter()).getItem(position);
				userAdapter.setVisible(false);
				//添加到最后一个
				userAdapter.addItem(channel);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						try {
							int[] endLocation = new int[2];
							//获取终点的坐标
							userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
							MoveAnim(moveImageView, startLocation , endLocation, channel,otherGridView);
							otherAdapter.setRemove(position);
						} catch (Exception e) {
						}
					}
				}, 50L);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 点击ITEM移动动画
	 * @param moveView
	 * @param startLocation
	 * @param endLocation
	 * @param moveChannel
	 * @param clickGridView
	 */
	private void MoveAnim(View moveView, int[] startLocation,int[] endLocation, final ChannelItem moveChannel,
			final GridView clickGridView) {
		// Read from moveView before getMoveView adds it to the overlay and uses this location as
		// its margins.
		int[] initLocation = new int[2];
		//获取传递过来的VIEW的坐标
		moveView.getLocationInWindow(initLocation);
		//得到要移动的VIEW,并放入对应的容器中
		final ViewGroup moveViewGroup = getMoveViewGroup();
		final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
		//创建移动动画
		TranslateAnimation moveAnimation = new TranslateAnimation(
				startLocation[0], endLocation[0], startLocation[1],endLocation[1]); 
		moveAnimation.setDuration(300L);//动画时间
		//动画配置
		AnimationSet moveAnimationSet = new AnimationSet(true);
		moveAnimationSet.setFillAfter(false);//动画效果执行完毕后，View对象不保留在终止的位置
		moveAnimationSet.addAnimation(moveAnimation);
		mMoveView.startAnimation(moveAnimationSet);
		// isMove is true from the start callback until the end callback.
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				isMove = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				moveViewGroup.removeView(mMoveView);
				// 根据点击的是已选频道(DragGrid)还是其它频道，刷新对应的适配器
				if (clickGridView instanceof DragGrid) {		
					otherAdapter.setVisible(true);
					otherAdapter.notifyDataSetChanged();
					userAdapter.remove();
				} else {				
					userAdapter.setVisible(true);
					userAdapter.notifyDataSetChanged();
					otherAdapter.remove();
				}
				// Cleared last, after both adapters are updated, so the next click sees settled
				// lists.
				isMove = false;
			}
		});
	}
	
	/**
	 * 获取移动的VIEW，放入对应ViewGroup布局容器
	 * @param viewGroup
	 * @param view
	 * @param initLocation
	 * @return
	 */
	private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
		int x = initLocation[0];
		int y = initLocation[1];
		// The view is added first and given LinearLayout params afterwards, matching the
		// LinearLayout overlay; its margins place it at x, y inside that overlay.
		viewGroup.addView(view);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.leftMargin = x;
		mLayoutParams.topMargin = y;
		view.setLayoutParams(mLayoutParams);
		return view;
	}
	
	/**
	 * 创建移动VIEW容器并添加到窗口顶层View中
	 * @return
	 */
	private ViewGroup getMoveViewGroup() {
		//window中最顶层的View
		ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
		// MATCH_PARENT both ways, so the overlay covers the whole window.
		LinearLayout moveLinearLayout = new LinearLayout(mActivity);
		moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Each call adds a fresh overlay, one for each move animation.
		moveViewGroup.addView(moveLinearLayout);
		return moveLinearLayout;
	}
	
	/**
	 * 获取点击的Item的对应View，
	 * @param view
	 * @return
	 */
	private ImageView getView(View view) {
		// The old cache is destroyed first, so the capture shows the cell as it looks now.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		// The bitmap is taken while caching is enabled, before it is turned off again on the next
		// line.
		Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		ImageView iv = new ImageView(mActivity);
		iv.setImageBitmap(cache);
		return iv;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}
	
}
