/*
 * Implements the drama API with the shared Request builder and returns each call as an RxJava
 * Observable. The series and single create/modify calls all go through two private editors that
 * first work out the cover image. With no cover, an empty image is sent. A cover that ImageBean
 * counts as remote is sent as it is. A local file is uploaded first, and flatMap then sends the
 * edit request with the uploaded path. Create and modify differ only in passing an empty id or a
 * real one, and in how the ApiResult is mapped.
 */
package com.evneren.gugu.common.api.drama.impl;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.api.drama.DramaApi;
import com.evneren.gugu.common.model.drama.CreateDramaSingleResult;
import com.evneren.gugu.common.utils.qiniu.BatchUploadTask;
import com.evneren.gugu.common.utils.qiniu.ITask;
import com.evneren.gugu.common.utils.qiniu.IUploadCallback;
import com.evneren.gugu.data.component.secure.MBase64;
import com.evneren.gugu.data.model.image.ImageBean;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.drama.domain.DramaCategory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.List;

public class DramaApiImpl implements DramaApi {

    @Override
    public Observable<List<DramaCategory>> getTags() {
        // Parses the successful result's "tag_list" field into DramaCategory objects, using a
        // TypeToken to keep the generic list type.
        return Request
                .build("?m=Api&c=Share&a=get_tag_list")
                .setMethod(0)
                .rx()
                .map(new Function<ApiResult, List<DramaCategory>>() {
                    @Override
                    public List<DramaCategory> apply(ApiResult apiResult) {
                        return apiResult.getSuccessList(new TypeToken<List<DramaCategory>>() {}.getType(),
                                "tag_list");
                    }
                });
    }

    @Override
    public Observable<String> createDramaSerails(Uri coverUri, String title, List<DramaCategory> tags, String intro) {
        // Passes an empty series id, which is the only input difference from modifyDramaSerails,
        // and reads the new id as a string from the group_id field of the result data.
        return editDramaSerails("", coverUri, title, tags, intro).map(new Function<ApiResult, String>() {
            @Override
            public String apply(ApiResult apiResult) {
                return apiResult.getData().getAsJsonObject().get("group_id").getAsString();
            }
        });
    }

    @Override
    public Observable<Boolean> modifyDramaSerails(@NonNull String serailsId, Uri coverUri, String title,
                                                  List<DramaCategory> tags, String intro) {
        return editDramaSerails(serailsId, coverUri, title, tags, intro).map(new Function<ApiResult, Boolean>() {
            @Override
            public Boolean apply(ApiResult apiResult) {
                // Unlike create, this maps to the result's success flag and reads no response
                // data.
                return apiResult.isSuccess();
            }
        });
    }

    @Override
    public Observable<CreateDramaSingleResult> createDramaSingle(String serailsId, Uri coverUri,
            String title, List<DramaCategory> tags, boolean isOpen) {
        // Passes an empty drama id for creation and parses the successful result into
        // CreateDramaSingleResult.
        return editDramaSingle("", serailsId, coverUri, title, tags, isOpen).map(new Function<ApiResult, CreateDramaSingleResult>() {
            @Override
            public CreateDramaSingleResult apply(ApiResult apiResult) {
                return apiResult.getSuccess(CreateDramaSingleResult.class);
            }
        });
    }

    @Override
    public Observable<Boolean> modifyDramaSingle(@NonNull String dramaId, String serailsId, Uri coverUri,
            String title, List<DramaCategory> tags, boolean isOpen) {
        return editDramaSingle(dramaId, serailsId, coverUri, title, tags, isOpen).map(new Function<ApiResult, Boolean>() {
            @Override
            public Boolean apply(ApiResult apiResult) {
                return apiResult.isSuccess();
            }
        });
    }

    private Observable<ApiResult> editDramaSerails(
            final String serailsId,
            Uri coverUri, final String title, final List<DramaCategory> tags, final String intro) {
        // With no cover, title_image is sent as an empty string and no upload happens.
        if (coverUri == null) {
            return doEditDramaSerails(serailsId, "", title, tags, intro);
        }
        // Builds an ImageBean from the single cover string. If it yields no local file, the first
        // remote entry's first value is used directly as the image URL.
        final ImageBean imageBean = new ImageBean().put(coverUri.toString(), null);
        if (imageBean.getLocalImages().isEmpty()) {
            return doEditDramaSerails(serailsId, imageBean.getRemoteImages().get(0).first, title, tags, intro);
        }
        // The upload starts inside subscribe, so nothing is uploaded until the Observable is
        // subscribed. The value emitted is the remote path computed before the upload, not
        // anything the upload returns.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                final BatchUploadTask task = new BatchUploadTask();
                File localFile = imageBean.getLocalImages().get(0);
                final String image = addTaskAndGetUrl(task, localFile);
                task.setUploadCallback(new IUploadCallback() {

                    @Override
                    public void onUploadSuccess(ITask task) {
                        emitter.onNext(image);
                        emitter.onComplete();
                    }

                    @Override
                    public void onUploadFailure(ITask task) {
                        // An upload failure ends the chain with an error whose message asks the
                        // user to retry, so the edit request in flatMap is never sent.
                        emitter.onError(new IllegalStateException("图片上传失败，请重试"));
                    }
                }).startBatchUpload();
            }
        }).flatMap(new Function<String, ObservableSource<ApiResult>>() {
            @Override
            public ObservableSource<ApiResult> apply(String s) {
                // Runs only after onNext, that is, after the cover upload has succeeded.
                return doEditDramaSerails(serailsId, s, title, tags, intro);
            }
        });
    }

    private Observable<ApiResult> doEditDramaSerails(String serailsId,
                                                     String imageUrl, String title, List<DramaCategory> tags, String intro) {
        // Joins the tag ids with commas and drops the trailing one. For example, ids 3 and 7 build
        // "3,7," and then "3,7". The list must hold at least one tag, because with none
        // deleteCharAt(-1) throws.
        StringBuilder sb = new StringBuilder();
        for (DramaCategory tag : tags) {
            sb.append(tag.tagId);
            sb.append(',');
        }
        sb.deleteCharAt(sb.length() - 1);
        return Request.build("?m=Api&c=ChumanDramaGroup&a=edit_drama_group")
                .setMethod(1)
                .addBodyParams("group_id", serailsId)
                .addBodyParams("title_image", imageUrl)
                .addBodyParams("title", title)
                .addBodyParams("category", sb.toString())
                .addBodyParams("desc", intro)
                .rx();
    }

    /**
     * Resolves the cover the same way as editDramaSerails, but the follow-up request carries the
     * drama id, the series id and the open flag instead of an intro.
     */
    private Observable<ApiResult> editDramaSingle(
            final String dramaId, final String serailsId,
            Uri coverUri, final String title, final List<DramaCategory> tags, final boolean isOpen) {
        if (coverUri == null) {
            return doEditDramaSingle(dramaId, serailsId, "", title, tags, isOpen);
        }
        final ImageBean imageBean = new ImageBean().put(coverUri.toString(), null);
        if (imageBean.getLocalImages().isEmpty()) {
            return doEditDramaSingle(dramaId, serailsId,
                    imageBean.getRemoteImages().get(0).first, title, tags, isOpen);
        }
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                final BatchUploadTask task = new BatchUploadTask();
                File localFile = imageBean.getLocalImages().get(0);
                final String image = addTaskAndGetUrl(task, localFile);
                task.setUploadCallback(new IUploadCallback() {

                    @Override
                    public void onUploadSuccess(ITask task) {
                        emitter.onNext(image);
                        emitter.onComplete();
                    }

                    @Override
                    public void onUploadFailure(ITask task) {
                        emitter.onError(new IllegalStateException("图片上传失败，请重试"));
                    }
                }).startBatchUpload();
            }
        }).flatMap(new Function<String, ObservableSource<ApiResult>>() {
            @Override
            public ObservableSource<ApiResult> apply(String s) {
                return doEditDramaSingle(dramaId, serailsId, s, title, tags, isOpen);
            }
        });
    }

    private Observable<ApiResult> doEditDramaSingle(String dramaId, String serailsId,
            String imageUrl, String title, List<DramaCategory> tags, boolean isOpen) {
        // Builds the same comma-joined category string as doEditDramaSerails, so at least one tag
        // is required here too.
        StringBuilder sb = new StringBuilder();
        for (DramaCategory tag : tags) {
            sb.append(tag.tagId);
            sb.append(',');
        }
        sb.deleteCharAt(sb.length() - 1);
        // Null and empty ids are both sent as an empty string, so a single with no series goes out
        // with an empty group_id.
        return Request.build("?m=Api&c=ChumanDrama&a=edit_drama")
                .setMethod(1)
                .addBodyParams("drama_id", TextUtils.isEmpty(dramaId) ? "" : dramaId)
                .addBodyParams("group_id", TextUtils.isEmpty(serailsId) ? "" : serailsId)
                .addBodyParams("title_image", imageUrl)
                .addBodyParams("title", title)
                .addBodyParams("category", sb.toString())
                .addBodyParams("is_release", String.valueOf(isOpen ? 1 : 2))
                .rx();
    }

    /**
     * Derives the remote path from the file's hash and the item's MIME type, registers the
     * local-to-remote pair on the task, and returns that path. The caller then emits it once the
     * batch upload succeeds.
     */
    private String addTaskAndGetUrl(BatchUploadTask task, File file) {
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        String url = MBase64.getFileHash(item.path);
        item.setFullQiniuPath(url, item.getMimeTypeText());
        task.addTask(item.path, item.getFullQiniuPath());
        return item.getFullQiniuPath();
    }

}
