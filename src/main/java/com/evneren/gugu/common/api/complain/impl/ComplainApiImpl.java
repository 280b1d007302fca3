/*
 * Implements the complaint calls over the app's request layer. publish first uploads the optional
 * image files in one batch to get a remote path for each. It joins those paths with commas, posts
 * them with the target id and message, and reduces the reply to its success flag. An upload
 * failure ends the stream with an error before any request is sent. detail posts the target id and
 * parses the reply data into a ComplainInfo.
 */
package com.evneren.gugu.common.api.complain.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.complain.ComplainApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.model.complain.ComplainInfo;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.qiniu.BatchUploadTask;
import com.evneren.gugu.common.utils.qiniu.ITask;
import com.evneren.gugu.common.utils.qiniu.IUploadCallback;
import com.evneren.gugu.data.component.secure.MBase64;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ComplainApiImpl implements ComplainApi {

    @Override
    public Observable<Boolean> publish(@NonNull final String reportTargetId, @NonNull final String message, @Nullable final List<File> images) {
        // The request is built only after the upload step emits its single path list, so every
        // image is stored before the complaint is posted.
        return getImageUrls(images).flatMap(
                new Function<List<String>, ObservableSource<ApiResult>>() {
                    @Override
                    public ObservableSource<ApiResult> apply(List<String> imageUrls) throws Exception {
                        String strImages = null;
                        // Joins paths with commas: ["a", "b"] first becomes "a,b," and then "a,b"
                        // once the trailing comma is dropped; with no images the field value stays
                        // null.
                        if (!imageUrls.isEmpty()) {
                            StringBuilder stringBuilder = new StringBuilder();
                            for (String image : imageUrls) {
                                stringBuilder.append(image).append(',');
                            }
                            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                            strImages = stringBuilder.toString();
                        }
                        return Request.build("?m=Api&c=Report&a=user_appeal")
                                .setMethod(1)
                                .addBodyParams("report_obj_id", reportTargetId)
                                .addBodyParams("message", message)
                                .addBodyParams("images", strImages)
                                .rx();
                    }
                }).map(new Function<ApiResult, Boolean>() {
            @Override
            public Boolean apply(ApiResult apiResult) throws Exception {
                // Only the success flag is kept; the reply data is not read.
                return apiResult.isSuccess();
            }
        });
    }

    private Observable<List<String>> getImageUrls(@Nullable final List<File> images) {
        // Wrapping in just(0).flatMap defers the empty check and the upload setup until
        // subscription.
        return Observable.just(0)
                .flatMap(new Function<Integer, ObservableSource<List<String>>>() {
                    @Override
                    public ObservableSource<List<String>> apply(Integer integer) throws Exception {
                        // Null or empty input skips uploading and emits one empty list, which
                        // publish turns into a null images field.
                        if (images == null || images.isEmpty()) {
                            return Observable.just(Collections.<String>emptyList());
                        } else {
                            // Subscribed on the io scheduler, so hashing, queuing and starting the
                            // batch run off the subscribing thread.
                            return Observable.create(new ObservableOnSubscribe<List<String>>() {
                                @Override
                                public void subscribe(final ObservableEmitter<List<String>> emitter) throws Exception {
                                    BatchUploadTask task = new BatchUploadTask();
                                    final List<String> imageUrl = new ArrayList<>();
                                    // Each file is queued and its remote path recorded in input
                                    // order before the batch starts, so the emitted list follows
                                    // the order of the given files.
                                    for (File file : images) {
                                        imageUrl.add(addTaskAndGetUrl(task, file));
                                    }

                                    // The callback is attached before startBatchUpload runs; the
                                    // whole list is emitted once on success, and a failure becomes
                                    // an error instead.
                                    task.setUploadCallback(new IUploadCallback() {
                                        @Override
                                        public void onUploadSuccess(ITask task) {
                                            emitter.onNext(imageUrl);
                                            emitter.onComplete();
                                        }

                                        @Override
                                        public void onUploadFailure(ITask task) {
                                            emitter.onError(new IllegalStateException("图片上传失败，请重试"));
                                        }
                                    }).startBatchUpload();
                                }
                            }).subscribeOn(Schedulers.io());
                        }
                    }
                });
    }

    @Override
    public Observable<ComplainInfo> detail(@NonNull final String reportTargetId) {
        return Request.build("?m=Api&c=Report&a=get_user_appeal_info")
                .setMethod(1)
                .addBodyParams("report_obj_id", reportTargetId)
                .rx().map(new Function<ApiResult, ComplainInfo>() {
                    @Override
                    public ComplainInfo apply(ApiResult apiResult) throws Exception {
                        // The reply data is parsed straight into a ComplainInfo; the success flag
                        // is not read here.
                        return JSONHelper.fromJson(
                                apiResult.getData(), new TypeToken<ComplainInfo>() {}.getType());
                    }
                });
    }

    /**
     * Derives the remote path from the value MBase64.getFileHash returns for the file plus its
     * MIME type text, queues an upload of the absolute local path to that remote path and returns
     * it.
     */
    private String addTaskAndGetUrl(BatchUploadTask task, File file) {
        ImageItem imageItem = new ImageItem();
        imageItem.path = file.getAbsolutePath();
        String filePath = imageItem.path;

        // 计算文件hash,重新生成key
        String md5 = MBase64.getFileHash(filePath);
        imageItem.setFullQiniuPath(md5, imageItem.getMimeTypeText());
        task.addTask(filePath, imageItem.getFullQiniuPath());
        return imageItem.getFullQiniuPath();
    }
}
