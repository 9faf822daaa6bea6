/*
 * Wraps one android.app.ProgressDialog: the constructor creates and immediately shows it with the
 * given text as its message, and every other method forwards to that one instance. The static show
 * helpers build the wrapper, so the dialog is already visible, and then adjust title, message,
 * indeterminate mode and cancelability on it. Because the dialog is shown during construction, the
 * context must be able to host a window when the object is created.
 */
package com.sollavik.mobile.topnews.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

/**
 * 进度滚动条对话框
 */
public class DialogProgress {
    private         Context         context;
    private         ProgressDialog  pd;
    private TextView title;

    public DialogProgress(Context context, CharSequence title) {
        this.context = context;
        init(title);
    }


    public DialogProgress(Context context, CharSequence title, int temp) {
        this.context = context;
        init(title);
    }

    /**
     * The passed text becomes the dialog message, not its title, and the dialog is shown before
     * any other setting is applied.
     */
    private void init(CharSequence title) {
        pd = new ProgressDialog(context);
        pd.setMessage(title);
        pd.show();
    }

    /**
     * Sets the title to the same text that init used as the message, so the text appears in both
     * places.
     */
    public static DialogProgress show(Context context, CharSequence title) {
        DialogProgress customProgress = new DialogProgress(context, title);
        customProgress.setTitle(title);
        return customProgress;
    }

    /**
     * The message argument replaces the text init put into the message slot, so title and message
     * end up different.
     */
    public static DialogProgress show(Context context, CharSequence title,
                                       final CharSequence message, final boolean indeterminate,
                                       final boolean cancelable) {
        DialogProgress customProgress = new DialogProgress(context, title);
        customProgress.setTitle(title);
        customProgress.setMessage(message);
        customProgress.setIndeterminate(indeterminate);
        customProgress.setCancelable(cancelable);
        return customProgress;
    }

    public void cancel() {
        pd.cancel();
    }

    /**
     * Any exception thrown by dismissing is printed and swallowed, whereas cancel lets exceptions
     * propagate to the caller.
     */
    public void dismiss() {
        try {
            pd.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public boolean isShowing() {
        return pd.isShowing();
    }

    public void setCancelable(boolean flag) {
        pd.setCancelable(flag);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        pd.setCanceledOnTouchOutside(cancel);
    }

    public void setContentView(int layoutResID) {
        pd.setContentView(layoutResID);
    }

    public void setContentView(View view) {
        pd.setContentView(view);
    }

    public void setIndeterminate(boolean indeterminate) {
        pd.setIndeterminate(indeterminate);
    }

    public void setMax(int max) {
        pd.setMax(max);
    }

    public void setMessage(CharSequence message) {
        pd.setMessage(message);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        pd.setOnCancelListener(listener);
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        pd.setOnKeyListener(onKeyListener);
    }

    /**
     * Progress is measured against the value given to setMax.
     */
    public void setProgress(int value) {
        pd.setProgress(value);
    }

    public void setProgressStyle(int style) {
        pd.setProgressStyle(style);
    }

    public void setTitle(CharSequence title) {
        pd.setTitle(title);
    }

    public void show() {
        pd.show();
    }

}
