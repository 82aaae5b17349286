package com.c19.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

// Menu of sub-action buttons around a main button. While open, the sub-buttons are shown on a
// quarter circle from the left of the main button to above it, in the order they were added.
// While closed they are not on screen. Opening and closing tell the MenuStateChangeListener.

public class FloatingActionMenu {

	private static final int DURATION = 300;

	private Activity mActivity;
	private View mMainActionView;
	private List<Item> mSubActionItems;
	private int mRadius;
	private boolean mOpen = false;
	private MenuStateChangeListener mStateChangeListener;

	public FloatingActionMenu(Activity activity, View mainActionView, List<Item> subActionItems) {
		mActivity = activity;
		mMainActionView = mainActionView;
		mSubActionItems = subActionItems;

		// At least 100 dp, and wide enough for the buttons to sit side by side along the arc.
		int largest = 0;
		for (Item item : subActionItems) {
			largest = Math.max(largest, Math.max(item.width, item.height));
		}
		int arc = (subActionItems.size() - 1) * largest;
		mRadius = Math.max(FloatingActionButtonFragment.dp(activity, 100), (int) (arc / (Math.PI / 2)));
	}

	public boolean isOpen() {
		return mOpen;
	}

	/**
	 * Sub-action items in the order of addSubActionView.
	 */
	public List<Item> getSubActionItems() {
		return mSubActionItems;
	}

	public void setStateChangeListener(MenuStateChangeListener listener) {
		mStateChangeListener = listener;
	}

	/**
	 * Puts the sub-buttons on the arc around the main button. Animated, they move out from its
	 * centre and fade in.
	 */
	public void open(boolean animated) {
		mOpen = true;
		ViewGroup root = getContentView();
		int[] rootLocation = new int[2];
		int[] mainLocation = new int[2];
		root.getLocationOnScreen(rootLocation);
		mMainActionView.getLocationOnScreen(mainLocation);
		int centerX = mainLocation[0] - rootLocation[0] + mMainActionView.getWidth() / 2;
		int centerY = mainLocation[1] - rootLocation[1] + mMainActionView.getHeight() / 2;

		int count = mSubActionItems.size();
		for (int i = 0; i < count; i++) {
			Item item = mSubActionItems.get(i);
			// 180 degrees is left of the main button and 270 is above it (y grows downwards).
			double angle = Math.toRadians(count == 1 ? 225 : 180 + 90.0 * i / (count - 1));
			int x = centerX + (int) Math.round(mRadius * Math.cos(angle));
			int y = centerY + (int) Math.round(mRadius * Math.sin(angle));

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(item.width, item.height, Gravity.TOP | Gravity.LEFT);
			lp.setMargins(x - item.width / 2, y - item.height / 2, 0, 0);

			item.view.animate().cancel();
			if (item.view.getParent() != null) {
				((ViewGroup) item.view.getParent()).removeView(item.view);
			}
			root.addView(item.view, lp);

			item.view.animate().setListener(null);
			if (animated) {
				item.view.setTranslationX(centerX - x);
				item.view.setTranslationY(centerY - y);
				item.view.setAlpha(0f);
				item.view.animate().translationX(0).translationY(0).alpha(1f).setDuration(DURATION);
			} else {
				item.view.setTranslationX(0);
				item.view.setTranslationY(0);
				item.view.setAlpha(1f);
			}
		}
		if (mStateChangeListener != null) {
			mStateChangeListener.onMenuOpened(this);
		}
	}

	/**
	 * Takes the sub-buttons off the screen. Animated, they first move back into the main button
	 * and fade out.
	 */
	public void close(boolean animated) {
		mOpen = false;
		int[] mainLocation = new int[2];
		mMainActionView.getLocationOnScreen(mainLocation);
		for (final Item item : mSubActionItems) {
			if (item.view.getParent() == null) {
				continue;
			}
			if (animated) {
				int[] itemLocation = new int[2];
				item.view.getLocationOnScreen(itemLocation);
				float dx = mainLocation[0] + mMainActionView.getWidth() / 2 - (itemLocation[0] + item.view.getWidth() / 2);
				float dy = mainLocation[1] + mMainActionView.getHeight() / 2 - (itemLocation[1] + item.view.getHeight() / 2);
				item.view.animate().cancel();
				item.view.animate().translationXBy(dx).translationYBy(dy).alpha(0f).setDuration(DURATION)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								// A menu opened again meanwhile keeps its buttons.
								if (!mOpen) {
									detach(item);
								}
							}
						});
			} else {
				item.view.animate().cancel();
				detach(item);
			}
		}
		if (mStateChangeListener != null) {
			mStateChangeListener.onMenuClosed(this);
		}
	}

	private void detach(Item item) {
		if (item.view.getParent() != null) {
			((ViewGroup) item.view.getParent()).removeView(item.view);
		}
	}

	private ViewGroup getContentView() {
		return (ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
	}

	/**
	 * A sub-action view and the size it is shown at.
	 */
	public static class Item {

		public View view;
		private int width;
		private int height;

		public Item(View view) {
			this.view = view;
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			if (lp != null && lp.width > 0 && lp.height > 0) {
				width = lp.width;
				height = lp.height;
			} else {
				view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				width = view.getMeasuredWidth();
				height = view.getMeasuredHeight();
			}
		}
	}

	public interface MenuStateChangeListener {

		void onMenuOpened(FloatingActionMenu menu);

		void onMenuClosed(FloatingActionMenu menu);
	}

	public static class Builder {

		private Activity mActivity;
		private View mMainActionView;
		private List<Item> mSubActionItems = new ArrayList<Item>();

		public Builder(Activity activity) {
			mActivity = activity;
		}

		public Builder addSubActionView(View subActionView) {
			mSubActionItems.add(new Item(subActionView));
			return this;
		}

		/**
		 * The main button the menu opens around.
		 */
		public Builder attachTo(View mainActionView) {
			mMainActionView = mainActionView;
			return this;
		}

		public FloatingActionMenu build() {
			return new FloatingActionMenu(mActivity, mMainActionView, mSubActionItems);
		}
	}
}
