/*
 * Integer codes for the kinds of element views, held as interface constants.
 */
package com.evneren.gugu.modules.create.views.android.view.menu;

public interface ElementViewType {
    int DIY = 0;
    int FREE_TEXT = 1;
    int GROUP = 2;
    int MULTI = 3;
    int NORMAL = 4;
    int FRAME_TEXT = 5;
    int SP_DIY = 6;
    int STORYBOARD = 7;
}
