/*
 * Receives the current command when a dialog's accept or reject button is tapped.
 */
package com.evneren.gugu.common.dialog;

public interface OnCommandListener {
    void onAcceptConfirmCommand(ConfirmCommand command);

    void onRejectConfirmCommand(ConfirmCommand command);
}
