/*
 * Event object that carries the index of the selected square tab, where 0 is recommend and 1 is
 * region.
 */
package com.evneren.gugu.modules.home.square.hot.event;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SquareTabChangeEvent {

    public static final int TAB_RECOMMEND = 0;
    public static final int TAB_REGION = 1;

    /**
     * The IntDef checks constructor arguments only during lint; at runtime any int is accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TAB_RECOMMEND, TAB_REGION})
    public @interface SquareTab {}

    /**
     * Holds the tab passed to the constructor, unvalidated.
     */
    public int position;

    public SquareTabChangeEvent(@SquareTab int tab) {
        this.position = tab;
    }
}
