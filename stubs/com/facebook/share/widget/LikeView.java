/*
 * Stand-in for the Facebook SDK's LikeView: a plain button for liking the object set on it; a
 * click toggles between "Like" and "Liked". It has a single look, so the style and the position
 * of the auxiliary view change nothing.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class LikeView extends Button {

	public enum Style {
		STANDARD
	}

	public enum AuxiliaryViewPosition {
		INLINE
	}

	public enum ObjectType {
		PAGE
	}

	private String objectId;
	private boolean liked;

	public LikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		showState();
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (objectId != null) {
					liked = !liked;
					showState();
				}
			}
		});
	}

	private void showState() {
		setText(liked ? "Liked" : "Like");
	}

	public void setLikeViewStyle(Style style) {
	}

	public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
	}

	public void setObjectIdAndType(String objectId, ObjectType objectType) {
		this.objectId = objectId;
	}
}
