/*
 * A RelativeLayout that lets children handle a gesture until the finger moves more than 50 screen
 * pixels from where it went down, then takes the gesture and consumes every touch that reaches it.
 */
package com.sollavik.mobile.topnews.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TestRelativeLayout extends RelativeLayout {

	float startX=0,startY=0;
	boolean ret = true;

	public TestRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);	}
	public TestRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
public TestRelativeLayout(Context context) {
		super(context);
	}

	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Each new gesture starts with children receiving events.
			ret = false;
			startX = ev.getRawX();
			startY = ev.getRawY();

		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float curX = ev.getRawX();
			float curY = ev.getRawY();
			float x = Math.abs(curX - startX);
			float y = Math.abs(curY - startY);
			// Example: moving 30 px across and 45 px down gives about 54 px, over 50, so the
			// gesture is taken.
			double distance = Math.sqrt(x*x+y*y);
		

			if (distance > 50d)
				ret = true;
			else
				ret = false;

		} 
		// Up, cancel and other actions return the last decision unchanged.
		return ret;
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return true;
	}
	}
