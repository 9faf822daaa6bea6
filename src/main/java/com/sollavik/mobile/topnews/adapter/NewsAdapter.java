/*
 * Binds a mixed list of news items, refresh markers and ad entries to the rows of an Android list
 * view, loading pictures through Universal Image Loader. getView inflates one row layout for every
 * kind of item and caches its children in a ViewHolder. It then applies day or night colors and
 * fills the row according to the item's runtime class. Theme changes reach the adapter and each
 * holder through EventBus, which recolor the shared popup and the live rows in place. A single
 * popup, opened from a row's pop icon, lets the user drop an item: the item is reported through
 * UserApi and removed from the list, while shown news items also feed a static exposure list that
 * is cut into batches of twenty.
 */
package com.sollavik.mobile.topnews.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.UserApi;
import com.sollavik.mobile.topnews.api.adbean.TiexueADBean;
import com.sollavik.mobile.topnews.api.bean.ListRefershItem;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.common.event.ThemeChangedEvent;
import com.sollavik.mobile.topnews.config.NewsMark;
import com.sollavik.mobile.topnews.config.NewsSourceType;
import com.sollavik.mobile.topnews.config.NewsType;
import com.sollavik.mobile.topnews.config.OnLineConfigs;
import com.sollavik.mobile.topnews.utils.DateTimeUtils;
import com.sollavik.mobile.topnews.utils.NetUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class NewsAdapter extends BaseAdapter{
	
	/**
	 * Backing list of NewsBean, ListRefershItem and TiexueADBean objects; it is the caller's list
	 * object itself, so removals made by the dislike handler also change the caller's list, and
	 * setList swaps in another one.
	 */
	private ArrayList<Object> newsList;
	LayoutInflater inflater = null;
	private DisplayImageOptions options;
	/**
	 * Static so that the static ViewHolder class can reach resources through it; each new adapter
	 * overwrites it with its own activity.
	 */
	static Activity activity;
	/**
	 * Holder of the row currently being bound; getView reassigns it on every call, so it only
	 * describes that call's row.
	 */
	ViewHolder mHolder;
	
	/**
	 * Process-wide loader singleton, shared with any other code that uses
	 * ImageLoader.getInstance().
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Width in pixels used by the image listeners; the default is replaced by the display width in
	 * the constructor.
	 */
	protected int imgWidth = 480;
	/**
	 * The popup and its three views are created once in initPopWindow and reused by every showPop
	 * call.
	 */
	private PopupWindow popupWindow;
	private ImageView btn_pop_close;
	private TextView tv_pop_dislike;
	private LinearLayout dislike;
	
	/**
	 * Shared by every adapter instance: each NewsBean bound while article monitoring is on is
	 * added once per news id, and this class only ever appends to it.
	 */
	public static List<NewsBean> exposureList = new ArrayList<NewsBean>();
	
	public NewsAdapter(Activity context, ArrayList<Object> list) {
		activity = context;
		inflater = LayoutInflater.from(context);
		newsList = list;
		// Images are cached in memory and on disk, not rescaled, decoded as RGB_565 (two bytes per
		// pixel) with EXIF orientation ignored; views are not reset by the loader because getView
		// puts its own placeholders in first.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)  
				.imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(false).resetViewBeforeLoading(false).build();				
		// Read only here, so a later rotation or display change does not update the sizing used by
		// the listeners.
		imgWidth = context.getWindowManager().getDefaultDisplay().getWidth();	
		// Built before the EventBus registration below so the popup views exist by the time a
		// theme event reaches onEventMainThread.
		initPopWindow();
		// Subscribes the adapter's onEventMainThread to ThemeChangedEvent so the popup follows the
		// theme.
		EventBus.getDefault().register(this);		
	}

	/**
	 * The list reference is swapped together with the notify on the UI thread, because the list
	 * view reads the adapter there, and this method may be called from any thread.
	 */
	public void setList(final ArrayList<Object> mList) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				newsList = mList;
				notifyDataSetChanged();
				
			}
		});
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view draws no rows.
		return newsList == null ? 0 : newsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Null only when the list is null or empty; an index past the end of a non-empty list
		// still throws.
		return (newsList == null || newsList.size() == 0) ? null : newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the dislike popup removes an item.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A row is inflated only when the list view offers no recycled one; its child lookups then
		// happen once and are kept in the tag.
		if (v == null) {
			// Inflated without a parent, so the row's own layout params come from the list view
			// rather than the layout file's root.
			v = inflater.inflate(R.layout.list_item, null);
			mHolder = new ViewHolder();
			mHolder.layout_list = (RelativeLayout) v.findViewById(R.id.layout_list);
			mHolder.layout_refersh = (LinearLayout) v.findViewById(R.id.layout_refersh);
			mHolder.item_layout = (LinearLayout) v.findViewById(R.id.item_layout);
			mHolder.comment_layout = (RelativeLayout)v.findViewById(R.id.comment_layout);
			mHolder.item_title = (TextView) v.findViewById(R.id.item_title);
			mHolder.item_source = (TextView) v.findViewById(R.id.item_source);
			mHolder.list_item_local = (TextView) v.findViewById(R.id.list_item_local);
			mHolder.comment_count = (TextView) v.findViewById(R.id.comment_count);
			mHolder.publish_time = (TextView) v.findViewById(R.id.publish_time);
			mHolder.item_abstract = (TextView) v.findViewById(R.id.item_abstract);
			mHolder.alt_mark = (TextView)v.findViewById(R.id.alt_mark);
			mHolder.right_image = (ImageView) v.findViewById(R.id.right_image);
			mHolder.item_image_layout = (LinearLayout) v.findViewById(R.id.item_image_layout);
			mHolder.item_image_0 = (ImageView) v.findViewById(R.id.item_image_0);
			mHolder.item_image_1 = (ImageView) v.findViewById(R.id.item_image_1);
			mHolder.item_image_2 = (ImageView) v.findViewById(R.id.item_image_2);
			mHolder.large_image = (ImageView) v.findViewById(R.id.large_image);
			mHolder.ic_video = (ImageView) v.findViewById(R.id.ic_video);
			mHolder.large_layout = (RelativeLayout) v.findViewById(R.id.large_image_layout);
			mHolder.ic_large_video = (ImageView) v.findViewById(R.id.ic_large_video);
			mHolder.popicon = (ImageView)v.findViewById(R.id.popicon);
			mHolder.comment_content = (TextView)v.findViewById(R.id.comment_content);
			mHolder.right_padding_view = v.findViewById(R.id.right_padding_view);
			mHolder.layout_list_section = (LinearLayout) v.findViewById(R.id.layout_list_section);
			mHolder.section_text = (TextView) v.findViewById(R.id.section_text);
			mHolder.section_day = (TextView) v.findViewById(R.id.section_day);
			mHolder.section_divider = v.findViewById(R.id.section_divider);
			mHolder.item_divider = v.findViewById(R.id.item_divider);
			mHolder.bottom_divider = v.findViewById(R.id.bottom_divider);
			// Each new holder subscribes itself so a row already on screen recolors on a theme
			// change without being rebound.
			EventBus.getDefault().register(mHolder);
			v.setTag(mHolder);
		} else {
			mHolder = (ViewHolder)v.getTag();
		}
		
		// Colors are applied on every bind, not only on inflation, because a recycled row may have
		// been styled under the other theme.
		if(!NewsApplication.getInstance().isNightModel){
			mHolder.item_title.setTextColor(activity.getResources().getColor(R.color.item_title));
			mHolder.item_source.setTextColor(activity.getResources().getColor(R.color.item_time));	
			mHolder.list_item_local.setTextColor(activity.getResources().getColor(R.color.item_time));
			mHolder.comment_count.setTextColor(activity.getResources().getColor(R.color.item_time));
			mHolder.publish_time.setTextColor(activity.getResources().getColor(R.color.item_time));
			// setBackground exists from API 16; older devices take the deprecated
			// setBackgroundDrawable instead.
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) { 
				mHolder.item_layout.setBackground(activity.getResources().getDrawable(R.color.subscribe_bg));
				mHolder.section_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_day));
				mHolder.layout_refersh.setBackground(activity.getResources().getDrawable(R.drawable.detail_bg_titlebar));
				mHolder.right_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				mHolder.large_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				mHolder.alt_mark.setBackground(activity.getResources().getDrawable(R.drawable.btn_action));
				mHolder.item_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_day));
				mHolder.bottom_divider.setBackground(activity.getResources().getDrawable(R.color.divider));
			}else {
				mHolder.item_layout.setBackgroundDrawable(activity.getResources().getDrawable(R.color.subscribe_bg));
				mHolder.section_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_day));
				mHolder.layout_refersh.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.detail_bg_titlebar));
				mHolder.right_image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				mHolder.large_image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				mHolder.alt_mark.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_action));
				mHolder.item_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_day));
				mHolder.bottom_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_day));
			}
		}else {
			mHolder.item_title.setTextColor(activity.getResources().getColor(R.color.item_title_night));
			mHolder.item_source.setTextColor(activity.getResources().getColor(R.color.item_time_night));
			mHolder.list_item_local.setTextColor(activity.getResources().getColor(R.color.item_time_night));
			mHolder.comment_count.setTextColor(activity.getResources().getColor(R.color.item_time_night));
			mHolder.publish_time.setTextColor(activity.getResources().getColor(R.color.item_time_night));
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) { 
				mHolder.item_layout.setBackground(activity.getResources().getDrawable(R.color.subscribe_bg_night));
				mHolder.section_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_night));
				mHolder.layout_refersh.setBackground(activity.getResources().getDrawable(R.drawable.detail_bg_titlebar_night));
				mHolder.right_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
				mHolder.large_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
				mHolder.alt_mark.setBackground(activity.getResources().getDrawable(R.drawable.btn_action_night));
				mHolder.item_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_night_item));
				mHolder.bottom_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_night_item));
			}else {
				mHolder.item_layout.setBackgroundDrawable(activity.getResources().getDrawable(R.color.subscribe_bg_night));
				mHolder.section_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_night));
				mHolder.layout_refersh.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.detail_bg_titlebar_night));
				mHolder.right_image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
				mHolder.large_image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
				mHolder.alt_mark.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_action_night));
				mHolder.item_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_night_item));
				mHolder.bottom_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_night_item));
			}
		}
		// A position at or past the list's end leaves the row with only its theme applied.
		if (newsList.size() > position) {
			Object obj = newsList.get(position);
			// Content is chosen by the item's runtime class; an object of any other class leaves
			// the recycled row's content as it was.
			if(obj instanceof NewsBean){
				
				mHolder.layout_refersh.setVisibility(View.GONE);
				mHolder.layout_list.setVisibility(View.VISIBLE);
				
				//曝光次数检测
				final NewsBean news = (NewsBean)obj;
		
				// Exposure tracking runs only while the online config switch is on.
				if(OnLineConfigs.getInstance(activity).isArticleMonitorSwitch()){
					// Any exception here, such as from a null news id, is swallowed so an
					// exception in tracking does not stop the row from binding.
					try {
						boolean flag = false;
						// Linear scan over every recorded item; flag ends true if any entry has
						// the same news id, and such an item is not added again.
						for( int i = 0; i < exposureList.size(); i++){
							if(news.getNewsId().equals(exposureList.get(i).getNewsId())){
								flag = true;
							}
						}
						if(!flag){
							exposureList.add(news);	
							// Every twentieth addition hands over the latest twenty: at size 40,
							// point is (40/20 - 1) * 20 = 20 and the batch is entries 20 to 39.
							// subList is a view backed by exposureList, not a copy.
							if(exposureList.size()%20 == 0){
								int point = (exposureList.size()/20 -1) *20;
								postExposureData(exposureList.subList(point, point+20));							
							}
						}
					} catch (Exception e) {
					}					
				}
				
				mHolder.item_title.setText(news.getTitle());
				// The source label is the from-name for News and the publisher name for Thread;
				// any other source type keeps the recycled text.
				if (news.getSourceType() ==NewsSourceType.News) {
					mHolder.item_source.setText(news.getFromName());
				}else if (news.getSourceType() ==NewsSourceType.Thread) {
					mHolder.item_source.setText(news.getPublisherName());
				}
				// Placeholders are reset first because a recycled row still holds the previous
				// item's bitmaps, which would stay whenever no new picture is loaded, as off
				// Wi-Fi.
				mHolder.large_image.setImageDrawable(activity.getResources().getDrawable(R.drawable.image_holder_listpage));
				mHolder.right_image.setImageDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				mHolder.item_image_0.setImageDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				mHolder.item_image_1.setImageDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				mHolder.item_image_2.setImageDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				// The video badges likewise, which only a video item's picture shows.
				mHolder.ic_video.setVisibility(View.GONE);
				mHolder.ic_large_video.setVisibility(View.GONE);
				
				// The label is the fixed prefix followed by the raw count, so a count of 12 shows
				// as "评论 12".
				mHolder.comment_count.setText("评论 " + news.getCommentNum());
				
				String time = null; 
				// A new formatter on each bind, using the device's default time zone and locale.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				// getPublishTime is taken as seconds since the epoch; multiplying by 1000L gives
				// milliseconds as a long, and the formatted string is what
				// DateTimeUtils.getDateDiff receives.
				time = sdf.format(new Date(news.getPublishTime() * 1000L));
		        // These views are made visible again because the ad branch hides or blanks some of
		        // them on rows that may be recycled into news rows.
		        mHolder.publish_time.setVisibility(View.VISIBLE);
		        mHolder.publish_time.setText(DateTimeUtils.getDateDiff(time)+"");
		        mHolder.popicon.setVisibility(View.VISIBLE);
		        mHolder.comment_count.setVisibility(View.VISIBLE);
		        mHolder.right_padding_view.setVisibility(View.VISIBLE);
		        
				
				// 图片加载
				List<String> imgUrlList = news.getPicList();
				// Layout by picture count: none hides every picture view, one or two shows either
				// the large image or the right thumbnail, three or more fill the thumbnail strip.
				if (imgUrlList != null && imgUrlList.size() != 0) {

					// Thumbnail listener, shared by the right image and the three-image strip.
					ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							ImageView cImageView = (ImageView) view;
							if (loadedImage != null && cImageView != null) {
								// Thumbnails take 6/20 of the width at a fixed 96:65 shape, with
								// integer division: for a width of 1080, 1080/20 = 54, width 54*6
								// = 324, height 324*65/96 = 219.
								int realwidth = (imgWidth/20)*6;
								cImageView.getLayoutParams().width = realwidth;
								cImageView.getLayoutParams().height = (realwidth*65)/96;
								cImageView.setImageBitmap(loadedImage);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					};
					
					// Large-image listener: nearly full width, keeping the bitmap's own
					// proportions.
					ImageLoadingListener largeImageLoadingListener = new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							ImageView cImageView = (ImageView) view;
							if (loadedImage != null) {
								// Width is the stored width less 20 pixels and height follows the
								// bitmap: for 1080 and a 600x400 bitmap, width 1060, ratio 0.667,
								// height round(706.7) = 707.
								int realwidth = imgWidth-20;
								cImageView.getLayoutParams().width = realwidth;
								float ratio = (float) loadedImage.getHeight()/loadedImage.getWidth();
								cImageView.getLayoutParams().height = (Math.round(realwidth*ratio));
								cImageView.setImageBitmap(loadedImage);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					};
					if (imgUrlList.size() < 3) {
						mHolder.item_image_layout.setVisibility(View.GONE);
						// getIsLarge of 1 selects the wide picture; any other value uses the right
						// thumbnail.
						if (news.getIsLarge() == 1) {
							mHolder.large_image.setVisibility(View.VISIBLE);
							mHolder.right_image.setVisibility(View.GONE);
							// Pictures are fetched only on Wi-Fi or while picMode is set;
							// otherwise the placeholders set above remain.
							if(NetUtil.isWIFIConnection(activity) || NewsApplication.getInstance().picMode) {
								imageLoader.displayImage((imgUrlList.get(0)), mHolder.large_image,
										options, largeImageLoadingListener);
							}
							mHolder.popicon.setVisibility(View.VISIBLE);
					        mHolder.comment_count.setVisibility(View.VISIBLE);
					        mHolder.right_padding_view.setVisibility(View.VISIBLE);
							mHolder.ic_video.setVisibility(View.GONE);
							mHolder.large_layout.setVisibility(View.VISIBLE);
							// Video items get the badge over the large picture only.
							if (news.getContentType() == NewsType.Video) {
								mHolder.ic_large_video.setVisibility(View.VISIBLE);
								mHolder.ic_video.setVisibility(View.GONE);
							}else {
								mHolder.ic_video.setVisibility(View.GONE);
								mHolder.ic_large_video.setVisibility(View.GONE);
							}
						}else {
							mHolder.large_image.setVisibility(View.GONE);
							mHolder.right_image.setVisibility(View.VISIBLE);
							if(NetUtil.isWIFIConnection(activity) || NewsApplication.getInstance().picMode) {
								imageLoader.displayImage((imgUrlList.get(0)), mHolder.right_image,
										options, imageLoadingListener);
							}
							// In the thumbnail layout the badge goes on the right image instead.
							if (news.getContentType() == NewsType.Video) {
								mHolder.ic_video.setVisibility(View.VISIBLE);
								mHolder.ic_large_video.setVisibility(View.GONE);
							}else {
								
								mHolder.ic_large_video.setVisibility(View.GONE);
							}
							mHolder.large_layout.setVisibility(View.GONE);
							mHolder.ic_large_video.setVisibility(View.GONE);
						}
					} else {
						mHolder.large_image.setVisibility(View.GONE);
						mHolder.right_image.setVisibility(View.GONE);
						mHolder.item_image_layout.setVisibility(View.VISIBLE);
						// Only the first three URLs are loaded; any further ones are ignored.
						if(NetUtil.isWIFIConnection(activity) || NewsApplication.getInstance().picMode){
							imageLoader.displayImage(imgUrlList.get(0), mHolder.item_image_0, options,
									imageLoadingListener);
							imageLoader.displayImage(imgUrlList.get(1), mHolder.item_image_1, options,
									imageLoadingListener);
							imageLoader.displayImage(imgUrlList.get(2), mHolder.item_image_2, options,
									imageLoadingListener);
						}
					}
				} else {
					// No picture list: every picture view is hidden, leaving a text-only row.
					mHolder.large_image.setVisibility(View.GONE);
					mHolder.right_image.setVisibility(View.GONE);
					mHolder.item_image_layout.setVisibility(View.GONE);
				}
				//标志内容相关
				if (news.getMark() == NewsMark.General) {
					// General, like any mark not listed below, hides the badge.
					mHolder.alt_mark.setVisibility(View.GONE);
				}else if (news.getMark() == NewsMark.Recommend) {
					mHolder.alt_mark.setText("荐");
					// For each shown mark, setBackgroundColor replaces the themed btn_action
					// drawable applied earlier in this call, so the mark's color wins over the
					// theme.
					mHolder.alt_mark.setBackgroundColor(activity.getResources().getColor(R.color.list_item_rem_background));
					mHolder.alt_mark.setVisibility(View.VISIBLE);
				}else if (news.getMark() == NewsMark.Hot) {
					mHolder.alt_mark.setText("热");
					mHolder.alt_mark.setBackgroundColor(activity.getResources().getColor(R.color.list_item_hot_background));
					mHolder.alt_mark.setVisibility(View.VISIBLE);
				}else if (news.getMark() == NewsMark.Choice) {
					mHolder.alt_mark.setText("精");
					mHolder.alt_mark.setBackgroundColor(activity.getResources().getColor(R.color.list_item_jx_background));
					mHolder.alt_mark.setVisibility(View.VISIBLE);
				}else if(news.getMark() == NewsMark.Adv){
					mHolder.alt_mark.setText("推广");
					mHolder.alt_mark.setBackgroundColor(activity.getResources().getColor(R.color.list_item_rem_background));
					mHolder.alt_mark.setVisibility(View.VISIBLE);
				}else if(news.getMark() == NewsMark.AdvThread){
					mHolder.alt_mark.setText("推广");
					mHolder.alt_mark.setBackgroundColor(activity.getResources().getColor(R.color.list_item_rem_background));
					mHolder.alt_mark.setVisibility(View.VISIBLE);
				}else {		
					
					mHolder.alt_mark.setVisibility(View.GONE);
				}
				
				// A null or empty abstract hides the view so it takes no space.
				if (!TextUtils.isEmpty(news.getNewsAbstract())) {
					mHolder.item_abstract.setVisibility(View.VISIBLE);
					mHolder.item_abstract.setText(news.getNewsAbstract());
				}else {
					mHolder.item_abstract.setVisibility(View.GONE);
				}
				// Unread items (getReadStatus false) put item_layout into the selected state; both
				// branches are needed because a recycled row keeps its previous state.
				if (!news.getReadStatus()) {
					mHolder.item_layout.setSelected(true);
				}else {
					mHolder.item_layout.setSelected(false);
				}
				// The listener captures this bind's position; a new one replaces it each time the
				// row is reused.
				mHolder.popicon.setOnClickListener(new popAction(position));
				
				NetUtil.isWIFIConnection(activity);
			} else if (obj instanceof ListRefershItem) {
				mHolder.layout_refersh.setVisibility(View.VISIBLE);
				mHolder.layout_list.setVisibility(View.GONE);
			} else if (obj instanceof TiexueADBean) {
				mHolder.layout_refersh.setVisibility(View.GONE);
				mHolder.layout_list.setVisibility(View.VISIBLE);
				
				final TiexueADBean tiexueAD = (TiexueADBean)obj;
				
				mHolder.item_title.setText(tiexueAD.Title);
				
				// EventType 1 labels the entry "查看"; every other value gives "下载".
				mHolder.item_source.setText(tiexueAD.EventType == 1 ? "查看" : "下载");
				mHolder.large_image.setImageDrawable(activity.getResources().getDrawable(R.drawable.image_holder_listpage));
				mHolder.right_image.setImageDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				mHolder.item_image_0.setImageDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				mHolder.item_image_1.setImageDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				mHolder.item_image_2.setImageDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
				
				// Comment and time texts are blanked rather than hidden, and the pop icon is
				// hidden, so an ad row offers no popup.
				mHolder.comment_count.setText("");
				mHolder.publish_time.setText("");
		        mHolder.popicon.setVisibility(View.GONE);
		        mHolder.comment_count.setVisibility(View.VISIBLE);
		        mHolder.right_padding_view.setVisibility(View.VISIBLE);
				
				// 图片加载
				List<String> imgUrlList = tiexueAD.Images;
				if (imgUrlList != null && imgUrlList.size() != 0) {

					ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							ImageView cImageView = (ImageView) view;
							if (loadedImage != null && cImageView != null) {
								int realwidth = (imgWidth/20)*6;
								cImageView.getLayoutParams().width = realwidth;
								cImageView.getLayoutParams().height = (realwidth*65)/96;
								cImageView.setImageBitmap(loadedImage);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					};
					
					ImageLoadingListener largeImageLoadingListener = new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							ImageView cImageView = (ImageView) view;
							if (loadedImage != null) {
								int realwidth = imgWidth-20;
								cImageView.getLayoutParams().width = realwidth;
								float ratio = (float) loadedImage.getHeight()/loadedImage.getWidth();
								cImageView.getLayoutParams().height = (Math.round(realwidth*ratio));
								cImageView.setImageBitmap(loadedImage);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					};
					
					if (imgUrlList.size() < 3) {
						mHolder.item_image_layout.setVisibility(View.GONE);
						// ShowType 1 plays the role that getIsLarge of 1 plays for news.
						if (tiexueAD.ShowType == 1) {
							mHolder.large_image.setVisibility(View.VISIBLE);
							mHolder.right_image.setVisibility(View.GONE);
							if(NetUtil.isWIFIConnection(activity) || NewsApplication.getInstance().picMode) {
								imageLoader.displayImage(imgUrlList.get(0), mHolder.large_image, options,
										largeImageLoadingListener);
							}
							mHolder.popicon.setVisibility(View.GONE);
					        mHolder.comment_count.setVisibility(View.VISIBLE);
					        mHolder.right_padding_view.setVisibility(View.VISIBLE);
							mHolder.ic_video.setVisibility(View.GONE);
							mHolder.large_layout.setVisibility(View.VISIBLE);
							mHolder.ic_video.setVisibility(View.GONE);
							mHolder.ic_large_video.setVisibility(View.GONE);
						}else {
							mHolder.large_image.setVisibility(View.GONE);
							mHolder.right_image.setVisibility(View.VISIBLE);
							if(NetUtil.isWIFIConnection(activity) || NewsApplication.getInstance().picMode) {
								imageLoader.displayImage((imgUrlList.get(0)), mHolder.right_image,
										options, imageLoadingListener);
							}
							mHolder.ic_large_video.setVisibility(View.GONE);
							mHolder.large_layout.setVisibility(View.GONE);
							mHolder.ic_large_video.setVisibility(View.GONE);
						}
					} else {
						mHolder.large_image.setVisibility(View.GONE);
						mHolder.right_image.setVisibility(View.GONE);
						mHolder.item_image_layout.setVisibility(View.VISIBLE);
						if(NetUtil.isWIFIConnection(activity) || NewsApplication.getInstance().picMode){
							imageLoader.displayImage(imgUrlList.get(0), mHolder.item_image_0, options,
									imageLoadingListener);
							imageLoader.displayImage(imgUrlList.get(1), mHolder.item_image_1, options,
									imageLoadingListener);
							imageLoader.displayImage(imgUrlList.get(2), mHolder.item_image_2, options,
									imageLoadingListener);
						}
					}
				} else {
					mHolder.large_image.setVisibility(View.GONE);
					mHolder.right_image.setVisibility(View.GONE);
					mHolder.item_image_layout.setVisibility(View.GONE);
				}
				
				// Every ad shows the promotion badge, whatever its picture layout.
				mHolder.alt_mark.setText("推广");
				mHolder.alt_mark.setBackgroundColor(activity.getResources().getColor(R.color.list_item_rem_background));
				mHolder.alt_mark.setVisibility(View.VISIBLE);
				
				// With a description, ShowType 1 shows it only when there are no pictures, while
				// other show types show it; without one the view is hidden.
				if (!TextUtils.isEmpty(tiexueAD.Des)) {
					if (tiexueAD.ShowType == 1 && (tiexueAD.Images == null || tiexueAD.Images.size() <= 0)) {
						mHolder.item_abstract.setVisibility(View.VISIBLE);
						mHolder.item_abstract.setText(tiexueAD.Des);
					} else if (tiexueAD.ShowType == 1 && tiexueAD.Images.size() >= 0) {
						mHolder.item_abstract.setVisibility(View.GONE);
					} else {
						mHolder.item_abstract.setVisibility(View.VISIBLE);
						mHolder.item_abstract.setText(tiexueAD.Des);
					}
				}else {
					mHolder.item_abstract.setVisibility(View.GONE);
				}
			}
		}
		return v;
	}
	
	private void initPopWindow() {
		// One popup is built per adapter and shared by all rows; only its position and click
		// targets change per show.
		View popView = inflater.inflate(R.layout.list_item_pop, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 需要设置一下此参数，点击外边可消失   
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.PopMenuAnimation);
        btn_pop_close = (ImageView) popView.findViewById(R.id.btn_pop_close);
        tv_pop_dislike = (TextView) popView.findViewById(R.id.tv_pop_dislike);
        dislike = (LinearLayout) popView.findViewById(R.id.ll_pop_dislike);
        
	}

	///新闻弹窗处理
		public void showPop(View parent, int x, int y, final int postion) {
			// x and y are the screen coordinates of the pop icon's top-left corner, passed from
			// popAction; NO_GRAVITY places the popup there directly.
			popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
			// 使其聚焦 
			popupWindow.setFocusable(true); 
			// 设置允许在外点击消失 
			popupWindow.setOutsideTouchable(true); 
			// 刷新状态
			popupWindow.update();
			//判断是否显示
			popupWindow.isShowing();
			// Listeners are reassigned on every show so the dislike button acts on the row that
			// opened the popup this time.
			btn_pop_close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			dislike.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The item is reported before it is removed; after removal, postion would
					// point at the next item.
					disLikeOp((NewsBean)newsList.get(postion));
					newsList.remove(postion);
					notifyDataSetChanged();
					popupWindow.dismiss();
				}
			});
		}
	
	/**
	 * Click handler for a row's pop icon, holding the position the row had when it was bound.
	 */
	public class popAction implements View.OnClickListener{
		int position;
		
		public popAction(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// getLocationOnScreen fills x then y of the view's top-left corner in screen pixels.
			int[] location = new int[2];  
            v.getLocationOnScreen(location);  
            int x = location[0];  
            int y = location[1];
            showPop(v, x, y, position);
		}
		
	}
	
	/**
	 * Reports the item by news id and content type; both listeners are empty, so neither a reply
	 * nor an error changes anything, and the caller removes the row without waiting.
	 */
	public void disLikeOp(NewsBean news){
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		};
		
		UserApi.UserUninterested(news.getNewsId(), news.getContentType(), listener, errorListener);
	}
	
	/**
	 * Called by EventBus on the main thread after a theme change; recolors the popup's text, icons
	 * and backgrounds, which getView does not touch.
	 */
	public void onEventMainThread(ThemeChangedEvent mThemeChangedEvent) {
		 if(!NewsApplication.getInstance().isNightModel){
			 tv_pop_dislike.setTextColor(activity.getResources().getColor(R.color.dialog_listpage_text));
			 Drawable drawable = activity.getResources().getDrawable(R.drawable.listpage_more_dislike);
			 // setCompoundDrawables draws only within preset bounds, so the icon is given its
			 // minimum size first.
			 drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			 tv_pop_dislike.setCompoundDrawables(drawable,null,null,null);
			 btn_pop_close.setImageResource(R.drawable.listpage_more_close);
			 if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) { 
				 dislike.setBackground(activity.getResources().getDrawable(R.drawable.dislike_bg));
				 btn_pop_close.setBackground(activity.getResources().getDrawable(R.drawable.dislike_bg));
			 }else {
				 dislike.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dislike_bg));
				 btn_pop_close.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dislike_bg));
			 }
			
		}else {
			 tv_pop_dislike.setTextColor(activity.getResources().getColor(R.color.dialog_listpage_text_night)); 
			 btn_pop_close.setImageResource(R.drawable.listpage_more_close_night);
			 Drawable drawable = activity.getResources().getDrawable(R.drawable.listpage_more_dislike_night);
			 drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			 tv_pop_dislike.setCompoundDrawables(drawable,null,null,null);
			 if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) { 
				 dislike.setBackground(activity.getResources().getDrawable(R.drawable.dislike_bg_night));
				 btn_pop_close.setBackground(activity.getResources().getDrawable(R.drawable.dislike_bg_night));
			 }else {
				 dislike.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dislike_bg_night));
				 btn_pop_close.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dislike_bg_night));
			 }
			
		}
	}
	
	/**
	 * Caches a row's child views, and recolors them itself on ThemeChangedEvent once registered.
	 * Public, so that EventBus may call its public handler by reflection.
	 */
	public static class ViewHolder {
		/**
		 * layout_list holds news and ad content and layout_refersh the refresh marker; getView
		 * shows one and hides the other.
		 */
		RelativeLayout layout_list;
		LinearLayout layout_refersh;
		LinearLayout item_layout;
		RelativeLayout comment_layout;
		TextView item_title;
		TextView item_source;
		TextView list_item_local;
		TextView comment_count;
		TextView publish_time;
		TextView item_abstract;
		TextView alt_mark;
		ImageView right_image;
		
		/**
		 * Three-thumbnail strip, used when an item has three or more pictures.
		 */
		LinearLayout item_image_layout;
		ImageView item_image_0;
		ImageView item_image_1;
		ImageView item_image_2;
		
		/**
		 * Wide picture inside large_layout, with ic_large_video over it for video news.
		 */
		ImageView large_image;
		ImageView ic_video;
		RelativeLayout large_layout;
		ImageView ic_large_video;
		ImageView popicon;
		
		TextView comment_content;
		
		View right_padding_view;
		
		/**
		 * The section header views are looked up, but only section_divider is restyled in this
		 * class.
		 */
		LinearLayout layout_list_section;
		TextView section_text;
		TextView section_day;
		View section_divider;
		View item_divider;
		View bottom_divider;
		
		@SuppressLint("ResourceAsColor")
		public void onEventMainThread(ThemeChangedEvent mThemeChangedEvent) {
			if(!NewsApplication.getInstance().isNightModel){
				
				item_title.setTextColor(activity.getResources().getColor(R.color.item_title));
				item_source.setTextColor(activity.getResources().getColor(R.color.item_time));	
				list_item_local.setTextColor(activity.getResources().getColor(R.color.item_time));
				comment_count.setTextColor(activity.getResources().getColor(R.color.item_time));
				publish_time.setTextColor(activity.getResources().getColor(R.color.item_time));
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) { 
					item_layout.setBackground(activity.getResources().getDrawable(R.color.subscribe_bg));
					section_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_day));
					layout_refersh.setBackground(activity.getResources().getDrawable(R.drawable.detail_bg_titlebar));
					right_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
					large_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
					alt_mark.setBackground(activity.getResources().getDrawable(R.drawable.btn_action));
					item_divider.setBackground(activity.getResources().getDrawable(R.color.divider));
					bottom_divider.setBackground(activity.getResources().getDrawable(R.color.divider));
				}else {
					item_layout.setBackgroundDrawable(activity.getResources().getDrawable(R.color.subscribe_bg));
					section_divider.setBackgroundDrawable((activity.getResources().getDrawable(R.color.detail_divider_day)));
					layout_refersh.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.detail_bg_titlebar));
					right_image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
					large_image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
					alt_mark.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_action));
					item_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.divider));
					bottom_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.divider));
				}
			}else {
				item_title.setTextColor(activity.getResources().getColor(R.color.item_title_night));
				item_source.setTextColor(activity.getResources().getColor(R.color.item_time_night));
				list_item_local.setTextColor(activity.getResources().getColor(R.color.item_time_night));
				comment_count.setTextColor(activity.getResources().getColor(R.color.item_time_night));
				publish_time.setTextColor(activity.getResources().getColor(R.color.item_time_night));
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) { 
					item_layout.setBackground(activity.getResources().getDrawable(R.color.subscribe_bg_night));
					section_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_night));
					layout_refersh.setBackground(activity.getResources().getDrawable(R.drawable.detail_bg_titlebar_night));
					right_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
					large_image.setBackground(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
					alt_mark.setBackground(activity.getResources().getDrawable(R.drawable.btn_action_night));
					item_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_night_item));
					bottom_divider.setBackground(activity.getResources().getDrawable(R.color.detail_divider_night_item));
				}else {
					item_layout.setBackgroundDrawable(activity.getResources().getDrawable(R.color.subscribe_bg_night));
					section_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_night));
					layout_refersh.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.detail_bg_titlebar_night));
					right_image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
					large_image.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage_night));
					alt_mark.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_action_night));
					item_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_night_item));
					bottom_divider.setBackgroundDrawable(activity.getResources().getDrawable(R.color.detail_divider_night_item));
				}
					
			}
		}
	}
	
	///监测接口
		private void postExposureData(final List<NewsBean> tempList){
		}
		
		/**
		 * Joins items as id,channel,visiType with | between items, writing 1 where channel id or
		 * visi type is 0: item a with channel 3 and visi type 0, then b with channel 0 and visi
		 * type 2, gives a,3,1|b,1,2.
		 */
		private String packToString(final List<NewsBean> tempList){
			StringBuilder sb = new StringBuilder();
			for(int i=0; i<tempList.size(); i++){
				sb.append(tempList.get(i).getNewsId()+",");
				if(tempList.get(i).getChannelId() != 0){
					sb.append(tempList.get(i).getChannelId()+",");
				}else {
					sb.append("1,");
				}
				if(tempList.get(i).getVisiType() != 0){
					sb.append(tempList.get(i).getVisiType());
				}else {
					sb.append(1);
				}
				// No separator follows the last item; an empty list gives an empty string.
				if(i < (tempList.size()-1)){
					sb.append("|");
				}
				
			}
			return sb.toString();
		}
}
