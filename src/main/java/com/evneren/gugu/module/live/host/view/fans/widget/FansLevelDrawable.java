/*
 * Draws a fans-group level badge: a level-specific background image with the group name in white
 * text on top. The size is fixed in the constructor from the measured text, and later setBounds
 * calls only move the badge, never resize it. Alpha and color filter apply to the text only.
 */
package com.evneren.gugu.module.live.host.view.fans.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;

/**
 * 粉丝团等级徽章
 */
public class FansLevelDrawable extends Drawable {
    private int level;
    @NonNull
    private String name;
    private Paint textPaint;
    private Rect bgBounds;
    private Rect textBounds;


    public FansLevelDrawable(int level, @NonNull String name) {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        bgBounds = new Rect();
        textBounds = new Rect();
        this.level = level;
        this.name = name;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(dp2px(10));
        textPaint.getTextBounds(name, 0, name.length(), textBounds);

        // Width is the text's right edge plus 21dp and height is 15dp. For example, at 2px per dp,
        // text ending at 40px gives an 82 by 30 pixel badge.
        bgBounds.set(0, 0, textBounds.right + dp2px(21), dp2px(15));
        setBounds(bgBounds);
    }

    /**
     * 该对象的独立包围盒
     *
     * @return 包围盒副本
     */
    public Rect getContentBounds() {
        return new Rect(bgBounds);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Keeps the width and height fixed in the constructor and takes only the new top-left
        // corner, so a larger or smaller bounds rect still draws at the original size.
        bgBounds.set(bounds.left,
                bounds.top,
                bounds.left + bgBounds.width(),
                bounds.top + bgBounds.height());
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The background is looked up from resources on every draw and is not affected by setAlpha
        // or setColorFilter.
        Drawable bgDrawable = ResourcesUtils.getDrawable(getLevelIcon());
        bgDrawable.setBounds(bgBounds);
        bgDrawable.draw(canvas);
        // Text starts 17dp from the left edge, with its baseline the text height plus 2.5dp below
        // the top.
        canvas.drawText(name, bgBounds.left + dp2px(17), bgBounds.top + textBounds.height() + dp2px(2.5f), textPaint);
    }

    private int dp2px(float dp) {
        return DisplayUtils.dp2px(dp);
    }


    @DrawableRes
    private int getLevelIcon() {
        switch (level) {
            case 1:
                return R.drawable.bg_live_fans_1;
            case 2:
                return R.drawable.bg_live_fans_2;
            case 3:
                return R.drawable.bg_live_fans_3;
            case 4:
                return R.drawable.bg_live_fans_4;
            case 5:
                return R.drawable.bg_live_fans_5;
            default:
                // Levels above 5 use the level 5 background, and zero or negative levels use the
                // level 1 background.
                return level > 5 ? R.drawable.bg_live_fans_5 : R.drawable.bg_live_fans_1;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
