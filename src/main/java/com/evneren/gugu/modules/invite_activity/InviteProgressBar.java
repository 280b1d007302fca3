/*
 * Draws a horizontal milestone bar from an InviteProgressBarVal given through setData. It draws a
 * grey track and a blue fill up to the current value. Each milestone gets a label background, a
 * dot, a gem icon with its gem count, and the milestone number beneath. onMeasure gives half a
 * screen width per milestone plus 40dp, so two or more milestones make the view wider than the
 * screen. After each draw, if the direct parent is a HorizontalScrollView, the view scrolls that
 * parent toward the last milestone passed. Without data the view measures as a plain View and
 * draws nothing.
 */
package com.evneren.gugu.modules.invite_activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.invite_activity.value.InviteProgressBarVal;

/**
 * 邀请函自定义View
 */
public class InviteProgressBar extends View {
    public InviteProgressBar(Context context) {
        this(context, null);
    }

    public InviteProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InviteProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private InviteProgressBarVal mData;
    private Paint mPaint = new Paint();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mData != null) {
            // Integer math runs in order, screen width times count and then halved, before 40dp is
            // added. For example, a 1080px screen with 5 milestones gives 2700px plus 40dp. Height
            // is a fixed 80dp whatever the spec says.
            setMeasuredDimension((ScreenUtil.getWidthPixels() * mData.arrPoint.length / 2) + ScreenUtil.dpToPx(40), ScreenUtil.dpToPx(80));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData != null) {
            drawBackground(canvas);
        }
    }

    /**
     * 绘制进度条及各里程碑
     */
    private void drawBackground(Canvas canvas) {
        if (mData == null)
            return;
        int thisPoint = 0;
        // Equals the measured width without the 40dp margin. The fill and every milestone sit at
        // value * w / maxVal, so maxVal maps to the right end of the track.
        float w = ScreenUtil.getWidthPixels() * mData.arrPoint.length / 2;
        float h = ScreenUtil.dpToPx(6.5f);
        float x = ScreenUtil.dpToPx(15);
        Drawable imgDescPer = getResources().getDrawable(R.drawable.btn_bar_cannot);//没到达的里程碑描述
        Drawable imgDescNor = getResources().getDrawable(R.drawable.btn_bar_nor);//到达的里程碑描述
        Drawable dotPer = getResources().getDrawable(R.drawable.icon_dot_per_30);  //没到达得里程碑点
        Drawable dotNor = getResources().getDrawable(R.drawable.icon_dot_nor_30);//到达的里程碑点
        Drawable imgGem = getResources().getDrawable(R.drawable.icon_diamond_24);
        //进度条y轴位置
        int progressY = imgDescPer.getIntrinsicHeight() + ScreenUtil.dpToPx(15);
        // The track lies 15dp below the label background's height, and dots are centred on it by
        // moving them up half a dot height.
        int pointY = progressY - dotPer.getIntrinsicHeight() / 2;
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(h);//进度条粗细
        mPaint.setColor(getResources().getColor(R.color.color_dbdbdb));
        canvas.drawLine(x, progressY, w, progressY, mPaint);    //最长
        // Fill end in pixels, e.g. pointVal 30 of maxVal 100 on a 2700px track ends at 810px. A
        // result of zero skips the blue fill.
        float pointX = mData.pointVal * w / mData.maxVal;
        //当前进度
        if (pointX != 0) {
            mPaint.setColor(getContext().getResources().getColor(R.color.color_3fb4ff));
            canvas.drawLine(x, progressY, pointX, progressY, mPaint);
        }
        //绘制文字
        mPaint.reset();
        // The reset before this clears the stroke width, cap and colour used for the track, so the
        // text settings start from defaults.
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(getResources().getDimension(R.dimen.sp_12));
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < mData.arrPoint.length; i++) {
            // Keeps the last milestone strictly below pointVal, but only once pointVal is above
            // arrPoint[1]. Until then thisPoint stays 0 and the scroll target is the start.
            // arrPoint needs at least two entries for this check.
            if (mData.arrPoint[i] < mData.pointVal && mData.pointVal > mData.arrPoint[1]) {
                thisPoint = mData.arrPoint[i];
            }
            float d = mData.arrPoint[i] * w / mData.maxVal;
            Rect rectDesc = new Rect();
            rectDesc.top = 0;
            rectDesc.left = (int) d - imgDescPer.getIntrinsicWidth() / 2;
            rectDesc.right = rectDesc.left + imgDescPer.getIntrinsicWidth();
            rectDesc.bottom = rectDesc.top + imgDescPer.getIntrinsicHeight();

            Rect rectDot = new Rect();
            rectDot.top = pointY;
            rectDot.left = (int) d - dotPer.getIntrinsicWidth() / 2;
            rectDot.right = rectDot.left + dotPer.getIntrinsicWidth();
            rectDot.bottom = rectDot.top + dotPer.getIntrinsicHeight();

            // arrGems is read at the same index, so it must be at least as long as arrPoint.
            String strGem = String.valueOf(mData.arrGems[i]);
            String strPoint = String.valueOf(mData.arrPoint[i]);
            // Only milestones above pointVal take the btn_bar_cannot and icon_dot_per_30 drawables
            // with grey text. A milestone equal to pointVal counts as reached and gets the nor
            // drawables and dark text.
            if (mData.arrPoint[i] > mData.pointVal) {
                imgDescPer.setBounds(rectDesc);
                imgDescPer.draw(canvas);
                dotPer.setBounds(rectDot);
                dotPer.draw(canvas);
                mPaint.setColor(getResources().getColor(R.color.color_999999));
                // With Align.CENTER, the gem count is centred one gem-icon width right of the
                // milestone. The milestone number is centred 28dp below the track.
                canvas.drawText(strGem, (int) d + imgGem.getIntrinsicWidth(), imgDescPer.getIntrinsicHeight() / 2 + ScreenUtil.dpToPx(3), mPaint);
                canvas.drawText(strPoint, (int) d, ScreenUtil.dpToPx(28) + progressY, mPaint);
            } else {
                imgDescNor.setBounds(rectDesc);
                imgDescNor.draw(canvas);
                dotNor.setBounds(rectDot);
                dotNor.draw(canvas);
                mPaint.setColor(getResources().getColor(R.color.color_222222));
                canvas.drawText(strGem, (int) d + imgGem.getIntrinsicWidth(), imgDescNor.getIntrinsicHeight() / 2 + ScreenUtil.dpToPx(3), mPaint);
                canvas.drawText(strPoint, (int) d, ScreenUtil.dpToPx(28) + progressY, mPaint);
            }
            //绘制宝石
            Rect rectGem = new Rect();
            rectGem.top = (imgDescPer.getIntrinsicHeight() - imgGem.getIntrinsicHeight()) / 2 - ScreenUtil.dpToPx(1);
            // The icon's left edge is the milestone x minus the gem text's width, measured at the
            // 12sp size and placed to the left of the count.
            rectGem.left = (int) d - (int) (mPaint.measureText(strGem));
            rectGem.right = rectGem.left + imgGem.getIntrinsicWidth();
            rectGem.bottom = rectGem.top + imgGem.getIntrinsicHeight();
            imgGem.setBounds(rectGem);
            imgGem.draw(canvas);
        }
        //自动滑动
        autoScroll(thisPoint, mData.maxVal);
    }

    /**
     * 顶部自动滚动
     *
     * @param thisPoint 曾经到达目标
     */
    private void autoScroll(int thisPoint, int maxVal) {
        ViewParent parent = this.getParent();
        if (parent != null && parent instanceof HorizontalScrollView) {
            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) parent;
            // Scrolls to the passed milestone's share of the view width minus 60dp, e.g. width
            // 2700, thisPoint 20 and maxVal 100 give 540px minus 60dp. This runs on every draw.
            int scrollX = this.getWidth() * thisPoint / maxVal - ScreenUtil.dpToPx(60);
            horizontalScrollView.scrollTo(scrollX, 0);
        }
    }

    /**
     * The width from onMeasure depends on arrPoint length, so a new layout pass is asked for as well
     * as a redraw.
     */
    public void setData(InviteProgressBarVal data) {
        mData = data;
        requestLayout();
        invalidate();
    }
}
