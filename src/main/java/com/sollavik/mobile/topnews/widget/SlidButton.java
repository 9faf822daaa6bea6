/*
 * Draws an on/off switch entirely in onDraw from mNowChoose, and changes that state in two ways.
 * setNowChoose is for code and redraws silently. performClick is for taps: it flips the state,
 * redraws and calls the listener before the base click handling. Every constructor makes the view
 * clickable, and its preferred size is 52 by 28 density-independent pixels.
 */
package com.sollavik.mobile.topnews.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track with a round knob, drawn in plain colours. The knob sits left
 * and the track is grey when off; the knob sits right and the track is green when on. A tap
 * toggles it and tells the listener.
 */
public class SlidButton extends View {

    private static final int TRACK_OFF = 0xFFB0B0B0;
    private static final int TRACK_ON = 0xFF2E9E4F;
    private static final int KNOB = 0xFFFFFFFF;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();
    /**
     * The current state, false (off) until it is set or tapped.
     */
    private boolean mNowChoose;
    private OnChangedListener mListener;

    public SlidButton(Context context) {
        super(context);
        init();
    }

    public SlidButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlidButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Without this, taps would not reach performClick and the switch would never toggle.
        setClickable(true);
    }

    /** Sets the state without telling the listener. */
    public void setNowChoose(boolean nowChoose) {
        // invalidate schedules onDraw, which reads the state again; the listener is not called
        // here.
        this.mNowChoose = nowChoose;
        invalidate();
    }

    public void SetOnChangedListener(OnChangedListener listener) {
        this.mListener = listener;
    }

    /** A tap toggles the state and then tells the listener. */
    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so the listener receives the new value.
        mNowChoose = !mNowChoose;
        invalidate();
        if (mListener != null) {
            mListener.OnChanged(mNowChoose);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize honours an exact or smaller parent limit. On a screen with density 2.0 the
        // wanted size is 104 by 56 pixels.
        int width = resolveSize((int) (52 * density), widthMeasureSpec);
        int height = resolveSize((int) (28 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Padding larger than the view leaves nothing to draw, so drawing stops before any
        // negative sizes are used.
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2f;
        mTrack.set(left, top, left + w, top + h);
        mPaint.setColor(mNowChoose ? TRACK_ON : TRACK_OFF);
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);

        // The knob is inset from the track edge by a tenth of the height, at least 2 pixels. For
        // example, with h at 56 the inset is 5.6 and the knob radius is 22.4.
        float knobRadius = radius - Math.max(2f, h / 10f);
        // The knob centre sits one track radius in from whichever end matches the state, so the
        // knob stays centred in the rounded end cap.
        float cx = mNowChoose ? left + w - radius : left + radius;
        mPaint.setColor(KNOB);
        canvas.drawCircle(cx, top + radius, knobRadius, mPaint);
    }

    public interface OnChangedListener {
        void OnChanged(boolean checkState);
    }
}
