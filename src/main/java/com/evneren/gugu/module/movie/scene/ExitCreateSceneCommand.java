/*
 * Fills the title, message, accept and reject texts of a ConfirmCommand from string resources as
 * soon as it is constructed, for the confirmation about exiting scene creation.
 */
package com.evneren.gugu.module.movie.scene;

import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.lib.core.app.ResourcesUtils;

public class ExitCreateSceneCommand extends ConfirmCommand {
    public ExitCreateSceneCommand() {
        title = ResourcesUtils.getString(R.string.create_editor_warning);
        msg = ResourcesUtils.getString(R.string.movie_create_scene_exit_tips);
        accept = ResourcesUtils.getString(R.string.ok);
        reject = ResourcesUtils.getString(R.string.cancel);

    }
}
