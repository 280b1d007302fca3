/*
 * Drives the club task screen: loading the task data, claiming box rewards and claiming task
 * awards. Both claim methods look up the clicked row through the view's adapters and ignore
 * positions that hold no item of the expected type. After the server confirms a claim, they set
 * that item's status to 2 in place and redraw only its position. Each request shows a loading view
 * or dialog on subscribe and hides it on termination.
 */
package com.evneren.gugu.module.club.presenter;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.club.BoxGain;
import com.evneren.gugu.data.model.club.ComicClubTask;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.club.ComicClubActiveRankingActivity;
import com.evneren.gugu.module.club.ComicClubTaskActivity;
import com.evneren.gugu.module.club.contract.ComicClubTaskActivityContract;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class ComicClubTaskActivityPresenter extends MvpPresenter<ComicClubTaskActivity> implements ComicClubTaskActivityContract.Presenter {

    public ComicClubTaskActivityPresenter(@NonNull ComicClubTaskActivity view) {
        super(view);
    }

    /**
     * Loads the whole task page; on failure a toast shows the error description and the
     * load-failed view replaces the content.
     */
    @Override
    public void requestData() {
        RepositoryProvider.providerClub()
                .getClubTask()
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
                .compose(this.<ComicClubTask>bindToLifecycle())
                .subscribe(new Consumer<ComicClubTask>() {
                    @Override
                    public void accept(ComicClubTask data) {
                        getView().resetData(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        getView().showLoadingFail();
                    }
                });
    }

    /**
     * Claims the box at the given position of the box adapter.
     */
    @Override
    public void onClickBox(final int position) {
        if (getView().getBoxAdapter() != null) {
            // The row must be a ComicClubTaskHeader; a null row or any other type is ignored
            // without a request.
            if (getView().getBoxAdapter().getDataByPosition(position) != null && getView().getBoxAdapter().getDataByPosition(position) instanceof ComicClubTask.ComicClubTaskHeader) {
                final ComicClubTask.ComicClubTaskHeader header = (ComicClubTask.ComicClubTaskHeader) getView().getBoxAdapter().getDataByPosition(position);
                // The header's level selects which box the lottery request claims.
                int level = header.getLevel();
                RepositoryProvider.providerClub()
                        .getClubTaskLottery(level)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) {
                                getView().showLoadingDialog();
                            }
                        })
                        .doOnTerminate(new Action() {
                            @Override
                            public void run() {
                                getView().dismissLoadingDialog();
                            }
                        })
                        .compose(this.<BoxGain>bindToLifecycle())
                        .subscribe(new Consumer<BoxGain>() {
                            @Override
                            public void accept(BoxGain data) {
                                // The status changes only after the server replies with success,
                                // so a failed claim leaves the header unchanged; position is the
                                // one captured when the click happened.
                                header.setStatus(2);
                                getView().notifyBoxData(position);
                                // The reward dialog takes its type and value from the server
                                // reply, not from the header.
                                getView().showBoxRewardDialog(data.getRes_type(), data.getRes_value());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                getView().dismissLoadingDialog();
                            }
                        });
            }
        }
    }

    /**
     * Claims the award of the task at the given position; only a ComicClubTaskItem row starts a
     * request.
     */
    @Override
    public void onClickTask(final int position) {
        if (getView().getTaskAdapter() != null) {
            if (getView().getTaskAdapter().getDataByPosition(position) != null && getView().getTaskAdapter().getDataByPosition(position) instanceof ComicClubTask.ComicClubTaskItem) {
                final ComicClubTask.ComicClubTaskItem item = (ComicClubTask.ComicClubTaskItem) getView().getTaskAdapter().getDataByPosition(position);
                // Tracked with the task title before the request, so it is sent even when the
                // claim fails.
                AnalyticsUtil.trackEvent("jy353", "task", item.getTitle());
                RepositoryProvider.providerClub()
                        .getClubTaskAward(item.getType())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) {
                                getView().showLoadingDialog();
                            }
                        })
                        .doOnTerminate(new Action() {
                            @Override
                            public void run() {
                                getView().dismissLoadingDialog();
                            }
                        })
                        .compose(this.<ComicClubTask>bindToLifecycle())
                        .subscribe(new Consumer<ComicClubTask>() {
                            @Override
                            public void accept(ComicClubTask data) {
                                // The reply refreshes only the box section; the task list itself
                                // is not reloaded, and only this one item changes below.
                                getView().resetBoxData(data);
                                // The dialog shows the reward and active value stored on the
                                // clicked item, and is shown before the item is marked claimed.
                                getView().showTaskRewardDialog(item.getRes_type(), item.getRes_value(), 5, item.getActive_value());
                                item.setStatus(2);
                                getView().notifyTaskData(position);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                getView().dismissLoadingDialog();
                            }
                        });
            }
        }
    }

    /**
     * 活跃度排名
     */
    @Override
    public void onClickActive() {
        // Opens the activity ranking screen from the task activity.
        ComicClubActiveRankingActivity.open(getView());
    }
}
