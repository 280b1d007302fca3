/*
 * Callback for a tap inside a highlight; it receives the guide and the highlighted view.
 */
package com.evneren.gugu.common.widget.guide.listener;

import android.view.View;

import com.evneren.gugu.common.widget.guide.Guide;

public interface OnHighlightClickListener {
    void onClick(Guide guide, View view);
}
