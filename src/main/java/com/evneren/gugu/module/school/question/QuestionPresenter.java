/*
 * Loads a training's questions and posts a fully correct result through the school repository,
 * driving a QuestionMvpView. Both requests go through bindToLifecycle and are observed on the
 * Android main thread, so every view callback runs on the UI thread.
 */
package com.evneren.gugu.module.school.question;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.question.QuestionList;
import com.evneren.gugu.data.model.question.QuestionResultEntity;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class QuestionPresenter extends MvpPresenter<QuestionMvpView> {
    /**
     * Loading is shown before the request. Success hides it and then hands over the list. Failure
     * puts the loading view in its fail state, whose retry in the activity calls this method
     * again.
     */
    public void getQuestionData(String trainingId) {
        getView().showLoading();
        RepositoryProvider.providerSchoolRepository().getQuestionList(trainingId)
                .compose(this.<QuestionList>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<QuestionList>() {
                    @Override
                    public void accept(QuestionList questionList) {
                        getView().hideLoading();
                        getView().showQuestionData(questionList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        getView().showLoadFail();
                        LogUtils.d(e.getMessage());

                    }
                });
    }

    /**
     * Only the training id and question count go to the server; result is not sent but is passed
     * back to the view unchanged.
     */
    public void commitAnswerResult(final String trainingId, int questionNum, final boolean result) {
        RepositoryProvider.providerSchoolRepository().postQuestionResult(trainingId, questionNum)
                .compose(this.<QuestionResultEntity>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<QuestionResultEntity>() {
                    @Override
                    public void accept(QuestionResultEntity questionResultEntity) {
                        // The entity holds the star counts as strings, which are parsed here; for
                        // example "12" and "3" arrive as 12 and 3.
                        getView().afterPostResult(Integer.parseInt(questionResultEntity.totalStarNum), Integer.parseInt(questionResultEntity.getStarNum), result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // A failed post sends no finish event; the user is told it failed.
                        LogUtils.d(e.getMessage());
                        getView().toast(ExceptionUtils.getDescription(e));
                    }
                });

    }

    public QuestionPresenter(@NonNull QuestionMvpView view) {
        super(view);
    }
}
