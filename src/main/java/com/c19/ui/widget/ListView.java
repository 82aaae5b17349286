/*
 * Platform ListView unchanged: both constructors just pass their arguments to the superclass.
 */
package com.c19.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

// ListView used in the app's layouts.

public class ListView extends android.widget.ListView {

	public ListView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this form, passing the attributes from the XML.
	 */
	public ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
