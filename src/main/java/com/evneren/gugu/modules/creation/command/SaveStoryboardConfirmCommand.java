/*
 * Confirmation command with a literal message and title that leaves the accept and reject labels
 * to ConfirmCommand.
 */
package com.evneren.gugu.modules.creation.command;

import com.evneren.gugu.common.dialog.ConfirmCommand;

public class SaveStoryboardConfirmCommand extends ConfirmCommand {

    public SaveStoryboardConfirmCommand() {
        this.msg = "退出将丢失分镜内容，确认退出？";
        title = "等一下！";
    }
}
