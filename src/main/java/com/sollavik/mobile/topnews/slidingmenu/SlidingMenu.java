/*
 * The layer stays gone until showMenu and is gone again after showContent. mMenuShowing guards
 * both calls, so repeating either one does nothing. The layer takes focus when shown, so the back
 * key reaches dispatchKeyEvent.
 */
package com.sollavik.mobile.topnews.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A left menu over an activity. It is a full-window layer added to the activity's decor view,
 * above the content: a dimmed backdrop and, on its left, the menu view. showMenu makes the layer
 * visible and slides the menu in; showContent hides the layer. A tap on the backdrop or the back
 * key closes the menu.
 */
public class SlidingMenu extends FrameLayout {

    private static final int BACKDROP_COLOR = 0x80000000;
    /**
     * Slide-in time, in milliseconds.
     */
    private static final long SLIDE_DURATION = 200L;

    private View mMenu;
    private boolean mMenuShowing;

    public SlidingMenu(Context context) {
        super(context);
        setBackgroundColor(BACKDROP_COLOR);
        setVisibility(View.GONE);
        // Focusable in touch mode, so requestFocus in showMenu succeeds and the back key is
        // delivered here.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
    }

    /**
     * Sets the menu view: full height, three quarters of the screen width, on the left. It takes
     * its own taps so they do not reach the backdrop.
     */
    public void setMenu(View menu) {
        // The previous menu is removed, so setMenu can be called again without stacking views.
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        mMenu.setClickable(true);
        // On a screen 1080 pixels wide, the menu is 810 pixels wide.
        int width = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        addView(mMenu, new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
    }

    /** Adds this layer on top of the activity's window content; call after setContentView. */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        if (mMenuShowing) {
            return;
        }
        mMenuShowing = true;
        setVisibility(View.VISIBLE);
        // Raises the layer above anything added to the decor view after it.
        bringToFront();
        requestFocus();
        if (mMenu != null) {
            // Starts the menu one menu-width past the left edge, then animates it to 0.
            mMenu.setTranslationX(-mMenu.getLayoutParams().width);
            mMenu.animate().translationX(0).setDuration(SLIDE_DURATION);
        }
    }

    public void showContent() {
        if (!mMenuShowing) {
            return;
        }
        mMenuShowing = false;
        if (mMenu != null) {
            // Cancelling and resetting the slide stops an unfinished slide from going on while
            // hidden, so the next showMenu starts from a known position.
            mMenu.animate().cancel();
            mMenu.setTranslationX(0);
        }
        setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mMenuShowing && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Both the down and the up events are consumed while the menu shows, so the activity
            // never sees this back key. Only the up event closes the menu.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                showContent();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
