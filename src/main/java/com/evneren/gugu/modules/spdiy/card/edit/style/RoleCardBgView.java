/*
 * Draws a four-sided shape that fills the view's top edge and both sides, with a slanted bottom
 * edge, in a colour set from outside. The paint starts transparent, so nothing shows until
 * setBgColor stores a colour and invalidates. onDraw then rebuilds the path from the current width
 * and height.
 */
package com.evneren.gugu.modules.spdiy.card.edit.style;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class RoleCardBgView extends View {
    private Paint paint;
    private Path path = new Path();

    public RoleCardBgView(Context context) {
        super(context);
        init();
    }

    public RoleCardBgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoleCardBgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // Stays transparent until setBgColor is called, so a freshly inflated view draws nothing
        // visible.
        paint.setColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path field is reused and rebuilt on every draw, so a size change is picked up on the
        // next onDraw.
        path.reset();
        path.moveTo(0,0);
        path.lineTo(getWidth(),0);
        // bottom edge rises by 15 degrees from left to right
        path.lineTo(getWidth(),(float) (getHeight()-getWidth()*Math.tan(Math.toRadians(15))));
        // The left end of the bottom edge stays at full height. For a 300 by 200 view, the right
        // end set above sits at about 119.6, which is 200 − 300 × tan 15°.
        path.lineTo(0,getHeight());
        path.close();
        canvas.drawPath(path,paint);
    }

    public void setBgColor(@ColorInt int color) {
        paint.setColor(color);
        invalidate();
    }
}
