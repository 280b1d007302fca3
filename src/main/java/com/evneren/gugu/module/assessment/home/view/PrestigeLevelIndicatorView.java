/*
 * Shows one of three prestige tiers as an inflated widget made of a label, an icon and an optional
 * selection ring. setLevel picks all three from the tier: tier 1 gets a plain label and returns
 * early, while tiers 2 and 3 build a rich label from a shared HtmlStringBuilder that is cleared
 * before each use. Text color and ring visibility are then set from the enable and select flags.
 * The constructor starts the view at tier 1.
 */
package com.evneren.gugu.module.assessment.home.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.core.common.HtmlStringBuilder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PrestigeLevelIndicatorView extends FrameLayout {

    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;

    /**
     * The IntDef is checked only by lint, and SOURCE retention keeps nothing at runtime, so any
     * int still compiles into setLevel. An unmatched value skips every branch, leaving icon and
     * label as they were, but still gets the color and ring updates.
     */
    @IntDef(value = {LEVEL_1, LEVEL_2, LEVEL_3})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PrestigeLevel {}

    private ImageView levelImage;
    private TextView levelText;
    private View ringView;

    /**
     * One builder is reused for every update, so it must be cleared before building or earlier
     * segments would be appended again.
     */
    private HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();

    public PrestigeLevelIndicatorView(Context context) {
        this(context, null);
    }

    public PrestigeLevelIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrestigeLevelIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view as its root, so the findViewById calls below find
        // the children directly.
        LayoutInflater.from(context).inflate(R.layout.component_prestige_level_view, this);
        levelText = (TextView) findViewById(R.id.level_text);
        levelImage = (ImageView) findViewById(R.id.level_icon);
        ringView = findViewById(R.id.ring_indicator);

        // The value 200 is never shown, because tier 1 returns before value is read.
        setLevel(LEVEL_1, 200, true, true);
    }

    /**
     * For tier 1, value, isEnable and isSelect are all ignored. Tiers 2 and 3 use value and
     * isEnable for the label and icon, and isSelect for the ring.
     */
    public void setLevel(@PrestigeLevel int level, int value, boolean isEnable, boolean isSelect) {
        if (level == LEVEL_1) {
            levelText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            levelText.setText("实习");
            levelImage.setImageResource(R.drawable.shixi1);
            ringView.setVisibility(INVISIBLE);
            // Returning here skips the shared color and ring steps below, so tier 1 never shows
            // the ring even when isSelect is true.
            return;
        } else if (level == LEVEL_2) {
            // For example, tier 2 with value 150 and isEnable true gives the fixed text, a space,
            // the sw24_1 drawable, a space, then 150.
            htmlStringBuilder.clear();
            levelText.setText(htmlStringBuilder
                    .appendStr("编辑")
                    .appendSpace()
                    .appendDrawable(isEnable ? R.drawable.sw24_1 : R.drawable.sw24_2)
                    .appendSpace()
                    .appendInt(value)
                    .build()
            );
            if (isEnable) {
                levelImage.setImageResource(R.drawable.bianji1);
            } else {
                levelImage.setImageResource(R.drawable.bianji2);
            }
        } else if (level == LEVEL_3) {
            htmlStringBuilder.clear();
            levelText.setText(htmlStringBuilder
                    .appendStr("主编")
                    .appendSpace()
                    .appendDrawable(isEnable ? R.drawable.sw24_1 : R.drawable.sw24_2)
                    .appendSpace()
                    .appendInt(value)
                    .build());
            if (isEnable) {
                levelImage.setImageResource(R.drawable.zhubian1);
            } else {
                levelImage.setImageResource(R.drawable.zhubian2);
            }
        }
        // This runs for tiers 2 and 3 and for any unmatched level, but never for tier 1.
        if (isEnable) {
            levelText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            levelText.setTextColor(Color.parseColor("#FEC4B2"));
        }
        ringView.setVisibility(isSelect ? VISIBLE : INVISIBLE);
    }

}
