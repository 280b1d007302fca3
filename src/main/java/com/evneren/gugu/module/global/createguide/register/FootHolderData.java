/*
 * Holds what a footer row needs: its footType and the count it displays. The footType is one of
 * TYPE_COMIC, TYPE_MOVIE or TYPE_DRAMA, and CreationFooterRegister maps it to a layout.
 */
package com.evneren.gugu.module.global.createguide.register;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FootHolderData {
    public static final int TYPE_COMIC = 0;
    public static final int TYPE_MOVIE = 1;
    public static final int TYPE_DRAMA = 2;

    @Retention(RetentionPolicy.SOURCE)
    @interface FootType {
    }

    public int footType;
    public int count;

    public FootHolderData(int footType, int count) {
        this.footType = footType;
        this.count = count;
    }
}
