/*
 * Callback interface with two no-argument notifications, onGroupDelete and onBeakUp.
 */
package com.evneren.gugu.create.views.android.view.edit.listener;

public interface GroupSelectListener {

    void onGroupDelete();

    void onBeakUp();
}
