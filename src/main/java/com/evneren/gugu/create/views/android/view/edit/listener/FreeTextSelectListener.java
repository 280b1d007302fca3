/*
 * Callback interface reporting edited text content, an integer size and a color.
 */
package com.evneren.gugu.create.views.android.view.edit.listener;

public interface FreeTextSelectListener {
    void onTextContent(String text);

    void onTextSizeChange(int currentSize);

    void onTextColorChange(int color);
}
