/*
 * Confirmation command whose message is the localized prompt for clearing a background, read from
 * string resources when constructed.
 */
package com.evneren.gugu.modules.creation.command;

import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.lib.core.app.ResourcesUtils;

public class ClearBgCommand extends ConfirmCommand {
    public ClearBgCommand() {
        this.msg = ResourcesUtils.getString(R.string.creation_confirm_clear_bg);
    }
}
