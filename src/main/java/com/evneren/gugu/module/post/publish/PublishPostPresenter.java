/*
 * Checks the post form, then submits it through the post repository and drives the View through
 * its loading, success and error states. The checks run in a fixed order: title present, title at
 * least 5 characters, content present, content at least 10 characters. The first failing check
 * shows a toast and stops. A missing topic instead sends the user to choose one. The request is
 * bound to the DESTROY lifecycle event, so its callbacks stop once the view is destroyed.
 */
package com.evneren.gugu.module.post.publish;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.data.model.school.LocalVideoInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.lifecycle.LifecycleEvent;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.List;

class PublishPostPresenter extends MvpPresenter<PublishPostPresenter.View> {

    PublishPostPresenter(@NonNull View view) {
        super(view);
    }

    void publish(int type, @NonNull String topicId, int workType, @NonNull String title, @NonNull String content, @Nullable JsonElement braft, @Nullable List<File> imageList, @Nullable LocalVideoInfo localVideoInfo) {
        if (TextUtils.isEmpty(title)) {
            ToastUtils.show(R.string.activity_publish_post_error_title_null);
            return;
        }
        // Counts UTF-16 chars: "abcd" has length 4 and is rejected, while "abcde" passes.
        if (title.length() < 5) {
            ToastUtils.show(ResourcesUtils.getString(R.string.activity_publish_post_error_title_limit, 5));
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(R.string.activity_publish_post_error_content_null);
            return;
        }
        if (content.length() < 10) {
            ToastUtils.show(ResourcesUtils.getString(R.string.activity_publish_post_error_content_limit, 10));
            return;
        }
        // Checked only after the text passes, so the user fixes the title and content before being
        // sent to pick a topic.
        if (TextUtils.isEmpty(topicId)) {
            getView().gotoChooseTopic();
            return;
        }
        // braft is sent as its JSON text from toString, and a null braft is passed on as null.
        RepositoryProvider.providerPost().publishPost(type, topicId, workType, title, content, braft == null ? null : braft.toString(), imageList, localVideoInfo)
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> {
                    getView().showLoading();
                }).subscribe(result -> {
                    getView().dismissLoading();
                    ToastUtils.show(R.string.create_publish_success);
                    getView().finishPublish();
                }, e -> {
                    getView().dismissLoading();
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                });
    }

    /**
     * Callbacks the presenter uses to show progress, close the screen after success, and open
     * topic selection.
     */
    interface View extends MvpView {
        void showLoading();
        void dismissLoading();
        void finishPublish();
        void gotoChooseTopic();
    }
}
