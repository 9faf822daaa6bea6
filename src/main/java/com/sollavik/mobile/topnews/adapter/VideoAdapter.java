/*
 * Binds a list of news items to video rows, filling each row with a thumbnail, title, source,
 * counts, mm:ss durations and a vote state read from a local store, and drives inline playback
 * through one shared player. Playback state lives in static fields that every adapter instance and
 * row holder shares: a per-position play flag list, maps from position to row holder and to
 * player, and flags for started, playing and control-bar visibility. Each row's holder is its
 * click listener and moves the row between idle, playing and paused views through unexecuteState,
 * playState and unplayState. stopPlayer stops every recorded player and returns those rows to
 * idle. The flag list is grown by the constructor and setList and needs an entry for a position
 * before getView or onClick reads it, and holders recolor their row on theme events from the event
 * bus.
 */
package com.sollavik.mobile.topnews.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.ConstantApi;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.common.event.ThemeChangedEvent;
import com.sollavik.mobile.topnews.db.dao.NewsVoteDao;
import com.sollavik.mobile.topnews.dialog.DialogShare;
import com.sollavik.mobile.topnews.handler.UserOptHandler;
import com.sollavik.mobile.topnews.ui.activity.WebViewActivity;
import com.sollavik.mobile.topnews.ui.dialog.Effectstype;
import com.sollavik.mobile.topnews.ui.dialog.MyAndroidDialogBuilder;
import com.sollavik.mobile.topnews.utils.NetUtil;
import com.sollavik.mobile.topnews.utils.PlayerUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Adapter over a mixed list in which only NewsBean items get content; the count is the list size
 * and each item id is simply its position.
 */
public class VideoAdapter extends BaseAdapter {
    /**
     * Replaced in getView by the picture list of the item being bound; its first entry is used as
     * that row's thumbnail.
     */
    List<String> imgUrlList = new ArrayList<String>();
    List<String> VideoUrls = new ArrayList<String>();
    /**
     * Read once from preferences in the constructor; when true the row layout takes the tap and
     * plays inline, otherwise the video surface takes it and opens the source page.
     */
    private Boolean isListPlay;
    /**
     * May hold items of any type; getView fills content only for NewsBean entries.
     */
    private ArrayList<Object> list;
    /**
     * Overwritten by every bind, so it holds the item bound last, not the one a click refers to;
     * each holder keeps its own item.
     */
    private NewsBean news;
    private DisplayImageOptions options;
    /**
     * Static so the static holder class and static play methods can reach it; each new adapter
     * replaces it, and stopPlayer and the share dialog cast it to Activity, so it is expected to
     * be one.
     */
    private static Context context;
    /**
     * Position to player, recorded each time inline playback starts; stopPlayer stops and removes
     * every entry.
     */
    public static HashMap<Integer, PlayerUtil> playUtilsMap = new HashMap<Integer, PlayerUtil>();
    /**
     * Position to holder for each row put into the playing or paused view; stopPlayer resets these
     * rows and empties the map.
     */
    public static HashMap<Integer, ViewHolder> playViewMap = new HashMap<Integer, ViewHolder>();
    /**
     * True from the first playState call until stopPlayer; onClick uses it to choose between a
     * first start and resuming or switching rows.
     */
    public static boolean isexcuted = false;
    /**
     * Set by playState, cleared by unplayState and stopPlayer; onClick reads it to tell pause from
     * resume.
     */
    public static boolean isplaying = false;
    /**
     * True right after playState, cleared 3000 ms later when the control bar hides; a tap while it
     * is true pauses, a tap after it only shows the bar again.
     */
    private static boolean isSeekbarVisiable = false;
    View view = null;
    /**
     * A new Handler is made on each playState call; it binds to the looper of the calling thread,
     * so playState has to run on the main thread.
     */
    private static Handler handler;
    FrameLayout pop_window_share_view = null;
    /**
     * Holder of the map entry stopPlayer is handling at the moment; the reset posted to the UI
     * thread reads this field.
     */
    private static ViewHolder playHolder;
    /**
     * The mobile-data confirmation dialog, held statically so the dialog's own button listeners
     * can dismiss it.
     */
    static MyAndroidDialogBuilder builder;
    int realWidth;
    /**
     * Minute and second fields of a millisecond value; 125000 ms shows as 02:05, and since mm is
     * the minute field, an hour or more wraps back to 00.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
    ImageLoader imageLoader = ImageLoader.getInstance();
    String playUrl1 = "http://ips.ifeng.com/video19.ifeng" +
            ".com/video09/2015/09/16/3554134-102-1008.mp4";

    /**
     * Stores the context both here and in PlayerUtil, adds one not-playing slot per item, reads
     * the list-play preference and builds the image options.
     */
    public VideoAdapter(Context context, ArrayList<Object> list, int realWidth) {
        super();
        VideoAdapter.context = context;
        PlayerUtil.mainContext = context;
        this.list = list;
        // Slots are appended to a static list shared with earlier adapters, so each position of
        // this list has an entry to read in getView and onClick.
        for (int i = 0; i < list.size(); i++) {
            playPositionList.add(false);
        }
        this.realWidth = realWidth;
        // Durations and play positions are spans of milliseconds, so no zone offset may shift them.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A later change to the preference takes effect only in a new adapter.
        isListPlay = NewsApplication.getInstance().getPreferenceController().getIsListPlay();

        // Memory and disk caching, no scaling and 16-bit RGB_565 bitmaps, which take half the
        // memory of ARGB_8888.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(false)
                .resetViewBeforeLoading(false).build();
    }

    /**
     * Per-position flag, true while that row is the one put into the playing view; it is indexed
     * by list position, so it must be at least as long as the list.
     */
    private static ArrayList<Boolean> playPositionList = new ArrayList<Boolean>();

    /**
     * Stops every recorded player, posts a reset of each recorded row to the UI thread, clears the
     * play flags and the position slot, and finally empties the holder map.
     */
    public static void stopPlayer(int type) {
        if (!playViewMap.isEmpty()) {
            Iterator<Map.Entry<Integer, ViewHolder>> iterator = playViewMap
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, ViewHolder> entry = iterator.next();
                final int tempPosition = entry.getKey();
                playHolder = entry.getValue();
                // A holder can be recorded without a player, for example between playState and the
                // player being stored, so the stop is guarded by this check.
                if (playUtilsMap.containsKey(tempPosition)) {
                    playUtilsMap.get(tempPosition).stop();

                }


                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        unexecuteState(playHolder, tempPosition);
                    }
                });

                isexcuted = false;
                isplaying = false;
                // The slot for this position goes back to false so getView shows the idle view
                // when the row is bound again.
                playPositionList.set(tempPosition, false);
                playUtilsMap.remove(tempPosition);
            }
            // Entries are removed from the player map one by one inside the loop, but the holder
            // map is emptied only after the loop so the iterator stays valid.
            playViewMap.clear();
            System.gc();
        }
    }

    /**
     * Replaces the items and refreshes the list, then appends a false slot per new item; slots
     * already in the static list keep their values.
     */
    public void setList(ArrayList<Object> list) {
        this.list = list;
        notifyDataSetChanged();
        for (int i = 0; i < list.size(); i++) {
            playPositionList.add(false);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder mHolder;
        // Only a newly inflated row gets a holder and an event bus registration, so a recycled row
        // keeps one subscription.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.video_item,
                    null);
            int w = context.getResources().getDisplayMetrics().widthPixels;
            RelativeLayout layout = (RelativeLayout) view
                    .findViewById(R.id.myRelativeLayout);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            // The holder constructor, run right after, sets this same layout's height again to
            // 10/16 of the width, so on a 1080 px screen the row ends at 675 px rather than 607.
            params.height = w * 9 / 16;
            layout.setLayoutParams(params);
            mHolder = new ViewHolder(view);
            // Registered holders get ThemeChangedEvent in onEventMainThread and recolor themselves
            // without a rebind.
            EventBus.getDefault().register(mHolder);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }
        // Set on every bind because a recycled holder's click handling reads it to find its slot
        // and map entries.
        mHolder.position = position;
        // Same theme coloring as onEventMainThread; API 16 and later use setBackground, older
        // releases the older setBackgroundDrawable.
        if (! NewsApplication.getInstance().isNightModel) {
            mHolder.outer_title.setTextColor(context.getResources().getColor(R
                    .color.item_title));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mHolder.layout_video_item_main.setBackground(context.getResources().getDrawable(R.color.subscribe_bg));
                mHolder.layout_tools.setBackground(context.getResources().getDrawable(R.color.subscribe_bg));
                mHolder.divider.setBackground(context.getResources().getDrawable(R.color.detail_divider_day));
            }else{
                mHolder.layout_video_item_main.setBackgroundDrawable(context.getResources().getDrawable(R.color.subscribe_bg));
                mHolder.layout_tools.setBackgroundDrawable(context.getResources().getDrawable(R.color.subscribe_bg));
                mHolder.divider.setBackgroundDrawable(context.getResources().getDrawable(R.color.detail_divider_day));
            }
        } else {
            mHolder.outer_title.setTextColor(context.getResources().getColor(R
                    .color.item_title_night));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mHolder.layout_video_item_main.setBackground(context.getResources().getDrawable(R.color.subscribe_bg_night));
                mHolder.layout_tools.setBackground(context.getResources().getDrawable(R.color.subscribe_bg_night));
                mHolder.divider.setBackground(context.getResources().getDrawable(R.color.detail_divider_night));
            }else{
                mHolder.layout_video_item_main.setBackgroundDrawable(context.getResources().getDrawable(R.color.subscribe_bg_night));
                mHolder.layout_tools.setBackgroundDrawable(context.getResources().getDrawable(R.color.subscribe_bg_night));
                mHolder.divider.setBackgroundDrawable(context.getResources().getDrawable(R.color.detail_divider_night));
            }
        }


        // Items that are not NewsBean get theme colors only and keep whatever content the recycled
        // row showed before.
        if (!list.isEmpty() && list.get(position) instanceof NewsBean) {
            news = (NewsBean) list.get(position);

            mHolder.news = (NewsBean) list.get(position);
            // The first picture is read below without a check, so an item with an empty or null
            // picture list throws here.
            imgUrlList = ((NewsBean) list.get(position)).getPicList();
            mHolder.outer_title.setText(((NewsBean) list.get(position)).getTitle
                    ());
            // 标题栏显示
            mHolder.title.setText(((NewsBean) list.get(position)).getTitle());
            // 显示点赞
            mHolder.textView_digup.setText(((NewsBean) list.get(position))
                    .getDingNum() + "");
            mHolder.textView_digdown.setText(((NewsBean) list.get(position))
                    .getStepNum() + "");

            mHolder.textView_comment.setText(((NewsBean) list.get(position))
                    .getCommentNum() + "");
            // 显示来源
            mHolder.textView_Source.setText(((NewsBean) list.get(position))
                    .getFromName());
            // 显示总时间
            mHolder.textView_Time.setText(sdf.format(((NewsBean) list
                    .get(position)).getVideoDuration() * 1000));
            // getVideoDuration is in seconds and is scaled to milliseconds for the formatter; 95
            // becomes 95000 and shows as 01:35 on both the total and end labels.
            mHolder.textView_endTime.setText(sdf.format(((NewsBean) list
                    .get(position)).getVideoDuration() * 1000));

            // Final copy of the holder for the anonymous listeners below.
            final ViewHolder holder = mHolder;
            // 显示缩略图
            final String img_url = imgUrlList.get(0);
            // The URL tag lets onResponse drop a bitmap that arrives after the recycled row was
            // bound to another item.
            mHolder.diagram.setTag(img_url);
            // Cleared first so a recycled row shows no old picture while loading or when no
            // request is sent.
            mHolder.diagram.setImageBitmap(null);

            // Volley image request with zero maximum width and height, so the bitmap is not scaled
            // down; on error the image stays empty.
            ImageRequest imageRequest = new ImageRequest(img_url,
                    new Response.Listener<Bitmap>() {

                        @Override
                        public void onResponse(Bitmap bitmap) {
                            String tag = (String) holder.diagram.getTag();
                            // Only applied if the row still shows the same URL it had when the
                            // request was made.
                            if (img_url.equals(tag)) {
                                holder.diagram.setImageBitmap(bitmap);
                            }
                        }
                    }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            // The thumbnail is fetched only on Wi-Fi or when picture mode is on; otherwise the
            // image view stays empty.
            if (NetUtil.isWIFIConnection(context) || NewsApplication
                    .getInstance().picMode) {
                NewsApplication.getInstance().getDataController()
                        .getRequestQueue().add(imageRequest);
            }

            // A recycled row may still show the play state of the video it showed before.
            if (!playPositionList.get(position)) {
                unexecuteState(mHolder, position);
            }
            // The list play flag read in the constructor picks the tap target. The outer layout
            // plays inline through case myRelativeLayout; the video surface opens the source page
            // through case video.
            if (isListPlay) {
                mHolder.layout.setOnClickListener(mHolder);
            } else {
                // The surface is gone until a video plays inline, so it is shown to take the tap.
                mHolder.videoView.setVisibility(View.VISIBLE);
                mHolder.videoView.setOnClickListener(mHolder);

            }
            // Replaced on every bind; it acts on the one shared player, so a drag seeks whatever
            // is playing.
            mHolder.seekBar_short
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        int progress;

                        @Override
                        public void onProgressChanged(SeekBar seekBar,
                                                      int progress, boolean fromUser) {
                            // Any failure from the player, for example before it is set up, is
                            // only printed.
                            try {
                                this.progress = progress;
                                // The start label shows the player's current position, not the
                                // bar's value.
                                holder.textView_startTime.setText(sdf.format
                                        (PlayerUtil.getInstance()
                                                .getCurrentPosition()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Seeks to the last value seen in onProgressChanged.
                            PlayerUtil.getInstance().seekTo(progress);
                        }
                    });
            // Vote type for this item from the local store: 0 means no vote, 1 an up-vote, and any
            // other value a down-vote.
            NewsVoteDao db = new NewsVoteDao(context);
            int type = db.getNewsVote(((NewsBean) list.get(position))
                    .getNewsId());
            // No vote yet, so both buttons get the normal icon and color and stay clickable.
            if (type == 0) {
                // 没有点过赞或踩
                Drawable digdown_normal = context.getResources().getDrawable(R
                        .drawable.digdown_video_normal);
                // 这一步必须要做,否则不会显示.
                digdown_normal.setBounds(0, 0, digdown_normal
                                .getMinimumWidth(),
                        digdown_normal.getMinimumHeight());
                mHolder.textView_digdown.setCompoundDrawables(digdown_normal,
                        null, null, null);
                mHolder.textView_digdown.setTextColor(context.getResources()
                        .getColor(R.color.video_item_color_normal));

                Drawable digup_normal = context.getResources().getDrawable(R
                        .drawable.digup_video_normal);
                // 这一步必须要做,否则不会显示.
                digup_normal
                        .setBounds(0, 0, digup_normal.getMinimumWidth(),
                                digup_normal.getMinimumHeight());
                mHolder.textView_digup.setCompoundDrawables(digup_normal, null,
                        null, null);
                mHolder.textView_digup.setTextColor(context.getResources()
                        .getColor(R.color.video_item_color_normal));
                mHolder.textView_digup.setOnClickListener(mHolder);
                mHolder.textView_digdown.setOnClickListener(mHolder);
            } else if (type == 1) {
                // 已经点过赞
                Drawable digup_press = context.getResources().getDrawable(R
                        .drawable.digup_video_pressed);
                digup_press.setBounds(0, 0, digup_press
                        .getMinimumWidth(), digup_press.getMinimumHeight());
                mHolder.textView_digup.setCompoundDrawables(digup_press, null,
                        null, null);

                Drawable digdown_normal = context.getResources().getDrawable(R
                        .drawable.digdown_video_normal);
                // 这一步必须要做,否则不会显示.
                digdown_normal.setBounds(0, 0,
                        digdown_normal.getMinimumWidth(),
                        digdown_normal.getMinimumHeight());
                mHolder.textView_digdown.setCompoundDrawables(digdown_normal,
                        null, null, null);
                // The shown up count is the stored count plus one, so 12 displays as 13.
                mHolder.textView_digup.setText(((NewsBean) list.get(position))
                        .getDingNum() + 1 + "");
                mHolder.textView_digdown.setText(((NewsBean) list.get(position))
                        .getStepNum() + "");
                // Both listeners are cleared so an item that was already voted on cannot be voted
                // again from this row.
                mHolder.textView_digup.setOnClickListener(null);
                mHolder.textView_digup.setTextColor(context.getResources()
                        .getColor(R.color.content_item_btn_text_color_clicked));
                mHolder.textView_digdown.setOnClickListener(null);
                mHolder.textView_digdown.setTextColor(context.getResources()
                        .getColor(R.color.video_item_color_normal));

            } else {
                // 已经点过踩
                Drawable digdown_press = context.getResources().getDrawable(R
                        .drawable.digdown_video_pressed);
                // Any stored type other than 0 or 1 lands here and shows the down-vote state.
                digdown_press.setBounds(0, 0, digdown_press
                                .getMinimumWidth(),
                        digdown_press.getMinimumHeight());
                mHolder.textView_digdown.setCompoundDrawables(digdown_press,
                        null, null, null);
                Drawable digup_normal = context.getResources().getDrawable(R
                        .drawable.digup_video_normal);
                // 这一步必须要做,否则不会显示.
                digup_normal
                        .setBounds(0, 0,
                                digup_normal.getMinimumWidth(),
                                digup_normal.getMinimumHeight());
                mHolder.textView_digup.setCompoundDrawables(
                        digup_normal, null, null, null);
                // The shown down count is the stored count plus one, so 4 displays as 5.
                mHolder.textView_digdown.setText(((NewsBean) list
                        .get(position)).getStepNum() + 1 + "");
                mHolder.textView_digup.setText(((NewsBean) list
                        .get(position)).getDingNum() + "");
                mHolder.textView_digdown.setOnClickListener(null);
                mHolder.textView_digdown.setTextColor(context.getResources()
                        .getColor(R.color
                                .content_item_btn_text_color_clicked));
                mHolder.textView_digup.setOnClickListener(null);
                mHolder.textView_digup.setTextColor(context.getResources()
                        .getColor(R.color.video_item_color_normal));
            }
            mHolder.imageView_FullScreen
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            // Share taps go to the holder's onClick.
            mHolder.imageView_share.setOnClickListener(mHolder);
        }

        return view;
    }

    /**
     * Returns a row to idle: thumbnail and play icon shown, surface gone, control bar and long
     * seek bar hidden, idle overlay shown; the pause icon ends INVISIBLE.
     */
    private static void unexecuteState(ViewHolder holder, int position) {
        holder.diagram.setVisibility(View.VISIBLE);
        holder.imageView_play.setVisibility(View.VISIBLE);
        holder.imageView_pause.setVisibility(View.GONE);
        holder.videoView.setVisibility(View.GONE);
        holder.imageView_play.setVisibility(View.VISIBLE);
        holder.imageView_pause.setVisibility(View.INVISIBLE);
        holder.layout_play.setVisibility(View.INVISIBLE);
        holder.seekBar_long.setVisibility(View.INVISIBLE);
        holder.layout_unplay.setVisibility(View.VISIBLE);
    }
    /**
     * Shows the surface and control bar, sets all three flags, records the row as playing, and
     * hides the bar again after 3000 ms.
     */
    static void playState(final ViewHolder holder, final int position) {
        holder.diagram.setVisibility(View.GONE);
        holder.imageView_play.setVisibility(View.GONE);
        holder.imageView_pause.setVisibility(View.GONE);
        holder.videoView.setVisibility(View.VISIBLE);
        holder.layout_unplay.setVisibility(View.INVISIBLE);
        holder.layout_play.setVisibility(View.VISIBLE);
        isexcuted = true;
        isplaying = true;
        isSeekbarVisiable = true;

        // If the position has no slot, set throws first and the holder is not recorded in
        // playViewMap, so stopPlayer would not reset this row.
        try {
            playPositionList.set(position, true);
            playViewMap.put(position, holder);
        } catch (Exception e) {
        }

        handler = new Handler();

        // After the bar hides, the flag is cleared, so the next tap on a playing row shows the bar
        // instead of pausing.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                holder.layout_play.setVisibility(View.GONE);
                isSeekbarVisiable = false;
            }
        }, 3000);
    }
    /**
     * Paused view: play icon and control bar shown, thumbnail and idle overlay hidden; isexcuted
     * stays true so the next tap on this row resumes it.
     */
    private static void unplayState(ViewHolder holder, final int position) {
        holder.diagram.setVisibility(View.GONE);
        holder.imageView_play.setVisibility(View.VISIBLE);
        holder.imageView_pause.setVisibility(View.GONE);
        holder.layout_play.setVisibility(View.VISIBLE);
        holder.seekBar_long.setVisibility(View.INVISIBLE);
        holder.layout_unplay.setVisibility(View.INVISIBLE);
        isplaying = false;
        playViewMap.put(position, holder);

    }

    /**
     * Keeps the row's views and its bound item, and handles taps on the row, surface, vote and
     * share views; it also receives theme events.
     */
    public static class ViewHolder implements View.OnClickListener {
        /**
         * Set by getView on each bind and used as the index into the play flag list and both maps.
         */
        int position;
        ImageView imageView_FullScreen;
        ImageView imageView_pause;
        ImageView imageView_play;
        ImageView diagram;
        SurfaceView videoView;
        TextView textView_startTime;
        TextView textView_Time;
        TextView textView_endTime;
        TextView textView_Source;
        TextView title;
        TextView textView_comment;
        RelativeLayout relativeLayout;
        /**
         * Item bound to this row, used for player setup, the source page, votes and sharing.
         */
        NewsBean news;
        SeekBar seekBar_long;
        SeekBar seekBar_short;
        ImageView imageView_progress;
        LinearLayout layout_play;
        RelativeLayout layout_unplay;
        /**
         * digup and digdown are separate floating labels animated on a vote; textView_digup and
         * textView_digdown hold the counts.
         */
        TextView textView_digup, textView_digdown, digup, digdown, outer_title;
        ImageView imageView_share;
        RelativeLayout layout,layout_video_item_main,layout_tools;
        View divider;

        public ViewHolder(View view) {
            diagram = (ImageView) view.findViewById(R.id.diagram);
            imageView_FullScreen = (ImageView) view
                    .findViewById(R.id.imageView_FullScreen);
            imageView_pause = (ImageView) view
                    .findViewById(R.id.imageView_pause);
            imageView_play = (ImageView) view.findViewById(R.id.imageView_play);
            imageView_progress = (ImageView) view
                    .findViewById(R.id.imageView_progress);
            layout_play = (LinearLayout) view.findViewById(R.id.layout_play);
            layout_unplay = (RelativeLayout) view
                    .findViewById(R.id.layout_unplay);
            seekBar_long = (SeekBar) view.findViewById(R.id.seekBar_long);
            seekBar_short = (SeekBar) view.findViewById(R.id.seekBar_short);
            textView_endTime = (TextView) view.findViewById(R.id.textView_endTime);
            textView_Source = (TextView) view.findViewById(R.id.textView_Source);
            textView_startTime = (TextView) view
                    .findViewById(R.id.textView_startTime);
            textView_Time = (TextView) view.findViewById(R.id.textView_Time);
            title = (TextView) view.findViewById(R.id.title);
            videoView = (SurfaceView) view.findViewById(R.id.video);

            textView_digup = (TextView) view.findViewById(R.id.digup);
            textView_digdown = (TextView) view.findViewById(R.id.digdown);
            textView_comment = (TextView) view.findViewById(R.id.comment);
            imageView_share = (ImageView) view
                    .findViewById(R.id.imageView_share);
            digup = (TextView) view.findViewById(R.id.add_digup);
            digdown = (TextView) view.findViewById(R.id.add_digdown);
            outer_title = (TextView) view.findViewById(R.id.outer_title);
            layout = (RelativeLayout) view
                    .findViewById(R.id.myRelativeLayout);

            layout_video_item_main = (RelativeLayout) view
                    .findViewById(R.id.layout_video_item_main);
            layout_tools = (RelativeLayout) view
                    .findViewById(R.id.layout_tools);
            divider = view.findViewById(R.id.divider);

            // The row layout is 10/16 of screen width tall, so 720 px gives 450 px.
            int w = context.getResources().getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.height = w * 10 / 16;
            layout.setLayoutParams(params);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.myRelativeLayout:
                    List<String> VideoUrls = news.getVideoUrls();
                    if (VideoUrls != null && VideoUrls.size() > 0) {
                        String videoUrl = VideoUrls.get(0);
                    }


                    // Once some row has started, a tap on the playing row toggles it and a tap on
                    // any other row stops everything and starts there.
                    if (isexcuted) {
                        if (playPositionList.get(position) == true) {
                            // Playing with the bar shown pauses; playing with the bar hidden only
                            // shows the bar again; paused resumes.
                            if (isplaying) {
                                if (isSeekbarVisiable) {
                                    unplayState(this, position);
                                    PlayerUtil.getInstance().pause();

                                } else {
                                    playState(this, position);
                                }

                            } else {


                                playState(this, position);

                                PlayerUtil.getInstance().play();

                            }

                        } else {
                            // stopPlayer resets the other row and clears the flags before the
                            // shared player is set up with this row's surface, seek bar and item.
                            stopPlayer(1);
                            playState(this, position);

                            PlayerUtil.getInstance().setup(imageView_progress,
                                    videoView, seekBar_short, news);




                            PlayerUtil.getInstance().play();

                            // Recorded so that a later stopPlayer stops it.
                            playUtilsMap.put(position, PlayerUtil.getInstance
                                    ());
                        }
                    } else {
                        // 第一次启动播放
                        if (!NetUtil.isWIFIConnection(context) && !NewsApplication
                                .getInstance().GPRSMode) {
                            builder = MyAndroidDialogBuilder.getInstance(context);
                            builder.withContent("您当前正在使用移动网络，继续" +
                                    "播放将消耗流量").withcancel_text("停止播放")
                                    .withConfirm_text("继续播放").setEffect
                                    (Effectstype.Fadein)
                                    .setCancelClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            builder.dismiss();

                                        }
                                    }).setConfirmClickListener(new View.OnClickListener
                                    () {

                                @Override
                                public void onClick(View v) {

                                    builder.dismiss();
                                    // Confirming turns GPRS mode on, so later first starts skip
                                    // this dialog.
                                    NewsApplication.getInstance().setGPRSMode(true);


                                    playState(ViewHolder.this, position);


                                    PlayerUtil.getInstance().setup(imageView_progress,
                                            videoView, seekBar_short, news);
                                    PlayerUtil.getInstance().play();

                                    playUtilsMap.put(position, PlayerUtil
                                            .getInstance());

                                }
                            }).show();

                        } else {
                            // On Wi-Fi, or with GPRS mode already on, playback starts at once.
                            playState(this, position);


                            PlayerUtil.getInstance().setup(imageView_progress,
                                    videoView, seekBar_short, news);
                            PlayerUtil.getInstance().play();


                            playUtilsMap.put(position, PlayerUtil.getInstance
                                    ());


                        }

                    }
                    break;
                // Only wired when list play is off; opens the item's source page in
                // WebViewActivity under the Url extra.
                case R.id.video:
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("Url", news.getSource_url());
                    context.startActivity(intent);
                    break;
                // Up-vote: both listeners are removed so only one vote is possible, the floating
                // label animates, the shown count goes up by one and the pressed icon and color
                // are set.
                case R.id.digup:
                    textView_digup.setOnClickListener(null);
                    textView_digdown.setOnClickListener(null);
                    digup.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(context,
                            R.anim.up_out);
                    digup.startAnimation(animation);
                    // A parent still draws a child that has an animation running, so the label
                    // animates and then stays hidden.
                    digup.setVisibility(View.INVISIBLE);
                    // The text was set from an int in getView, so it parses; 12 becomes 13.
                    textView_digup.setText((Integer.parseInt(textView_digup
                            .getText().toString()) + 1)
                            + "");
                    textView_digup.setTextColor(context.getResources()
                            .getColor(R.color.content_item_btn_text_color_clicked));

                    Drawable digup_press = context.getResources().getDrawable(R
                            .drawable.digup_video_pressed);
                    digup_press.setBounds(0, 0, digup_press
                            .getMinimumWidth(), digup_press.getMinimumHeight());
                    textView_digup.setCompoundDrawables(digup_press, null,
                            null, null);
                    // Hands the up-vote and its item to UserOptHandler as a DINGNEWS message.
                    UserOptHandler digupHandler = new UserOptHandler(context);
                    digupHandler.obtainMessage(ConstantApi.DINGNEWS, news).sendToTarget();

                    break;
                // Down-vote, handled like the up-vote but on the down count, icon and label, and
                // sent as STEPNEWS.
                case R.id.digdown:
                    textView_digup.setOnClickListener(null);
                    textView_digdown.setOnClickListener(null);
                    digdown.setVisibility(View.VISIBLE);
                    Animation animation2 = AnimationUtils.loadAnimation
                            (context,
                                    R.anim.up_out);
                    digdown.startAnimation(animation2);
                    digdown.setVisibility(View.INVISIBLE);
                    textView_digdown.setText((Integer.parseInt(textView_digdown
                            .getText().toString()) + 1) + "");
                    textView_digdown.setTextColor(context.getResources()
                            .getColor(R.color
                                    .content_item_btn_text_color_clicked));
                    Drawable digdown_press = context.getResources().getDrawable(R
                            .drawable.digdown_video_pressed);
                    digdown_press.setBounds(0, 0, digdown_press
                                    .getMinimumWidth(),
                            digdown_press.getMinimumHeight());
                    textView_digdown.setCompoundDrawables(digdown_press,
                            null, null, null);

                    UserOptHandler digdownHandler = new UserOptHandler(context);
                    digdownHandler.obtainMessage(ConstantApi.STEPNEWS, news).sendToTarget();
                    break;
                // The share dialog needs an Activity, so the context is cast to one.
                case R.id.imageView_share:
                    DialogShare dialog = new DialogShare((Activity) context,
                            news);
                    dialog.show();
                    break;
                default:
                    break;
            }
        }
        /**
         * EventBus calls this on the main thread for each ThemeChangedEvent and the row gets the
         * same colors getView applies for the current mode.
         */
        @SuppressLint("ResourceAsColor")
        public void onEventMainThread(ThemeChangedEvent mThemeChangedEvent) {

            if (! NewsApplication.getInstance().isNightModel) {
                outer_title.setTextColor(context.getResources().getColor(R
                        .color.item_title));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layout_video_item_main.setBackground(context.getResources().getDrawable(R.color.subscribe_bg));
                    layout_tools.setBackground(context.getResources().getDrawable(R.color.subscribe_bg));
                    divider.setBackground(context.getResources().getDrawable(R.color.detail_divider_day));
                }else{
                    layout_video_item_main.setBackgroundDrawable(context.getResources().getDrawable(R.color.subscribe_bg));
                    layout_tools.setBackgroundDrawable(context.getResources().getDrawable(R.color.subscribe_bg));
                    divider.setBackgroundDrawable(context.getResources().getDrawable(R.color.detail_divider_day));
                }
            } else {
                outer_title.setTextColor(context.getResources().getColor(R
                        .color.item_title_night));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layout_video_item_main.setBackground(context.getResources().getDrawable(R.color.subscribe_bg_night));
                    layout_tools.setBackground(context.getResources().getDrawable(R.color.subscribe_bg_night));
                    divider.setBackground(context.getResources().getDrawable(R.color.detail_divider_night));
                }else{
                    layout_video_item_main.setBackgroundDrawable(context.getResources().getDrawable(R.color.subscribe_bg_night));
                    layout_tools.setBackgroundDrawable(context.getResources().getDrawable(R.color.subscribe_bg_night));
                    divider.setBackgroundDrawable(context.getResources().getDrawable(R.color.detail_divider_night));
                }

            }

        }

    }
}
