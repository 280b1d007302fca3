/*
 * Confirmation command with a message from a localized string resource and a literal title,
 * leaving the accept and reject labels to ConfirmCommand.
 */
package com.evneren.gugu.modules.creation.command;

import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.lib.core.app.ResourcesUtils;

public class SaveVrBlockConfirmCommand extends ConfirmCommand {
    public SaveVrBlockConfirmCommand() {
        this.msg = ResourcesUtils.getString(R.string.creation_confirm_exit_vr_editor);
        this.title = "等一下！";
    }
}
