/*
 * Custom element editing panel: a FrameLayout that only stores a DiySelectListener for callers to
 * set and read back. All three constructors run initView, which adds no child views, so the
 * panel's content and behaviour come from whatever places it in a layout.
 */
package com.evneren.gugu.create.views.android.view.edit.element;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evneren.gugu.create.views.android.view.edit.listener.DiySelectListener;

/**
 * 自定义编辑视图
 */
public class DiySelectView extends FrameLayout {

	private DiySelectListener mDiySelectListener;

	public DiySelectView(Context context) {
		super(context);
		initView();
	}

	public DiySelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public DiySelectView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		
	}

	public DiySelectListener getmDiySelectListener() {
		return mDiySelectListener;
	}

	public void setmDiySelectListener(DiySelectListener mDiySelectListener) {
		this.mDiySelectListener = mDiySelectListener;
	}
}
