/*
 * Draws the load-more text under the last visible child of a RecyclerView. It extends
 * BaseLoadMoreView and overrides onDrawLoadMore. The Paint and RectF are made once in the
 * constructor and reused on every draw, so no objects are created while drawing.
 */
package com.evneren.gugu.modules.club.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.ptrrv.loadmore.BaseLoadMoreView;

public class RecyclerViewLoadMoreView extends BaseLoadMoreView {

    private Context context;
    private RectF oval;

    public RecyclerViewLoadMoreView(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        this.context = context;
        paint = new Paint();
        oval = new RectF();
    }

    private Paint paint;

    @Override
    protected void onDrawLoadMore(Canvas canvas, RecyclerView parent) {
        super.onDrawLoadMore(canvas, parent);
        // The text is set again on every draw from the string resource. getLoadmoreString
        // therefore always returns that resource text when it is measured and drawn below.
        setLoadmoreString(context.getResources().getString(R.string.recycler_load_more_text));
        int paddingLeft = parent.getPaddingLeft();
        int paddingRight = parent.getPaddingRight();
        int measuredWidth = parent.getMeasuredWidth();

        // The last attached child is the lowest one on screen. Its bottom edge plus bottom margin
        // marks where the load-more area starts.
        View child = parent.getChildAt(parent.getChildCount() - 1);
        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        int childBottom = child.getBottom() + lp.bottomMargin;

        int height = getLoadMorePadding();
        height = height / 2;
        // The vertical position is half the load-more padding below the last child. For example,
        // with padding 60 and childBottom 1000, height is 1030.
        height += childBottom;
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(3.0f);
        paint.setTextSize(22.0f);

        paint.setColor(context.getResources().getColor(R.color.color_666666));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float strLen = paint.measureText(getLoadmoreString());
        int loadMorePadding = (height - childBottom) / 2;
        float baseLine = (loadMorePadding - (fontMetrics.descent + fontMetrics.descent - fontMetrics.ascent) / 2);
        // The text is centered across the width with both paddings removed. With width 720, no
        // padding and text 100px wide, x is 360 - 50 = 310. The baseline is 10px below height, so
        // 1040 in the example above.
        canvas.drawText(getLoadmoreString(), (measuredWidth - paddingRight - paddingLeft) / 2 - strLen / 2,
                height + 10, paint);

    }

}
