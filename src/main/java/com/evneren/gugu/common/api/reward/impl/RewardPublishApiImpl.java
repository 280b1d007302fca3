/*
 * Client calls for a reward question feature: reading work lists and reward amounts, publishing a
 * question, and posting or editing an answer. Read calls send a request, parse the result data
 * into a model with JSONHelper and pass it to the HttpCallback, turning any parse exception into
 * onFailed. Write calls with local images first queue those files in one BatchUploadTask. Each
 * file's remote path is computed before the upload starts, so the image JSON is built up front.
 * The real request is sent only from onUploadSuccess. Calls with no images skip the upload and
 * send at once.
 */
package com.evneren.gugu.common.api.reward.impl;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.api.reward.RewardPublishApi;
import com.evneren.gugu.common.interfaces.HttpCallback;
import com.evneren.gugu.common.model.reward.AllRewardMoney;
import com.evneren.gugu.common.model.reward.AllWorks;
import com.evneren.gugu.common.model.reward.RewardType;
import com.evneren.gugu.common.model.reward.SingleWorks;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.qiniu.BatchUploadTask;
import com.evneren.gugu.common.utils.qiniu.ITask;
import com.evneren.gugu.common.utils.qiniu.IUploadCallback;
import com.evneren.gugu.data.component.secure.MBase64;
import com.evneren.gugu.data.model.image.ImageBean;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.data.repository.GZQRouter;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.lib.core.common.BitmapUtils;
import com.evneren.lib.core.common.ImageSize;

import java.io.File;
import java.util.List;

/**
 * Has no fields; every call builds its own Request and BatchUploadTask, so calls on one instance
 * share no state.
 */
public class RewardPublishApiImpl implements RewardPublishApi {
    @Override
    public void listWorks(final RewardType type, WorksClassify classify, final HttpCallback<AllWorks> callback) {
        // Sends the reward type code and work classification code as URL parameters and parses the
        // whole result data as AllWorks.
        Request.build("?m=Api&c=RewardQuestion&a=get_reward_all_obj_list")
                .setMethod(0)
                .addUrlParams("type", String.valueOf(type.code))
                .addUrlParams("obj_type", String.valueOf(classify.code))
                .sendRequest(new RequestCallback(null) {
            @Override
            protected void onSuccess(ApiResult result) {
                try {
                    // The try also covers callback.onSuccess, so an exception thrown by the
                    // caller's success handler is reported again through onFailed.
                    AllWorks allWorks = (AllWorks) JSONHelper.fromJson(result.getData(), new TypeToken<AllWorks>() {}.getType());
                    callback.onSuccess(allWorks);
                } catch (Exception e) {
                    callback.onFailed(e);
                }
            }

            @Override
            protected void onFail(Exception e, String msg) {
                // Only the exception reaches the caller; the message text is dropped.
                callback.onFailed(e);
            }
        });
    }

    @Override
    public void listWorksBySerials(final RewardType type, WorksClassify classify, String groupId, final HttpCallback<List<SingleWorks>> callback) {
        // Same query as listWorks plus group_id, and the response is parsed into the same AllWorks
        // shape, but only its single works list is handed on.
        Request.build("?m=Api&c=RewardQuestion&a=get_reward_group_obj_list")
                .setMethod(0)
                .addUrlParams("type", String.valueOf(type.code))
                .addUrlParams("obj_type", String.valueOf(classify.code))
                .addUrlParams("group_id", groupId)
                .sendRequest(new RequestCallback(null) {
            @Override
            protected void onSuccess(ApiResult result) {
                try {
                    AllWorks allWorks = (AllWorks) JSONHelper.fromJson(result.getData(), new TypeToken<AllWorks>() {}.getType());
                    // Any exception from parsing or from reading getSingleWorks on the parsed
                    // object goes to onFailed.
                    callback.onSuccess(allWorks.getSingleWorks());
                } catch (Exception e) {
                    callback.onFailed(e);
                }
            }

            @Override
            protected void onFail(Exception e, String msg) {
                callback.onFailed(e);
            }
        });
    }

    @Override
    public void listMoney(final RewardType type, final HttpCallback<AllRewardMoney> callback) {
        // Takes only the reward type code; the result is parsed as AllRewardMoney.
        Request.build("?m=Api&c=RewardQuestion&a=get_reward_list")
                .setMethod(0)
                .addUrlParams("type", String.valueOf(type.code))
                .sendRequest(new RequestCallback(null) {
            @Override
            protected void onSuccess(ApiResult result) {
                try {
                    AllRewardMoney allRewardMoney = (AllRewardMoney) JSONHelper.fromJson(result.getData(), new TypeToken<AllRewardMoney>() {}.getType());
                    callback.onSuccess(allRewardMoney);
                } catch (Exception e) {
                    callback.onFailed(e);
                }
            }

            @Override
            protected void onFail(Exception e, String msg) {
                callback.onFailed(e);
            }
        });
    }

    @Override
    public void publish(final RewardType type, final WorksType worksType, final String worksId, final long moneyId, final String explain, File cover, final List<File> references, final HttpCallback<String> callback) {
        // With no cover and a null or empty reference list, nothing is uploaded and the question
        // is published with no image fields.
        if (cover == null && (references == null || references.isEmpty())) {
            doPublish(type, worksType, worksId, moneyId, explain, null, null, callback);
            return;
        }

        // Cover and references share one batch, so one success or failure callback covers the
        // whole set.
        final BatchUploadTask task = new BatchUploadTask();
        // The cover entry carries url, max_width and max_height, while reference entries below
        // carry only the url string.
        final JsonObject originalImageInfo = cover != null ? addTask(task, cover) : null;
        final JsonArray referenceImageInfos;

        // A non-null but empty list yields an empty array, which doPublish leaves out. For
        // example, a cover with an empty list sends only question_img.
        if (references != null) {
            referenceImageInfos = new JsonArray();
            for (File file : references) {
                // Each reference becomes a bare path string, giving an array such as ["a","b"]
                // rather than objects.
                referenceImageInfos.add(addTaskAndGetUrl(task, file));
            }
        } else {
            referenceImageInfos = null;
        }
        // doPublish runs only after the batch reports success. On failure the caller gets an
        // IllegalStateException with a fixed message and no publish request is sent.
        task.setUploadCallback(new IUploadCallback() {
            @Override
            public void onUploadSuccess(ITask task) {
                doPublish(type, worksType, worksId, moneyId, explain, originalImageInfo, referenceImageInfos, callback);
            }

            @Override
            public void onUploadFailure(ITask task) {
                callback.onFailed(new IllegalStateException("图片上传失败，请重试"));
            }
        }).startBatchUpload();
    }

    /**
     * A null worksType and a null or empty worksId are sent as empty strings, not left out;
     * explain is sent unchanged.
     */
    private void doPublish(RewardType type, WorksType worksType, String worksId, long moneyId,
                                String explain, JsonObject originalImageInfo, JsonArray referenceImageInfos,
                                final HttpCallback<String> callback) {
        Request request = Request.build("?m=Api&c=RewardQuestion&a=publish_reward_question")
                .setMethod(1)
                .addBodyParams("type", String.valueOf(type.code))
                .addBodyParams("obj_type", (worksType != null) ? String.valueOf(worksType.code) : "")
                .addBodyParams("obj_id", TextUtils.isEmpty(worksId) ? "" : worksId)
                .addBodyParams("reward_id", String.valueOf(moneyId))
                .addBodyParams("question_desc", explain);
        // The single cover is wrapped in a one-element array, e.g.
        // [{"url":"x","max_width":1080,"max_height":720}].
        if (originalImageInfo != null) {
            final JsonArray questionImageJsonArray = new JsonArray();
            questionImageJsonArray.add(originalImageInfo);
            request.addBodyParams("question_img", questionImageJsonArray.toString());
        }

        if (referenceImageInfos != null && referenceImageInfos.size() > 0) {
            request.addBodyParams("reference_img", referenceImageInfos.toString());
        }
        request.sendRequest(new RequestCallback(null) {
            @Override
            protected void onSuccess(ApiResult result) {
                try {
                    // Only status "ok" counts as success. reward_question_id is then read from the
                    // data object as a string; if the data is not an object or the field is
                    // absent, the exception goes to onFailed. Any other status is reported as an
                    // IllegalStateException.
                    if (RewardPublishApiImpl.isSuccess(result)) {
                        callback.onSuccess(
                                result.getData()
                                .getAsJsonObject()
                                .getAsJsonPrimitive("reward_question_id")
                                .getAsString());
                    } else {
                        callback.onFailed(new IllegalStateException("数据错误"));
                    }
                } catch (Exception e) {
                    callback.onFailed(e);
                }
            }

            @Override
            protected void onFail(Exception e, String msg) {
                callback.onFailed(e);
            }

            // Returns false for the base callback's unknown-error-code hook; the other requests
            // here leave it at its default.
            @Override
            protected boolean isGlobalHandleUnknownErrorCode() {
                return false;
            }
        });
    }

    /**
     * Wraps the one file in an ImageBean and delegates, so it takes the same upload and send path
     * as the bean overload.
     */
    @Override
    public void publishAnswer(final long rewardId, final String explain, File photo, HttpCallback<Boolean> callback) {
        ImageBean imagePack = new ImageBean().put(photo);
        publishAnswer(rewardId, explain, imagePack, callback);
    }

    @Override
    public void publishAnswer(final long rewardId, final String explain, ImageBean photos, final HttpCallback<Boolean> callback) {

        // A null or empty bean sends a text-only answer.
        if (photos == null || photos.isEmpty()) {
            doPublishAnswer(rewardId, explain, null, callback);
            return;
        }
        // Remote images already have a URL and size, so they need no upload. They go into the
        // array first and local images are appended after, so the order sent is remote then local.
        final JsonArray imageInfos = new JsonArray();
        for (Pair<String, ImageSize> remoteImageData : photos.getRemoteImages()) {
            JsonObject imageInfo = new JsonObject();
            imageInfo.addProperty("url", remoteImageData.first);
            imageInfo.addProperty("max_width", remoteImageData.second.getWidth());
            imageInfo.addProperty("max_height", remoteImageData.second.getHeight());
            imageInfos.add(imageInfo);
        }
        // With only remote images nothing is uploaded and the answer is sent at once.
        if (photos.getLocalImages().isEmpty()) {
            doPublishAnswer(rewardId, explain, imageInfos, callback);
        } else {
            final BatchUploadTask batchUploadTask = new BatchUploadTask();
            for (File file : photos.getLocalImages()) {
                // Local entries are added with their precomputed remote paths before
                // startBatchUpload, so imageInfos is complete when onUploadSuccess fires.
                imageInfos.add(addTask(batchUploadTask, file));
            }
            batchUploadTask
                    .setUploadCallback(new IUploadCallback() {
                        @Override
                        public void onUploadSuccess(ITask task) {
                            doPublishAnswer(rewardId, explain, imageInfos, callback);
                        }

                        @Override
                        public void onUploadFailure(ITask task) {
                            callback.onFailed(new IllegalStateException("图片上传失败，请重试"));
                        }
                    })
                    .startBatchUpload();
        }
    }

    private void doPublishAnswer(long rewardId, String explain, JsonArray imageInfos,
                                 final HttpCallback<Boolean> callback) {
        // img_obj_list is added only for a non-empty array, so an empty array is sent the same way
        // as null.
        Request request = Request.build("?m=Api&c=RewardQuestion&a=answer_reward_question")
                .setMethod(1)
                .addBodyParams("reward_question_id", String.valueOf(rewardId))
                .addBodyParams("content", explain);

        if (imageInfos != null && imageInfos.size() > 0) {
            request.addBodyParams("img_obj_list", imageInfos.toString());
        }

        request.sendRequest(new RequestCallback(null) {
            @Override
            protected void onSuccess(ApiResult result) {
                try {
                    // Two different checks are used. result.isSuccess() gates raising the
                    // attention value for the router's current target; that call is subscribed
                    // with no handlers and its outcome is ignored. The caller receives the "ok"
                    // status check, so a non-ok status arrives as onSuccess(false), not onFailed.
                    if (result.isSuccess() && GZQRouter.getInstance().isValid()) {
                        RepositoryProvider.providerSubscribed()
                                .addAttentionValueByLike(GZQRouter.getInstance().getTarget()).subscribe();
                    }
                    callback.onSuccess(RewardPublishApiImpl.isSuccess(result));
                } catch (Exception e) {
                    callback.onFailed(e);
                }
            }

            @Override
            protected void onFail(Exception e, String msg) {
                callback.onFailed(e);
            }
        });
    }

    /**
     * Same image handling as publishAnswer, but it targets an existing answer id and ends in
     * doModifyAnswer.
     */
    @Override
    public void modifyAnswer(final long answerId, final String explain, ImageBean photos, final HttpCallback<Boolean> callback) {
        if (photos == null || photos.isEmpty()) {
            doModifyAnswer(answerId, explain, null, callback);
            return;
        }
        final JsonArray imageInfos = new JsonArray();
        for (Pair<String, ImageSize> remoteImageData : photos.getRemoteImages()) {
            JsonObject imageInfo = new JsonObject();
            imageInfo.addProperty("url", remoteImageData.first);
            imageInfo.addProperty("max_width", remoteImageData.second.getWidth());
            imageInfo.addProperty("max_height", remoteImageData.second.getHeight());
            imageInfos.add(imageInfo);
        }
        if (photos.getLocalImages().isEmpty()) {
            doModifyAnswer(answerId, explain, imageInfos, callback);
        } else {
            final BatchUploadTask batchUploadTask = new BatchUploadTask();
            for (File file : photos.getLocalImages()) {
                imageInfos.add(addTask(batchUploadTask, file));
            }
            batchUploadTask
                    .setUploadCallback(new IUploadCallback() {
                        @Override
                        public void onUploadSuccess(ITask task) {
                            doModifyAnswer(answerId, explain, imageInfos, callback);
                        }

                        @Override
                        public void onUploadFailure(ITask task) {
                            callback.onFailed(new IllegalStateException("图片上传失败，请重试"));
                        }
                    })
                    .startBatchUpload();
        }
    }

    private void doModifyAnswer(long answerId, String explain, JsonArray imageInfos, final HttpCallback<Boolean> callback) {
        // Same body layout as doPublishAnswer, keyed by answer_id instead of reward_question_id.
        Request request = Request.build("?m=Api&c=RewardQuestion&a=edit_question_answer")
                .setMethod(1)
                .addBodyParams("answer_id", String.valueOf(answerId))
                .addBodyParams("content", explain);
        if (imageInfos != null && imageInfos.size() > 0) {
            request.addBodyParams("img_obj_list", imageInfos.toString());
        }
        request.sendRequest(new RequestCallback(null) {
            @Override
            protected void onSuccess(ApiResult result) {
                try {
                    // Has no side effects, unlike doPublishAnswer. The caller gets the "ok" status
                    // check as a boolean.
                    callback.onSuccess(RewardPublishApiImpl.isSuccess(result));
                } catch (Exception e) {
                    callback.onFailed(e);
                }
            }

            @Override
            protected void onFail(Exception e, String msg) {
                callback.onFailed(e);
            }
        });
    }

    /**
     * Reads the image size from the local file and queues its upload. For a 1080x720 file it
     * returns {"url":path,"max_width":1080,"max_height":720}.
     */
    private JsonObject addTask(BatchUploadTask task, File file) {
        ImageSize imageSize = BitmapUtils.getImageSize(file);
        JsonObject imageInfo = new JsonObject();
        imageInfo.addProperty("url", addTaskAndGetUrl(task, file));
        imageInfo.addProperty("max_width", imageSize.getWidth());
        imageInfo.addProperty("max_height", imageSize.getHeight());
        return imageInfo;
    }

    /**
     * The remote path comes from the file's content hash and the ImageItem's mime type text, so
     * files with the same content and type get the same path. It registers the local-to-remote
     * pair with the batch and returns the remote path at once, before anything is uploaded.
     */
    private String addTaskAndGetUrl(BatchUploadTask task, File file) {
        ImageItem imageItem = new ImageItem();
        imageItem.path = file.getAbsolutePath();
        final String imagePath = imageItem.path;
        imageItem.setFullQiniuPath(
                MBase64.getFileHash(imagePath),
                imageItem.getMimeTypeText());
        task.addTask(imagePath, imageItem.getFullQiniuPath());
        return imageItem.getFullQiniuPath();
    }

    /**
     * Exact, case-sensitive match on "ok"; a null status gives false rather than throwing.
     */
    private static boolean isSuccess(ApiResult result) {
        return "ok".equals(result.getStatus());
    }
}
