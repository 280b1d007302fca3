/*
 * Confirm command that asks whether to delete a broken comic history entry. The message is read
 * from string resources when the command is built, and the entry travels with it to the presenter.
 */
package com.evneren.gugu.module.history.command;

import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.data.model.history.PublishComicHistoryEntity;
import com.evneren.lib.core.app.ResourcesUtils;

public class ComicBrokenToDelCommand extends ConfirmCommand {
    public PublishComicHistoryEntity entity;

    public ComicBrokenToDelCommand(PublishComicHistoryEntity entity) {
        this.entity = entity;
        this.msg = ResourcesUtils.getString(R.string.publish_work_broken_to_del);
    }
}
