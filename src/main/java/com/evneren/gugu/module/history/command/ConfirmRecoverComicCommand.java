/*
 * Confirm command carrying the comic history entry to recover. Unlike the other commands here, it
 * sets no message text of its own.
 */
package com.evneren.gugu.module.history.command;

import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.data.model.history.PublishComicHistoryEntity;

public class ConfirmRecoverComicCommand extends ConfirmCommand {
    public PublishComicHistoryEntity historyEntity;

    public ConfirmRecoverComicCommand(PublishComicHistoryEntity historyEntity) {
        this.historyEntity = historyEntity;
    }
}
