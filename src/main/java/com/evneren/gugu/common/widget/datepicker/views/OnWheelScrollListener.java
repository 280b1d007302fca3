/*
 * Callbacks for when a WheelView starts and finishes scrolling.
 */
package com.evneren.gugu.common.widget.datepicker.views;

public interface OnWheelScrollListener {
    void onScrollingFinished(WheelView wheelView);

    void onScrollingStarted(WheelView wheelView);
}
