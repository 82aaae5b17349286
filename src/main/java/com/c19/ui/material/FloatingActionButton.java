package com.c19.ui.material;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

import com.c19.diradio.R;

// Round button for layouts: a circle in the theme's accent colour with the image from the layout
// (android:src) at its natural size in the middle.

public class FloatingActionButton extends ImageButton {

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedValue accent = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
		ShapeDrawable background = new ShapeDrawable(new OvalShape());
		background.getPaint().setColor(accent.data);
		setBackgroundDrawable(background);
		setScaleType(ScaleType.CENTER);
	}
}
