/*
 * A bar with two buttons for a grouped selection: tapping break-up calls onBeakUp and tapping
 * delete calls onGroupDelete on the registered GroupSelectListener. The buttons come from a layout
 * inflated in every constructor, so the clicks are wired before any listener is set.
 */
package com.evneren.gugu.create.views.android.view.edit.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.create.views.android.view.edit.listener.GroupSelectListener;

/**
 * 图层选择视图
 */
public class GroupSelectView extends FrameLayout implements View.OnClickListener {
	/**
	 * Must be set before either button is tapped, because onClick calls it without a null check.
	 */
	private GroupSelectListener mGroupSelectListener;

	public GroupSelectView(Context context) {
		super(context);
		initView();
	}

	public GroupSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public GroupSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {

		// Inflating with this view as the root attaches the layout's views as children, which is
		// why findViewById on this view finds both buttons straight after.
		LayoutInflater.from(getContext()).inflate(R.layout.view_element_group_control, this);
		findViewById(R.id.group_break_up).setOnClickListener(this);
		findViewById(R.id.group_delete).setOnClickListener(this);
	}

	public GroupSelectListener getmGroupSelectListener() {
		return mGroupSelectListener;
	}

	public void setmGroupSelectListener(GroupSelectListener mGroupSelectListener) {
		this.mGroupSelectListener = mGroupSelectListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.group_break_up: {
				mGroupSelectListener.onBeakUp();
				break;
			}
			case R.id.group_delete: {
				mGroupSelectListener.onGroupDelete();
				break;
			}
		}
	}
}
