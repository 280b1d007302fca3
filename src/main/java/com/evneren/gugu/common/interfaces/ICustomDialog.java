/*
 * Callbacks for a dialog's two buttons, positive and negative.
 */
package com.evneren.gugu.common.interfaces;

public interface ICustomDialog {

    void onPositiveButton();

    void onNegativeButton();

}
