/*
 * Callback given true when the sheet is expanded and false when collapsed.
 */
package com.evneren.gugu.modules.creation.menu.base;

public interface OnStateChangedListener {
    void onStateChanged(boolean isExpanded);
}
