/*
 * Extends the shared dialog data with model wiring and the two result callbacks the model calls
 * after its request.
 */
package com.evneren.gugu.modules.tribe.presenter;

import com.evneren.gugu.modules.tribe.model.IBecomeTeacherDialogData;
import com.evneren.gugu.modules.tribe.model.IBecomeTeacherDialogModel;

public interface IBecomeTeacherDialogPresenter extends IBecomeTeacherDialogData {
    void setModel(IBecomeTeacherDialogModel model);
    void onSuccess();
    void onFail();
}
