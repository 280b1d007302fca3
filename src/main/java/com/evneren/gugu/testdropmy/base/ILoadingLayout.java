package com.evneren.gugu.testdropmy.base;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Setters a pull-to-refresh loading layout offers for its indicator drawable, its pull, refreshing
 * and release labels, and the label typeface.
 */
public interface ILoadingLayout {


	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);
	public void setTextTypeface(Typeface tf);

}
