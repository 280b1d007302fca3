/*
 * Image, content text, button labels and click handlers shared by the dialog's model and
 * presenter.
 */
package com.evneren.gugu.modules.tribe.model;

import android.net.Uri;

public interface IBecomeTeacherDialogData {
    Uri getImg();
    CharSequence getContentText();
    String getBtnCancelText();
    String getBtnEnterText();
    void onClickEnter();
    void onClickCancel();
}
