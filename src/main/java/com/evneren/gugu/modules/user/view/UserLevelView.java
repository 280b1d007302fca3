/*
 * Shows a user level as a number on a colored badge next to an icon, with both chosen by the
 * level's phase. The constructor inflates the layout and reads the starting phase, level and icon
 * size from XML attributes. It then calls setIconSize, which always ends in setLevel, so every
 * change to the display goes through setLevel. setLevel stores the raw values and clamps only the
 * index it uses to look up resources.
 */
package com.evneren.gugu.modules.user.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.user.UserLevel;

public class UserLevelView extends FrameLayout {

    /**
     * The three arrays are indexed together by phase minus one and must keep the same length,
     * because only the color array's length is used to clamp the phase.
     */
    private static final int[] ARRAY_BIG_ICON = {
            R.drawable.icon_v1_30,
            R.drawable.icon_v2_30,
            R.drawable.icon_v3_30,
            R.drawable.icon_v4_30,
            R.drawable.icon_v5_30,
            R.drawable.icon_v6_30,
            R.drawable.icon_v7_30,
            R.drawable.icon_v8_30
    };

    private static final int[] ARRAY_NORMAL_ICON = {
            R.drawable.icon_v1_28,
            R.drawable.icon_v2_28,
            R.drawable.icon_v3_28,
            R.drawable.icon_v4_28,
            R.drawable.icon_v5_28,
            R.drawable.icon_v6_28,
            R.drawable.icon_v7_28,
            R.drawable.icon_v8_28
    };

    private static final int[] ARRAY_BG_COLOR = {
            R.color.color_5386de,
            R.color.color_b8c654,
            R.color.color_3cbc82,
            R.color.color_ed931d,
            R.color.color_ef7959,
            R.color.color_e85f76,
            R.color.color_ea3f70,
            R.color.color_a155a3
    };

    private ImageView ivLevel;
    private TextView tvLevel;
    private int intPhase;
    private int intLevel;
    private boolean isUseBigIcon;

    public UserLevelView(@NonNull Context context) {
        this(context, null);
    }

    public UserLevelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserLevelView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.v_user_level, this);
        ivLevel = (ImageView) findViewById(R.id.iv_level);
        tvLevel = (TextView) findViewById(R.id.tv_level);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UserLevelView, defStyleAttr, 0);
        // The attributes are read by position in the styleable array: 0 is the big icon flag, 1
        // the level and 2 the phase. Reordering the styleable declaration would change what these
        // calls read.
        intPhase = a.getInt(2, 0);
        intLevel = a.getInt(1, 0);
        isUseBigIcon = a.getBoolean(0, false);
        a.recycle();

        // This draws the XML level at once; without it the badge would stay empty until a setter
        // is called.
        setIconSize(isUseBigIcon);
    }

    /**
     * Changing the size redraws with the saved phase and level, so it can be called before or
     * after setLevel.
     */
    public UserLevelView setIconSize(boolean isUseBigIcon) {
        this.isUseBigIcon = isUseBigIcon;
        setLevel(intPhase, intLevel);
        return this;
    }

    public UserLevelView setLevel(@Nullable UserLevel userLevel) {
        if (userLevel != null) {
            setLevel(userLevel.getPhase(), userLevel.getTotal_level());
        } else {
            // A null level falls back to phase 0 and level 0, which shows 0 with the first phase's
            // color and icon.
            setLevel(0, 0);
        }
        return this;
    }

    public UserLevelView setLevel(int phase, int level) {
        // 保存等级阶数
        intPhase = phase;
        intLevel = level;

        // 设置等级
        tvLevel.setText(String.valueOf(level));
        // The phase is clamped to 1..8 only for the lookup. For example, phase 0 uses index 0 and
        // phase 12 uses index 7, while getPhase still returns 0 or 12.
        if (phase < 1) {
            phase = 1;
        } else if (phase > ARRAY_BG_COLOR.length) {
            phase = ARRAY_BG_COLOR.length;
        }
        tvLevel.setBackgroundResource(ARRAY_BG_COLOR[phase - 1]);
        if (isUseBigIcon) {
            ivLevel.setImageResource(ARRAY_BIG_ICON[phase - 1]);
        } else {
            ivLevel.setImageResource(ARRAY_NORMAL_ICON[phase - 1]);
        }
        return this;
    }

    public int getPhase() {
        return intPhase;
    }

    public int getLevel() {
        return intLevel;
    }

}
