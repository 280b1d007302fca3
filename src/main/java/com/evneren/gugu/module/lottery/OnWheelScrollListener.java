package com.evneren.gugu.module.lottery;

import com.evneren.gugu.common.widget.datepicker.views.WheelView;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the wheel picker's scrolling is started
 * <p>The onScrollingFinished() method is called when the wheel picker's scrolling is finished
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
