package com.c19.ui.parallax;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

// RecyclerView that reports its scrolling to an ObservableScrollViewCallbacks: a touch down,
// every scroll with the current scroll offset, and the end of each touch with the direction the
// content moved during it.

public class ObservableRecyclerView extends RecyclerView implements Scrollable {

	private ObservableScrollViewCallbacks mCallbacks;
	/**
	 * The layout that may take touches from this view. It decides that for itself as the events
	 * pass through it, so it is only kept here.
	 */
	private ViewGroup mTouchInterceptionViewGroup;
	private boolean mFirstScroll;
	private boolean mDragging;
	private int mDownScrollY;

	public ObservableRecyclerView(Context context) {
		super(context);
	}

	public ObservableRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setTouchInterceptionViewGroup(ViewGroup view) {
		mTouchInterceptionViewGroup = view;
	}

	@Override
	public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
		mCallbacks = listener;
	}

	@Override
	public void scrollVerticallyTo(int y) {
		scrollBy(0, y - getCurrentScrollY());
	}

	@Override
	public int getCurrentScrollY() {
		return computeVerticalScrollOffset();
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
		if (mCallbacks != null) {
			mCallbacks.onScrollChanged(getCurrentScrollY(), mFirstScroll, mDragging);
		}
		mFirstScroll = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mFirstScroll = true;
				mDragging = true;
				mDownScrollY = getCurrentScrollY();
				if (mCallbacks != null) {
					mCallbacks.onDownMotionEvent();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				if (mCallbacks != null) {
					// UP when the content moved up (the offset grew), DOWN when it moved down.
					int scrollY = getCurrentScrollY();
					ScrollState state = ScrollState.STOP;
					if (scrollY > mDownScrollY) {
						state = ScrollState.UP;
					} else if (scrollY < mDownScrollY) {
						state = ScrollState.DOWN;
					}
					mCallbacks.onUpOrCancelMotionEvent(state);
				}
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
