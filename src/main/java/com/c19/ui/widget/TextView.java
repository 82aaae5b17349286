/*
 * Platform TextView unchanged: both constructors just pass their arguments to the superclass.
 */
package com.c19.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

// TextView used in the app's layouts.

public class TextView extends android.widget.TextView {

	public TextView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this form, passing the attributes from the XML.
	 */
	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
