/*
 * Maps a user's grade, given as a phase from 1 to 5 and a level from 1 to 5 within it, to a badge
 * drawable, a background color, a title color string and a display name. Every public method first
 * clamps its inputs through fixPhase and fixLevel, so out-of-range values resolve to the nearest
 * valid entry instead of failing. Each table is indexed by phase minus one.
 */
package com.evneren.gugu.common.utils.helper;

import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.ColorInt;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;

/**
 * 等级帮助
 */
public class GradeHelper {

    /**
     * One row per phase and one drawable per level; the fifth phase has a single entry, which is
     * why callers force the level to 1 for it.
     */
    private static final int[][] ICON_GRADE = {
            {R.drawable.dj_cx1_152, R.drawable.dj_cx2_152, R.drawable.dj_cx3_152, R.drawable.dj_cx4_152, R.drawable.dj_cx5_152},
            {R.drawable.dj_wgby1_152, R.drawable.dj_wgby2_152, R.drawable.dj_wgby3_152, R.drawable.dj_wgby4_152, R.drawable.dj_wgby5_152},
            {R.drawable.dj_zllj1_152, R.drawable.dj_zllj2_152, R.drawable.dj_zllj3_152, R.drawable.dj_zllj4_152, R.drawable.dj_zllj5_152},
            {R.drawable.dj_yhzs1_152, R.drawable.dj_yhzs2_152, R.drawable.dj_yhzs3_152, R.drawable.dj_yhzs4_152, R.drawable.dj_yhzs5_152},
            {R.drawable.dj_syzx_152}
    };
    private static final int[] COLOR_BACKGROUND = {
            Color.parseColor("#FFEDEE"),
            Color.parseColor("#E4FAFF"),
            Color.parseColor("#FFEAD9"),
            Color.parseColor("#F6EDFF"),
            Color.parseColor("#FFEDDD")
    };
    private static final String[] COLOR_TITLE = {
            "#FE8095",
            "#6AB4FF",
            "#FFC71C",
            "#A964FF",
            "#FF6C00"
    };
    /**
     * Indexed by phase minus one; the fifth name is shown without a level suffix, while LEVEL_NAME
     * supplies the suffix for phases 1 to 4.
     */
    private static final String[] PHASE_NAME = {"初心", "微光白银", "\u5d2d\u4eae\u6d41\u91d1", "永恒紫钻", "闪耀之星"};
    private static final String[] LEVEL_NAME = {"Ⅰ", "Ⅱ", "Ⅲ ", "Ⅳ ", "Ⅴ"};

    private GradeHelper() {
    }

    public static int getIconRes(int phase, int level) {
        phase = fixPhase(phase);
        level = fixLevel(level);
        // Phase 5's row holds only one icon, so any other level would index past it; for example,
        // (5, 3) becomes index [4][0].
        if (phase == 5) {
            level = 1;
        }
        return ICON_GRADE[phase - 1][level - 1];
    }

    public static Uri getIcon(int phase, int level) {
        phase = fixPhase(phase);
        level = fixLevel(level);
        if (phase == 5) {
            level = 1;
        }
        try {
            // If building the uri throws, the first icon of the first phase is returned instead.
            return TPUtil.getDrawableResUri(ICON_GRADE[phase - 1][level - 1]);
        } catch (Exception e) {
            return TPUtil.getDrawableResUri(ICON_GRADE[0][0]);
        }
    }

    @ColorInt
    public static int getBackgroundColor(int phase) {
        phase = fixPhase(phase);
        try {
            return COLOR_BACKGROUND[phase - 1];
        } catch (Exception e) {
            return COLOR_BACKGROUND[0];
        }
    }

    public static String getLevelTitleColor(int phase) {
        phase = fixPhase(phase);
        try {
            return COLOR_TITLE[phase - 1];
        } catch (Exception e) {
            return COLOR_TITLE[0];
        }
    }

    public static String getLevelName(int phase, int level) {
        phase = fixPhase(phase);
        level = fixLevel(level);
        String name;
        try {
            name = PHASE_NAME[phase - 1];
        } catch (Exception e) {
            name = PHASE_NAME[0];
        }
        // Example: (2, 7) clamps the level to 5 and yields the second phase name plus
        // LEVEL_NAME[4]; a phase of 5 or more returns the bare fifth name.
        if (phase < 5) {
            try {
                name = name + LEVEL_NAME[level - 1];
            } catch (Exception e) {
                name = name + LEVEL_NAME[0];
            }
        }
        return name;
    }

    private static int fixLevel(int level) {
        if (level > 5) {
            level = 5;
        } else if (level < 1) {
            level = 1;
        }
        return level;
    }

    /**
     * Clamps to the range 1 to 5: zero or negatives become 1, and 6 or more become 5.
     */
    private static int fixPhase(int phase) {
        if (phase > 5) {
            phase = 5;
        } else if (phase < 1) {
            phase = 1;
        }
        return phase;
    }

}
