/*
 * Callback receiving the soft keyboard height and the screen orientation.
 */
package com.evneren.gugu.modules.creation.menu.base.keyboard;

public interface KeyboardHeightObserver {
    void onKeyboardHeightChanged(int keyboardHeight, int orientation);
}
