/*
 * An exception that carries a works pay and publish status object, so a catcher can read it
 * through getWorksPayStatus; it sets no message.
 */
package com.evneren.gugu.modules.creation.exception;

import com.evneren.gugu.data.model.works.CheckWorksPayPublishStatus;

public class WorksPayStatusException extends Exception {
    private CheckWorksPayPublishStatus worksPayStatus;

    public WorksPayStatusException(CheckWorksPayPublishStatus worksPayStatus) {
        this.worksPayStatus = worksPayStatus;
    }

    public CheckWorksPayPublishStatus getWorksPayStatus() {
        return worksPayStatus;
    }
}
