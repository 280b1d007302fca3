/*
 * Shows two club activity rankings, today's and the historical one. The type field records which
 * of the two is selected, and a SparseArray keeps the last fetched result for each. Each getter
 * first sets type and the title bar, then either replays the cached result or fetches from the
 * repository. onLoadingAgain reruns the getter for the current type.
 */
package com.evneren.gugu.module.club.presenter;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.club.ComicClubContribution;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.club.ComicClubActiveRankingActivity;
import com.evneren.gugu.module.club.contract.ComicClubActiveRankingActivityContract;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.lib.app.mvp.MvpPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ComicClubActiveRankingActivityPresenter extends MvpPresenter<ComicClubActiveRankingActivity> implements ComicClubActiveRankingActivityContract.Presenter {

    /**
     * 0 selects today's ranking and 1 the history ranking. Today is the default because the field
     * starts at 0.
     */
    private int type;
    /**
     * Keyed by type. Nothing here ever clears it, so once a tab has loaded it keeps showing that
     * result for as long as this presenter lives.
     */
    private SparseArray<ComicClubContribution> cache = new SparseArray<>();

    public ComicClubActiveRankingActivityPresenter(@NonNull ComicClubActiveRankingActivity view) {
        super(view);
    }

    @Override
    public void onClickIcon(String id) {
        AnotherNewActivity.open(getView(), id);
    }

    @Override
    public void onLoadingAgain() {
        // Any type other than 0 or 1 does nothing.
        switch (type) {
            case 0:
                getTodayActiveRanking();
                break;
            case 1:
                getHistoryActiveRanking();
                break;
        }
    }

    @Override
    public void getTodayActiveRanking() {
        type = 0;
        // The two getters pass the same two strings in opposite order: today passes title then
        // action, and history passes action then title.
        getView().setTitleBar(getView().getString(R.string.comic_club_active_ranking_bar_title), getView().getString(R.string.comic_club_active_ranking_bar_action));
        // A cache hit skips the request and shows no loading state.
        if (cache.get(type) != null) {
            getView().resetData(cache.get(type));
        } else {
            RepositoryProvider.providerClub().getTodayClubActiveContributeRank()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) {
                            getView().showLoading();
                        }
                    })
                    .compose(this.<ComicClubContribution>bindToLifecycle())
                    .subscribe(new Consumer<ComicClubContribution>() {
                        @Override
                        public void accept(ComicClubContribution data) {
                            // Stores under today's type and only shows it if today's tab is
                            // still the one selected.
                            cache.put(0, data);
                            if (type == 0) {
                                getView().resetData(data);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // A failure leaves the cache empty for this type, so onLoadingAgain
                            // sends the request again.
                            getView().showLoadingFail();
                        }
                    });
        }
    }

    @Override
    public void getHistoryActiveRanking() {
        type = 1;
        getView().setTitleBar(getView().getString(R.string.comic_club_active_ranking_bar_action), getView().getString(R.string.comic_club_active_ranking_bar_title));
        if (cache.get(type) != null) {
            getView().resetData(cache.get(type));
        } else {
            RepositoryProvider.providerClub().getHistoryClubActiveContributeRank()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) {
                            getView().showLoading();
                        }
                    })
                    .compose(this.<ComicClubContribution>bindToLifecycle())
                    .subscribe(new Consumer<ComicClubContribution>() {
                        @Override
                        public void accept(ComicClubContribution data) {
                            // Mirrors the today branch under key 1, so a late reply is still
                            // cached but only shown if history is still selected.
                            cache.put(1, data);
                            if (type == 1) {
                                getView().resetData(data);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            getView().showLoadingFail();
                        }
                    });
        }
    }

}
