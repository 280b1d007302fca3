/*
 * Row of five square facing buttons, each a fifth of the screen width. A click turns the button's
 * tag index into the DIYFacing at the same index and passes it to the registered listener.
 */
package com.evneren.gugu.create.views.android.view.value;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.create.views.android.view.util.CreateDiyUmengUtil;
import com.evneren.gugu.db.EditDBManage;
import com.evneren.gugu.utils.ScreenUtil;

public class TurnAroundView extends LinearLayout implements View.OnClickListener{
	private OnTurnAroundListener mOnTurnAroundListenre;
	public TurnAroundView(Context context) {
		super(context);
		initView();
	}
	public TurnAroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	/**
	 * Instance initializers run right after super() returns, so both arrays are set before
	 * initView runs even though they are declared below the constructors. The two arrays are
	 * parallel and must keep the same length and order.
	 */
	private int[] _drawableId = {R.drawable.zhuanxiang05,R.drawable.zhuanxiang02,
			R.drawable.zhuanxiang01 ,R.drawable.zhuanxiang03,R.drawable.zhuanxiang06, };
	private EditDBManage.DIYFacing[] _diyFacing = {EditDBManage.DIYFacing.beizuo,EditDBManage.DIYFacing.zhenzuo,
			EditDBManage.DIYFacing.zhen,EditDBManage.DIYFacing.zhenyou,EditDBManage.DIYFacing.beiyou};
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		int width = ScreenUtil.getWidthPixels()/5;
		for (int i = 0; i < _drawableId.length; i++) {
			View view = inflater.inflate(R.layout.item_create_view, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageViewNetwork);
			imageView.setImageResource(_drawableId[i]);
			view.findViewById(R.id.gugu_vcd_ll_tvTitle).setVisibility(View.GONE);
			LayoutParams params = new LayoutParams(width,width);
			addView(view, params);
			view.setOnClickListener(this);
			view.setTag(i);
		}
	}
	@Override
	public void onClick(View v) {
		// Without a listener the click does nothing, and no click event is recorded either.
		if(mOnTurnAroundListenre != null){
			CreateDiyUmengUtil.clickTurn((Integer) v.getTag());
			mOnTurnAroundListenre.onDIYSetFacing(_diyFacing[(Integer) v.getTag()]);
		}
	}
	public void setOnTurnAroundListener(TurnAroundView.OnTurnAroundListener listener) {
		mOnTurnAroundListenre = listener;
	}
	public interface OnTurnAroundListener{
		public void onDIYSetFacing(EditDBManage.DIYFacing diyFacing);
	}
}
