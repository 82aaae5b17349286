package com.c19.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

// Strip of tabs for a ViewPager: one tab per page titled with the adapter's getPageTitle. Tapping
// a tab moves the pager to that page, and an indicator line under the tabs follows the pager as
// it scrolls. The strip scrolls sideways to keep the selected tab in view.

public class SlidingTabLayout extends HorizontalScrollView {

	private int mTitleOffset;
	private int mTabViewLayoutId;
	private int mTabViewTextViewId;
	private boolean mDistributeEvenly;
	/**
	 * Tab text size in sp; 0 keeps the size the tab view comes with.
	 */
	private float mFontSize;

	private ViewPager mViewPager;
	private final TabStrip mTabStrip;
	private final ViewPager.OnPageChangeListener mPageChangeListener = new InternalViewPagerListener();

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Lets the strip fill the whole width, which distributed tabs need.
		setFillViewport(true);
		mTitleOffset = dp(24);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Tabs are inflated from layoutResId, and the title goes into its TextView textViewId.
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
	}

	/**
	 * Indicator colours, used in turn by tab position.
	 */
	public void setSelectedIndicatorColors(int... colors) {
		mTabStrip.setSelectedIndicatorColors(colors);
	}

	/**
	 * When true, the tabs share the width equally.
	 */
	public void setDistributeEvenly(boolean distributeEvenly) {
		mDistributeEvenly = distributeEvenly;
	}

	/**
	 * Text size of the tab titles, in sp. Applies to the tabs already made and to later ones.
	 */
	public void setFontSize(float size) {
		mFontSize = size;
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			android.widget.TextView title = getTitleView(mTabStrip.getChildAt(i));
			if (title != null) {
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
			}
		}
	}

	/**
	 * Background colour of the tab strip.
	 */
	public void setBgColor(int color) {
		setBackgroundColor(color);
	}

	/**
	 * Makes one tab per page of the pager's adapter and starts following the pager. Listeners
	 * others added to the pager are kept.
	 */
	public void setViewPager(ViewPager viewPager) {
		mTabStrip.removeAllViews();
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mPageChangeListener);
		}
		mViewPager = viewPager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(mPageChangeListener);
			populateTabStrip();
		}
	}

	private void populateTabStrip() {
		final PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView;
			android.widget.TextView title;
			if (mTabViewLayoutId != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
				title = getTitleView(tabView);
			} else {
				title = createDefaultTabView();
				tabView = title;
			}
			if (title != null) {
				title.setText(adapter.getPageTitle(i));
				if (mFontSize > 0) {
					title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize);
				}
			}

			LinearLayout.LayoutParams lp = (tabView.getLayoutParams() instanceof LinearLayout.LayoutParams)
					? (LinearLayout.LayoutParams) tabView.getLayoutParams()
					: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			if (mDistributeEvenly) {
				lp.width = 0;
				lp.weight = 1;
			}

			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			tabView.setSelected(i == mViewPager.getCurrentItem());
			mTabStrip.addView(tabView, lp);
		}
		mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
	}

	private android.widget.TextView getTitleView(View tabView) {
		if (mTabViewLayoutId != 0) {
			View title = tabView.findViewById(mTabViewTextViewId);
			return (title instanceof android.widget.TextView) ? (android.widget.TextView) title : null;
		}
		return (tabView instanceof android.widget.TextView) ? (android.widget.TextView) tabView : null;
	}

	private android.widget.TextView createDefaultTabView() {
		android.widget.TextView textView = new android.widget.TextView(getContext());
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		int padding = dp(16);
		textView.setPadding(padding, padding, padding, padding);
		return textView;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mViewPager != null) {
			scrollToTab(mViewPager.getCurrentItem(), 0);
		}
	}

	/**
	 * Scrolls so the tab, moved on by positionOffset pixels, sits mTitleOffset from the left edge
	 * (the first tab stays at the very left).
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		if (tabIndex < 0 || tabIndex >= mTabStrip.getChildCount()) {
			return;
		}
		View selectedChild = mTabStrip.getChildAt(tabIndex);
		int targetScrollX = selectedChild.getLeft() + positionOffset;
		if (tabIndex > 0 || positionOffset > 0) {
			targetScrollX -= mTitleOffset;
		}
		scrollTo(targetScrollX, 0);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

		private int mScrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (position < 0 || position >= mTabStrip.getChildCount()) {
				return;
			}
			mTabStrip.onViewPagerPageChanged(position, positionOffset);
			View selectedTitle = mTabStrip.getChildAt(position);
			int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
			scrollToTab(position, extraOffset);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mScrollState = state;
		}

		@Override
		public void onPageSelected(int position) {
			// A page set without a drag does not scroll, so the indicator is moved here.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				mTabStrip.onViewPagerPageChanged(position, 0f);
				scrollToTab(position, 0);
			}
			for (int i = 0; i < mTabStrip.getChildCount(); i++) {
				mTabStrip.getChildAt(i).setSelected(position == i);
			}
		}
	}

	/**
	 * Row of tab views that draws the selection indicator along its bottom edge.
	 */
	private static class TabStrip extends LinearLayout {

		private final int mIndicatorThickness;
		private final Paint mIndicatorPaint = new Paint();
		private int[] mIndicatorColors = { 0xFF33B5E5 };
		private int mSelectedPosition;
		private float mSelectionOffset;

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
			setOrientation(HORIZONTAL);
			mIndicatorThickness = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		}

		void setSelectedIndicatorColors(int... colors) {
			mIndicatorColors = colors;
			invalidate();
		}

		void onViewPagerPageChanged(int position, float positionOffset) {
			mSelectedPosition = position;
			mSelectionOffset = positionOffset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int childCount = getChildCount();
			if (childCount == 0 || mSelectedPosition >= childCount || mIndicatorColors == null || mIndicatorColors.length == 0) {
				return;
			}
			View selected = getChildAt(mSelectedPosition);
			int left = selected.getLeft();
			int right = selected.getRight();
			int color = mIndicatorColors[mSelectedPosition % mIndicatorColors.length];

			// While the pager is between two pages, the indicator slides between their tabs.
			if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
				View next = getChildAt(mSelectedPosition + 1);
				left = (int) (mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left);
				right = (int) (mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right);
			}

			mIndicatorPaint.setColor(color);
			int height = getHeight();
			canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
		}
	}
}
