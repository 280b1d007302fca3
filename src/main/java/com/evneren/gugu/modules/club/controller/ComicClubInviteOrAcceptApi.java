/*
 * Sends an accept or refuse request for a club join id through the club repository and turns the
 * asynchronous result into listener callbacks. Both methods follow the same path: convert the int
 * id to text, move delivery to the Android main thread, then call the success callback on a
 * result, or toast the error and call the fail callback.
 */
package com.evneren.gugu.modules.club.controller;

import android.app.Activity;

import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Accepts or refuses a join request or invitation of the club, by its join id, and reports the
 * outcome to the listener. A failure also shows its message.
 */
public class ComicClubInviteOrAcceptApi {

    /**
     * Each action has its own success and fail pair, and both are called on the main thread, so
     * implementations may touch views directly.
     */
    public interface InviteOrAcceptListener {
        void onAcceptInviteSuccess();

        void onAcceptInviteFail();

        void onRefuseInviteSuccess();

        void onRefuseInviteFail();
    }

    private final Activity activity;
    private final InviteOrAcceptListener listener;

    public ComicClubInviteOrAcceptApi(Activity activity, InviteOrAcceptListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void accept(int joinId) {
        // The id is sent as its decimal text, so 42 becomes "42".
        RepositoryProvider.providerClub().acceptJoin(String.valueOf(joinId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // A null listener is allowed; the request still runs and only the callback is
                    // skipped.
                    if (listener != null) {
                        listener.onAcceptInviteSuccess();
                    }
                }, throwable -> {
                    ToastUtils.show(throwable.getMessage());
                    if (listener != null) {
                        listener.onAcceptInviteFail();
                    }
                });
    }

    public void refuse(int joinId) {
        RepositoryProvider.providerClub().refuseJoin(String.valueOf(joinId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (listener != null) {
                        listener.onRefuseInviteSuccess();
                    }
                }, throwable -> {
                    ToastUtils.show(throwable.getMessage());
                    if (listener != null) {
                        listener.onRefuseInviteFail();
                    }
                });
    }
}
