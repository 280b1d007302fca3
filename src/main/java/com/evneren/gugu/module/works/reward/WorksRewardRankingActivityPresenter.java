/*
 * Loads a gift-ranking screen for either a comic or a movie group in two chained requests. The
 * header info is fetched first, and its group name becomes the title bar. Then the ranked list is
 * fetched, attached to that same header object with setList, and the combined object goes to the
 * view through resetData. rewardDataType picks the repository for both requests, so it must be set
 * before requestData is called. Either request failing puts the view into its load-failed state.
 */
package com.evneren.gugu.module.works.reward;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.comic.RewardInfo;
import com.evneren.gugu.data.model.comic.RewardListData;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class WorksRewardRankingActivityPresenter extends MvpPresenter<WorksRewardRankingActivityPresenter.View> {

    /**
     * Defaults to the comic type. Any value other than 1 or 3 leaves both requests unbuilt, so
     * requestData then does nothing at all, not even showLoading.
     */
    private int rewardDataType = 1;

    WorksRewardRankingActivityPresenter(@NonNull View view) {
        super(view);
    }

    public void setRewardDataType(int rewardDataType) {
        this.rewardDataType = rewardDataType;
    }

    public int getRewardDataType() {
        return rewardDataType;
    }

    /**
     * The view is cast to Context to launch the screen, so the click is ignored unless the view is
     * an Activity.
     */
    public void onClickIcon(String groupAvatar) {
        if (getView() instanceof Activity) {
            AnotherNewActivity.open((Context)getView(), groupAvatar);
        }
    }

    /**
     * Only the header request starts here. The list request is chained from the header's success,
     * so no list is fetched when the header fails.
     */
    public void requestData() {
        requestHeader();
    }

    private void requestHeader() {
        // Stays null for an unsupported type, which skips the whole subscription below.
        Observable<RewardInfo> observable = null;
        // 1: comic, 3: movie
        if (rewardDataType == 1) {
            observable = RepositoryProvider.getComicRepository().getComicGiftRankInfo(getView().getGroupId());
        } else if (rewardDataType == 3) {
            observable = RepositoryProvider.getMovieRepository().getMovieGiftRankInfo(getView().getGroupId());
        }
        if (observable != null) {
            // Results are moved to the main thread because every callback touches the view.
            observable.observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) {
                            // Runs when the subscription starts, before any data arrives.
                            getView().showLoading();
                        }
                    })
                    .compose(this.<RewardInfo>bindToLifecycle())
                    .subscribe(new Consumer<RewardInfo>() {
                        @Override
                        public void accept(RewardInfo rewardInfo) {
                            getView().setTitleBar(rewardInfo.getGroup_name());
                            // The header object is handed on so the second stage can fill its list
                            // and show both together.
                            requestListData(rewardInfo);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            getView().showLoadingFail();
                        }
                    });
        }
    }

    /**
     * The second stage, reached only from a successful header. It repeats the type switch, so
     * changing rewardDataType between the two stages would make the list come from the other
     * repository.
     */
    private void requestListData(final RewardInfo rewardInfo) {
        Observable<List<RewardListData>> observable = null;
        if (rewardDataType == 1) {
            observable = RepositoryProvider.getComicRepository().getComicGiftRankList(getView().getGroupId());
        } else if (rewardDataType == 3) {
            observable = RepositoryProvider.getMovieRepository().getMovieGiftRankList(getView().getGroupId());
        }
        if (observable != null) {
            observable.observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<List<RewardListData>>bindToLifecycle())
                    .subscribe(new Consumer<List<RewardListData>>() {
                        @Override
                        public void accept(List<RewardListData> data) {
                            // With a null header nothing is shown, even when the list itself
                            // loaded.
                            if (rewardInfo != null) {
                                rewardInfo.setList(data);
                                getView().resetData(rewardInfo);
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

    /**
     * Passes the current type so the dialog matches the kind of work whose ranking is on screen.
     */
    public void onClickReward() {
        getView().showGivingGiftsDialog(rewardDataType);
    }

    /**
     * Contract the screen implements; the presenter drives it only through these calls.
     */
    interface View extends MvpView {

        /**
         * Key for both the header and list requests.
         */
        String getGroupId();

        /**
         * 设置标题
         * @param title 标题
         */
        void setTitleBar(String title);

        /**
         * 打赏组件
         */
        void setRewardBottomView();

        void showLoading();

        void closeLoading();

        void resetData(RewardInfo data);

        void showLoadingFail();

        void showRewardView(boolean isShow);

        void showPlaceholderView();

        /**
         * 打赏的dialog
         * @param type
         */
        void showGivingGiftsDialog(int type);
    }
}
