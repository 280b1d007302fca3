/*
 * Specializes ClosePostDialog for subscription items by overriding its two data calls, so the
 * dislike reason list and the report go to the subscribe repository. The post id, index and click
 * callback go to the parent. The author id is kept here because the subscribe report call needs
 * it.
 */
package com.evneren.gugu.module.subscribe.view;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.subscribe.DislikeReason;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.home.square.hot.view.ClosePostDialog;

import io.reactivex.Observable;

import java.util.List;

public class CloseSubscribeDialog extends ClosePostDialog {

    /**
     * Read only by report().
     */
    @NonNull
    private final String authorId;

    public CloseSubscribeDialog(
            @NonNull Context context,
            @NonNull String authorId,
            @NonNull String postId,
            int postIndex,
            OnDialogClick onDialogClick) {
        super(context, postId, postIndex, onDialogClick);
        this.authorId = authorId;
    }

    @Override
    protected Observable<List<DislikeReason>> getReasonList() {
        return RepositoryProvider.providerSubscribeRepository().getUnlikeSubscribeInfoList();
    }

    @Override
    protected Observable<String> report(int index, @NonNull String content, @NonNull String id) {
        // authorId goes first, then the id, content and index that the parent supplies.
        return RepositoryProvider.providerSubscribeRepository().reportNotLikeSubscribeInfo(authorId, id, content, index);
    }
}
