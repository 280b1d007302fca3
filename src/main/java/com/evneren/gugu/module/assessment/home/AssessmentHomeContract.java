/*
 * Defines the contract between the assessment home screen and its presenter. View lists what the
 * presenter can ask the screen to show or open. Presenter is the abstract base that keeps a typed
 * reference to the view and also acts as the list adapter's delegate.
 */
package com.evneren.gugu.module.assessment.home;

import android.support.annotation.NonNull;

import com.evneren.gugu.module.assessment.home.data.HomeData;
import com.evneren.gugu.module.assessment.home.view.AssessmentHomeAdapter;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;

public interface AssessmentHomeContract {

    interface View extends MvpView {

        void showForceLoading(boolean forceLoading);

        void showLoadingError(String errorMsg);

        void bindPageData(@NonNull HomeData homeData);

        void updatePageData();

        void showAssessmentDoneDialog(int prestigeValue);

        void showEditorHomePage(int prestigeValue);

        void showMyPrestigePage();

        void showIntroDialog();

        void showChallengeByType(int type);

        void showCommentTask();
    }

    abstract class Presenter extends MvpPresenter<View> implements AssessmentHomeAdapter.Delegate {
        /**
         * The same view passed to super, kept in a field of the View type so subclasses in this
         * package can call it directly.
         */
        final View mView;

        public Presenter(@NonNull View view) {
            super(view);
            this.mView = view;
        }

        /**
         * 获取当前页的数据
         *
         * @param forceLoading 是否强制加载
         */
        abstract void fetchForPageData(boolean forceLoading);

        /**
         * Called when the assessment-done dialog is confirmed, with the prestige value that dialog
         * was shown for.
         */
        abstract void transformMyIDAsAnEditor(int prestigeValue);

        abstract void openIntroDialog();
    }
}
