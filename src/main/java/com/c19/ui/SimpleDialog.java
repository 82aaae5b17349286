package com.c19.ui;

import android.content.Context;

// Dialog with a title, a content layout and a positive and a negative action, built through
// SimpleDialog.Builder in the style the caller passes.

public class SimpleDialog extends Dialog {

	public SimpleDialog(Context context, int style) {
		super(context, style);
	}

	public static class Builder extends Dialog.Builder {

		public Builder(int styleId) {
			super(styleId);
		}

		@Override
		protected Dialog onBuild(Context context, int styleId) {
			return new SimpleDialog(context, styleId);
		}
	}
}
