/*
 * A small frame that shows a phase badge and a level digit. Both are chosen by clamping the given
 * numbers to fixed drawable tables. The starting values come from XML attributes, and setLevel can
 * change them later. A phase of 1 or less hides the whole view, and at the top phase the level
 * digit is hidden. getPhase and getLevel return the numbers exactly as given, before any clamping.
 */
package com.evneren.gugu.module.comic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.works.SerialLevel;

public class GroupLevelView extends FrameLayout {

    /**
     * The table is read at index phase-1. Only phases 2 through 5 ever make the view visible.
     */
    private static final int[] ARRAY_NORMAL_ICON = {
            R.drawable.icon_level2_70, R.drawable.icon_level2_70, R.drawable.icon_level3_70,
            R.drawable.icon_level4_70, R.drawable.icon_level5_70};

    private static final int[] ARRAY_NORMAL_LEVEL_ICON = {
            R.drawable.word_1, R.drawable.word_2, R.drawable.word_3, R.drawable.word_4, R.drawable.word_5
    };


    private ImageView ivPhase;
    private ImageView ivLevel;

    private int intPhase;
    private int intLevel;

    public GroupLevelView(@NonNull Context context) {
        this(context, null);
    }

    public GroupLevelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupLevelView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.v_group_level, this);

        ivPhase = (ImageView) findViewById(R.id.iv_level);
        ivLevel = (ImageView) findViewById(R.id.tv_level);

        // Styleable index 1 gives the phase and index 0 gives the level. Both default to 0, so a
        // view with no attributes starts hidden.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GroupLevelView, defStyleAttr, 0);
        intPhase = a.getInt(1, 0);
        intLevel = a.getInt(0, 0);
        a.recycle();

        setLevel(intPhase, intLevel);
    }

    public GroupLevelView setLevel(@Nullable SerialLevel serialLevel) {
        // A null SerialLevel is treated as phase 0 and level 0, which hides the view.
        return serialLevel != null ? setLevel(serialLevel.phase, serialLevel.level) : setLevel(0, 0);
    }

    public GroupLevelView setLevel(int phase, int level) {
        intPhase = phase;
        intLevel = level;
        final int index;
        // Example: phase 0 gives index 1 and hides the view. Phase 7 is clamped to 5 and hides
        // only the digit. Phase 3 gives index 3 and shows both images.
        if (phase <= 1) {
            setVisibility(GONE);
            index = 1;
        } else if (phase >= ARRAY_NORMAL_ICON.length) {
            index = ARRAY_NORMAL_ICON.length;
            ivLevel.setVisibility(GONE);
            setVisibility(VISIBLE);
        } else {
            index = phase;
            ivLevel.setVisibility(VISIBLE);
            setVisibility(VISIBLE);
        }
        ivPhase.setImageResource(ARRAY_NORMAL_ICON[index - 1]);
        final int indexLevel;
        // The level is clamped to the range 1 to 5 before the lookup, so level 0 shows the first
        // digit and level 9 shows the last.
        if (level < 1) {
            indexLevel = 1;
        } else if (level > ARRAY_NORMAL_LEVEL_ICON.length) {
            indexLevel = ARRAY_NORMAL_LEVEL_ICON.length;
        } else {
            indexLevel = level;
        }

        ivLevel.setImageResource(ARRAY_NORMAL_LEVEL_ICON[indexLevel - 1]);

        return this;
    }

    public int getPhase() {
        return intPhase;
    }

    public int getLevel() {
        return intLevel;
    }

}
