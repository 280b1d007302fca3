/*
 * Callback interface with two no-argument notifications and one carrying an integer direction.
 */
package com.evneren.gugu.create.views.android.view.edit.listener;

public interface DiySelectListener {

    void onDiyChangeHeader();

    void onDiyChangeHold();

    void onDiyDirectionChange(int direction);
}
