/*
 * Drives a series grade task screen. onReady reads a classification code and series id from the
 * argument bundle, finishing the screen with a toast if either is missing, and otherwise calls
 * reload. reload fetches the grade info and spreads it over the view as series info, box info,
 * task groups and update records. gainTaskAward claims one task's award behind a loading dialog
 * and passes the result back with its task id. gainUpgradeAward sends a request whose result is
 * ignored. classify and serialsId are set only in onReady and read by every request, so the
 * request methods rely on onReady having passed its checks.
 */
package com.evneren.gugu.module.works.serials.grade;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.data.model.grade.BoxInfo;
import com.evneren.gugu.data.model.grade.GainAwardResult;
import com.evneren.gugu.data.model.grade.GradeTaskGroup;
import com.evneren.gugu.data.model.grade.SerialsGradeInfo;
import com.evneren.gugu.data.model.grade.UpdateRecord;
import com.evneren.gugu.data.model.works.SerialLevel;
import com.evneren.gugu.data.model.works.SerialsInfo;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

class SerialsGradeTaskPresenter extends MvpPresenter<SerialsGradeTaskPresenter.View> {
    /**
     * The view contract. Its two constants are the bundle keys onReady reads.
     */
    interface View extends MvpView {

        String EXTRA_CLASSIFY = "EXTRA_CLASSIFY";
        String EXTRA_SERIALS_ID = "EXTRA_SERIALS_ID";

        /**
         * Inline page loading, used by reload.
         */
        void setLoading(boolean loading);

        /**
         * Blocking dialog, used while claiming a task award.
         */
        void setLoadingDialog(boolean visible);

        void showLoadFailed();

        void hideLoadFailed();

        void changeLevel(SerialLevel level);

        void changeSerialsInfo(SerialsInfo serialsInfo);

        void changeBoxInfo(BoxInfo boxInfo);

        void changeTasks(List<GradeTaskGroup> tasks);

        void changeUpdateRecord(List<UpdateRecord> updateRecords);

        void showGainTaskAwardInfo(String taskId, GainAwardResult result);
    }

    /**
     * Both fields are set once in onReady and read by each repository call.
     */
    private WorksClassify classify;
    private String serialsId;

    public SerialsGradeTaskPresenter(@NonNull View view) {
        super(view);
    }

    @Override
    public void onReady(@Nullable Bundle savedInstanceArgs) {
        super.onReady(savedInstanceArgs);

        // A null bundle cannot hold the series, so the screen closes at once.
        if (savedInstanceArgs == null) {
            getView().toast("参数非法");
            getView().finish();
            return;
        }

        // Bundle.getInt yields 0 for a missing key. The converted value is checked for null below,
        // together with the id.
        classify = WorksClassify.valueOf(savedInstanceArgs.getInt(View.EXTRA_CLASSIFY));
        serialsId = savedInstanceArgs.getString(View.EXTRA_SERIALS_ID);

        if (classify == null || TextUtils.isEmpty(serialsId)) {
            getView().toast("参数非法");
            getView().finish();
            return;
        }

        // Runs only after both arguments passed the checks.
        reload();
    }

    public WorksClassify getClassify() {
        return classify;
    }

    public String getSerialsId() {
        return serialsId;
    }

    /**
     * The loading flag turns on at subscribe and off in doOnNext or doOnError. Both run before the
     * subscriber's handlers, so the page never shows loading and failed at once.
     */
    public void reload() {
        RepositoryProvider.providerGrade().findInfo(classify, serialsId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        getView().setLoading(true);
                    }
                })
                .doOnNext(new Consumer<SerialsGradeInfo>() {
                    @Override
                    public void accept(SerialsGradeInfo info) {
                        getView().setLoading(false);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        getView().setLoading(false);
                    }
                })
                .subscribe(new Consumer<SerialsGradeInfo>() {
                    @Override
                    public void accept(SerialsGradeInfo info) {
                        // The four parts go to the view in this order, then the failed state is
                        // cleared so a retry after an error restores the page.
                        getView().changeSerialsInfo(info.serialsInfo);
                        getView().changeBoxInfo(info.boxInfo);
                        getView().changeTasks(info.taskGroups);
                        getView().changeUpdateRecord(info.updateRecords);
                        getView().hideLoadFailed();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // On failure the error is logged and its description toasted, then the
                        // failed state is shown; loading was already cleared in doOnError.
                        LogUtils.e(e);
                        getView().toast(ExceptionUtils.getDescription(e));

                        getView().showLoadFailed();
                    }
                });
    }

    /**
     * The task id is kept for the result callback so the view knows which task was claimed.
     * awardType and awardId are forwarded unchanged.
     */
    public void gainTaskAward(final String taskId, int awardType, String awardId) {
        RepositoryProvider.providerGrade().gainTaskAward(this.classify, this.serialsId, taskId, awardType, awardId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        getView().setLoadingDialog(true);
                    }
                })
                .doOnNext(new Consumer<GainAwardResult>() {
                    @Override
                    public void accept(GainAwardResult result) {
                        getView().setLoadingDialog(false);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        getView().setLoadingDialog(false);
                    }
                })
                .subscribe(new Consumer<GainAwardResult>() {
                    @Override
                    public void accept(GainAwardResult result) {
                        // Reached only on success; the dialog is already closed by doOnNext.
                        getView().showGainTaskAwardInfo(taskId, result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // A failed claim only logs and toasts; the page is not switched to its
                        // failed state.
                        LogUtils.e(e);
                        getView().toast(ExceptionUtils.getDescription(e));
                    }
                });
    }

    /**
     * Maps the classification to a works type: Comic becomes ComicSerials and Movie becomes
     * MovieSerials. Any other value, Plays included, keeps the PlaysSerials default.
     */
    public void gainUpgradeAward() {
        WorksType worksType = WorksType.PlaysSerials;
        if (classify == WorksClassify.Comic) {
            worksType = WorksType.ComicSerials;
        } else if (classify == WorksClassify.Movie) {
            worksType = WorksType.MovieSerials;
        }
        RepositoryProvider.providerGrade().gainUpgradeAward(worksType, this.serialsId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // do nothing
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        LogUtils.e(e);
                    }
                });
    }
}
