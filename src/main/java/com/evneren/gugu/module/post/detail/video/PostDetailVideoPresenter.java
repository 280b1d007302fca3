/*
 * Holds the list of video posts shown on the detail screen and issues the related network calls.
 * Index 0 is the opened post, set through setPostInfo, and recommended posts fetched by
 * getNextRecommendVideoPost are appended after it. Each batch is added to the list and also handed
 * to the View, so both see the same order. Likes are sent without any change to local state, and
 * only success or failure is logged.
 */
package com.evneren.gugu.module.post.detail.video;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.square.SquarePostInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.post.detail.AbsPostDetailPresenter;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

class PostDetailVideoPresenter extends AbsPostDetailPresenter<PostDetailVideoPresenter.View> {

    private List<SquarePostInfo> listData = new ArrayList<>();

    PostDetailVideoPresenter(@NonNull View view) {
        super(view);
    }

    /**
     * Puts info at index 0, replacing the previous head if there is one, so the recommended posts
     * after it stay put; for example [A, B, C] becomes [D, B, C], and an empty list becomes [D].
     */
    public void setPostInfo(@NonNull SquarePostInfo info) {
        if (!CollectionUtils.isEmpty(listData) && listData.size() > 0) {
            listData.remove(0);
        }
        listData.add(0, info);
    }

    public void getNextRecommendVideoPost(String after, String postId) {
        RepositoryProvider.providerPost()
                .listRecommendVideoPost(after, postId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<SquarePostInfo>>bindLoadingAndLife())
                .subscribe(list -> {
                    // The list is updated before the view so that getListData already includes the
                    // new items when appendVideoPostList runs; on error nothing is appended and
                    // the error is logged.
                    listData.addAll(list);
                    getView().appendVideoPostList(list);
                }, LogUtils::e);
    }

    public void likePost(String postId) {
        RepositoryProvider.providerPost()
                .likePost(postId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonElement>bindToLifecycle())
                .subscribe(jsonElement -> LogUtils.d("视频帖子点赞成功"), LogUtils::e);
    }

    /**
     * Returns the live list rather than a copy, so callers see later appends and head
     * replacements.
     */
    public List<SquarePostInfo> getListData() {
        return listData;
    }

    interface View extends AbsPostDetailPresenter.AbsPostDetailView {

        void appendVideoPostList(List<SquarePostInfo> list);
    }
}
