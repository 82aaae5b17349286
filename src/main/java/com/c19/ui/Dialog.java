package com.c19.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

// Dialog that can also be described by a Builder: a title, a content layout and a positive and a
// negative action. Created with only a context it is a plain android.app.Dialog.

public class Dialog extends android.app.Dialog {

	private Button mPositiveAction;
	private Button mNegativeAction;

	public Dialog(Context context) {
		super(context);
	}

	public Dialog(Context context, int style) {
		super(context, style);
	}

	/**
	 * Sets the window's width and height, in pixels or as MATCH_PARENT / WRAP_CONTENT.
	 */
	public Dialog layoutParams(int width, int height) {
		getWindow().setLayout(width, height);
		return this;
	}

	/**
	 * Lays the dialog out, top to bottom, as the title, the content layout and a row holding the
	 * negative and positive actions. A part without text, or a content layout of 0, is left out.
	 */
	void setUpActionLayout(CharSequence title, int contentLayoutId, CharSequence positiveAction, CharSequence negativeAction) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		int padding = dp(24);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(0, padding, 0, dp(8));

		if (title != null) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			titleView.setPadding(padding, 0, padding, dp(16));
			root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		if (contentLayoutId != 0) {
			FrameLayout content = new FrameLayout(context);
			content.setPadding(padding, 0, padding, 0);
			getLayoutInflater().inflate(contentLayoutId, content, true);
			root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		LinearLayout actions = new LinearLayout(context);
		actions.setOrientation(LinearLayout.HORIZONTAL);
		actions.setGravity(Gravity.END | Gravity.RIGHT);
		actions.setPadding(dp(8), dp(8), dp(8), 0);
		mNegativeAction = actionButton(context, negativeAction);
		mPositiveAction = actionButton(context, positiveAction);
		actions.addView(mNegativeAction);
		actions.addView(mPositiveAction);
		root.addView(actions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	private static Button actionButton(Context context, CharSequence text) {
		Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
		button.setText(text);
		button.setVisibility(text == null ? View.GONE : View.VISIBLE);
		return button;
	}

	/**
	 * Listener for the positive action. Only a dialog laid out by setUpActionLayout has one.
	 */
	void positiveActionClickListener(View.OnClickListener listener) {
		if (mPositiveAction != null) {
			mPositiveAction.setOnClickListener(listener);
		}
	}

	void negativeActionClickListener(View.OnClickListener listener) {
		if (mNegativeAction != null) {
			mNegativeAction.setOnClickListener(listener);
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
	}

	/**
	 * Describes a dialog for DialogFragment. Subclasses override onBuildDone to reach the views
	 * of the built dialog, and the two action callbacks to act on the buttons; both callbacks
	 * dismiss the fragment by default.
	 */
	public static class Builder {

		protected int mStyleId;
		protected CharSequence mTitle;
		protected CharSequence mPositiveAction;
		protected CharSequence mNegativeAction;
		protected int mContentViewId;

		public Builder(int styleId) {
			mStyleId = styleId;
		}

		public Builder title(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder positiveAction(CharSequence action) {
			mPositiveAction = action;
			return this;
		}

		public Builder negativeAction(CharSequence action) {
			mNegativeAction = action;
			return this;
		}

		public Builder contentView(int layoutId) {
			mContentViewId = layoutId;
			return this;
		}

		/**
		 * Creates the dialog in the builder's style, lays out its title, content and actions,
		 * then hands it to onBuildDone.
		 */
		public Dialog build(Context context) {
			Dialog dialog = onBuild(context, mStyleId);
			dialog.setUpActionLayout(mTitle, mContentViewId, mPositiveAction, mNegativeAction);
			onBuildDone(dialog);
			return dialog;
		}

		protected Dialog onBuild(Context context, int styleId) {
			return new Dialog(context, styleId);
		}

		/**
		 * Called once the dialog holds its content, so its views can be found.
		 */
		protected void onBuildDone(Dialog dialog) {
		}

		public void onPositiveActionClicked(DialogFragment fragment) {
			fragment.dismiss();
		}

		public void onNegativeActionClicked(DialogFragment fragment) {
			fragment.dismiss();
		}
	}
}
