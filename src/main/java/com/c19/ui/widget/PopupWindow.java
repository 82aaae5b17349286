package com.c19.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

// PopupWindow created in code with the app's context and style arguments.

public class PopupWindow extends android.widget.PopupWindow {

	public PopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
