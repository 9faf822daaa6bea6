/*
 * Plays a news item's first video URL through one shared MediaPlayer onto a SurfaceView, spinning
 * an ImageView while the video prepares and moving a SeekBar as it plays. Callers pass the views
 * and item to setup(), then use play(), pause(), stop() and seekTo(). The VideoStatus field tracks
 * where playback is, and play() acts only from ready or pausing. setup() first stops whatever was
 * playing, so switching items reuses the same player. A Timer task posts to a Handler each second
 * to update the SeekBar, and stop() reports watched seconds plus item fields to UmengListener when
 * startDate is set.
 */
package com.sollavik.mobile.topnews.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.api.bean.NewsBean;
import com.sollavik.mobile.topnews.listener.UmengListener;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerUtil implements SurfaceHolder.Callback
{
    private static final String TAG = "playUtils";

    private MediaPlayer mMediaPlayer;

    private Timer mTimer;

    private mTimerTask mTimerTask;

    private SurfaceView surfaceView;

    private SurfaceHolder holder;

    private SeekBar skbProgress;

    private int mVideoWidth;

    private int mVideoHeight;

    private boolean mIsVideoSizeKnown = false;

    private boolean mIsVideoReadyToBePlayed = false;

    public VideoStatus currentStatus;

    private ImageView imageView;

    private Animation animation;

    private String url;

    private static Date endDate;

    private static Date startDate;

    private UmengListener listener;

    private HashMap<String, String> map;

    private NewsBean news;

    int sec;

    /**
     * Read by setProgressDisplay to load the spinner animation and by stop() for the time report.
     */
    public static Context mainContext;

    /**
     * Created on the first getInstance() call and then returned by every later call.
     */
    private static PlayerUtil _playerUtil;

    private PlayerUtil()
    {
        mMediaPlayer = new MediaPlayer();
        // Completes the async prepare begun in play(): hides the spinner, starts output and marks
        // the status playing.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                setProgressDisplay(false);
                mp.start();
                updateStatus(VideoStatus.playing);
            }
        });
        // Starting at stop lets the first setup() pass its preparing check.
        updateStatus(VideoStatus.stop);
    }

    public static PlayerUtil getInstance()
    {
        if (_playerUtil == null)
        {
            _playerUtil = new PlayerUtil();
        }
        return _playerUtil;
    }

    public void setup(ImageView img, SurfaceView surfaceView, SeekBar skbProgress, NewsBean news)
    {
        // While an async prepare is pending, a new setup is only logged, so a quick second tap
        // cannot reset the player mid-prepare.
        if (this.currentStatus == VideoStatus.preparing)
        {
            Log.e(TAG, "点的太快" + this.currentStatus);
        } else
        {
            if (holder != null)
            {
                // Detaches this callback from the previous item's surface before the new one is
                // attached.
                holder.removeCallback(this);
            }
            setProgressDisplay(false);
            // Resets the player to idle so play() can set a new data source.
            stop();
            this.imageView = img;
            this.news = news;
            // Only the first URL is used; an empty list makes get(0) throw.
            this.url = news.getVideoUrls().get(0);
            this.surfaceView = surfaceView;
            this.skbProgress = skbProgress;
            this.holder = this.surfaceView.getHolder();
            this.holder.addCallback(this);
            this.holder.setFormat(PixelFormat.RGBA_8888);
            this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mMediaPlayer.setDisplay(holder);
            // A daemon timer, so its thread does not keep the process alive.
            mTimer = new Timer(true);
            updateStatus(VideoStatus.ready);
        }
    }

    Handler handleProgress = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            if (mMediaPlayer != null)
            {
                int position = mMediaPlayer.getCurrentPosition();
                int duration = mMediaPlayer.getDuration();
                if (duration > 0)
                {
                    // Example: max 100, position 30000 ms, duration 120000 ms gives
                    // 100*30000/120000 = 25; the duration check avoids dividing by zero before the
                    // length is known.
                    long pos = skbProgress.getMax() * position / duration;
                    skbProgress.setProgress((int) pos);
                }
            }
        }
    };

    class mTimerTask extends TimerTask
    {

        @Override
        public void run()
        {

            // Skips the update while the user is dragging the bar, so the drag is not overwritten.
            if (mMediaPlayer.isPlaying() && skbProgress.isPressed() == false)
            {
                handleProgress.sendEmptyMessage(0);
            }
        }
    }

    /**
     * From ready, starts an async prepare and a progress tick every 1000 ms with no initial delay;
     * a source that cannot be set ends in stop. From pausing, resumes. Any other status does nothing.
     */
    public void play()
    {
        this.doCleanUp();
        if (this.currentStatus == VideoStatus.ready)
        {
            try
            {
                // Set before prepareAsync so a setup() arriving meanwhile sees preparing and backs
                // off.
                updateStatus(VideoStatus.preparing);
                setProgressDisplay(true);
                mMediaPlayer.setDataSource(url);
                mMediaPlayer.prepareAsync();

            } catch (Exception e)
            {
                e.printStackTrace();
                Log.e(TAG, e.toString());
                // The source could not be set: back to stop, so the next setup() is not ignored.
                setProgressDisplay(false);
                stop();
                return;
            }

            mTimerTask = new mTimerTask();
            mTimer.schedule(mTimerTask, 0, 1000);
        } else if (this.currentStatus == VideoStatus.pausing)
        {
            // Resuming needs no new prepare; the source is still loaded.
            mMediaPlayer.start();
            updateStatus(VideoStatus.playing);
        }
    }

    public void stop()
    {
        if (mTimer != null && mTimerTask != null)
        {
            // Stops the once-a-second progress ticks.
            mTimerTask.cancel();
        }
        if (mMediaPlayer.isPlaying())
        {
            mMediaPlayer.stop();
            if (startDate != null)
            {
                endDate = new Date(System.currentTimeMillis());
                // Whole seconds between start and end, e.g. 95500 ms gives 95.
                sec = (int) (endDate.getTime() - startDate.getTime()) / 1000;
                listener = new UmengListener();
                map = new HashMap<String, String>();
                map.put("contenttype", String.valueOf(news.getContentType()));
                map.put("FromId", String.valueOf(news.getFromId()));
                map.put("FromName", String.valueOf(news.getFromName()));
                map.put("PlatformId", news.getPlatformId() + "");
                map.put("PlatformName", news.getPlatformName());
                listener.videostayTimeListener(mainContext, sec, map);
            }
        }
        if (this.currentStatus != VideoStatus.stop)
        {
            // Returns the player to idle so a later setDataSource is allowed; skipped when already
            // stopped.
            mMediaPlayer.reset();
        }

        this.doCleanUp();
        updateStatus(VideoStatus.stop);
    }

    public boolean pause()
    {
        boolean ret = false;
        if (this.currentStatus == VideoStatus.playing)
        {
            mMediaPlayer.pause();
            updateStatus(VideoStatus.pausing);
            ret = true;
        }
        return ret;
    }

    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
    {
    }

    public void surfaceCreated(SurfaceHolder surfaceholder)
    {
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        Log.d(TAG, "surfaceDestroyed called");
    }

    /**
     * Shows and spins the image while true, hides it and stops the spin while false; the animation
     * is loaded once and reused.
     */
    private void setProgressDisplay(Boolean isAnimate)
    {
        if (this.imageView != null)
        {
            if (this.animation == null)
            {
                LinearInterpolator lir = new LinearInterpolator();
                animation = AnimationUtils.loadAnimation(mainContext, R.anim.rotate);
                animation.setInterpolator(lir);
            }
            if (isAnimate)
            {
                this.imageView.setVisibility(View.VISIBLE);
                this.imageView.startAnimation(animation);
            } else
            {
                this.imageView.setVisibility(View.INVISIBLE);
                this.imageView.clearAnimation();
            }
        }
    }

    /**
     * Reports whether the status changed; callers here ignore the result.
     */
    private boolean updateStatus(VideoStatus status)
    {
        boolean bRet = false;
        if (status != this.currentStatus)
        {
            bRet = true;
        }
        this.currentStatus = status;
        return bRet;
    }

    private void doCleanUp()
    {
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
    }

    public void seekTo(int value)
    {
        // Inverse of the handler's mapping: value 25 of max 100 on a 120000 ms video seeks to
        // 30000 ms.
        long position = mMediaPlayer.getDuration() * value / skbProgress.getMax();
        mMediaPlayer.seekTo((int) position);
    }

    public long getCurrentPosition()
    {
        return mMediaPlayer.getCurrentPosition();
    }

    /**
     * Judged by the status field, so a video still preparing counts as not playing.
     */
    public boolean isPlaying()
    {
        boolean ret = false;
        if (this.currentStatus == VideoStatus.playing)
        {
            ret = true;
        }
        return ret;
    }

    public enum VideoStatus
    {
        stop,
        ready,
        preparing,
        playing,
        pausing,
        buffing
    }
}
