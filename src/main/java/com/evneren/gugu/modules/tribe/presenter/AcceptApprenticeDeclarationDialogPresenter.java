/*
 * Mediates between the declaration dialog view and its model. Most getters forward to the model,
 * and setModel links the two both ways and then has the dialog refresh each label. Confirm reaches
 * the model only when the text field is not empty, and loading is shown first. Each success result
 * closes loading and posts a TribeMainEvent. While the presenter is registered with EventBus
 * between onCreate and onDestroy, a CommonEvent of type 5 tells the model that a relation was
 * removed. Getters need setModel to have run first, or mModel is null.
 */
package com.evneren.gugu.modules.tribe.presenter;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.tribe.dialog.IAcceptApprenticeDeclarationDialog;
import com.evneren.gugu.modules.tribe.event.TribeMainEvent;
import com.evneren.gugu.modules.tribe.model.IAcceptApprenticeDeclarationModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AcceptApprenticeDeclarationDialogPresenter implements IAcceptApprenticeDeclarationDialogPresenter {
    private IAcceptApprenticeDeclarationModel mModel;
    private IAcceptApprenticeDeclarationDialog mDialog;

    public AcceptApprenticeDeclarationDialogPresenter(IAcceptApprenticeDeclarationDialog dialog) {
        mDialog = dialog;
    }

    @Override
    public int getIcon() {
        return mModel.getIcon();
    }

    @Override
    public String getTitle() {
        return mModel.getTitle();
    }

    @Override
    public String getEditHint() {
        return mModel.getEditHint();
    }

    @Override
    public String getBtnEnter() {
        return mModel.getBtnEnter();
    }

    @Override
    public String getBtnCancel() {
        return mModel.getBtnCancel();
    }

    @Override
    public void onClickEnter() {
        // Empty text produces a trace message instead: no loading is shown and no request is sent.
        if (!StringUtil.isEmpty(getEditText())) {
            mDialog.showLoading();
            mModel.onClickEnter();
        } else
            CreateUtils.trace(this, "onClickEnter", ContextUtil.getApplication().getString(R.string.toast_create_no_desc_content));
    }

    @Override
    public void onClickCancel() {
        mModel.onClickCancel();
    }

    @Override
    public void setModel(IAcceptApprenticeDeclarationModel model) {
        // The model and its back-link are set before the dialog refresh calls that follow.
        mModel = model;
        model.setPresenter(this);
        mDialog.setIcon();
        mDialog.setTitle();
        mDialog.setEditHint();
        mDialog.setEditTextLimit(0);
        mDialog.setBtnEnter();
        mDialog.setBtnCancel();
    }

    @Override
    public IAcceptApprenticeDeclarationModel getModel() {
        return mModel;
    }

    @Override
    public void onSuccess(boolean isDismiss) {
        // isDismiss is false after the trainee check in ReleaseTraineeDescModel and true after a
        // successful publish.
        mDialog.closeLoading(isDismiss);
        // This is posted on every success, including the non-dismissing trainee-check result.
        notifyMyApprenticeListChange();
    }

    private void notifyMyApprenticeListChange() {
        TribeMainEvent tribeMainEvent = new TribeMainEvent();
        tribeMainEvent.type = "TYPE_BE_TEACHER";
        EventBus.getDefault().post(tribeMainEvent);
    }

    @Override
    public void onFail() {
        // A failure never dismisses the dialog, so the user keeps the typed text and can try
        // again.
        mDialog.closeLoading(false);
    }

    @Override
    public String getEditText() {
        return mDialog.getEditText();
    }

    @Override
    public int getMaxLength() {
        return mModel.getMaxLength();
    }

    @Override
    public String getInputFilterToast() {
        return mModel.getInputFilterToast();
    }

    @Override
    public void onCreate() {
        // EventBus refuses to register the same subscriber twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Events are delivered on the main thread. Only type 5, posted by BecomeTeacherDialogModel
     * after a success, is handled; other types, such as 4, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(CommonEvent event) {
        if (event.type == 5) {
            mModel.onRemoveRelation(true);
        }
    }
}
