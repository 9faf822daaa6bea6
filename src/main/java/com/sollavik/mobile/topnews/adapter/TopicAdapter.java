/*
 * Binds a mixed list of NewsBean entries and ListRefershItem placeholders to rows of a single
 * layout, where each row holds both a news body and a refresh strip and only one of them is shown.
 * getView reuses rows through a ViewHolder kept as the view tag. Because a reused row keeps its
 * earlier state, it resets images, badge, vote look and visibility on every bind. Remote images
 * load through the shared universal image loader only on Wi‑Fi or when the application's picMode
 * flag is set. An unvoted row gets a one-shot "ding" click that restyles the row, reports a map to
 * UmengListener and posts a DINGNEWS message to UserOptHandler.
 */
package com.sollavik.mobile.topnews.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.ConstantApi;
import com.sollavik.mobile.topnews.api.bean.ListRefershItem;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.config.NewsMark;
import com.sollavik.mobile.topnews.db.dao.NewsVoteDao;
import com.sollavik.mobile.topnews.handler.UserOptHandler;
import com.sollavik.mobile.topnews.listener.UmengListener;
import com.sollavik.mobile.topnews.utils.NetUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TopicAdapter extends BaseAdapter {

	LayoutInflater inflater = null;

	/**
	 * Process-wide loader singleton, shared with every other user of ImageLoader.getInstance(), so
	 * its memory and disk caches are shared too.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Starts at 480 but the constructor replaces it with the display width in pixels; the
	 * thumbnail listener derives image sizes from it.
	 */
	protected int imgWidth = 480;
	Activity activity;
	/**
	 * Held by reference, not copied. Entries other than NewsBean or ListRefershItem are returned
	 * from getView without rebinding.
	 */
	ArrayList<Object> newsList;
	DisplayImageOptions options;
	/**
	 * Both this field and map are replaced on every ding click, so they hold only the most recent
	 * click's values and are shared by all rows.
	 */
	private UmengListener listener;
	private HashMap<String,String> map;
	/**
	 * Caches the child views of one inflated row so findViewById runs once per row rather than
	 * once per bind.
	 */
	static class ViewHolder {
		// 总布局
		LinearLayout layout_list;
		// 刷新控件
		LinearLayout layout_refersh;
		LinearLayout layout_list_section;
		TextView section_text;
		TextView section_day;

		// 总布局
		LinearLayout item_layout;

		// 头像
		ImageView item_userface;

		// 名称
		TextView item_username;

		// 发表日期
		TextView publish_time;

		// 标题
		TextView item_title;

		// 标记：荐、热、精
		TextView alt_mark;

		// 摘要内容
		TextView item_abstract;

		ImageView right_image; // 右侧图

		LinearLayout abstract_layout;

		LinearLayout item_image_layout; // 三个图片的父容器

		ImageView item_image_0;
		ImageView item_image_1;
		ImageView item_image_2;

		LinearLayout ding_layout;
		LinearLayout cai_layout;
		ImageView ding_img;
		ImageView cai_img;
		TextView dingCount;
		TextView caiCount;
		TextView dingCount_Add_Amin;
		TextView caiCount_Add_Amin;

	}

	/**
	 * Keeps the given list as is; setList swaps it later.
	 */
	public TopicAdapter(Activity context, ArrayList<Object> newsList) {
		this.activity = context;
		inflater = LayoutInflater.from(context);
		this.newsList = newsList;

		// Images are cached in memory and on disk, not rescaled, and decoded as RGB_565; of the
		// two considerExifParams calls, the later false one is the setting in effect.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(false)
				.resetViewBeforeLoading(false).build();
		imgWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	/**
	 * Replaces the backing list reference and asks the attached list view to rebind every visible
	 * row.
	 */
	public void setList(ArrayList<Object> mList) {
		this.newsList = mList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, giving zero rows.
		return null == newsList ? 0 : newsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; otherwise an index outside the list throws from
		// ArrayList.get.
		return newsList == null || newsList.size() == 0 ? null : newsList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across setList or reordering.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder mHolder;

		// No recycled row: inflate a fresh one without a parent and look up each child once.
		if (view == null) {
			view = inflater.inflate(R.layout.topic_list_item, null);
			mHolder = new ViewHolder();

			mHolder.layout_list = (LinearLayout) view
					.findViewById(R.id.layout_list);
			mHolder.layout_refersh = (LinearLayout) view
					.findViewById(R.id.layout_refersh);

			mHolder.item_layout = (LinearLayout) view
					.findViewById(R.id.item_layout);
			mHolder.item_userface = (ImageView) view
					.findViewById(R.id.item_userface);
			mHolder.item_username = (TextView) view
					.findViewById(R.id.item_username);
			mHolder.publish_time = (TextView) view
					.findViewById(R.id.publish_time);
			mHolder.item_title = (TextView) view.findViewById(R.id.item_title);
			mHolder.publish_time = (TextView) view
					.findViewById(R.id.publish_time);
			mHolder.alt_mark = (TextView) view.findViewById(R.id.alt_mark);
			mHolder.item_abstract = (TextView) view
					.findViewById(R.id.item_abstract);
			mHolder.right_image = (ImageView) view
					.findViewById(R.id.right_image);
			mHolder.abstract_layout = (LinearLayout) view
					.findViewById(R.id.abstract_layout_button);
			mHolder.item_image_layout = (LinearLayout) view
					.findViewById(R.id.item_image_layout);
			mHolder.item_image_0 = (ImageView) view
					.findViewById(R.id.item_image_0);
			mHolder.item_image_1 = (ImageView) view
					.findViewById(R.id.item_image_1);
			mHolder.item_image_2 = (ImageView) view
					.findViewById(R.id.item_image_2);
			mHolder.ding_layout = (LinearLayout) view
					.findViewById(R.id.ding_layout);
			mHolder.cai_layout = (LinearLayout) view
					.findViewById(R.id.cai_layout);
			mHolder.ding_img = (ImageView) view.findViewById(R.id.ding_img);
			mHolder.cai_img = (ImageView) view.findViewById(R.id.cai_img);
			mHolder.dingCount = (TextView) view.findViewById(R.id.dingCount);
			mHolder.caiCount = (TextView) view.findViewById(R.id.caiCount);
			mHolder.dingCount_Add_Amin = (TextView) view
					.findViewById(R.id.dingCount_Add_Amin);
			mHolder.caiCount_Add_Amin = (TextView) view
					.findViewById(R.id.caiCount_Add_Amin);
			mHolder.layout_list_section = (LinearLayout) view
					.findViewById(R.id.layout_list_section);
			mHolder.section_text = (TextView) view
					.findViewById(R.id.section_text);
			mHolder.section_day = (TextView) view.findViewById(R.id.section_day);
			// Stores the holder so later binds of this row take the getTag branch.
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		// A position past the list end skips all binding and returns the row unchanged.
		if (newsList.size() > position) {
			Object o = newsList.get(position);
			if (o instanceof NewsBean) {
				mHolder.layout_refersh.setVisibility(View.GONE);
				mHolder.layout_list.setVisibility(View.VISIBLE);
				final NewsBean news = (NewsBean) o;
				// Maps the mark to a badge letter and colour; any other mark hides the badge so a
				// reused row drops a badge from its earlier item.
				if (news.getMark() == NewsMark.Recommend) {
					mHolder.alt_mark.setText("荐");
					mHolder.alt_mark.setBackgroundColor(activity.getResources()
							.getColor(R.color.list_item_rem_background));
					mHolder.alt_mark.setVisibility(TextView.VISIBLE);
				} else if (news.getMark() == NewsMark.Hot) {
					mHolder.alt_mark.setText("热");
					mHolder.alt_mark.setBackgroundColor(activity.getResources()
							.getColor(R.color.list_item_hot_background));
					mHolder.alt_mark.setVisibility(TextView.VISIBLE);
				} else if (news.getMark() == NewsMark.Choice) {
					mHolder.alt_mark.setText("精");
					mHolder.alt_mark.setBackgroundColor(activity.getResources()
							.getColor(R.color.list_item_jx_background));
					mHolder.alt_mark.setVisibility(TextView.VISIBLE);
				} else {
					mHolder.alt_mark.setVisibility(TextView.GONE);
				}

				mHolder.item_title
						.setText(String.valueOf(news.getTitle()));
				mHolder.item_username.setText(String.valueOf(news
						.getPublisherName()));

				// Every callback is empty, so the avatar load only fills the view with no extra
				// handling.
				final ImageLoadingListener iconlistener = new ImageLoadingListener() {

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
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				};

				// Same gate as the thumbnails: load remote images only on Wi‑Fi or when picMode is
				// on.
				if (NetUtil.isWIFIConnection(activity)
						|| NewsApplication.getInstance().picMode)
					imageLoader.displayImage(news.getPublisherIcon(),
							mHolder.item_userface, options, iconlistener);
				// publishTime is in seconds; multiplying by 1000 gives the milliseconds Date
				// expects, and the text uses the device's default time zone.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String date = simpleDateFormat.format(new Date(news
						.getPublishTime() * 1000));
				// 发表时间
				mHolder.publish_time.setText(date);
				// 摘要
				mHolder.item_abstract.setText(news.getNewsAbstract());

				// Every image slot is reset to the placeholder before any load so a reused row
				// never shows another item's pictures, including when the network gate skips
				// loading.
				mHolder.right_image
						.setImageDrawable(activity
								.getResources()
								.getDrawable(
										R.drawable.small_image_holder_listpage));
				mHolder.item_image_0
						.setImageDrawable(activity
								.getResources()
								.getDrawable(
										R.drawable.small_image_holder_listpage));
				mHolder.item_image_1
						.setImageDrawable(activity
								.getResources()
								.getDrawable(
										R.drawable.small_image_holder_listpage));
				mHolder.item_image_2
						.setImageDrawable(activity
								.getResources()
								.getDrawable(
										R.drawable.small_image_holder_listpage));

				// 设置图片列表
				List<String> imgUrlList = news.getPicList();
				// With no pictures both image areas are hidden and only the abstract shows.
				if (imgUrlList == null || imgUrlList.size() == 0) {
					mHolder.right_image.setVisibility(View.GONE);
					mHolder.item_image_layout.setVisibility(View.GONE);
					mHolder.abstract_layout.setVisibility(View.VISIBLE);
				} else {
					// One listener is shared by every thumbnail load in this row and sizes
					// whichever view finished.
					ImageLoadingListener listener = new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							ImageView cImageView = (ImageView) view;

							if (null != loadedImage && null != cImageView) {
								// Integer division runs first: a 480 px screen gives 480/20*6 =
								// 144 px wide and 144*65/96 = 97 px high; a 1080 px screen gives
								// 324 by 219.
								int realwidth = imgWidth / 20 * 6;
								cImageView.getLayoutParams().width = realwidth;
								cImageView.getLayoutParams().height = realwidth
										* 65 / 96;
								cImageView.setImageBitmap(loadedImage);

							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					};

					// 有图片时显示图片区域
					mHolder.item_image_layout.setVisibility(View.VISIBLE);
					// 显示摘要区域
					mHolder.abstract_layout.setVisibility(View.VISIBLE);
					// One picture goes to right_image beside the abstract, and the three-slot
					// strip is hidden.
					if (imgUrlList.size() == 1) {
						mHolder.right_image.setVisibility(View.VISIBLE);

						if (NetUtil.isWIFIConnection(activity)
								|| NewsApplication.getInstance().picMode)
							imageLoader.displayImage(imgUrlList.get(0),
									mHolder.right_image, options, listener);
						mHolder.abstract_layout.setVisibility(View.VISIBLE);
						mHolder.item_image_layout.setVisibility(View.GONE);
						mHolder.item_image_0.setVisibility(View.GONE);
						mHolder.item_image_1.setVisibility(View.GONE);
						mHolder.item_image_2.setVisibility(View.GONE);
					} else if (imgUrlList.size() == 2) {
						mHolder.abstract_layout.setVisibility(View.GONE);
						mHolder.right_image.setVisibility(View.GONE);
						if (NetUtil.isWIFIConnection(activity)
								|| NewsApplication.getInstance().picMode) {
							imageLoader.displayImage(imgUrlList.get(0),
									mHolder.item_image_0, options, listener);
							imageLoader.displayImage(imgUrlList.get(1),
									mHolder.item_image_1, options, listener);
						}
						mHolder.item_image_0.setVisibility(View.VISIBLE);
						mHolder.item_image_1.setVisibility(View.VISIBLE);
						mHolder.item_image_2.setVisibility(View.INVISIBLE);
					} else if (imgUrlList.size() >= 3) {
						mHolder.abstract_layout.setVisibility(View.GONE);
						mHolder.right_image.setVisibility(View.GONE);

						if (NetUtil.isWIFIConnection(activity)
								|| NewsApplication.getInstance().picMode) {
							imageLoader.displayImage(imgUrlList.get(0),
									mHolder.item_image_0, options, listener);
							imageLoader.displayImage(imgUrlList.get(1),
									mHolder.item_image_1, options, listener);
							imageLoader.displayImage(imgUrlList.get(2),
									mHolder.item_image_2, options, listener);
						}

						mHolder.item_image_0.setVisibility(View.VISIBLE);
						mHolder.item_image_1.setVisibility(View.VISIBLE);
						mHolder.item_image_2.setVisibility(View.VISIBLE);
					} else {
						mHolder.right_image.setVisibility(View.GONE);
						mHolder.item_image_layout.setVisibility(View.GONE);
					}
				}
				// A new DAO is made on each bind; getNewsVote returning 1 is taken to mean this
				// item was already voted on.
				NewsVoteDao db = new NewsVoteDao(activity);
				// The second counter shows the comment count, not a separate vote tally.
				mHolder.dingCount.setText(String.valueOf(news.getDingNum()));
				mHolder.caiCount.setText(news.getCommentNum() + "");
				// Reset to the unvoted icon and colour first, since a reused row may carry the
				// voted look from its earlier item.
				mHolder.ding_img.setImageDrawable(activity.getResources()
						.getDrawable(R.drawable.ding_not_clicked));
				mHolder.dingCount.setTextColor(activity.getResources()
						.getColor(R.color.content_item_btn_text_color_not_clicked));
				// Already voted: show the stored count plus one, matching what a click displays,
				// and remove the click handler so it cannot be voted on again.
				if (db.getNewsVote(news.getNewsId()) == 1) {
					mHolder.ding_img.setImageDrawable(activity.getResources()
							.getDrawable(R.drawable.ding_has_clicked));
					mHolder.dingCount.setText((news.getDingNum() + 1) + "");
					mHolder.ding_layout.setOnClickListener(null);
					mHolder.dingCount.setTextColor(activity.getResources()
							.getColor(R.color.content_item_btn_text_color_clicked));
				} else {
					// Final copy so the click handler can reach this row's views.
					final ViewHolder holder = mHolder;
					mHolder.ding_layout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The listener is cleared first, so a second tap on the same
									// row does nothing.
									holder.ding_layout.setOnClickListener(null);
									// Analytics payload for the click, built from the item's
									// content type, source and platform fields.
									listener = new UmengListener();
									map = new HashMap<String, String>();
									map.put("contenttype", String.valueOf(news.getContentType()));
									map.put("FromId", String.valueOf(news.getFromId()));
									map.put("FromName", String.valueOf(news.getFromName()));
									map.put("PlatformId", news.getPlatformId()+"");
									map.put("PlatformName", news.getPlatformName());
									listener.dingInTopicListener(activity, map);

									Animation animation = AnimationUtils
											.loadAnimation(activity,
													R.anim.up_out);
									animation
											.setAnimationListener(new Animation.AnimationListener() {

												@Override
												public void onAnimationStart(
														Animation arg0) {
													holder.dingCount_Add_Amin
															.setVisibility(View.GONE);
												}

												@Override
												public void onAnimationRepeat(
														Animation arg0) {

												}

												@Override
												public void onAnimationEnd(
														Animation arg0) {

												}
											});
									// Only the shown text is raised by one; the bean's dingNum is
									// left as it was.
									holder.dingCount.setText((news
											.getDingNum() + 1)
											+ "");
									Log.v("123",
											String.valueOf(news.getDingNum()));
									holder.dingCount.setTextColor(activity
											.getResources()
											.getColor(R.color.content_item_btn_text_color_clicked));
									holder.ding_img.setImageDrawable(activity
											.getResources()
											.getDrawable(
													R.drawable.ding_has_clicked));
									// Sends the bean with what = DINGNEWS to UserOptHandler for
									// any further handling; this click itself only changes the
									// row's look.
									UserOptHandler handler = new UserOptHandler(activity);
									handler.obtainMessage(ConstantApi.DINGNEWS, news)
											.sendToTarget();
								}
							});
				}
				NetUtil.isWIFIConnection(activity);
			} else if (o instanceof ListRefershItem) {
				mHolder.layout_refersh.setVisibility(View.VISIBLE);
				mHolder.layout_list.setVisibility(View.GONE);
			}
		}
		// The same row is returned in every case, including out-of-range positions and unknown
		// entry types.
		return view;
	}

}
