/*
 * Exposes the followed-user, channel, group and moment endpoints of SubscribedApi as RxJava
 * streams, each passing the API result through the base class's unwrap and then process. Two
 * methods go further: the no-argument getSubscribedUserInfo copies the returned identity level
 * into the stored user profile, and publish first uploads image files and only then posts the text
 * with a JSON description of the uploaded images. The attention-value calls discard their payload
 * and report only completion or error.
 */
package com.evneren.gugu.data.repository;

import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.gugu.data.model.channel.ChannelInfo;
import com.evneren.gugu.data.model.comic.UserComicWorksGroup;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.model.subscribed.ConcernListApiEnvelope;
import com.evneren.gugu.data.model.subscribed.ConcernUserInfo;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.data.remote.api.SubscribedApi;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.List;

public class SubscribedRepository extends ResponseRepository<SubscribedApi> {
    /**
     * Page size for the paged requests here; getMissedMomentList sends a page with no size, and
     * the tag and recommendation calls send neither.
     */
    public static final int PAGE_SIZE = 20;

    SubscribedRepository(SubscribedApi api) {
        super(api);
    }

    public Observable<List<ChannelInfo>> getSubscribedChannelList(int page) {
        return api.getSubscribedChannelList(page, PAGE_SIZE)
                .compose(this.<List<ChannelInfo>>unwrap())
                .compose(ResponseRepository.<List<ChannelInfo>>process());
    }

    public Observable<List<UserComicWorksGroup>> getSubscribedGroupList(int page) {
        return api.getSubscribedGroupList(page, PAGE_SIZE)
                .compose(this.<List<UserComicWorksGroup>>unwrap())
                .compose(ResponseRepository.<List<UserComicWorksGroup>>process());
    }

    public Observable<List<CircleOfConcern>> getRecUserActionList() {
        return api.getRecUserActionList()
                .compose(this.<List<CircleOfConcern>>unwrap())
                .compose(ResponseRepository.<List<CircleOfConcern>>process());
    }

    /**
     * Sends a serverCircle value alongside the user id and page size instead of a page number.
     */
    @Deprecated
    public Observable<List<CircleOfConcern>> getUserActionList(String userId, String serverCircle) {
        return api.getUserActionList(userId, serverCircle, PAGE_SIZE)
                .compose(this.<List<CircleOfConcern>>unwrap())
                .compose(ResponseRepository.<List<CircleOfConcern>>process());
    }

    public Observable<List<CircleOfConcern>> getMissedMomentList(String userId, int page) {
        return api.getUserMissedMomentList(userId, page)
                .compose(this.<List<CircleOfConcern>>unwrap())
                .compose(ResponseRepository.<List<CircleOfConcern>>process());
    }

    public Observable<ConcernListApiEnvelope> getSubscribedUserActionList(String userId, int page) {
        return api.getSubscribedUserActionList(userId, page, PAGE_SIZE)
                .compose(this.<ConcernListApiEnvelope>unwrap())
                .compose(ResponseRepository.<ConcernListApiEnvelope>process());
    }

    /**
     * Posts attention type 1; ignoreElements drops the response, so callers see only completion or
     * the error raised in process.
     */
    public Completable addAttentionValueByClick(String userId) {
        return this.api.addAttentionValue(1, userId)
                .compose(ResponseRepository.process())
                .ignoreElements();
    }

    /**
     * Same as the click variant, with attention type 2.
     */
    public Completable addAttentionValueByLike(String userId) {
        return this.api.addAttentionValue(2, userId)
                .compose(ResponseRepository.process())
                .ignoreElements();
    }

    /**
     * Same as the click variant, with attention type 3.
     */
    public Completable addAttentionValueByComment(String userId) {
        return this.api.addAttentionValue(3, userId)
                .compose(ResponseRepository.process())
                .ignoreElements();
    }

    public Observable<JsonElement> addTargetLike(int addOrSub, int targetType, String targetId) {
        return api.addTargetLike(addOrSub, targetType, targetId)
                .compose(this.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }
    /**
     * Fixed form of addTargetLike with addOrSub 1 and targetType 2 for the given card id.
     */
    public Observable<JsonElement> likePlaysSingle(String cardId) {
        return api.addTargetLike(1, 2,cardId)
                .compose(this.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }


    /**
     * This overload takes a user id and returns that user's UserInfo without touching stored
     * settings.
     */
    public Observable<UserInfo> getSubscribedUserInfo(String userId) {
        return api.getSubscribedUserInfo(userId)
                .compose(this.<UserInfo>unwrap())
                .compose(ResponseRepository.<UserInfo>process());
    }

    public Observable<ConcernUserInfo> getSubscribedUserInfo() {
        return api.getSubscribedUserInfo()
                .compose(this.<ConcernUserInfo>unwrap())
                .compose(ResponseRepository.<ConcernUserInfo>process())
                .map(new Function<ConcernUserInfo, ConcernUserInfo>() {
                    @Override
                    public ConcernUserInfo apply(@NonNull ConcernUserInfo concernUserInfo) {
                        // Only identityLevel is copied; the profile is written back only when both
                        // the stored profile and the response's userInfo are non-null, otherwise
                        // the response passes through with settings unchanged.
                        UserProfile profile = SettingsManagement.user().getUserProfile();
                        if(profile != null && concernUserInfo.userInfo != null) {
                            profile.identityLevel = concernUserInfo.userInfo.identityLevel;
                            SettingsManagement.user().setUserProfile(profile);
                        }
                        return concernUserInfo;
                    }
                });
    }

    public Observable<Boolean> publish(String content, List<File> files) {
        // The upload runs first; flatMap issues the publish request only after it emits the
        // uploaded image list, so a failed upload means nothing is posted. Each emitted list
        // triggers one publish call.
        return ImageUploadManager.upload(files, UploadConfig.fromGlobalSettings())
                .flatMap(new Function<List<Pair<String, ImageSize>>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull List<Pair<String, ImageSize>> pairs) {
                        // Builds one JSON object per uploaded image from its URL and size, e.g. an
                        // 800x600 image becomes {"url":...,"max_width":800,"max_height":600}; the
                        // array is sent as a string, and an empty list sends [].
                        JsonArray array = new JsonArray();
                        for(Pair<String, ImageSize> pair : pairs) {
                            JsonObject item = new JsonObject();
                            item.addProperty("url", pair.first);
                            item.addProperty("max_width", pair.second.getWidth());
                            item.addProperty("max_height", pair.second.getHeight());
                            array.add(item);
                        }
                        // unwrap is qualified by the class name because inside the anonymous
                        // Function this refers to the Function, not the repository.
                        return api.publish(content, array.toString())
                                .compose(SubscribedRepository.<JsonElement>unwrap())
                                .compose(ResponseRepository.<JsonElement>process())
                                .map(new Function<JsonElement, Boolean>() {
                                    @Override
                                    public Boolean apply(@NonNull JsonElement jsonElement) {
                                        // Any result that gets through unwrap and process maps to
                                        // true; failures arrive as errors, never as false.
                                        return true;
                                    }
                                });
                    }
                });
    }

    /**
     * Tags are requested with no paging parameters.
     */
    public Observable<List<Tag>> listTags() {
        return api.listTags()
                .compose(this.<List<Tag>>unwrap())
                .compose(ResponseRepository.<List<Tag>>process());
    }
}
