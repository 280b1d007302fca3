package com.evneren.gugu.modules.highlight.interfaces;

import android.view.MotionEvent;

/**
 * Both methods take no arguments and return nothing, so implementations keep any state they need.
 */
public interface HighLightInterface {

	void show();
	void remove();

	interface OnShowCallback {
		void onShow();
	}

	interface OnRemoveCallback {
		void onRemove();
	}

	/** Returns true to consume the touch, false to let it through to the views below. */
	interface OnTouchCallback {
		boolean onTouch(MotionEvent event);
	}
}
