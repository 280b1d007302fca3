/*
 * View side of the become-teacher dialog: presenter-driven setters, loading control, and access to
 * its presenter.
 */
package com.evneren.gugu.modules.tribe.dialog;

import com.evneren.gugu.modules.tribe.presenter.IBecomeTeacherDialogPresenter;

public interface IBecomeTeacherDialog {
    void setImg();

    void setContentText();

    void setBtnCancelText();

    void setBtnEnterText();

    void showLoading();

    void closeLoading();

    IBecomeTeacherDialogPresenter getPresenter();
}
