package com.c19.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

// Small round button of a FloatingActionMenu. It shows its content view and is clicked as one
// unit: touches never reach the content, so the click listener goes on the button itself.

public class SubActionButton extends FrameLayout {

	public SubActionButton(Activity activity, View contentView) {
		super(activity);
		int size = FloatingActionButtonFragment.dp(activity, 48);

		ShapeDrawable background = new ShapeDrawable(new OvalShape());
		background.getPaint().setColor(Color.WHITE);
		setBackgroundDrawable(background);
		setClickable(true);

		if (contentView != null) {
			int inset = FloatingActionButtonFragment.dp(activity, 12);
			contentView.setPadding(inset, inset, inset, inset);
			addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		setLayoutParams(new FrameLayout.LayoutParams(size, size));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	/**
	 * One builder can make several buttons: each build wraps the content view set last.
	 */
	public static class Builder {

		private Activity mActivity;
		private View mContentView;

		public Builder(Activity activity) {
			mActivity = activity;
		}

		public Builder setContentView(View contentView) {
			mContentView = contentView;
			return this;
		}

		public SubActionButton build() {
			return new SubActionButton(mActivity, mContentView);
		}
	}
}
