/*
 * Sends comments to the server through CommentApi, uploading any attached images or video first.
 * Each posting method is one RxJava chain: the upload step emits uploaded keys with image sizes, a
 * mapping step turns them into a JSON string, and a final step calls the API. Every API result
 * then passes through the inherited unwrap() and then process() transformers. The pro*Comment
 * methods, the reply methods and gradeComicComment skip uploads and call the API directly. No
 * state is kept beyond the api handed to the superclass.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.data.component.qiniu.FileUploadManager;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.UploadInfo;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.gugu.data.model.comment.PostComment;
import com.evneren.gugu.data.model.school.LocalVideoInfo;
import com.evneren.gugu.data.remote.api.CommentApi;
import com.evneren.lib.core.common.BitmapUtils;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.util.List;

public class CommentRepository extends ResponseRepository<CommentApi> {

    public CommentRepository(CommentApi api) {
        super(api);
    }

    /**
     * The processed stream is cut to its first value with firstElement(), so the Maybe completes
     * empty if that stream ends without emitting. proDramaComment and proMovieComment below use
     * the same chain against their own endpoints.
     */
    public Maybe<JsonElement> proComicComment(String workID, int score, String imgurl) {
        return api.proComicComment(workID, score, imgurl)
                .compose(ResponseRepository.unwrap())
                .compose(process())
                .firstElement();
    }

    public Maybe<JsonElement> proDramaComment(String workID, int score, String imgurl) {
        return api.proDramaComment(workID, score, imgurl)
                .compose(ResponseRepository.unwrap())
                .compose(process())
                .firstElement();
    }

    public Maybe<JsonElement> proMovieComment(String workID, int score, String imgurl) {
        return api.proMovieComment(workID, score, imgurl)
                .compose(ResponseRepository.unwrap())
                .compose(process())
                .firstElement();
    }

    // 评论加图片
    public Maybe<JsonElement> postComment(final String postID, final String content, @Nullable List<File> imgUrls) {
        // 上传图片
        return ImageUploadManager
                .upload(imgUrls)
                .map(new Function<List<Pair<String, ImageSize>>, String>() {
                    @Override
                    public String apply(List<Pair<String, ImageSize>> pairs) {
                        // When the upload step emits an empty list, the image argument becomes ""
                        // rather than "[]". With two uploads it becomes a two-element array whose
                        // objects each hold url, max_width and max_height.
                        if (!pairs.isEmpty()) {
                            JsonArray jsonArray = new JsonArray();
                            for (Pair<String, ImageSize> pair : pairs) {
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("url", pair.first);
                                // Width and height come from the ImageSize that the upload step
                                // pairs with each uploaded key.
                                jsonObject.addProperty("max_width", pair.second.getWidth());
                                jsonObject.addProperty("max_height", pair.second.getHeight());
                                jsonArray.add(jsonObject);
                            }
                            return jsonArray.toString();
                        }
                        return "";
                    }
                })
                .switchMap(new Function<String, ObservableSource<JsonElement>>() {
                    @Override
                    public ObservableSource<JsonElement> apply(String image) {
                        // This three-argument overload takes the image string before the content.
                        // The four-argument overload used below takes the content second.
                        return api.postComment(postID, image, content).compose(unwrap()).compose(process());
                    }
                })
                .firstElement();
    }

    /**
     * 发送评论,可附带图片或视频;有视频时先上传视频和封面
     *
     * @param commentId        评论对象id
     * @param contentTxt       评论内容
     * @param files            评论图片
     * @param voicePlayingTime 评论视频
     * @return 评论
     */
    public Observable<PostComment> postComment(@NonNull final String commentId,
                                               @NonNull final String contentTxt,
                                               @Nullable List<File> files,
                                               @Nullable final LocalVideoInfo voicePlayingTime) {
        // A non-null LocalVideoInfo selects the video branch, and the files list is then ignored
        // entirely. Otherwise only images are sent.
        if (voicePlayingTime != null) {
            return FileUploadManager.uploadVideoProgress(voicePlayingTime.videoQiniuPath, voicePlayingTime.videoFile)
                    .filter(new Predicate<UploadInfo>() {
                        @Override
                        public boolean test(UploadInfo uploadInfo) throws Exception {
                            // Only the progress event whose percent is exactly 1f passes, so
                            // intermediate progress events are dropped. The cover upload starts
                            // only once the video upload reports completion.
                            return uploadInfo.percent == 1f;
                        }
                    })
                    .flatMap(new Function<UploadInfo, ObservableSource<Pair<String, ImageSize>>>() {
                        @Override
                        public ObservableSource<Pair<String, ImageSize>> apply(@io.reactivex.annotations.NonNull UploadInfo uploadInfo) throws Exception {
                            // The cover goes to its own qiniu path. The pair this emits is not
                            // read downstream, which takes the path and size from voicePlayingTime
                            // instead.
                            return ImageUploadManager.upload(voicePlayingTime.coverImageQiniuPath, voicePlayingTime.coverImageFile);
                        }
                    })
                    .flatMap(new Function<Pair<String, ImageSize>, ObservableSource<PostComment>>() {
                        @Override
                        public ObservableSource<PostComment> apply(@io.reactivex.annotations.NonNull Pair<String, ImageSize> pair) throws Exception {
                            JsonObject jsonObject = new JsonObject();
                            // The cover's dimensions are measured from the local file rather than
                            // taken from the upload result.
                            ImageSize imageSize = BitmapUtils.getImageSize(voicePlayingTime.coverImageFile);
                            jsonObject.addProperty("url", voicePlayingTime.coverImageQiniuPath);
                            jsonObject.addProperty("max_width", imageSize.getWidth());
                            jsonObject.addProperty("max_height", imageSize.getHeight());
                            jsonObject.addProperty("video_url", voicePlayingTime.videoQiniuPath);
                            jsonObject.addProperty("length", voicePlayingTime.duration);
                            // The video JSON goes in the fourth argument with null images, the
                            // reverse of the image branch below.
                            return api.postComment(commentId, contentTxt, null, jsonObject.toString())
                                    .compose(unwrap())
                                    .compose(process());
                        }
                    });
        } else {
            // Unlike the first postComment, this upload uses UploadConfig.fromGlobalSettings().
            return ImageUploadManager.upload(files, UploadConfig.fromGlobalSettings()).map(new Function<List<Pair<String, ImageSize>>, JsonArray>() {
                @Override
                public JsonArray apply(@io.reactivex.annotations.NonNull List<Pair<String, ImageSize>> pairs) {
                    // Always returns an array, which is empty when no upload was emitted, so the
                    // next step can test its size.
                    JsonArray jsonArray = new JsonArray();
                    if (!pairs.isEmpty()) {
                        for (Pair<String, ImageSize> pair : pairs) {
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("url", pair.first);
                            jsonObject.addProperty("max_width", pair.second.getWidth());
                            jsonObject.addProperty("max_height", pair.second.getHeight());
                            jsonArray.add(jsonObject);
                        }
                    }
                    return jsonArray;
                }
            })
                    .flatMap(new Function<JsonArray, ObservableSource<PostComment>>() {
                        @Override
                        public ObservableSource<PostComment> apply(@io.reactivex.annotations.NonNull JsonArray jsonObject) {
                            String json = null;
                            // An empty array is sent as null rather than "[]". With one image,
                            // json becomes "[{"url":...,"max_width":...,"max_height":...}]".
                            if (jsonObject != null && jsonObject.size() > 0) {
                                json = jsonObject.toString();
                            }
                            return api.postComment(commentId, contentTxt, json, null)
                                    .compose(unwrap())
                                    .compose(process());
                        }
                    });
        }
    }

    /**
     * 回复评论
     *
     * @param commentId    回复评论id
     * @param replyContent 回复评论
     * @param replyId      回复被评论者id
     * @return 成功
     */
    public Observable<JsonElement> replayPostComment(@NonNull String commentId, @NonNull String replyContent, @Nullable final String replyId, final @Nullable String quoteId) {
        // A null quoteId or replyId is sent as "", and the third API argument is always "".
        return api.replayPostComment(commentId, replyContent, "", quoteId != null ? quoteId : "", replyId != null ? replyId : "")
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    /**
     *  回复评论
     * @param commentId 评论id
     * @param replyContent 回复内容
     * @param quoted_id 引用被评论者评论id
     * @param quoted_user_id 引用被评论者的id
     * @param reply_user_id 回复的用户id
     */
    public Observable<JsonElement> replayPostCommentReplay(@NonNull String commentId, @NonNull String quoted_id, @NonNull String replyContent, @Nullable String quoted_user_id, @Nullable String reply_user_id) {
        // Arguments go out in the order commentId, replyContent, quoted_id, reply_user_id,
        // quoted_user_id. Each null among the last two is sent as "".
        return api.replayPostComment(commentId, replyContent, quoted_id, reply_user_id != null ? reply_user_id : "", quoted_user_id != null ? quoted_user_id : "")
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<JsonElement> gradeComicComment(@NonNull String evictId, int evictType, int star, boolean is_new) {
        // is_new is sent as the integer 1 for true and 0 for false.
        return api.gradeComicComment(evictId, evictType, star, is_new ? 1 : 0)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

}
