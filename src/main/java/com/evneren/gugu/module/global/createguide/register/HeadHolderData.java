/*
 * Holds a header row's headType, one of the four TYPE constants. CreationHeaderRegister maps it to
 * a layout and uses it to decide whether the drama new tag applies.
 */
package com.evneren.gugu.module.global.createguide.register;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class HeadHolderData {
    public static final int TYPE_COMIC_SINGLE = 0;
    public static final int TYPE_COMIC_SERIAL = 1;
    public static final int TYPE_MOVIE = 2;
    public static final int TYPE_DRAMA = 3;

    public int headType;

    @Retention(RetentionPolicy.SOURCE)
    @interface HeaderType {
    }

    public HeadHolderData(int headType) {
        this.headType = headType;
    }
}
