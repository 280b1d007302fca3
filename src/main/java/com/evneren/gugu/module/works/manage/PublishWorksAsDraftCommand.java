/*
 * Confirmation command for making a work a draft, carrying the work's type and id for whoever
 * handles the confirmation.
 */
package com.evneren.gugu.module.works.manage;

import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.lib.core.app.ResourcesUtils;

public class PublishWorksAsDraftCommand extends ConfirmCommand {

    private int workType;
    private String worksId;

    public PublishWorksAsDraftCommand(int workType, String worksId) {
        this.workType = workType;
        this.worksId = worksId;
        msg = ResourcesUtils.getString(R.string.confirm_works_to_be_made_as_draft);
        // The reject label is the ok string and the accept label is the cancel string.
        reject = ResourcesUtils.getString(R.string.ok);
        accept = ResourcesUtils.getString(R.string.cancel);
    }

    public int getWorkType() {
        return workType;
    }

    public String getWorksId() {
        return worksId;
    }
}
