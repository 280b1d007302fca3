package com.evneren.gugu.testdropmy.base;

import android.view.View;

public interface EmptyViewMethodAccessor {

	/**
	 * Overridable entry point. Subclass overrides run here but not in setEmptyViewInternal.
	 */
	public void setEmptyView(View emptyView);
	
	/**
	 * Sets the empty view without going through the overridable setEmptyView.
	 */
	public abstract void setEmptyViewInternal(View emptyView);
}
