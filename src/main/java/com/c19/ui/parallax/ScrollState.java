package com.c19.ui.parallax;

// helper implemented to have scrolling state

public enum ScrollState {
	/**
	 * Passed to onUpOrCancelMotionEvent when a touch is released or cancelled.
	 */
	STOP, UP, DOWN;
	}
