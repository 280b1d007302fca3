/*
 * Callback interface with two no-argument notifications, onMultiDelete and onCombination.
 */
package com.evneren.gugu.create.views.android.view.edit.listener;

public interface MultiSelectListener {
    void onMultiDelete();

    void onCombination();
}
