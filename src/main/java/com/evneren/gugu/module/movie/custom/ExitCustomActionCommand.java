/*
 * A confirm command for leaving custom-action editing with unsaved changes, where accept means
 * save and reject means quit anyway. The four texts come from string resources.
 */
package com.evneren.gugu.module.movie.custom;

import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.lib.core.app.ResourcesUtils;

public class ExitCustomActionCommand extends ConfirmCommand {

    public ExitCustomActionCommand() {
        title = ResourcesUtils.getString(R.string.create_editor_warning);
        msg = ResourcesUtils.getString(R.string.movie_custom_action_exit);
        accept = ResourcesUtils.getString(R.string.save);
        reject = ResourcesUtils.getString(R.string.create_editor_quit_anyway);
    }

}
