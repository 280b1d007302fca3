/*
 * Adds presenter wiring so the model can report its request results back.
 */
package com.evneren.gugu.modules.tribe.model;

import com.evneren.gugu.modules.tribe.presenter.IBecomeTeacherDialogPresenter;

public interface IBecomeTeacherDialogModel extends IBecomeTeacherDialogData {
    void setPresenter(IBecomeTeacherDialogPresenter presenter);
}
