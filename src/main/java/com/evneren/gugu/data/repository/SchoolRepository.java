/*
 * Serves the school screens. Most methods forward one SchoolApi call through the inherited unwrap
 * and process transformers, while getLocalVideos reads from the MediaDataSource instead.
 * publishDiscussion chains three steps: it uploads the video, then the cover image, then sends the
 * publish request. publishCommentByDiscussion checks its input locally, and
 * checkPermissionByPublishDiscussion turns a non-1 status into an ApiException; both fail the
 * stream without emitting. Page sizes are fixed in this class and are not taken from callers.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.component.qiniu.FileUploadManager;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.UploadInfo;
import com.evneren.gugu.data.local.provide.MediaDataSource;
import com.evneren.gugu.data.model.question.QuestionList;
import com.evneren.gugu.data.model.question.QuestionResultEntity;
import com.evneren.gugu.data.model.school.CourseAndExerciseEnvelop;
import com.evneren.gugu.data.model.school.DiscussInfo;
import com.evneren.gugu.data.model.school.DiscussionCommentList;
import com.evneren.gugu.data.model.school.HomeInfoEnvelop;
import com.evneren.gugu.data.model.school.LocalVideoInfo;
import com.evneren.gugu.data.model.school.ModuleCourseEnvelop;
import com.evneren.gugu.data.model.school.SchoolShortVideoInfo;
import com.evneren.gugu.data.model.school.SchoolVideoCommentWrapper;
import com.evneren.gugu.data.model.school.SchoolVideoInfo;
import com.evneren.gugu.data.model.starstore.StarLogListEntity;
import com.evneren.gugu.data.model.starstore.StarStoreDataEntity;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.remote.api.SchoolApi;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.exception.ApiException;
import com.evneren.lib.data.response.ResponseRepository;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;

/**
 * School 数据处理仓库
 */
public class SchoolRepository extends ResponseRepository<SchoolApi> {

    /**
     * Used only by getStarLogList. The other list calls pass their own literals: 30 for training
     * comments and discussion lists, 20 for the discussion comment list.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Read only by getLocalVideos; every other method goes to the network api.
     */
    private final MediaDataSource mediaDataSource;

    public SchoolRepository(SchoolApi api, MediaDataSource mediaDataSource) {
        super(api);
        this.mediaDataSource = mediaDataSource;
    }

    public Observable<List<LocalVideoInfo>> getLocalVideos() {
        return mediaDataSource.getLocalVideos();
    }

    public Observable<SchoolVideoInfo> getVideoInfo(String discussId) {
        return api.getVideoInfo(discussId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    public Observable<SchoolVideoCommentWrapper> getTrainingNewCommentList(String discussId, String afterId, int page) {
        // The page size is fixed at 30. afterId and page are forwarded unchanged.
        return api.getTrainingNewCommentList(discussId, afterId, 30, page)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    public Observable<Object> likeTrainingComment(String entityId) {
        return api.likeTrainingComment(entityId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    public Observable<Object> addTrainingComment(String entityId, String content, int parentId, String replyId) {
        return api.addTrainingComment(entityId, content, parentId, replyId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    public Observable<Object> likeCourseTraining(String entityId) {
        return api.likeCourseTraining(entityId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    public Observable<List<Tag>> listTags(int type){
        // The unqualified unwrap is the inherited static one. The key "list" and the TypeToken
        // make the stream emit List<Tag>.
        return api.listTags(type)
                .compose(unwrap("list", new TypeToken<List<Tag>>() {
                }))
                .compose(ResponseRepository.process());
    }

    /**
     * 发布视频
     * @param video 视频对象
     * @param description 描述内容
     * @param tagId 标签ID
     * @param isPublic 是否公开
     */
    public Observable<String> publishDiscussion(@NonNull final LocalVideoInfo video, @NonNull final String description, @NonNull final String tagId, boolean isPublic) {
        // Final copy of isPublic, read inside the nested publish callback below.
        final boolean mIsPublic = isPublic;
        // The video upload emits UploadInfo progress events; nothing after the filter runs until
        // one reports completion.
        return FileUploadManager.uploadVideoProgress(video.videoQiniuPath, video.videoFile)
                .filter(new Predicate<UploadInfo>() {
                    @Override
                    public boolean test(UploadInfo uploadInfo) {
                        // Only events whose percent equals 1 pass. If no event ever reaches
                        // exactly 1, the cover is never uploaded and nothing is published.
                        return uploadInfo.percent == 1;
                    }
                })
                .flatMap(new Function<UploadInfo, ObservableSource<Pair<String, ImageSize>>>() {
                    @Override
                    public ObservableSource<Pair<String, ImageSize>> apply(UploadInfo info) {
                        // The UploadInfo is not used; this step only starts the cover image
                        // upload, which emits the uploaded URL paired with the image size.
                        return ImageUploadManager.upload(video.coverImageQiniuPath, video.coverImageFile);
                    }
                })
                .flatMap(new Function<Pair<String, ImageSize>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Pair<String, ImageSize> pair) {
                        // Builds the cover description sent as text. For example, URL "a.jpg" with
                        // size 720x1280 gives {"url":"a.jpg","max_width":720,"max_height":1280}.
                        JsonObject bgImage = new JsonObject();
                        bgImage.addProperty("url", pair.first);
                        bgImage.addProperty("max_width", pair.second.getWidth());
                        bgImage.addProperty("max_height", pair.second.getHeight());

                        // The public flag is sent as 1 for true and 0 for false, after the video's
                        // upload path, the cover JSON and the duration.
                        return api.publishDiscussion(video.videoQiniuPath, bgImage.toString(), video.duration, description, tagId, mIsPublic? 1 : 0)
                                .compose(SchoolRepository.unwrap())
                                .compose(SchoolRepository.process())
                                .map(new Function<JsonElement, String>() {
                                    @Override
                                    public String apply(JsonElement longOrObjectOrString) {
                                        // A primitive result becomes its plain string form, so the
                                        // number 123 gives "123" and the string "abc" gives "abc".
                                        // An object or array gives its JSON text, and JSON null
                                        // gives "null".
                                        return longOrObjectOrString.isJsonPrimitive() ? longOrObjectOrString.getAsString() : longOrObjectOrString.toString();
                                    }
                                });
                    }
                });
    }

    public Observable<StarStoreDataEntity> getStarShopInfo(){
        return api.getStarShopInfo().compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    public Observable<String> buyStarGoods(String giftId){
        // Key "star_num" with a String TypeToken, so the stream emits that field as text.
        return api.buyStarGoods(giftId)
                .compose(unwrap("star_num", new TypeToken<String>() {
                }))
                .compose(ResponseRepository.process());
    }

    public Observable<StarLogListEntity> getStarLogList(int page) {
        // Requests PAGE_SIZE, which is 20 items per page.
        return api.getStarLogList(page, PAGE_SIZE)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    /**
     * 获取课程答题题目数据
     */
    public Observable<QuestionList> getQuestionList(String sectionId){
        return api.getQuestionList(sectionId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    /**
     * 上传答题结果
     * @param sectionId  章节ID
     * @param score 答题得分
     */
    public Observable<QuestionResultEntity> postQuestionResult(String sectionId,int score){
        return api.postQuestionResult(sectionId,score)
                .compose(unwrap("asset", new TypeToken<QuestionResultEntity>() {
                    }))
                .compose(ResponseRepository.process());
    }

    public Observable<HomeInfoEnvelop> getHomeInfo() {
        return api.getHomeInfo()
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    public Observable<ModuleCourseEnvelop> getSchoolCourseModule(String moduleId) {
        return api.getModuleCourseList(moduleId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    public Maybe<ResponseWrapper<Object>> buyCourse(String course_id) {
        // Skips unwrap, so the caller receives the whole ResponseWrapper. firstElement turns the
        // stream into a Maybe that completes empty if the api emits nothing.
        return api.buyCourse(course_id)
                .compose(ResponseRepository.process())
                .firstElement();
    }

    /**
     * 视频精选列表（全部）
     *
     * @param page 分页
     */
    public Observable<List<DiscussInfo>> getDiscussJinXuanList(@Nullable String cutId,final int page) {
        // TextUtils.isEmpty treats both null and "" as empty, so a missing cursor is sent as "".
        // The page size is 30.
        return api.getDiscussJinXuanList(TextUtils.isEmpty(cutId)? "" : cutId,page,30)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    /**
     * 视频精选列表（按标签查询-最新）
     *
     * @param page 分页
     */
    public Observable<List<DiscussInfo>> getDiscussNewListByTag(@NonNull String tagId,@Nullable String cutId,final int page) {
        // Same cursor handling and page size of 30 as the full list, filtered by tagId.
        return api.getDiscussNewListByTag(tagId,TextUtils.isEmpty(cutId)? "" : cutId,page,30)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    /**
     * 视频精选列表（按标签查询-最热）
     *
     * @param page 分页
     */
    public Observable<List<DiscussInfo>> getDiscussHotListByTag(@NonNull String tagId,@Nullable String cutId,final int page) {
        // Same as the newest-by-tag call, with the same cursor rule and page size of 30.
        return api.getDiscussHotListByTag(tagId, TextUtils.isEmpty(cutId) ? "" : cutId,page,30)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    /*课程 评论、练习公用一个接口*/
    public Observable<List<CourseAndExerciseEnvelop>> getCourseTrainingList(@NonNull String sourceId) {
        return api.getCourseTrainingList(sourceId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }


    /*
     *
     * 根据type获取视频评论/查看回复
     * Type: 0-视频评论  1-查看回复
     * */
    public Observable<List<SchoolShortVideoInfo>> getDiscussionInfo(String rpid, int type, int currPage) {
        // The second api argument is the page size: type 0 asks for 1 item and any other type asks
        // for 30. For example, type 1 on page 2 sends (rpid, 30, 1, 2).
        return api.getDiscussionInfo(rpid, (type == 0 ? 1 : 30), type, currPage)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    /*
     *  添加视频点赞
     * */
    public Observable<Object> addDiscussionLike(String rpid) {
        return api.addDiscussionLike(rpid)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }


    /*
     *  视频播放量
     * */
    public Observable<Object> playDiscussion(String id) {
        return api.playDiscussion(id)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    /*
     * 获取校园短视频评论列表
     * 回复模式且非热门时，以 isLayerRpid 作为 parent 并查询子回复层
     */
    public Observable<DiscussionCommentList> listCommentByDiscussion(@NonNull String rpid, @Nullable String parent, @Nullable String isLayerRpid,
                                                                     boolean isReplyMode, boolean isHot) {
        int layer;
        // Layer 1 applies only when all three conditions hold. For example, reply mode, not hot,
        // with isLayerRpid "7" sends parent "7" and layer 1. In every other case the caller's
        // parent is kept and layer is 0.
        if (isReplyMode && !isHot && !TextUtils.isEmpty(isLayerRpid)) {
            layer = 1;
            parent = isLayerRpid;
        } else {
            layer = 0;
        }
        // A null or empty parent is sent as "". The page size is 20, and hot is sent as 1 or 0.
        return api.listCommentByDiscussion(rpid, TextUtils.isEmpty(parent) ? "" : parent, 20, layer, (isHot ? 1 : 0))
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    /*
     * 发表视频评论
     * videoId 评论的视频ID
     * comment 评论内容
     * Type 评论类型
     * replyId 用户ID或者内容主ID
     * */
    public Observable<Object> publishCommentByDiscussion(@NonNull String videoId, @NonNull String content, int type, @Nullable String replyId) {
        // Null or empty content fails at once with code "-1", before any request is made.
        if (TextUtils.isEmpty(content)) {
            return Observable.error(new ApiException("-1", "评论内容不能为空"));
        }
        // length() counts UTF-16 units, so 100 characters are accepted and 101 rejected. A
        // character outside the Basic Multilingual Plane counts as 2.
        if (content.length() > 100) {
            return Observable.error(new ApiException("-1", "内容不能超过100个字"));
        }
        // Unlike the cursor arguments elsewhere, an empty replyId is sent as null, and the last
        // two api arguments are always null.
        return api.publishCommentByDiscussion(videoId, content, type, TextUtils.isEmpty(replyId) ? null : replyId, null, null)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }


    /*
     * 对发表后的校园短视频评论进行点赞
     * COMMENT ID 评论ID
     * */
    public Observable<Object> likeCommentByDiscussion(@NonNull String commentId) {
        return api.likeCommentByDiscussion(commentId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    /**
     * 校园视频发布权限
     */
    public Observable<Boolean> checkPermissionByPublishDiscussion() {
        return api.checkPermissionByPublishDiscussion()
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process())
                .map(new Function<JsonElement, Boolean>() {
                    @Override
                    public Boolean apply(JsonElement element) throws Exception {
                        // The response must be an object with "status" and "message". If either
                        // key is missing, get returns null and the next call throws, which fails
                        // the stream.
                        int status = element.getAsJsonObject().get("status").getAsInt();
                        // The message is read before the status is checked, so it must be present
                        // even when the status is 1.
                        String message = element.getAsJsonObject().get("message").getAsString();
                        // The stream never emits false. Status 1 emits true, and any other status
                        // fails the stream; for example, status 0 with message "m" becomes
                        // ApiException("0", "m").
                        if(status == 1) {
                            return true;
                        }else {
                            throw new ApiException(String.valueOf(status), message);
                        }
                    }
                });
    }
}
