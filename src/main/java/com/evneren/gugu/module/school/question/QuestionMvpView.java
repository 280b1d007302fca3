/*
 * Callbacks QuestionPresenter makes on its screen: deliver questions, report star totals after
 * posting, and switch loading states.
 */
package com.evneren.gugu.module.school.question;

import com.evneren.gugu.data.model.question.QuestionList;
import com.evneren.lib.app.mvp.MvpView;

public interface QuestionMvpView extends MvpView {
    void showQuestionData(QuestionList questionList);

    void afterPostResult(int totalStarNum, int starNum, boolean result);

    void showLoading();

    void showLoadFail();

    void hideLoading();
}
