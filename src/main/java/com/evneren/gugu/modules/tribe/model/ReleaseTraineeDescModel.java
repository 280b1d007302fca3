/*
 * Extends the declaration model so that confirming first asks CheckIsTraineeApi, with the current
 * user id, whether the user is a trainee. If the user is not, the text is posted to
 * release_trainee_desc. If the user is, a BecomeTeacherDialog backed by a BecomeTeacherDialogModel
 * opens instead. mIsTrainee caches the answer: once it is false, later confirms post directly
 * without checking. onRemoveRelation, which the presenter calls on a type 5 event, sets it again.
 */
package com.evneren.gugu.modules.tribe.model;

import android.app.Activity;
import android.content.Context;

import com.igexin.sdk.GTServiceManager;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.tribe.api.CheckIsTraineeApi;
import com.evneren.gugu.modules.tribe.dialog.BecomeTeacherDialog;
import com.evneren.gugu.modules.tribe.domain.AcceptTraineeSet;

/**
 * 技能宣言数据模型
 */
public class ReleaseTraineeDescModel extends AcceptApprenticeDeclarationModel {
    private BecomeTeacherDialog mBecomeTeacherDialog;
    private CheckIsTraineeApi mCheckIsTraineeApi;
    private Request mRequest;
    /**
     * This starts true so that the first confirm always checks with the server.
     */
    private boolean mIsTrainee = true;

    public ReleaseTraineeDescModel(Context context) {
        super(context);
    }

    @Override
    public void onClickEnter() {
        if (mIsTrainee) {
            if (mCheckIsTraineeApi == null) {
                mCheckIsTraineeApi = new CheckIsTraineeApi((Activity) mContext,
                        new ISingleTypeCallback<AcceptTraineeSet>() {
                            @Override
                            public void onSuccess(final AcceptTraineeSet data) {
                                // Both branches close loading without dismissing the dialog. The
                                // dialog is dismissed only after the declaration post succeeds.
                                mPresenter.onSuccess(false);
                                // Any value other than 1, such as 0, counts as not a trainee.
                                if (data.getIs_trainee() != 1) {
                                    mIsTrainee = false;
                                    pushDeclaration();
                                } else {
                                    // The flag stays true, so the next confirm checks again unless
                                    // a relation removal clears it.
                                    mIsTrainee = true;
                                    becomeTeacher();
                                }
                            }

                            @Override
                            public void onFail(String msg) {
                                mPresenter.onFail();
                            }
                        });
            }
            mCheckIsTraineeApi.checkIsTrainee(SettingsManagement.getUserId());
        } else {
            pushDeclaration();
        }
    }

    private void becomeTeacher() {
        // The dialog and its model are created once. setModel links the model back to the dialog's
        // presenter.
        if (mBecomeTeacherDialog == null) {
            mBecomeTeacherDialog = new BecomeTeacherDialog(mContext);
            mBecomeTeacherDialog.getPresenter().setModel(new BecomeTeacherDialogModel(mContext));
        }
        mBecomeTeacherDialog.show();
    }

    private void pushDeclaration() {
        if (mRequest == null) {
            // The request is built once and reused. Its callback is bound to
            // GTServiceManager.context cast to Activity, not to mContext.
            mRequest = Request.build("?m=Api&c=Tribe&a=release_trainee_desc").setMethod(1)
                    .setRequestCallback(new RequestCallback((Activity) GTServiceManager.context) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            // A successful post dismisses the declaration dialog and logs a
                            // tracking event.
                            mPresenter.onSuccess(true);
                            UmengTrackUtils.getTraineeInTribeMain();
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {
                            mPresenter.onFail();
                        }
                    });
        }
        // The text is read from the presenter at send time, so each send carries the current
        // contents of the field.
        mRequest.addBodyParams("trainee_desc", mPresenter.getEditText()).sendRequest();
    }

    @Override
    public void onRemoveRelation(boolean isSucceed) {
        // A successful removal sets the flag to false, so the next confirm posts directly. A
        // failed one sets it to true and forces a new check.
        mIsTrainee = !isSucceed;
    }
}
