package com.sollavik.mobile.topnews.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollavik.mobile.topnews.R;

/**
 * A prompt with an optional title, a message and one or two buttons, set up through chained calls.
 * A button without its own listener just closes the dialog. With setButtonNum(1) only the confirm
 * button shows.
 */
public class MyAndroidDialogBuilder extends Dialog implements View.OnClickListener {

	/**
	 * Length in milliseconds of the effect that show plays.
	 */
	private static final long EFFECT_DURATION = 300L;

	private final View mRoot;
	private final TextView mTitle;
	private final TextView mContent;
	private final Button mConfirm;
	private final Button mCancel;

	private View.OnClickListener mConfirmListener;
	private View.OnClickListener mCancelListener;
	private View.OnClickListener mContentListener;
	private Effectstype mEffect;

	private MyAndroidDialogBuilder(Context context) {
		super(context, R.style.popuptoast_dialog);
		// Each instance inflates dlg_builder once. The with and set methods then change these
		// views or store listeners, returning this so the calls chain before show. The dialog
		// itself handles clicks on the message and both buttons. onClick sends each tap to the
		// stored listener, or dismisses the dialog when a button has none.
		setContentView(R.layout.dlg_builder);
		mRoot = findViewById(R.id.dlg_builder_root);
		mTitle = (TextView) findViewById(R.id.dlg_builder_title);
		mContent = (TextView) findViewById(R.id.dlg_builder_content);
		mConfirm = (Button) findViewById(R.id.dlg_builder_confirm);
		mCancel = (Button) findViewById(R.id.dlg_builder_cancel);
		// All three views report to this dialog's onClick, which tells them apart by identity.
		mContent.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}

	/**
	 * Returns a new dialog each time. Callers keep the one they show so that its listeners can
	 * dismiss it.
	 */
	public static MyAndroidDialogBuilder getInstance(Context context) {
		return new MyAndroidDialogBuilder(context);
	}

	/** The title row shows only once a title is given. */
	public MyAndroidDialogBuilder withTitle(CharSequence title) {
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public MyAndroidDialogBuilder withContent(CharSequence content) {
		mContent.setText(content);
		return this;
	}

	public MyAndroidDialogBuilder withConfirm_text(CharSequence text) {
		mConfirm.setText(text);
		return this;
	}

	public MyAndroidDialogBuilder withcancel_text(CharSequence text) {
		mCancel.setText(text);
		return this;
	}

	/** 1 shows the confirm button alone; any other number shows cancel and confirm. */
	public MyAndroidDialogBuilder setButtonNum(int num) {
		mCancel.setVisibility(num == 1 ? View.GONE : View.VISIBLE);
		return this;
	}

	public MyAndroidDialogBuilder setEffect(Effectstype effect) {
		mEffect = effect;
		return this;
	}

	public MyAndroidDialogBuilder setConfirmClickListener(View.OnClickListener listener) {
		mConfirmListener = listener;
		return this;
	}

	public MyAndroidDialogBuilder setCancelClickListener(View.OnClickListener listener) {
		mCancelListener = listener;
		return this;
	}

	/** A tap on the message runs this listener; without one the message takes no action. */
	public MyAndroidDialogBuilder setContentClickListener(View.OnClickListener listener) {
		mContentListener = listener;
		return this;
	}

	@Override
	public void show() {
		// The effect starts only after the dialog is showing, so the animation runs on a visible
		// root.
		super.show();
		if (mEffect != null) {
			mEffect.start(mRoot, EFFECT_DURATION);
		}
	}

	@Override
	public void onClick(View v) {
		View.OnClickListener listener;
		if (v == mConfirm) {
			listener = mConfirmListener;
		} else if (v == mCancel) {
			listener = mCancelListener;
		} else {
			// Only the message and the two buttons have this listener, so any other view here is
			// the message.
			if (mContentListener != null) {
				mContentListener.onClick(v);
			}
			return;
		}
		// A supplied listener replaces the dismissal, so it must call dismiss itself if the dialog
		// should close.
		if (listener != null) {
			listener.onClick(v);
		} else {
			dismiss();
		}
	}
}
