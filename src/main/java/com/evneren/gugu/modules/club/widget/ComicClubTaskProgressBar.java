/*
 * Custom view that draws a grey track, a red fill for today's active value over a total, and one
 * coloured square per award tier placed along the bar by its own active value. onDraw rebuilds
 * boxRects from the award list on every pass, and onTouchEvent hit-tests an up event against those
 * rects, looking the award up by the same index and reporting through the callback set by
 * setCallBack.
 */
package com.evneren.gugu.modules.club.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evneren.gugu.modules.club.model.ComicClubTask;

import java.util.List;

/**
 * Today's active value of the club as a bar, with a box for every award tier placed at the tier's
 * active value. A box whose award can be claimed (status "1") reports its bounds when tapped;
 * tapping any other box asks for the tier hint.
 */
public class ComicClubTaskProgressBar extends View {

    /**
     * onClickTaskBoxItem gets a copy of the tapped box's bounds in this view's coordinates and its
     * index in the award list; onClickTaskBoxHintItem gets the whole data object.
     */
    public interface IComicClubTaskProgressBar {
        void onClickTaskBoxItem(Rect rect, int i);

        void onClickTaskBoxHintItem(ComicClubTask.ComicClubTaskItem data);
    }

    /**
     * Status strings are compared with equals; any other value, null included, counts as neither
     * claimable nor claimed.
     */
    private static final String STATUS_CLAIMABLE = "1";
    private static final String STATUS_CLAIMED = "2";

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private final float density;
    private ComicClubTask.ComicClubTaskItem data;
    private IComicClubTaskProgressBar callBack;
    private Rect[] boxRects = new Rect[0];

    public ComicClubTaskProgressBar(Context context) {
        this(context, null);
    }

    public ComicClubTaskProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.parseColor("#f2f2f2"));
        progressPaint.setColor(Color.parseColor("#fc6970"));
    }

    public void setCallBack(IComicClubTaskProgressBar callBack) {
        this.callBack = callBack;
    }

    public void setData(ComicClubTask.ComicClubTaskItem data) {
        this.data = data;
        // Only schedules a redraw; boxRects keep the old boxes until onDraw runs.
        invalidate();
    }

    /**
     * Takes the data's active total, but when that is 0 or less falls back to the last award's
     * active value, e.g. total 0 with tiers 20, 50, 100 gives 100; with no awards the total is
     * returned unchanged, and null data gives 0.
     */
    private int getTotal() {
        if (data == null) {
            return 0;
        }
        int total = data.getActive_total_value();
        List<ComicClubTask.ComicClubTaskHeader> awards = data.getAward_today();
        if (total <= 0 && awards != null && !awards.isEmpty()) {
            total = awards.get(awards.size() - 1).getActive_value();
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float boxSize = 24 * density;
        float barHeight = 6 * density;
        // Both ends are pulled in by half a box, so the first and last boxes centred on them stay
        // inside the padding.
        float left = getPaddingLeft() + boxSize / 2;
        float right = getWidth() - getPaddingRight() - boxSize / 2;
        float centerY = getHeight() / 2f;
        barRect.set(left, centerY - barHeight / 2, right, centerY + barHeight / 2);
        canvas.drawRoundRect(barRect, barHeight / 2, barHeight / 2, trackPaint);

        int total = getTotal();
        // Cast to float before dividing to avoid integer division; e.g. 30 of 120 gives 0.25, 150
        // of 120 is capped at 1, and a total of 0 draws no fill.
        float ratio = total > 0 ? Math.min(1f, (float) data.getActive_today_value() / total) : 0f;
        barRect.right = left + (right - left) * ratio;
        canvas.drawRoundRect(barRect, barHeight / 2, barHeight / 2, progressPaint);

        List<ComicClubTask.ComicClubTaskHeader> awards = data.getAward_today();
        int count = awards != null ? awards.size() : 0;
        boxRects = new Rect[count];
        for (int i = 0; i < count; i++) {
            ComicClubTask.ComicClubTaskHeader award = awards.get(i);
            // A tier of 60 out of 120 sits at the middle; with no positive total every box is
            // placed at the right end.
            float x = left + (right - left) * (total > 0 ? Math.min(1f, (float) award.getActive_value() / total) : 1f);
            Rect rect = new Rect((int) (x - boxSize / 2), (int) (centerY - boxSize / 2), (int) (x + boxSize / 2), (int) (centerY + boxSize / 2));
            boxRects[i] = rect;
            if (STATUS_CLAIMED.equals(award.getStatus())) {
                boxPaint.setColor(Color.parseColor("#cccccc"));
            } else if (STATUS_CLAIMABLE.equals(award.getStatus())) {
                boxPaint.setColor(Color.parseColor("#ffb400"));
            } else {
                boxPaint.setColor(Color.parseColor("#fdd2d4"));
            }
            canvas.drawRect(rect, boxPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on the down event is what makes the view receive the matching up event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && data != null && callBack != null) {
            for (int i = 0; i < boxRects.length; i++) {
                if (boxRects[i] != null && boxRects[i].contains((int) event.getX(), (int) event.getY())) {
                    // boxRects and the award list share indices because onDraw built one from the
                    // other.
                    ComicClubTask.ComicClubTaskHeader award = data.getAward_today().get(i);
                    if (STATUS_CLAIMABLE.equals(award.getStatus())) {
                        callBack.onClickTaskBoxItem(new Rect(boxRects[i]), i);
                    } else {
                        callBack.onClickTaskBoxHintItem(data);
                    }
                    // The first matching box wins, so where boxes overlap the lower index is
                    // taken.
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
