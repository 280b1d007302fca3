/*
 * Each onDraw first lets LinearLayout draw, then strokes a full-width line in a colour resource
 * across the bottom edge, with a new Paint each time.
 */
package com.evneren.gugu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evneren.gugu.R;

/**
 *重写LinearLayout的绘制方法，绘制底部分界线
 */
public class UnderLinearLayout extends LinearLayout{

	private Paint paint;
	private Context _context = null;

	public UnderLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
	}

	public UnderLinearLayout(Context context) {
		super(context);
		_context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint = new Paint();
		// The line runs along y = getHeight(), so only the upper half of this 5 px stroke, about
		// 2.5 px, falls inside the view.
		paint.setStrokeWidth(5);
		paint.setColor(_context.getResources().getColor(R.color.mta_listview_bg));
		//参数：起点x,y；终点x,y
		//底边线
        canvas.drawLine(0, getHeight(), getWidth()-1, getHeight(), paint);
	}
	
}
