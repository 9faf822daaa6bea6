/*
 * Binds a list of ReplyBean objects to rows of an AdapterView, reusing row views through a
 * ViewHolder kept in each view's tag. For each row, getView asks NewsCommentVoteDao whether the
 * reply was already voted, then renders the vote button and count, the publisher name, a relative
 * time and the reply text with the addressed user's name colored. A tap on an unvoted row updates
 * that row at once and posts a DINGREPLY message carrying the reply to a new UserOptHandler.
 * Publisher icons are fetched through the shared ImageLoader only on Wi-Fi or when the
 * application's picMode flag is set.
 */
package com.sollavik.mobile.topnews.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.ConstantApi;
import com.sollavik.mobile.topnews.api.bean.ReplyBean;
import com.sollavik.mobile.topnews.db.dao.NewsCommentVoteDao;
import com.sollavik.mobile.topnews.handler.UserOptHandler;
import com.sollavik.mobile.topnews.utils.DateTimeUtils;
import com.sollavik.mobile.topnews.utils.NetUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReplyListAdapter extends BaseAdapter {

    Activity activity;
    /**
     * Held by reference, not copied; setList swaps it and may pass null, which getCount treats as
     * an empty list.
     */
    ArrayList<ReplyBean> replyList;

    LayoutInflater inflater = null;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Starts at 480 and is replaced in the constructor by the display width in pixels.
     */
    protected int imgWidth = 480;
    DisplayImageOptions options;

    public ReplyListAdapter(Activity activity, ArrayList<ReplyBean> list) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.replyList = list;

        // Icons are cached in memory and on disk, decoded as RGB_565 (two bytes per pixel, no
        // alpha) and not scaled; the view is not cleared before loading, so the earlier image
        // stays until the new one arrives.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .resetViewBeforeLoading(false).build();
        imgWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

    }

    /**
     * Swaps in the caller's list itself and asks the widget to redraw; null makes the adapter
     * report no rows.
     */
    public void setList(ArrayList<ReplyBean> list) {
        this.replyList = list;
        notifyDataSetChanged();
    }

    /**
     * Per-row view references found once at inflation and reused each time the row view is
     * recycled.
     */
    static class ViewHolder {
        TextView item_title;
        TextView item_source;
        TextView publish_time;
        TextView comment_count;
        ImageView user_image;
        ImageView ding_image;
        TextView ding_count;
        LinearLayout ding_layout;
    }

    @Override
    public int getCount() {
        return replyList == null ? 0 : replyList.size();
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list yields null; otherwise ArrayList.get throws for a position outside
        // the list.
        return (replyList == null || replyList.size() == 0) ? null : replyList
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

        // Only a fresh inflation pays for the findViewById lookups; a recycled view brings its
        // holder in its tag.
        if (convertView == null) {
            _view = inflater.inflate(R.layout.reply_list_item, null);
            mHolder = new ViewHolder();

            mHolder.item_title = (TextView) _view.findViewById(R.id.item_title);
            mHolder.item_source = (TextView) _view
                    .findViewById(R.id.item_username);

            mHolder.user_image = (ImageView) _view
                    .findViewById(R.id.item_userface);

            mHolder.publish_time = (TextView) _view
                    .findViewById(R.id.publish_time);

            mHolder.ding_image = (ImageView) _view
                    .findViewById(R.id.ding_img);

            mHolder.ding_count = (TextView) _view.findViewById(R.id.dingCount);

            mHolder.ding_layout = (LinearLayout) _view.findViewById(R.id.ding_layout);
            _view.setTag(mHolder);
        } else {
            _view = convertView;
            mHolder = (ViewHolder) _view.getTag();
        }

        // When position is past the end of the list the view is returned without rebinding, still
        // showing what it last held.
        if (replyList.size() > position) {
            final ReplyBean reply = replyList.get(position);
            final ViewHolder holder = mHolder;

            NewsCommentVoteDao commentdb = new NewsCommentVoteDao(activity);

            // A non-zero vote type means a vote for this reply id is stored locally; the count
            // shown is then the reply's count plus one, so 7 is shown as 8.
            int type = commentdb.getCommentVote(reply.getId());

            if (type != 0) {
                mHolder.ding_image.setImageDrawable(activity.getResources().getDrawable(R.drawable.ding_has_clicked));
                mHolder.ding_count.setText((reply.getDingCount() + 1) + "");
                // Clearing the listener keeps a voted row from sending another vote and drops any
                // listener left by the reply this recycled row showed before.
                mHolder.ding_layout.setOnClickListener(null);
                mHolder.ding_count.setTextColor(activity.getResources().getColor(R.color.content_item_btn_text_color_clicked));
            } else {
                // A recycled row may still show the vote of the reply it showed before.
                mHolder.ding_image.setImageDrawable(activity.getResources().getDrawable(R.drawable.ding_not_clicked));
                mHolder.ding_count.setTextColor(activity.getResources().getColor(R.color.content_item_btn_text_color_not_clicked));

                mHolder.ding_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is removed first so further taps on this row send nothing
                        // more until it is rebound.
                        holder.ding_layout.setOnClickListener(null);

                        holder.ding_count.setText((reply.getDingCount() + 1) + "");
                        holder.ding_count.setTextColor(activity.getResources().getColor(R.color.content_item_btn_text_color_clicked));
                        holder.ding_image.setImageDrawable(activity.getResources().getDrawable(R.drawable.ding_has_clicked));

                        // The voted look is set only on the view here; on the next bind the state
                        // is read from the vote store again, not from this tap.
                        UserOptHandler handler = new UserOptHandler(activity);
                        // The reply travels as the message's obj with what set to DINGREPLY, and
                        // sendToTarget hands it to this per-tap handler.
                        Message msg = handler.obtainMessage(ConstantApi.DINGREPLY, reply);
                        msg.sendToTarget();
                    }
                });

            }

            mHolder.item_source.setText(reply.getPublisherName());

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // getCreateTime is in seconds, so it is multiplied by 1000L in long arithmetic before
            // building the Date; the full date-time string feeds getDateDiff for the relative time
            // text.
            String timeStr = sdf.format(new Date(reply.getCreateTime() * 1000L));
            mHolder.publish_time.setText(DateTimeUtils.getDateDiff(timeStr) + "");

            // With an article id of 0 the reply marker and name are searched for in the content
            // itself; otherwise the prefix is built from the target fields.
            if (reply.getArticleId() == 0) {
                if (reply.getContent().contains("回复")) {
                    // For content 回复Tom：hi the marker sits at 0, so fstart is 2 and fend, the
                    // first full-width colon, is 5, and the span colors Tom; a missing colon (-1)
                    // or one before the name gives fend not past fstart, and plain text is shown.
                    int fstart = reply.getContent().indexOf("回复") + 2;
                    int fend = reply.getContent().indexOf("：");

                    SpannableStringBuilder style = new SpannableStringBuilder(reply.getContent());

                    if (fend > fstart) {
                        style.setSpan(new ForegroundColorSpan(Color.parseColor("#006699")), fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        mHolder.item_title.setText(style);
                    } else {
                        mHolder.item_title.setText(reply.getContent());
                    }

                } else {
                    mHolder.item_title.setText(reply.getContent());
                }

            } else {
                // Only a reply whose target comment differs from the top target gets the built
                // prefix; when the two ids match the content is shown as is.
                if (reply.getTargetCommentId() != reply.getTopTargetCommentId()) {

                    String realContent = "回复" + reply.getTargetUserName() + "：" + reply.getContent();

                    // The name directly follows the two-character marker, so for the name Tom
                    // fstart is 2 and fend is 5.
                    int fstart = realContent.indexOf(reply.getTargetUserName());
                    int fend = fstart + reply.getTargetUserName().length();

                    SpannableStringBuilder style = new SpannableStringBuilder(realContent);

                    style.setSpan(new ForegroundColorSpan(Color.parseColor("#006699")), fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    mHolder.item_title.setText(style);

                } else {
                    String realContent = reply.getContent();
                    mHolder.item_title.setText(realContent);
                }
            }

            // Sets the count for both vote states, overwriting the value written in the voted
            // branch above.
            mHolder.ding_count.setText((type != 0 ? reply.getDingCount() + 1 : reply.getDingCount()) + "");

            ImageLoadingListener iconlistener = new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            };

            // Icons load only on Wi-Fi or when picMode is set; otherwise no request is made for
            // this row, and a recycled row drops the icon it loaded for an earlier reply.
            if (NetUtil.isWIFIConnection(activity) || NewsApplication.getInstance().picMode) {
                imageLoader.displayImage(reply.getPublisherIcon(), mHolder.user_image, options, iconlistener);
            } else {
                // Cancelling first keeps a pending load for an earlier reply from filling this
                // view after the placeholder is set.
                imageLoader.cancelDisplayTask(mHolder.user_image);
                mHolder.user_image.setImageResource(R.drawable.user_subscribe);
            }
        }

        return _view;
    }
}
