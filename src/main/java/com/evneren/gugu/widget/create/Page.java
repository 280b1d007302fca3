/*
 * Contract for a page object that builds and hands back its root view.
 */
package com.evneren.gugu.widget.create;

import android.view.LayoutInflater;
import android.view.View;

public interface Page {
	public View setContentView(LayoutInflater inflater);
	public View getView();
}
