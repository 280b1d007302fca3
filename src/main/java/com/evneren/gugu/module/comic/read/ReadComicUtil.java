/*
 * Static entry points that open the comic reading, preview, comment-task and channel-review flows
 * by delegating to ReadComicPresenter, plus shared result and request codes.
 */
package com.evneren.gugu.module.comic.read;

import android.content.Context;

import com.evneren.lib.app.ContextProxy;

public class ReadComicUtil {
    public static final int RESULT_OK = 1;
    /**
     * Request codes start above 128, giving 129 and 130.
     */
    public static final int REQUEST_COMMENTS = 128 + 1;
    public static final int REQUEST_REFRESH_RANK = 128 + 2;

    public static void openPreview(Context context, String comicId, String workName, String userId){
        ReadComicPresenter.previewComic(context, comicId, workName, userId);
    }

    public static void open(ContextProxy contextProxy, String comicId) {
        ReadComicPresenter.readComic(contextProxy, comicId);
    }

    public static void open(Context context, String comicId) {
        open(new ContextProxy(context), comicId);
    }

    public static void openForCommentTask(Context context, String comicId) {
        ReadComicPresenter.readComicForCommentTask(context, comicId);
    }

    /**
     * Drafts go through the same readComic path as published comics, with the draft id passed
     * where a comic id would go.
     */
    public static void openDraft(ContextProxy contextProxy, String draftId) {
        ReadComicPresenter.readComic(contextProxy, draftId);
    }

    /**
     * This overload opens a channel's works for review, with a selected comic and a request code,
     * rather than reading a single comic.
     */
    public static void open(Context context, String categoryId, String channelTitle, String selectedComicId, int requestCode) {
        ReadComicPresenter.reviewChannelWorks(context, categoryId, channelTitle, selectedComicId, requestCode);
    }
}
