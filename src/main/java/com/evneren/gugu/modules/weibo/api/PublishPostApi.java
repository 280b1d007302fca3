/*
 * Sends a new post to the server, uploading any local images first so that every image can be
 * listed by remote URL along with its size. The image-aware publishPost splits an ImageBean into
 * two groups. Remote entries are encoded straight into a JSON array. Each local file is queued on
 * a BatchUploadTask, and its hash-derived storage path is written into the array before the upload
 * starts. The JsonArray overload builds and sends the form request. It is called directly when
 * there are no images or no local images, and otherwise from the upload success callback.
 */
package com.evneren.gugu.modules.weibo.api;

import android.app.Activity;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.model.ImageBean;
import com.evneren.gugu.common.model.ImageSize;
import com.evneren.gugu.common.model.KeyValue;
import com.evneren.gugu.common.utils.ImageUtil;
import com.evneren.gugu.common.utils.qiniu.BatchUploadTask;
import com.evneren.gugu.common.utils.qiniu.ITask;
import com.evneren.gugu.common.utils.qiniu.IUploadCallback;
import com.evneren.gugu.data.component.secure.MBase64;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PublishPostApi extends AbsApi {
    /**
     * Post type codes sent as the "type" form field. The serialize values 3 and 13 match the types
     * that the serialize picker controllers set on the item they return.
     */
    public static final int TYPE_IMG = 1;
    public static final int TYPE_PLAN = 10;
    public static final int TYPE_COMIC_SERIALIZE = 3;
    public static final int TYPE_PLAY_SERIALIZE = 13;
    public static final int OWNER_TYPE_COMIC_CLUB = 1;
    public static final int OWNER_TYPE_COMIC_POST_BAR = 2;

    @IntDef({OWNER_TYPE_COMIC_CLUB, OWNER_TYPE_COMIC_POST_BAR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OwnerType{}

    @IntDef({TYPE_IMG, TYPE_PLAN, TYPE_PLAY_SERIALIZE, TYPE_COMIC_SERIALIZE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type{}

    public PublishPostApi(Activity context) {
        super(context);
    }

    /**
     * The array lists remote images first, then local files in getLocalImages order. If an upload
     * fails, the post is not sent and the error goes to callback instead; with a null callback the
     * failure is silent.
     */
    public void publishPost(final @Type int type, final @OwnerType int ownerType, final String ownerId,
                            @Nullable final String title, @Nullable final String content,
                            final String shareObj, ImageBean images, @Nullable final StatusCallback callback) {
        if (images == null || images.isEmpty()) {
            publishPost(type, ownerType, ownerId, title, content, shareObj, (JsonArray) null, callback);
            return;
        }
        final JsonArray imageInfos = new JsonArray();
        for (KeyValue<String, ImageSize> entry : images.getRemoteImages()) {
            JsonObject object = new JsonObject();
            object.addProperty("url", entry.key);
            object.addProperty("max_width", entry.value.getWidth());
            object.addProperty("max_height", entry.value.getHeight());
            imageInfos.add(object);
        }
        if (images.getLocalImages().isEmpty()) {
            publishPost(type, ownerType, ownerId, title, content, shareObj, imageInfos, callback);
            return;
        }
        // Local images are uploaded first; the post is sent once all uploads succeed
        BatchUploadTask batchUploadTask = new BatchUploadTask();
        for (File file : images.getLocalImages()) {
            // Each entry is added now with its final URL, so the array captured by the callback
            // already holds every image when the upload succeeds.
            imageInfos.add(addTask(batchUploadTask, file));
        }
        batchUploadTask.setUploadCallback(new IUploadCallback() {
            @Override
            public void onUploadSuccess(ITask task) {
                publishPost(type, ownerType, ownerId, title, content, shareObj, imageInfos, callback);
            }

            @Override
            public void onUploadFailure(ITask task) {
                if (callback != null) {
                    callback.onFail("图片上传失败，请重试");
                }
            }
        }).startBatchUpload();

    }

    public void publishPost(@Type int type, @OwnerType int ownerType, String ownerId,
                            @Nullable String title, @Nullable String content,
                            String shareObj, JsonArray images, @Nullable StatusCallback callback) {
        // Title and content are always added. share_obj and img_list are added only when
        // non-empty, so an empty JsonArray is treated the same as null.
        Request request = Request.build("?m=Api&c=Post&a=add_post").setMethod(1)
                .addBodyParams("type", String.valueOf(type))
                .addBodyParams("owner_type", String.valueOf(ownerType))
                .addBodyParams("owner_id", ownerId)
                .addBodyParams("title", title)
                .addBodyParams("content", content);
        if (!TextUtils.isEmpty(shareObj)) {
            request.addBodyParams("share_obj", shareObj);
        }
        if (images != null && images.size() > 0) {
            // The array is sent as one JSON string, for example
            // [{"url":"...","max_width":800,"max_height":600}].
            request.addBodyParams("img_list", images.toString());
        }
        request.sendRequest(callback);
    }

    private JsonObject addTask(BatchUploadTask batchUploadTask, File file) {
        // size[0] is stored as max_width and size[1] as max_height, using the same keys as the
        // remote image entries.
        int[] size = ImageUtil.getBitmapSize(file.getAbsolutePath());
        JsonObject object = new JsonObject();
        object.addProperty("url", addTaskAndGetUrl(batchUploadTask, file));
        object.addProperty("max_width", size[0]);
        object.addProperty("max_height", size[1]);
        return object;
    }

    /**
     * The storage key comes from MBase64.getFileHash of the file path, so the full path is known
     * before any upload runs. It is registered on the batch against the local path, and the same
     * value is returned for the JSON entry.
     */
    private String addTaskAndGetUrl(BatchUploadTask task, File file) {
        ImageItem imageItem = new ImageItem();
        imageItem.path = file.getAbsolutePath();
        final String filePath = imageItem.path;
        String qiniuKey = MBase64.getFileHash(filePath);
        imageItem.setFullQiniuPath(qiniuKey, imageItem.getMimeTypeText());
        task.addTask(filePath, imageItem.getFullQiniuPath());
        return imageItem.getFullQiniuPath();
    }
}
