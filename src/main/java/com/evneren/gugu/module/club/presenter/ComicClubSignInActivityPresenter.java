/*
 * Loads club sign-in data for the sign-in screen and opens another screen from an icon click.
 * refresh shows the loading view on subscribe and closes it when the request ends. It then passes
 * the reply to the view and, when is_first is "1", also shows the sign-in dialog with the award
 * and rank. A failed request shows the load-failed view.
 */
package com.evneren.gugu.module.club.presenter;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.club.SignInData;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.club.ComicClubSignInActivity;
import com.evneren.gugu.module.club.contract.ComicClubSignInActivityContract;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.lib.app.mvp.MvpPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class ComicClubSignInActivityPresenter extends MvpPresenter<ComicClubSignInActivity> implements ComicClubSignInActivityContract.Presenter {

    public ComicClubSignInActivityPresenter(@NonNull ComicClubSignInActivity view) {
        super(view);

    }

    @Override
    public void refresh() {
        RepositoryProvider.providerClub()
                .clubSignIn()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        getView().showLoading();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        getView().closeLoading();
                    }
                })
                .compose(this.<SignInData>bindToLifecycle())
                .subscribe(new Consumer<SignInData>() {
                    @Override
                    public void accept(SignInData data) {
                        getView().resetData(data);
                        // Only a first sign-in gets the dialog. The rank string goes through
                        // Integer.parseInt, so it must hold a plain integer such as "12".
                        if ("1".equals(data.getIs_first())) {
                            String rank = data.getRank();
                            getView().showComicClubSignInDialog(data.getAward(), Integer.parseInt(rank));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        getView().showLoadingFail();
                    }
                });
    }

    @Override
    public void onClickIcon(String value) {
        // Passes the view itself, the activity, as the starting context together with the clicked
        // value.
        AnotherNewActivity.open(getView(), value);
    }
}
