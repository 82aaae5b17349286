package com.c19.ui.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

// FrameLayout whose listener may take a touch gesture away from the children, for example to
// move the layout itself. At the down event and at every move the listener is asked whether it
// wants the gesture. While it has it, it receives a down, the moves and an up or cancel, and the
// children get a cancel. When it lets go again, the children get a new down and the rest of the
// gesture.

public class TouchInterceptionFrameLayout extends FrameLayout {

	public interface TouchInterceptionListener {

		/**
		 * Asked at the down event (moving false, no differences) and at every move.
		 *
		 * @param diffX
		 *            horizontal travel since the down event.
		 * @param diffY
		 *            vertical travel since the down event; positive when the finger moved down.
		 * @return true to take the gesture from the children.
		 */
		boolean shouldInterceptTouchEvent(MotionEvent ev, boolean moving, float diffX, float diffY);

		/**
		 * The listener starts handling the gesture.
		 */
		void onDownMotionEvent(MotionEvent ev);

		/**
		 * A move while the listener handles the gesture.
		 *
		 * @param diffX
		 *            horizontal travel since the previous event.
		 * @param diffY
		 *            vertical travel since the previous event.
		 */
		void onMoveMotionEvent(MotionEvent ev, float diffX, float diffY);

		/**
		 * The gesture ended, or the listener let it go back to the children.
		 */
		void onUpOrCancelMotionEvent(MotionEvent ev);
	}

	private TouchInterceptionListener mListener;
	/** The listener handles the gesture now. */
	private boolean mIntercepting;
	/** The children received a down of this gesture and no cancel since. */
	private boolean mChildrenHaveGesture;
	// Screen coordinates, which do not change when the layout itself is moved.
	private float mInitialX;
	private float mInitialY;
	private float mLastX;
	private float mLastY;

	public TouchInterceptionFrameLayout(Context context) {
		super(context);
	}

	public TouchInterceptionFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollInterceptionListener(TouchInterceptionListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mListener == null) {
			return super.dispatchTouchEvent(ev);
		}
		float x = ev.getRawX();
		float y = ev.getRawY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialX = x;
				mInitialY = y;
				mLastX = x;
				mLastY = y;
				mIntercepting = mListener.shouldInterceptTouchEvent(ev, false, 0, 0);
				if (mIntercepting) {
					mChildrenHaveGesture = false;
					mListener.onDownMotionEvent(ev);
				} else {
					super.dispatchTouchEvent(ev);
					mChildrenHaveGesture = true;
				}
				return true;

			case MotionEvent.ACTION_MOVE:
				if (mListener.shouldInterceptTouchEvent(ev, true, x - mInitialX, y - mInitialY)) {
					if (mChildrenHaveGesture) {
						dispatchToChildren(ev, MotionEvent.ACTION_CANCEL);
						mChildrenHaveGesture = false;
					}
					if (!mIntercepting) {
						mIntercepting = true;
						mListener.onDownMotionEvent(ev);
					}
					mListener.onMoveMotionEvent(ev, x - mLastX, y - mLastY);
				} else {
					if (mIntercepting) {
						mIntercepting = false;
						mListener.onUpOrCancelMotionEvent(ev);
					}
					if (!mChildrenHaveGesture) {
						dispatchToChildren(ev, MotionEvent.ACTION_DOWN);
						mChildrenHaveGesture = true;
					}
					super.dispatchTouchEvent(ev);
				}
				mLastX = x;
				mLastY = y;
				return true;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIntercepting) {
					mIntercepting = false;
					mListener.onUpOrCancelMotionEvent(ev);
				}
				if (mChildrenHaveGesture) {
					mChildrenHaveGesture = false;
					super.dispatchTouchEvent(ev);
				}
				return true;

			default:
				// Further pointers go to the children only while they have the gesture.
				if (mChildrenHaveGesture) {
					super.dispatchTouchEvent(ev);
				}
				return true;
		}
	}

	/**
	 * Sends the children a copy of ev with another action.
	 */
	private void dispatchToChildren(MotionEvent ev, int action) {
		MotionEvent copy = MotionEvent.obtainNoHistory(ev);
		copy.setAction(action);
		super.dispatchTouchEvent(copy);
		copy.recycle();
	}
}
