package com.c19.ui;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.c19.diradio.R;

// Round floating button that the Builder places over the activity's content, in the lower right
// corner. It shows the content view given to the Builder; clicks are handled by whoever listens
// on that content view. A FloatingActionMenu can be attached to it.

public class FloatingActionButtonFragment extends FrameLayout {

	public FloatingActionButtonFragment(Activity activity, View contentView) {
		super(activity);
		int size = dp(activity, 56);
		int margin = dp(activity, 16);

		// Filled with the theme's accent colour.
		TypedValue accent = new TypedValue();
		activity.getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
		ShapeDrawable background = new ShapeDrawable(new OvalShape());
		background.getPaint().setColor(accent.data);
		setBackgroundDrawable(background);

		if (contentView != null) {
			// The icon sits in the middle with 16 dp around it; the content view fills the button
			// so a tap anywhere on the button reaches it.
			int inset = dp(activity, 16);
			contentView.setPadding(inset, inset, inset, inset);
			addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
		lp.setMargins(margin, margin, margin, margin);
		ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		root.addView(this, lp);
	}

	static int dp(Activity activity, int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
	}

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

		/**
		 * Creates the button and adds it to the activity's content.
		 */
		public FloatingActionButtonFragment build() {
			return new FloatingActionButtonFragment(mActivity, mContentView);
		}
	}
}
