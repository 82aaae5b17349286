/*
 * Platform EditText unchanged: both constructors just pass their arguments to the superclass.
 */
package com.c19.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

// EditText used in the app's layouts.

public class EditText extends android.widget.EditText {

	public EditText(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this form, passing the attributes from the XML.
	 */
	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
