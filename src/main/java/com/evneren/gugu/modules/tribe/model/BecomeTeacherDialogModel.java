/*
 * Backs a confirmation dialog by supplying an image, styled content text and button labels, and
 * sends acceptTraineSet with "1" when the user confirms. Before sending, it logs one tracking call
 * for each tutor counted in Settings. On success, it logs one more call for each tutor the
 * response reports as removed, tells the presenter, and posts a CommonEvent of type 5.
 * AcceptApprenticeDeclarationDialogPresenter turns that event into onRemoveRelation(true) on its
 * model.
 */
package com.evneren.gugu.modules.tribe.model;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeCallback;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.modules.tribe.api.AcceptTraineeSetApi;
import com.evneren.gugu.modules.tribe.domain.AcceptTraineeSet;
import com.evneren.gugu.modules.tribe.presenter.IBecomeTeacherDialogPresenter;

import org.greenrobot.eventbus.EventBus;

public class BecomeTeacherDialogModel implements IBecomeTeacherDialogModel {
    private Context mContext;
    private HtmlStringBuilder mHtmlStringBuilder;
    private IBecomeTeacherDialogPresenter mPresenter;
    private AcceptTraineeSetApi mAcceptTraineeSetApi;

    public BecomeTeacherDialogModel(Context context) {
        mContext = context;
        // The API is created eagerly and the context must be an Activity. The callback reads
        // mPresenter when a response arrives, so setPresenter must have run by then.
        mAcceptTraineeSetApi = new AcceptTraineeSetApi((Activity) context, new ISingleTypeCallback<AcceptTraineeSet>() {
            @Override
            public void onSuccess(AcceptTraineeSet data) {
                // The callback tracks once for each removed tutor. For example, a del_tutor_num of
                // 2 gives two relieveSuccess calls, and 0 gives none.
                for (int i = 0; i < data.getDel_tutor_num(); i++) {
                    UmengTrackUtils.relieveSuccess();
                }
                mPresenter.onSuccess();
                // Type 5 is the event the declaration presenter listens for to mark the relation
                // as removed.
                EventBus.getDefault().post(new CommonEvent(5));
            }

            @Override
            public void onFail(String msg) {
                mPresenter.onFail();
            }
        });
        mHtmlStringBuilder = new HtmlStringBuilder(mContext.getResources());
    }

    @Override
    public Uri getImg() {
        return UriUtil.getUriForResourceId(R.drawable.xt_ds);
    }

    @Override
    public CharSequence getContentText() {
        // The builder is shared between calls, so it must be cleared first; otherwise each call
        // would append to the text from the previous one.
        mHtmlStringBuilder.clear();
        // The text is built as content_0, then content_1 in orange padded with spaces, then
        // content_2, then content_3 in blue padded with spaces, then a line break, then content_4.
        return mHtmlStringBuilder
                .appendStr(mContext.getString(R.string.dialog_become_teacher_content_0))
                .appendColorStr("#ff9e64", " " + mContext.getString(R.string.dialog_become_teacher_content_1) + " ")
                .appendStr(mContext.getString(R.string.dialog_become_teacher_content_2))
                .appendColorStr("#41b1ff", " " + mContext.getString(R.string.dialog_become_teacher_content_3) + " ")
                .appendStr("<br>")
                .appendStr(mContext.getString(R.string.dialog_become_teacher_content_4))
                .build();
    }

    @Override
    public String getBtnCancelText() {
        return mContext.getString(R.string.cancel);
    }

    @Override
    public String getBtnEnterText() {
        return mContext.getString(R.string.confirm);
    }

    @Override
    public void onClickEnter() {
        // Tracking runs once per current tutor before the request is sent. For example, a tutor
        // count of 3 gives three relieveByTrainee calls, whether or not the request later
        // succeeds.
        for (int i = 0; i < Settings.getTutorCount(); i++) {
            UmengTrackUtils.relieveByTrainee();
        }
        mAcceptTraineeSetApi.acceptTraineSet("1", "", "");
    }

    @Override
    public void onClickCancel() { /* do nothing */ }

    @Override
    public void setPresenter(IBecomeTeacherDialogPresenter presenter) {
        mPresenter = presenter;
    }
}
