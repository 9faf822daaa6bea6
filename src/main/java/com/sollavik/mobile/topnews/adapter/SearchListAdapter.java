/*
 * Binds a mixed list to search result rows: NewsBean items become article rows and RelevantList
 * items become either a channel row or a block of tappable keyword chips, all from one inflated
 * layout whose three sections are shown or hidden per item. Row views are reused through a
 * ViewHolder stored in each view's tag, so each bind resets the visibility, placeholders and child
 * views the previous item left behind. Article pictures go through the shared ImageLoader only on
 * Wi-Fi or when the application's picMode flag is set, and two listeners size the image views from
 * imgWidth once a bitmap arrives. Tapping a keyword chip opens a search for that keyword through
 * ActivityJumpControl.
 */
package com.sollavik.mobile.topnews.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.api.bean.RelevantBean;
import com.sollavik.mobile.topnews.api.bean.RelevantList;
import com.sollavik.mobile.topnews.assistant.ActivityJumpControl;
import com.sollavik.mobile.topnews.config.NewsSourceType;
import com.sollavik.mobile.topnews.utils.DateTimeUtils;
import com.sollavik.mobile.topnews.utils.NetUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchListAdapter extends BaseAdapter {

    Activity activity;
    /**
     * Elements are told apart by instanceof in getView; only NewsBean and RelevantList change the
     * row, and an item of any other type leaves a recycled row as it was.
     */
    ArrayList<Object> newsList;

    LayoutInflater inflater = null;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Holds the display width in pixels after construction; both image listeners derive view sizes
     * from it.
     */
    protected int imgWidth = 480;

    DisplayImageOptions options;

    public SearchListAdapter(Activity activity, ArrayList<Object> list) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.newsList = list;

        // Images are stretched to the target view, decoded as RGB_565, faded in over 100 ms and
        // cached in memory and on disk; resetViewBeforeLoading clears the view as a load starts so
        // a recycled row does not show the previous picture meanwhile.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100)).build();

        imgWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

    }

    /**
     * Replaces the list with the caller's own instance and asks the widget to redraw; null makes
     * the adapter report no rows.
     */
    public void setList(ArrayList<Object> list) {
        this.newsList = list;
        notifyDataSetChanged();
    }

    /**
     * One holder serves all three row sections: the news fields, the channel block and the tag
     * container, so any recycled row can display any item type.
     */
    static class ViewHolder {
        LinearLayout item_layout;
        RelativeLayout comment_layout;

        //新闻列表
        LinearLayout item_image_layout;
        ImageView large_image;
        ImageView right_image;
        TextView item_title;
        TextView item_abstract;
        TextView item_source;
        TextView publish_time;
        TextView alt_mark;
        TextView comment_count;

        ImageView item_image_0;
        ImageView item_image_1;
        ImageView item_image_2;

        //评论列表
        TextView list_item_local;
        TextView comment_content;

        RelativeLayout mNewsLayout;

        LinearLayout mChannelLayout;
        TextView channeltitle;
        TextView title;
        TextView desc;

        LinearLayout mTagLayout;
    }

    @Override
    public int getCount() {
        return newsList == null ? 0 : newsList.size();
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list yields null; otherwise ArrayList.get throws for a position outside
        // the list.
        return (newsList == null || newsList.size() == 0) ? null : newsList
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they shift when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View _view;
        ViewHolder mHolder = null;

        // Every section's views are looked up once on inflation, whatever type the first item has,
        // so the holder is complete for later items of other types.
        if (convertView == null) {
            _view = inflater.inflate(R.layout.search_list_item, null);
            mHolder = new ViewHolder();

            mHolder.item_layout = (LinearLayout) _view
                    .findViewById(R.id.item_layout);

            mHolder.comment_layout = (RelativeLayout) _view
                    .findViewById(R.id.comment_layout);

            mHolder.item_title = (TextView) _view.findViewById(R.id.item_title);
            mHolder.item_source = (TextView) _view
                    .findViewById(R.id.item_source);
            mHolder.list_item_local = (TextView) _view
                    .findViewById(R.id.list_item_local);
            mHolder.comment_count = (TextView) _view
                    .findViewById(R.id.comment_count);
            mHolder.publish_time = (TextView) _view
                    .findViewById(R.id.publish_time);

            mHolder.item_abstract = (TextView) _view
                    .findViewById(R.id.item_abstract);
            mHolder.alt_mark = (TextView) _view.findViewById(R.id.alt_mark);

            mHolder.right_image = (ImageView) _view
                    .findViewById(R.id.right_image);
            mHolder.item_image_layout = (LinearLayout) _view
                    .findViewById(R.id.item_image_layout);
            mHolder.item_image_0 = (ImageView) _view
                    .findViewById(R.id.item_image_0);
            mHolder.item_image_1 = (ImageView) _view
                    .findViewById(R.id.item_image_1);
            mHolder.item_image_2 = (ImageView) _view
                    .findViewById(R.id.item_image_2);
            mHolder.large_image = (ImageView) _view
                    .findViewById(R.id.large_image);

            mHolder.mNewsLayout = (RelativeLayout) _view.findViewById(R.id.news);
            mHolder.mChannelLayout = (LinearLayout) _view.findViewById(R.id.channel);
            mHolder.mTagLayout = (LinearLayout) _view.findViewById(R.id.tag);

            mHolder.channeltitle = (TextView) _view.findViewById(R.id.channeltitle);
            mHolder.title = (TextView) _view.findViewById(R.id.title);
            mHolder.desc = (TextView) _view.findViewById(R.id.desc);
            _view.setTag(mHolder);
        } else {
            _view = convertView;
            mHolder = (ViewHolder) _view.getTag();
        }

        // Unlike getItem there is no null or range check here; the list must be non-null and hold
        // this position.
        Object item = newsList.get(position);

        if (item instanceof NewsBean) {

            // Showing the news section and hiding the other two undoes whatever a RelevantList
            // item set on this recycled row.
            mHolder.mNewsLayout.setVisibility(View.VISIBLE);

            mHolder.mChannelLayout.setVisibility(View.GONE);
            mHolder.mTagLayout.setVisibility(View.GONE);

            final NewsBean news = (NewsBean) item;

            mHolder.item_title.setText(news.getTitle());

            // For a source type other than News or Thread the source text is not set on this bind.
            if (news.getSourceType() == NewsSourceType.News) {
                mHolder.item_source.setText(news.getFromName());
            } else if (news.getSourceType() == NewsSourceType.Thread) {
                mHolder.item_source.setText(news.getPublisherName());
            }

            // Placeholders go in before any load, so a recycled row shows holders instead of an
            // earlier article's pictures, and they remain when loading is skipped.
            mHolder.large_image.setImageDrawable(activity.getResources().getDrawable(R.drawable.image_holder_listpage));
            mHolder.right_image.setImageDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
            mHolder.item_image_0.setImageDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
            mHolder.item_image_1.setImageDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));
            mHolder.item_image_2.setImageDrawable(activity.getResources().getDrawable(R.drawable.small_image_holder_listpage));

            mHolder.comment_count.setText("评论 " + news.getCommentNum());

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // getPublishTime is in seconds. The pattern keeps only the date, so the string handed
            // to getDateDiff has no time of day.
            String timeStr = sdf.format(new Date(news.getPublishTime() * 1000L));
            mHolder.publish_time.setText(DateTimeUtils.getDateDiff(timeStr) + "");

            // Forced back on each bind because the large-picture layout below hides the comment
            // count.
            mHolder.comment_count.setVisibility(View.VISIBLE);

            // 设置图集
            final List<String> imgUrlList = news.getPicList();
            // A null or empty picture list hides all three image areas.
            if (imgUrlList == null || imgUrlList.size() == 0) {

                mHolder.large_image.setVisibility(View.GONE);
                mHolder.right_image.setVisibility(View.GONE);
                mHolder.item_image_layout.setVisibility(View.GONE);

            } else {

                ImageLoadingListener listener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        ImageView cImageView = (ImageView) view;
                        if (bitmap != null) {
                            // Grid thumbnails get a fixed size of six twentieths of imgWidth with
                            // a 96:65 shape: for imgWidth 1080, 1080/20 is 54, the width 324 and
                            // the height 324*65/96 = 219 after integer division.
                            int realwidth = (imgWidth / 20) * 6;
                            cImageView.getLayoutParams().width = realwidth;
                            cImageView.getLayoutParams().height = realwidth * 65 / 96;
                            cImageView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                };
                ImageLoadingListener largeImageListener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        ImageView cImageView = (ImageView) view;
                        if (bitmap != null) {
                            // The large picture spans the width less 20 px and keeps the bitmap's
                            // own shape: an 800x600 bitmap gives a ratio of 0.75, so with imgWidth
                            // 1080 the view becomes 1060 by 795.
                            int realwidth = imgWidth - 20;
                            cImageView.getLayoutParams().width = realwidth;
                            // Multiplying by 1.0 makes the division floating point; integer
                            // division would give 0 for any bitmap wider than it is tall.
                            float ratio = (float) (bitmap.getHeight() / (bitmap.getWidth() * 1.0));
                            cImageView.getLayoutParams().height = Math.round(realwidth * ratio);
                            cImageView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                };

                // 显示图片
                if (imgUrlList.size() < 3) {

                    mHolder.item_image_layout.setVisibility(View.GONE);
                    // getIsLarge equal to 1 selects the full-width picture, which also hides the
                    // comment count.
                    if (news.getIsLarge() == 1) {

                        mHolder.large_image.setVisibility(View.VISIBLE);
                        mHolder.right_image.setVisibility(View.GONE);

                        // Loads only on Wi-Fi or with picMode set; otherwise the placeholder set
                        // above stays.
                        if (NetUtil.isWIFIConnection(activity) || NewsApplication.getInstance().picMode) {
                            imageLoader.displayImage(imgUrlList.get(0), mHolder.large_image, options, largeImageListener);
                        }

                        mHolder.comment_count.setVisibility(View.GONE);

                    } else {
                        mHolder.large_image.setVisibility(View.GONE);
                        mHolder.right_image.setVisibility(View.VISIBLE);

                        if (NetUtil.isWIFIConnection(activity) || NewsApplication.getInstance().picMode) {
                            // The right thumbnail is loaded without a listener, so its size comes
                            // from the layout alone.
                            imageLoader.displayImage(imgUrlList.get(0), mHolder.right_image, options);
                        }

                    }

                } else {

                    mHolder.large_image.setVisibility(View.GONE);
                    mHolder.right_image.setVisibility(View.GONE);
                    mHolder.item_image_layout.setVisibility(View.VISIBLE);

                    if (NetUtil.isWIFIConnection(activity) || NewsApplication.getInstance().picMode) {
                        imageLoader.displayImage(imgUrlList.get(0), mHolder.item_image_0, options, listener);
                        imageLoader.displayImage(imgUrlList.get(1), mHolder.item_image_1, options, listener);
                        imageLoader.displayImage(imgUrlList.get(2), mHolder.item_image_2, options, listener);
                    }
                }
            }

            // The selected state marks an unread item; it is set both ways because the view may
            // carry the state of a previous item.
            if (!news.getReadStatus()) {
                mHolder.item_layout.setSelected(true);

            } else {
                mHolder.item_layout.setSelected(false);

            }

        }

        // Every section is hidden first and at most one is revealed by type: 3 shows a channel
        // row, 1 shows keyword chips, and any other type or an empty list leaves the row blank.
        if (item instanceof RelevantList) {
            mHolder.mNewsLayout.setVisibility(View.GONE);

            mHolder.mChannelLayout.setVisibility(View.GONE);
            mHolder.mTagLayout.setVisibility(View.GONE);
            RelevantList list = (RelevantList) item;

            if (list.getDateList().size() > 0) {
                if (list.getType() == 3) {
                    mHolder.mChannelLayout.setVisibility(View.VISIBLE);
                    mHolder.channeltitle.setText("频道");
                    // Only the first entry's name is shown under the channel heading.
                    mHolder.title.setText(list.getDateList().get(0).getName());
                }

                if (list.getType() == 1) {
                    mHolder.mTagLayout.setVisibility(View.VISIBLE);
                    // Chip rows from the previous bind are removed first; otherwise chips would
                    // pile up each time the row is reused.
                    mHolder.mTagLayout.removeAllViews();
                    LinearLayout lineLayout = (LinearLayout) inflater.inflate(R.layout.search_keywords_layout, null);
                    mHolder.mTagLayout.addView(lineLayout);
                    int currentLen = 0;
                    for (final RelevantBean keyword : list.getDateList()) {
                        TextView keyTextView = (TextView) inflater.inflate(R.layout.search_keywords_item, null);
                        keyTextView.setText(keyword.getName());
                        keyTextView.setTextColor(activity.getResources().getColor(R.color.detail_action_write_comment_text));
                        // keyword is a fresh final variable per iteration, so each chip's listener
                        // searches for its own name.
                        keyTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityJumpControl.getInstance(activity).gotoSearchResult(keyword.getName());
                            }
                        });

                        // two keywords per row, each followed by a 20px spacer
                        if (currentLen % 2 == 0) {
                            lineLayout = (LinearLayout) inflater.inflate(R.layout.search_keywords_layout, null);
                            lineLayout.addView(keyTextView);
                            LinearLayout spacer = new LinearLayout(activity);
                            // LayoutParams takes raw pixels here, so the spacer is 20 by 1 px
                            // whatever the screen density.
                            spacer.setLayoutParams(new LinearLayout.LayoutParams(20, 1));
                            lineLayout.addView(spacer);
                            mHolder.mTagLayout.addView(lineLayout);
                        } else {
                            lineLayout.addView(keyTextView);
                            LinearLayout spacer = new LinearLayout(activity);
                            spacer.setLayoutParams(new LinearLayout.LayoutParams(20, 1));
                            lineLayout.addView(spacer);
                        }
                        // currentLen counts chips placed so far, and its parity decides whether
                        // the next chip opens a row or completes one: five keywords give rows k0
                        // k1, k2 k3, then k4 alone.
                        currentLen++;
                    }
                }
            }
        }
        // Returned for every item type, including ones neither branch above handles.
        return _view;
    }
}
