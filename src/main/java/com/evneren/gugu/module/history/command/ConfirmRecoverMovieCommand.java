/*
 * Confirm command for recovering a movie history entry. Its message embeds the entry's publish
 * time, formatted by DateUtil.
 */
package com.evneren.gugu.module.history.command;

import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.utils.DateUtil;
import com.evneren.gugu.data.model.history.PublishMovieHistoryEntity;
import com.evneren.lib.core.app.ResourcesUtils;

public class ConfirmRecoverMovieCommand extends ConfirmCommand {
    public PublishMovieHistoryEntity entity;

    public ConfirmRecoverMovieCommand(PublishMovieHistoryEntity entity) {
        // The entity must be non-null, because its publish time is read here to build the message.
        this.entity = entity;
        this.msg = ResourcesUtils.getString(R.string.publish_confirm_recover_movie,
                DateUtil.formatHumanDate(entity.getPublishTime()));
    }
}
