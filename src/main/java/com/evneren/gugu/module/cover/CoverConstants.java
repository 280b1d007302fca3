/*
 * Integer codes for which cover templates to show: comic covers, script covers, or every template.
 * The CoverType annotation limits annotated int parameters to these three values.
 */
package com.evneren.gugu.module.cover;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 封面常量
 */

public class CoverConstants {
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_COVER_COMIC, TYPE_COVER_PLAYS, COVER_SHOW_TYPE_ALL})
    public @interface CoverType {
    }

    /**
     * 漫画
     */
    public static final int TYPE_COVER_COMIC = 1;

    /**
     * 剧本
     */
    public static final int TYPE_COVER_PLAYS = 2;

    /**
     * 显示所有封面模板
     */
    public static final int COVER_SHOW_TYPE_ALL = 0;
}
