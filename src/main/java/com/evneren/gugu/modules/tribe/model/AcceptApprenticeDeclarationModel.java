/*
 * Supplies the icon, texts and length limit for a declaration dialog with a text field, and sends
 * the typed text through AcceptTraineeSetApi when the user confirms. The presenter given to
 * setPresenter supplies the text and receives the result. On success, a CommonEvent of type 4
 * carrying the returned data is posted on the EventBus. setPresenter must run before onClickEnter,
 * because both the request and its callback read mPresenter. ReleaseTraineeDescModel reuses the
 * protected context and presenter.
 */
package com.evneren.gugu.modules.tribe.model;

import android.app.Activity;
import android.content.Context;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeCallback;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.modules.tribe.api.AcceptTraineeSetApi;
import com.evneren.gugu.modules.tribe.domain.AcceptTraineeSet;
import com.evneren.gugu.modules.tribe.presenter.IAcceptApprenticeDeclarationDialogPresenter;

import org.greenrobot.eventbus.EventBus;

public class AcceptApprenticeDeclarationModel implements IAcceptApprenticeDeclarationModel {
    protected Context mContext;
    protected IAcceptApprenticeDeclarationDialogPresenter mPresenter;
    private AcceptTraineeSetApi mAcceptTraineeSetApi;

    public AcceptApprenticeDeclarationModel(Context context) {
        mContext = context;
    }

    @Override
    public int getIcon() {
        return R.drawable.pic_278_120;
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.accept_apprentice_decleration_title);
    }

    @Override
    public String getEditHint() {
        return mContext.getString(R.string.accept_apprentice_decleration_hint);
    }

    @Override
    public String getBtnEnter() {
        return mContext.getString(R.string.publish);
    }

    @Override
    public String getBtnCancel() {
        return mContext.getString(R.string.accept_apprentice_decleration_cancel);
    }

    @Override
    public void onClickEnter() {
        // The API object is built on the first confirm and reused after that. Its callback reads
        // the mPresenter field each time it runs.
        if (mAcceptTraineeSetApi == null) {
            // The context is cast to Activity, so this throws ClassCastException if the model was
            // built with any other kind of Context.
            mAcceptTraineeSetApi = new AcceptTraineeSetApi((Activity) mContext, new ISingleTypeCallback<AcceptTraineeSet>() {
                @Override
                public void onSuccess(AcceptTraineeSet data) {
                    // Passing true makes the presenter close loading with dismissal of the dialog.
                    mPresenter.onSuccess(true);
                    CommonEvent easeEvent = new CommonEvent(4);
                    easeEvent.setData(data);
                    EventBus.getDefault().post(easeEvent);
                }

                @Override
                public void onFail(String msg) {
                    mPresenter.onFail();
                }
            });
        }
        // Only the third argument carries the user's text; the first two are sent as empty
        // strings.
        mAcceptTraineeSetApi.acceptTraineSet("", "", mPresenter.getEditText());
    }

    @Override
    public void onClickCancel() {
    }

    @Override
    public void setPresenter(IAcceptApprenticeDeclarationDialogPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public int getMaxLength() {
        return 15;
    }

    @Override
    public String getInputFilterToast() {
        return mContext.getString(R.string.accept_apprentice_decleration_text_limit);
    }

    /**
     * The base model ignores relation-removal notices; ReleaseTraineeDescModel overrides this to
     * update its cached trainee state.
     */
    @Override
    public void onRemoveRelation(boolean isSucceed) {
        /*do nothing*/
    }
}
