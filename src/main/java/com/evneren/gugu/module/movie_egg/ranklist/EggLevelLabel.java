/*
 * Shows a numeric level as a compact label whose leading icon and text color depend on which level
 * band the number falls in. The constructors apply fixed styling, and setLevel picks the band,
 * icon and color each time the level changes.
 */
package com.evneren.gugu.module.movie_egg.ranklist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.text.DrawableCenterTextView;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;

public class EggLevelLabel extends DrawableCenterTextView {

    public EggLevelLabel(Context context) {
        this(context, null);
    }

    public EggLevelLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so every creation path, including layout inflation,
     * gets the same gravity, background, padding and 11dp text size.
     */
    public EggLevelLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.bg_ffffff_tran50_corner_7d5);
        setCompoundDrawablePadding(DisplayUtils.dp2px(4));
        setIncludeFontPadding(false);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

        // The layout editor preview has no real data, so it shows a sample level of 20 and the
        // icon and color come out visible at design time.
        if(isInEditMode()) {
            setLevel(20);
        }
    }

    /**
     * Bands are checked from low to high: below 10, then steps of five up to 35 to 39, and 40 or
     * more. For example, 27 fails the checks for below 10, 15, 20 and 25, then takes the "< 30"
     * branch. Zero and negative levels fall into the first band.
     */
    public void setLevel(int level) {
        final Drawable levelIcon;
        final int levelTextColor;
        setText(String.valueOf(level));
        if(level < 10) {
            levelIcon = ResourcesUtils.getDrawable(R.drawable.icon_lv1_22);
            levelTextColor = Color.parseColor("#999999");
        } else if(level < 15) {
            levelIcon = ResourcesUtils.getDrawable(R.drawable.icon_lv10_22);
            levelTextColor = Color.parseColor("#ffc000");
        } else if(level < 20) {
            levelIcon = ResourcesUtils.getDrawable(R.drawable.icon_lv15_22);
            levelTextColor = Color.parseColor("#ff9625");
        } else if(level < 25) {
            levelIcon = ResourcesUtils.getDrawable(R.drawable.icon_lv20_22);
            levelTextColor = Color.parseColor("#40c87a");
        } else if(level < 30) {
            levelIcon = ResourcesUtils.getDrawable(R.drawable.icon_lv25_22);
            levelTextColor = Color.parseColor("#ff57a2");
        } else if(level < 35) {
            levelIcon = ResourcesUtils.getDrawable(R.drawable.icon_lv30_22);
            levelTextColor = Color.parseColor("#1cc4ff");
        } else if(level < 40) {
            levelIcon = ResourcesUtils.getDrawable(R.drawable.icon_lv35_22);
            levelTextColor = Color.parseColor("#5b6aff");
        } else {
            levelIcon = ResourcesUtils.getDrawable(R.drawable.icon_lv40_22);
            levelTextColor = Color.parseColor("#ff2f4c");
        }
        // The icon goes at the start with its intrinsic bounds, so no setBounds call is needed.
        // The null arguments clear any drawable on the other three sides.
        setCompoundDrawablesWithIntrinsicBounds(levelIcon, null, null, null);
        setTextColor(levelTextColor);
    }
}
