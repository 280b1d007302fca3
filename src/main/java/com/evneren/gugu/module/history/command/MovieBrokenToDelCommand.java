/*
 * Confirm command that asks whether to delete a broken movie history entry. It uses the same
 * resource message as the comic variant and carries the movie entry for the presenter.
 */
package com.evneren.gugu.module.history.command;

import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.data.model.history.PublishMovieHistoryEntity;
import com.evneren.lib.core.app.ResourcesUtils;

public class MovieBrokenToDelCommand extends ConfirmCommand {
    public PublishMovieHistoryEntity entity;

    public MovieBrokenToDelCommand(PublishMovieHistoryEntity entity) {
        this.entity = entity;
        this.msg = ResourcesUtils.getString(R.string.publish_work_broken_to_del);
    }
}
