/*
 * Shows a centred row of indicator dots, one ImageView for each of count, where the dot at index
 * gets the checked image and every other dot the unchecked one. Values come from XML attributes
 * when the view is built, or from the setters. Each change rebuilds all the dots through initView.
 */
package com.evneren.gugu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evneren.gugu.R;

public class SmallDotView extends LinearLayout{
	
	private int count;
	private int index = 0;
	private int cheched;
	private int uncheched;
	private int leftMargin;
	private int rightMargin;
	private Context context;
	private LinearLayout.LayoutParams layoutParams;
	public SmallDotView(Context context) {
		this(context,null);
	}
	public SmallDotView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public SmallDotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		this.context = context;
		// Attributes are parsed before initView because the count, images and margins it uses come
		// from them.
		pareeAttr(attrs);
		initView();
	}
	/**
	 * 解析View的属性 
	 * @param attrs
	 */
	private void pareeAttr(AttributeSet attrs) {
		// Without attributes every field stays zero, so no dots appear until setCount gets a value
		// above one.
		if (attrs == null) {
			return;
		}
		TypedArray typedArray = this.getResources().obtainAttributes(attrs, R.styleable.SmallDotView);
		count = typedArray.getInteger(0, 0);//小点的数量
		cheched = typedArray.getResourceId(1, 0);//选中图片
		uncheched = typedArray.getResourceId(2, 0);//未选中图片
		// getDimension returns pixels as a float, and the cast drops the fraction, so 12.7 becomes
		// 12.
		leftMargin = (int)typedArray.getDimension(3, 0);//左边距
		rightMargin = (int)typedArray.getDimension(4, 0);//右边距
		typedArray.recycle();
	}
	/**
	 * 初始化视图...
	 */
	private void initView() {
		// One LayoutParams object is shared by all dots, so every dot gets the same left and right
		// margins.
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = leftMargin;
		layoutParams.rightMargin = rightMargin;
		this.setGravity(Gravity.CENTER);
		if(count>0){
			this.removeAllViews();
			for (int i = 0; i < count; i++) {
				ImageView iv = new ImageView(context);
				// An index outside 0..count-1 matches no dot, so all dots show the unchecked
				// image.
				if (i == index) {
					iv.setImageResource(cheched);
					iv.setTag('t');
				}else{
					iv.setImageResource(uncheched);
					iv.setTag("f");
				}
				iv.setLayoutParams(layoutParams);
				addView(iv);
			}
		}
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		// A count of zero or one hides the whole view instead. This method never sets visibility
		// back to VISIBLE.
		if (count>1) {
			this.count = count;
			initView();
		} else {
			this.setVisibility(View.GONE);
		}
	}
	public void setIndex(int index) {
		this.index = index;
		initView();
	}
	/**
	 * 重置选中与未选择图标以及边距
	 * @param resCheched
	 * @param resUnChecked
	 * @param margin
	 */
	public void setChechedAndUnChecked(int resCheched, int resUnChecked, int margin) {
		this.leftMargin = margin;
		this.rightMargin = margin;
		this.cheched = resCheched;
		this.uncheched = resUnChecked;
		initView();
	}
}
