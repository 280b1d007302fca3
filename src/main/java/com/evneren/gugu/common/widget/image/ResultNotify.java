/*
 * Supplies the Activity that ImagePickerView.register(ResultNotify) stores as its host.
 */
package com.evneren.gugu.common.widget.image;

import android.app.Activity;

public interface ResultNotify {
    Activity getNotifiedActivity();
}
