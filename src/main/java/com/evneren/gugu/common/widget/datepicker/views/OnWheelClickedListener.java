/*
 * Callback that receives the clicked WheelView and an int value.
 */
package com.evneren.gugu.common.widget.datepicker.views;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheelView, int i);
}
