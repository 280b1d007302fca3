/*
 * Callback interface reporting a text frame's color and its text content.
 */
package com.evneren.gugu.create.views.android.view.edit.listener;

public interface TextFrameSelectListener {
    void onTextFrameColor(int color);

    void onTextFrameContent(String text);
}
