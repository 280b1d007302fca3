/*
 * Callback interface with two no-argument notifications, onFlip and onDeleteNormalElement.
 */
package com.evneren.gugu.create.views.android.view.edit.listener;

public interface NormalElementSelectListener {
    void onFlip();

    void onDeleteNormalElement();
}
