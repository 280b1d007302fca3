/*
 * Grid of res entries with a header that holds a camera button and a photo-file button. setAddHead
 * shows or hides the header and makes exactly one of its two panels visible. Cells are bound
 * through the inherited setResDataToView.
 */
package com.evneren.gugu.create.views.android.view.value;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.create.activity.PhotosActivity;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.create.views.android.view.util.GuguEditGridsView;
import com.evneren.gugu.model.res;
import com.evneren.gugu.utils.CaptureUtil;

public class GuguResGridsView extends GuguEditGridsView<res> implements View.OnClickListener{
	/**
	 * These are indexes into VIEW_ID: 0 picks R.id.find and 1 picks R.id.changPhoto.
	 */
	public static int HEAD_FIND = 0;
	public static int HEAD_CHOOSE_PHOTO = 1;
	private int[] VIEW_ID = {R.id.find,R.id.changPhoto};
	private View mHeadView;
	private View _view;
	public GuguResGridsView(Context context) {
		super(context);
	}
	public GuguResGridsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	@Override
	protected void initView() {
		super.initView();
		mHeadView = LayoutInflater.from(getContext()).inflate(R.layout.view_res_grid_view_head, null);
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		mHeadView.setLayoutParams(params);
		mHeadView.findViewById(R.id.camera).setOnClickListener(this);
		mHeadView.findViewById(R.id.photFile).setOnClickListener(this);
		addHeaderView(mHeadView);
	}
	
	/**
	 * The panel shown before is hidden first, so at most one panel is visible. A position other
	 * than 0 or 1 throws ArrayIndexOutOfBoundsException.
	 */
	public void setAddHead(boolean is,int position) {
		if(is){
			mHeadView.setVisibility(View.VISIBLE);
			if(_view != null)_view.setVisibility(View.GONE);
			_view = mHeadView.findViewById(VIEW_ID[position]);
			_view.setVisibility(View.VISIBLE);
		}else{
			mHeadView.setVisibility(View.GONE);
		}
		_isAddHead = is;
	}
	
	@Override
	public void setViewData(View view, int pos, res t) {
		setResDataToView(view, t);
	}
	@Override
	public int getItemCount() {
		return 0;
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.camera) {
			// The context must be an Activity or the cast throws. Each branch opens its target
			// first and then records the click event.
			CaptureUtil.openCapture((Activity) getContext());
			CreateUmengUtil.clickCapture();
		}else if(v.getId() == R.id.photFile){
			PhotosActivity.open(getContext(),"create");
			CreateUmengUtil.clickPhoto();
		}
	}
	
}
