/*
 * Full-screen layer of the guide overlay that paints through Guide.draw and sorts touches into
 * presses on the highlight or on the background. On click it forwards to the matching Guide method
 * with the last touch point. The constructor makes the view clickable and registers itself as its
 * own click listener, so the base View click handling triggers onClick.
 */
package com.evneren.gugu.common.widget.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

@SuppressLint("ViewConstructor")
class LightView extends View implements OnClickListener {

    private final static int TOUCH_STATUS_NONE = -1;
    private final static int TOUCH_STATUS_BACKGROUND = 1;
    private final static int TOUCH_STATUS_HIGHLIGHT = 2;

    private Guide guide;
    private int touchStatus = TOUCH_STATUS_NONE;
    private float touchLastX, touchLastY;

    public LightView(Context context, Guide guide) {
        super(context);
        this.guide = guide;

        super.setClickable(true);
        super.setOnClickListener(this);

        super.setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onClick(View v) {
        if (touchStatus == TOUCH_STATUS_BACKGROUND) {
            guide.performClickBackground();
        } else if (touchStatus == TOUCH_STATUS_HIGHLIGHT) {
            guide.performClickHighlight((int) touchLastX, (int) touchLastY);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored for onClick, which gets no event of its own.
        touchLastX = event.getX();
        touchLastY = event.getY();
        final boolean highlightRect = guide.isHighlightRect((int) event.getX(), (int) event.getY());
        final int action = event.getAction();
        // ACTION_DOWN picks the class. A highlight press that moves off the highlight becomes
        // none, so no click follows; a background press stays background wherever it moves.
        if (action == MotionEvent.ACTION_DOWN) {
            touchStatus = highlightRect ? TOUCH_STATUS_HIGHLIGHT : TOUCH_STATUS_BACKGROUND;
        } else if (touchStatus == TOUCH_STATUS_HIGHLIGHT && !highlightRect) {
            touchStatus = TOUCH_STATUS_NONE;
        }

        // When the status is none, super.onTouchEvent is skipped and false returned, so the base
        // click handling sees none of that event.
        return touchStatus != TOUCH_STATUS_NONE && super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        guide.draw(canvas);
    }
}
