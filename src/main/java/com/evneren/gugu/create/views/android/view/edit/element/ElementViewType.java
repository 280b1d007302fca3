/*
 * Integer codes passed to ElementControlView.show(); each value selects one case there and one
 * editing panel.
 */
package com.evneren.gugu.create.views.android.view.edit.element;

/**
 * 编辑视图的类型
 */
public interface ElementViewType {

	public static final int DIY = 0;
	public static final int FREE_TEXT = 1;
	public static final int GROUP = 2;
	public static final int MULTI = 3;
	public static final int NORMAL = 4;
	public static final int FRAME_TEXT = 5;

}
