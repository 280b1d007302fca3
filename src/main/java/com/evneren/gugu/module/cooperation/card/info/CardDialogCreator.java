/*
 * Loads a user's card from the API and, on success, builds and shows a CardDialog set up with the
 * chosen state and listeners. The Builder collects the activity, user id, state and listeners.
 * show starts the request and holds the activity's loading dialog open while it runs. A failed
 * request becomes a toast and no dialog. Each call to show issues a fresh request and builds a new
 * dialog.
 */
package com.evneren.gugu.module.cooperation.card.info;

import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.cooperation.UserCardInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class CardDialogCreator {

    /**
     * Fixed at build time and shared by every show call.
     */
    private final BaseActivity activity;
    private final String mUserId;
    private final DialogInterface.OnDismissListener dismissListener;
    private final CardDialog.OnActionListener actionListener;

    /**
     * Stays -1 when no view method was called on the Builder; CardDialog.setButtonState matches no
     * branch for it.
     */
    private final int state;

    private CardDialogCreator(BaseActivity activity, int state, String userId,
                              DialogInterface.OnDismissListener dismissListener, CardDialog.OnActionListener actionListener) {
        this.activity = activity;
        this.state = state;
        this.mUserId = userId;
        this.dismissListener = dismissListener;
        this.actionListener = actionListener;
    }

    public void show() {
        // observeOn puts the result consumers and the terminate hook on the main thread, where the
        // dialog is created.
        getCardInfo()
                .compose(RxUtil.<UserCardInfo>bindToLifecycle(activity))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        activity.showLoadingDialog();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        // Runs after both success and error, so the loading dialog closes once the
                        // request settles; a disposal without termination does not run it.
                        activity.dismissLoadingDialog();
                    }
                })
                .subscribe(new Consumer<UserCardInfo>() {
                               @Override
                               public void accept(UserCardInfo info) {
                                   setData(info);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // Only the exception message is shown; no dialog is built on
                                // failure.
                                ToastUtil.makeToast(throwable.getMessage());
                            }
                        });
    }

    private void setData(@NonNull UserCardInfo info) {
        // setButtonState must come before setData, because setData reads the state to fill the
        // follow and chat labels.
        CardDialog cardDialog = new CardDialog(activity, mUserId);
        cardDialog.setButtonState(state);
        cardDialog.setData(info);
        cardDialog.setOnOutsideDismissListener(dismissListener);
        cardDialog.setOnActionListener(actionListener);
        cardDialog.show();
    }

    /**
     * Requests user_card_info for mUserId and unwraps the success payload into UserCardInfo; any
     * exception thrown while mapping reaches the error consumer in show.
     */
    private Observable<UserCardInfo> getCardInfo() {
        return Request
                .build("?m=Api&c=Cooperation&a=user_card_info")
                .setMethod(0)
                .addUrlParams("user_id", mUserId)
                .rx()
                .map(new Function<ApiResult, UserCardInfo>() {
                    @Override
                    public UserCardInfo apply(@NonNull ApiResult result) {
                        return result.getSuccess(UserCardInfo.class);
                    }
                });
    }

    /**
     * state starts at -1, and the last view method called decides it; userId and both listeners
     * may be left null.
     */
    public static class Builder {
        private BaseActivity activity;

        private String userId;

        private int state = -1;
        private DialogInterface.OnDismissListener listener;
        private CardDialog.OnActionListener actionListener;

        public Builder(BaseActivity activity) {
            this.activity = activity;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder viewMyself() {
            state = CardDialog.STATE_VIEW_MYSELF;
            return this;
        }

        public Builder viewCooperationPublish() {
            state = CardDialog.STATE_PUBLISH_COOPERATION;
            return this;
        }

        public Builder viewCooperationApply() {
            state = CardDialog.STATE_APPLY_COOPERATION;
            return this;
        }

        public Builder viewOther() {
            state = CardDialog.STATE_VIEW_OTHER;
            return this;
        }

        public Builder onOutSideDismiss(DialogInterface.OnDismissListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder onActionListener(CardDialog.OnActionListener listener) {
            this.actionListener = listener;
            return this;
        }

        /**
         * No field is checked: a missing userId passes as null into both the request and the
         * dialog.
         */
        public CardDialogCreator build() {
            return new CardDialogCreator(activity, state, userId, listener, actionListener);
        }
    }
}
