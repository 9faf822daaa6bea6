/*
 * Shows a font size picker with three rows, big, middle and small, stored as preference values 1,
 * 2 and 3. The constructor loads the layout, routes both buttons to onClick, and makes the three
 * rows behave as one exclusive choice by unchecking the other two buttons by hand. It then
 * pre-checks the row that matches the saved content font size. Pressing OK writes the checked
 * row's value, or 2 when none is checked, then notifies the optional listener and cancels the
 * dialog. Pressing cancel only notifies the listener and cancels. onCreate dims the window behind
 * the dialog.
 */
package com.sollavik.mobile.topnews.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;

public class DialogSetWord extends Dialog implements View.OnClickListener {
    /**
     * Used only to resolve the preference key string when OK is pressed.
     */
    private final Context mContext;

    private CharSequence mTitle;
    private TextView mTitleView;
    private Button mButton1;
    private Button mButton2;

    private RadioButton myRadioButton1;
    private RadioButton myRadioButton2;
    private RadioButton myRadioButton3;

    /**
     * Null until setClickListener is called, and each callback is skipped while it is null.
     */
    private SetClickHandler mClickListener;
    public interface SetClickHandler {
        void onOkClick();

        void onCancelClick();
    }

    /**
     * Empty default callbacks, so a caller can override only the button it cares about.
     */
    public abstract static class AbstractClickHandler implements SetClickHandler {
        @Override
        public void onOkClick() {}

        @Override
        public void onCancelClick() {}
    }

    /**
     * init runs here, so every view exists and the saved size is already reflected before the
     * dialog is first shown.
     */
    public DialogSetWord(Context context, String title) {
        super(context, R.style.popuptoast_dialog);
        mContext = context;
        mTitle = title;
        init();
    }

    /**
     * setContentView must come before the findViewById calls, because lookups made before the
     * layout is set find nothing.
     */
    private void init() {
        setContentView(R.layout.pop_window_word);
        mButton1 = (Button)findViewById(R.id.button_ok);
        mButton1.setOnClickListener(this);
        mButton2 = (Button)findViewById(R.id.button_cancel);
        mButton2.setOnClickListener(this);

        RelativeLayout bigRelativeLayout = (RelativeLayout) findViewById(R.id.bigRelativeLayout);
        RelativeLayout middleRelativeLayout = (RelativeLayout) findViewById(R.id.middleRelativeLayout);
        RelativeLayout smallRelativeLayout = (RelativeLayout) findViewById(R.id.smallRelativeLayout);
        myRadioButton1 = (RadioButton)findViewById(R.id.bigradioButton1);
        myRadioButton2 = (RadioButton)findViewById(R.id.middleradioButton1);
        myRadioButton3 = (RadioButton)findViewById(R.id.smallradioButton1);

        // Clicking a row that is not yet checked unchecks the other two and then checks its own
        // button. Clicking a row that is already checked changes nothing, so exactly one row stays
        // checked.
        bigRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!myRadioButton1.isChecked()) {
                    myRadioButton2.setChecked(false);
                    myRadioButton3.setChecked(false);
                    myRadioButton1.setChecked(true);
                }
            }
        });
        middleRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!myRadioButton2.isChecked()) {
                    myRadioButton1.setChecked(false);
                    myRadioButton3.setChecked(false);
                    myRadioButton2.setChecked(true);
                }
            }
        });
        smallRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!myRadioButton3.isChecked()) {
                    myRadioButton2.setChecked(false);
                    myRadioButton1.setChecked(false);
                    myRadioButton3.setChecked(true);
                }
            }
        });
        // A saved value of 2 checks only the middle row. Any value other than 1, 2 or 3 leaves the
        // buttons as the layout defines them.
        int wordsizeshow = NewsApplication.getInstance().getPreferenceController()
            .getContentFontSize();
        if(wordsizeshow == 1){
             myRadioButton1.setChecked(true);
             myRadioButton2.setChecked(false);
             myRadioButton3.setChecked(false);
        }else if(wordsizeshow == 2){
            myRadioButton1.setChecked(false);
            myRadioButton2.setChecked(true);
            myRadioButton3.setChecked(false);
        }else if(wordsizeshow == 3){
            myRadioButton1.setChecked(false);
            myRadioButton2.setChecked(false);
            myRadioButton3.setChecked(true);
        }
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBlurEffect();
    }

    /**
     * FLAG_DIM_BEHIND is what makes dimAmount take effect. With 0.6, the content behind the dialog
     * is darkened by sixty percent.
     */
    protected void setBlurEffect() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.6f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
    
    @Override
    public void onClick(View v) {
        int reID = v.getId();
        switch (reID) {
        case R.id.button_ok:
            // The buttons are checked in order big, middle, small, and the first checked one
            // decides the stored value. For example, a checked middle row stores 2.
            if (myRadioButton1.isChecked()) {
                NewsApplication.getInstance().getPreferenceController()
                    .applyValue(mContext.getString(R.string.sp_content_font_size_key), 1);
            }else if (myRadioButton2.isChecked()) {
                NewsApplication.getInstance().getPreferenceController()
                    .applyValue(mContext.getString(R.string.sp_content_font_size_key), 2);
            }else if (myRadioButton3.isChecked()) {
                NewsApplication.getInstance().getPreferenceController()
                    .applyValue(mContext.getString(R.string.sp_content_font_size_key), 3);
            }else{
                NewsApplication.getInstance().getPreferenceController()
                    .applyValue(mContext.getString(R.string.sp_content_font_size_key), 2);
            }

        	// The listener runs after the preference is written, so onOkClick can already read the
        	// new size.
        	if (mClickListener != null) {
                mClickListener.onOkClick();
            }
            // Dialog.cancel also fires any OnCancelListener before dismissing, for both the OK and
            // cancel paths.
            cancel();
            break;
        case R.id.button_cancel:
        	if (mClickListener != null) {
                mClickListener.onCancelClick();
            }
            cancel();
            break;
        // Clicks from any other view are ignored.
        default :
        	break;
        }
    }

    /**
     * Replaces any earlier listener. Passing null turns the callbacks off while both buttons still
     * close the dialog.
     */
    public void setClickListener(SetClickHandler listener) {
        mClickListener = listener;
    }
}
