/*
 * Wraps the post endpoints of PostApi (post details, comments, replies, likes, topics, moderation
 * flags and recommendation feeds) as RxJava Observables. Almost every method chains the API call
 * through the inherited unwrap() and process() transformers. When the payload sits under a named
 * field, the keyed unwrap with a TypeToken is used instead. publishPost is the one multi-step
 * flow: it uploads an optional video, then that video's cover image, then the image list, and only
 * then calls the publish endpoint with the uploaded results serialized as JSON strings.
 * getTopicList normalises its arguments before calling the API and strips the response wrapper
 * afterwards.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.component.qiniu.FileUploadManager;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.UploadInfo;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.gugu.data.model.comment.PostComment;
import com.evneren.gugu.data.model.comment.PostReplyInfo;
import com.evneren.gugu.data.model.comment.PostWorkPermission;
import com.evneren.gugu.data.model.post.PostDetail;
import com.evneren.gugu.data.model.post.topic.TopicInfo;
import com.evneren.gugu.data.model.post.topic.TopicInfoList;
import com.evneren.gugu.data.model.post.topic.TopicTypeList;
import com.evneren.gugu.data.model.school.LocalVideoInfo;
import com.evneren.gugu.data.model.square.SquarePostInfo;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.remote.api.PostApi;
import com.evneren.lib.core.common.BitmapUtils;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.util.List;

public class PostRepository extends ResponseRepository<PostApi> {

    public PostRepository(PostApi api) {
        super(api);
    }

    public Observable<PostDetail> getPostDetail(String postId) {
        return api.getPostDetail(postId).compose(ResponseRepository.<PostDetail>unwrap()).compose(ResponseRepository.<PostDetail>process());
    }

    /**
     * The response's "list" field is deserialized into List<PostComment> through the TypeToken;
     * cursor may be null and is passed to the API unchanged, together with firstPageCount.
     */
    public Observable<List<PostComment>> getNewPostCommentList(String postId, @Nullable String cursor, int firstPageCount) {
        return api.getNewPostComments(postId, cursor, firstPageCount).compose(ResponseRepository.unwrap("list", new TypeToken<List<PostComment>>() {
        })).compose(ResponseRepository.<List<PostComment>>process());
    }

    /**
     * Same unwrapping as the newest-first list; only the endpoint differs.
     */
    public Observable<List<PostComment>> getHotPostCommentList(String postId, @Nullable String cursor, int firstPageCount) {
        return api.getHotPostComments(postId, cursor, firstPageCount).compose(ResponseRepository.unwrap("list", new TypeToken<List<PostComment>>() {
        })).compose(ResponseRepository.<List<PostComment>>process());
    }

    public Observable<JsonElement> likePost(String postId) {
        return api.likePost(postId).compose(ResponseRepository.<JsonElement>unwrap()).compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<JsonElement> likePostComment(String commentId) {
        return api.likePostComment(commentId).compose(ResponseRepository.<JsonElement>unwrap()).compose(ResponseRepository.<JsonElement>process());
    }

    /**
     * 发布动态
     */
    public Observable<JsonElement> publishPost(
            int ownerType,
            @NonNull String ownerId, int postType,
            @NonNull String postTitle, @NonNull String content,
            @Nullable String shareInfo,
            @Nullable List<File> images,
            @Nullable LocalVideoInfo localVideoInfo) {

        // Acts as a gate for the rest of the chain. Only its emission matters, not its value,
        // because the next flatMap ignores what it receives.
        Observable<Object> uploadVideoObs;
        if (localVideoInfo != null) {
            uploadVideoObs = FileUploadManager
                    .uploadVideoProgress(localVideoInfo.videoQiniuPath, localVideoInfo.videoFile)
                    .filter(new Predicate<UploadInfo>() {
                        @Override
                        public boolean test(UploadInfo uploadInfo) {
                            // The progress stream emits repeatedly during the upload; only the
                            // emission with percent equal to 1 passes, so the cover upload and the
                            // publish call wait for the finished video.
                            return uploadInfo.percent == 1;
                        }
                    })
                    .flatMap(new Function<UploadInfo, ObservableSource<Pair<String, ImageSize>>>() {
                        @Override
                        public ObservableSource<Pair<String, ImageSize>> apply(UploadInfo uploadInfo) {
                            // The cover image is uploaded to coverImageQiniuPath; the returned
                            // pair is not used later, since the cover's dimensions are read again
                            // from the local file when the video JSON is built.
                            return ImageUploadManager
                                    .upload(
                                            localVideoInfo.coverImageQiniuPath,
                                            localVideoInfo.coverImageFile
                                    );
                        }
                    })
                    .map(new Function<Pair<String, ImageSize>, Object>() {
                        @Override
                        public Object apply(Pair<String, ImageSize> stringImageSizePair) {
                            // Widens the Pair to Object so that both branches fit the shared
                            // Observable<Object> variable.
                            return stringImageSizePair;
                        }
                    });
        } else {
            // Without a video a single placeholder value is emitted at once, so the image upload
            // starts immediately.
            uploadVideoObs = Observable.just(0);
        }
        return uploadVideoObs.flatMap(new Function<Object, ObservableSource<JsonArray>>() {
                    @Override
                    public ObservableSource<JsonArray> apply(Object o) {
                        // Image upload runs once per gate emission, using the upload settings
                        // returned by UploadConfig.fromGlobalSettings().
                        return ImageUploadManager
                                .upload(images, UploadConfig.fromGlobalSettings())
                                .map(new Function<List<Pair<String, ImageSize>>, JsonArray>() {
                                    @Override
                                    public JsonArray apply(List<Pair<String, ImageSize>> list) {
                                        // Builds one object per uploaded image, e.g. two images
                                        // give
                                        // [{"url":..,"max_width":1080,"max_height":720},{...}]; an
                                        // empty result list gives an empty array.
                                        JsonArray jsonArray = new JsonArray();
                                        if (!list.isEmpty()) {
                                            for (Pair<String, ImageSize> pair : list) {
                                                JsonObject picInfo = new JsonObject();
                                                picInfo.addProperty("url", pair.first);
                                                picInfo.addProperty("max_width", pair.second.getWidth());
                                                picInfo.addProperty("max_height", pair.second.getHeight());
                                                jsonArray.add(picInfo);
                                            }
                                        }
                                        return jsonArray;
                                    }
                                });
                    }
                }).flatMap(new Function<JsonArray, ObservableSource<JsonElement>>() {
                    @Override
                    public ObservableSource<JsonElement> apply(JsonArray jsonArray) {
                        // Stays null when no video is attached; otherwise holds the cover URL and
                        // size, the uploaded video path and the duration.
                        JsonObject videoInfo = null;
                        if (localVideoInfo != null) {
                            videoInfo = new JsonObject();
                            // The width and height come from decoding the local cover file, not
                            // from the upload result.
                            ImageSize imageSize = BitmapUtils.getImageSize(localVideoInfo.coverImageFile);
                            videoInfo.addProperty("url", localVideoInfo.coverImageQiniuPath);
                            videoInfo.addProperty("max_width", imageSize.getWidth());
                            videoInfo.addProperty("max_height", imageSize.getHeight());
                            videoInfo.addProperty("video_url", localVideoInfo.videoQiniuPath);
                            videoInfo.addProperty("length", localVideoInfo.duration);
                        }
                        // An empty image array is sent as null rather than "[]", and a missing
                        // video is also sent as null; both payloads travel as JSON strings.
                        return api.publishPost(
                                ownerType, ownerId, postType, postTitle, content, shareInfo,
                                jsonArray.size() > 0 ? jsonArray.toString() : null,
                                videoInfo != null ? videoInfo.toString() : null
                        ).compose(PostRepository.<JsonElement>unwrap())
                                .compose(PostRepository.<JsonElement>process());
                    }
                });
    }

    /**
     * 获取话题分类列表
     */
    public Observable<TopicTypeList> getTopicTypeList() {
        return api.getTopicTypeList().compose(ResponseRepository.<TopicTypeList>unwrap()).compose(ResponseRepository.<TopicTypeList>process());
    }

    /**
     * 获取小分类列表
     */
    public Observable<List<TopicInfo>> getTopicList(int orderType, @Nullable String queryTypes, int page) {
        // orderType outside 1..2 falls back to 2, e.g. 0 → 2 and 3 → 2 while 1 stays 1; a null or
        // empty queryTypes becomes "0", and the page size is fixed at 30.
        int realOrderType = (orderType < 1 || orderType > 2) ? 2 : orderType;
        String realQueryTypes = TextUtils.isEmpty(queryTypes) ? "0" : queryTypes;
        return api.getTopicList(realOrderType, realQueryTypes, page, 30)
                .compose(ResponseRepository.<TopicInfoList>unwrap())
                .compose(ResponseRepository.<TopicInfoList>process())
                .map(new Function<TopicInfoList, List<TopicInfo>>() {
                    @Override
                    public List<TopicInfo> apply(TopicInfoList topicInfoList) {
                        // Drops the wrapper and emits only its list field.
                        return topicInfoList.list;
                    }
                });
    }

    /**
     * 关注话题
     */
    public Observable<JsonElement> followTopic(@NonNull String topicId) {
        // Topics are followed as region type 2, with the topic id passed as the region.
        return followPostRegion(2, topicId);
    }

    /**
     * 关注指定区域
     */
    public Observable<JsonElement> followPostRegion(int orderType, String region) {
        return api.followPostRegion(orderType, region).compose(ResponseRepository.<JsonElement>unwrap()).compose(ResponseRepository.<JsonElement>process());
    }

    /**
     * 取消关注话题
     */
    public Observable<JsonElement> unfollowTopic(String topicId) {
        // Mirrors followTopic: region type 2 with the topic id.
        return unfollowPostRegion(2, topicId);
    }

    /**
     * 取消关注指定区域
     */
    public Observable<JsonElement> unfollowPostRegion(int orderType, String region) {
        return api.unfollowPostRegion(orderType, region).compose(ResponseRepository.<JsonElement>unwrap()).compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<PostReplyInfo> getPostReplyList(String commentId, String cursor, boolean hotFirst) {
        // Replies are requested 30 at a time; the fourth API argument is fixed at 0, and hotFirst
        // becomes the flag 1 or 0.
        int preloadCount = 30;
        return api.getPostReplyList(
                commentId, cursor, preloadCount, 0, hotFirst ? 1 : 0
        ).compose(ResponseRepository.<PostReplyInfo>unwrap()).compose(ResponseRepository.<PostReplyInfo>process());
    }

    public Observable<PostComment> getCommentInfo(String commentId) {
        // The comment is read from the response's "info" field.
        return api.getCommentInfo(commentId).compose(ResponseRepository.<PostComment>unwrap("info", new TypeToken<PostComment>() {
        })).compose(ResponseRepository.<PostComment>process());
    }

    public Observable<Boolean> likePostReply(String replyId) {
        // The response body is unwrapped directly as a Boolean.
        return api.listPostReply(replyId).compose(ResponseRepository.<Boolean>unwrap()).compose(ResponseRepository.<Boolean>process());
    }

    public Observable<PostComment> addPostReply(String toId, String toUid, String toReplyId, String content, String pic) {
        return api.addPostReply(toId, toUid, toReplyId, content, pic).compose(ResponseRepository.<PostComment>unwrap()).compose(ResponseRepository.<PostComment>process());
    }

    public Observable<JsonElement> setPostTop(String postId, boolean isTop) {
        // The boolean is sent as a 1/0 flag, as in setPostSelected.
        return api.setPostTop(postId, isTop ? 1 : 0).compose(ResponseRepository.<JsonElement>unwrap()).compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<JsonElement> setPostSelected(String postId, boolean selected) {
        return api.setPostSelected(postId, selected ? 1 : 0).compose(ResponseRepository.<JsonElement>unwrap()).compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<JsonElement> deletePost(String postId) {
        return api.deletePost(postId).compose(ResponseRepository.<JsonElement>unwrap()).compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<PostWorkPermission> getReplyWorkPermission() {
        // The permission object is read from the response's "permiss" field.
        return api.getReplyWorkPermission().compose(ResponseRepository.<PostWorkPermission>unwrap("permiss", new TypeToken<PostWorkPermission>() {
        })).compose(ResponseRepository.<PostWorkPermission>process());
    }

    public Observable<JsonElement> sharePostSuccess(String postId) {
        return api.sharePostSuccess(postId).compose(ResponseRepository.<JsonElement>unwrap()).compose(ResponseRepository.<JsonElement>process());
    }

    /**
     * position may be null; the posts come from the "list" field.
     */
    public Observable<List<SquarePostInfo>> listRecommendVideoPost(@NonNull String orderType, @Nullable String position) {
        return api.listRecommendVideoPost(orderType, position).compose(ResponseRepository.<List<SquarePostInfo>>unwrap("list", new TypeToken<List<SquarePostInfo>>() {
        })).compose(ResponseRepository.<List<SquarePostInfo>>process());
    }

    public Observable<List<CircleOfConcern>> listRecommendNormalPost(@NonNull String orderType, @Nullable String position) {
        return api.listRecommendNormalPost(orderType, position).compose(ResponseRepository.<List<CircleOfConcern>>unwrap("list", new TypeToken<List<CircleOfConcern>>() {
        })).compose(ResponseRepository.<List<CircleOfConcern>>process());
    }
}
