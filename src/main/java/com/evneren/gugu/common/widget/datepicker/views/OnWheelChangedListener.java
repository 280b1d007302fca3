/*
 * Callback that receives the changed WheelView and two int values.
 */
package com.evneren.gugu.common.widget.datepicker.views;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheelView, int i, int i2);
}
