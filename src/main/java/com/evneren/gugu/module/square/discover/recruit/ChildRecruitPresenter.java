/*
 * Presenter for ChildRecruitFragment that only binds the view through MvpPresenter; its View
 * interface adds nothing to MvpView.
 */
package com.evneren.gugu.module.square.discover.recruit;

import android.support.annotation.NonNull;

import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;

class ChildRecruitPresenter extends MvpPresenter<ChildRecruitPresenter.View> {

    ChildRecruitPresenter(@NonNull View view) {
        super(view);
    }

    interface View extends MvpView {

    }

}
