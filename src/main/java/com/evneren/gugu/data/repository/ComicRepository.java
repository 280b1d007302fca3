/*
 * Wraps ComicApi calls for comics, comic serials, groups, drafts, comments and gift rankings in
 * RxJava Observables, each passing first through ResponseRepository's unwrap transformer and then
 * through its process transformer. Most methods forward their arguments and add fixed values such
 * as a page size, a client version tag or literal flags. commentComic and replayComicComment
 * replace a null picture or audio with an empty string. The two serial create and edit methods
 * extract a single id string from the JSON response. No state is held besides the inherited api,
 * and work starts only on subscription.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.gugu.data.model.comic.ComicGroupInfoData;
import com.evneren.gugu.data.model.comic.ComicSerialsOrderList;
import com.evneren.gugu.data.model.comic.ComicUserGroupListInfoBean;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.model.comic.CreationNotice;
import com.evneren.gugu.data.model.comic.RelateComicInComicSerials;
import com.evneren.gugu.data.model.comic.RewardInfo;
import com.evneren.gugu.data.model.comic.RewardListData;
import com.evneren.gugu.data.model.comic.UserComicWorksGroup;
import com.evneren.gugu.data.model.comic.UserSingleComic;
import com.evneren.gugu.data.model.comic.UserSingleComicList;
import com.evneren.gugu.data.model.comic.WorksInfo;
import com.evneren.gugu.data.remote.api.ComicApi;
import com.evneren.lib.core.app.AppInfo;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

public class ComicRepository extends ResponseRepository<ComicApi> {

    /**
     * Page size sent by getUserSingleList, getUserDraftList, getComicCreateComicList and
     * getComicCreateGroupList; getMyGroupList uses a literal 30 with the same value, and
     * getLatestSingleComic uses 10.
     */
    public static final int PAGE_SIZE = 30;

    public ComicRepository(ComicApi api) {
        super(api);
    }

    /**
     * All five arguments go to getComicSerialsList unchanged; no page size is sent from here.
     */
    public Observable<List<Comics>> getComicListOfComicSerials(String serial_id, String category_id, int page, int sort_status, int sort_type) {
        return this.api.getComicSerialsList(serial_id, category_id, page, sort_status, sort_type).compose(ResponseRepository.<List<Comics>>unwrap()).compose(ResponseRepository.<List<Comics>>process());
    }

    public Observable<WorksInfo> getMyGroupList(int page) {
        // The untyped transformer calls infer WorksInfo from the return type. The literal 30 is
        // used here instead of PAGE_SIZE, so the two must be changed together to stay equal.
        return this.api.getMyGroupList(page, 30).compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    public Observable<ComicGroupInfoData> getComicSerialsInfo(String serials_id) {
        // Sends a fixed 1 after the serial id.
        return this.api.getComicSerialsInfo(serials_id, 1).compose(ResponseRepository.<ComicGroupInfoData>unwrap())
                .compose(ResponseRepository.<ComicGroupInfoData>process());
    }

    public Observable<ComicSerialsOrderList> getComicSerialsOrderList(String serial_id) {
        return this.api.getComicSerialsOrderList(serial_id).compose(ResponseRepository.<ComicSerialsOrderList>unwrap())
                .compose(ResponseRepository.<ComicSerialsOrderList>process());
    }

    public Observable<RelateComicInComicSerials> getRelateComicInComicSerials(String serial_id, String category_id) {
        return this.api.getRelateComicInComicSerials(serial_id, category_id).compose(ResponseRepository.<RelateComicInComicSerials>unwrap())
                .compose(ResponseRepository.<RelateComicInComicSerials>process());
    }

    public Observable<JsonElement> shareComicSerials(String serial_id) {
        return this.api.shareComicSerials(serial_id).compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<JsonElement> addComicToComicSerials(String serial_id, String comic_id) {
        return this.api.addComicToComicSerials(serial_id, comic_id).compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<JsonElement> publishDraftComic(String id) {
        return this.api.publishComic(id).compose(ResponseRepository.<JsonElement>unwrap()).compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<JsonElement> unPublishComic(String id) {
        return this.api.unPublishComic(id).compose(ResponseRepository.<JsonElement>unwrap()).compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<JsonElement> sortComicSerials(String serial_id, int type, String style_id1, String style_id2) {
        return this.api.sortComicSerials(serial_id, type, style_id1, style_id2).compose(ResponseRepository.<JsonElement>unwrap()).compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<Comics> getComicInfo(String comic_id) {
        // The second argument is "android_" followed by AppInfo.getVersionName(), read at call
        // time.
        return this.api.getComicInfo(comic_id, "android_" + AppInfo.getVersionName()).compose(ResponseRepository.<Comics>unwrap())
                .compose(ResponseRepository.<Comics>process());
    }

    public Observable<UserSingleComicList> getUserSingleList(String user_id, int page, int sort) {
        return this.api.getUserSingleList(user_id, page, PAGE_SIZE, sort).compose(ResponseRepository.<UserSingleComicList>unwrap()).compose(ResponseRepository.<UserSingleComicList>process());
    }

    /**
     * page goes out with PAGE_SIZE, so each page asks for up to 30 drafts.
     */
    public Observable<List<UserSingleComic>> getUserDraftList(int page) {
        return this.api.getUserDraftList(page, PAGE_SIZE).compose(ResponseRepository.<List<UserSingleComic>>unwrap()).compose(ResponseRepository.<List<UserSingleComic>>process());
    }

    public Observable<List<UserSingleComic>> getComicCreateComicList(int page) {
        return this.api.getComicCreateComicList(page, PAGE_SIZE).compose(ResponseRepository.<List<UserSingleComic>>unwrap()).compose(ResponseRepository.<List<UserSingleComic>>process());
    }

    public Observable<List<UserSingleComic>> getLatestSingleComic() {
        // Same endpoint as getComicCreateComicList, fixed to page 1 with 10 items, so it only
        // returns the first 10 entries.
        return this.api.getComicCreateComicList(1, 10).compose(ResponseRepository.<List<UserSingleComic>>unwrap()).compose(ResponseRepository.<List<UserSingleComic>>process());
    }

    public Observable<List<UserComicWorksGroup>> getDramaGroupList() {
        return this.api.getDramaGroupList().compose(ResponseRepository.<List<UserComicWorksGroup>>unwrap()).compose(ResponseRepository.<List<UserComicWorksGroup>>process());
    }

    public Observable<List<UserComicWorksGroup>> getComicGroupList() {
        return this.api.getComicGroupList().compose(ResponseRepository.<List<UserComicWorksGroup>>unwrap())
                .compose(ResponseRepository.<List<UserComicWorksGroup>>process());
    }

    public Observable<List<UserComicWorksGroup>> getComicCreateGroupList(int page) {
        return this.api.getComicCreateGroupList(page, PAGE_SIZE).compose(ResponseRepository.<List<UserComicWorksGroup>>unwrap())
                .compose(ResponseRepository.<List<UserComicWorksGroup>>process());
    }

    public Observable<List<ArtInfo>> getSingleComicList(String user_id, int group_id, int page) {
        // group_id is an int here, while getComicListInGroup takes a String group id.
        return this.api.getUserComicList(user_id, group_id, page).compose(ResponseRepository.<List<ArtInfo>>unwrap())
                .compose(ResponseRepository.<List<ArtInfo>>process());
    }

    public Observable<List<ArtInfo>> getComicListInGroup(String group_id, int page, int user_id) {
        // page and user_id are forwarded with two fixed trailing values, 0 and 2, that callers
        // cannot change.
        return this.api.getGroupComicList(group_id, page, user_id, 0, 2).compose(ResponseRepository.<List<ArtInfo>>unwrap())
                .compose(ResponseRepository.<List<ArtInfo>>process());
    }

    public Observable<ComicUserGroupListInfoBean> getUserGroupList(String comic_id) {
        return this.api.getUserGroupList(comic_id).compose(ResponseRepository.<ComicUserGroupListInfoBean>unwrap())
                .compose(ResponseRepository.<ComicUserGroupListInfoBean>process());
    }

    public Observable<JsonElement> shareComic(String comic_id) {
        return this.api.shareComic(comic_id, "1").compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<Object> delComic(String id) {
        // Typed as Object, so callers take whatever process emits without a cast.
        return this.api.delComic(id).compose(ResponseRepository.<Object>unwrap()).compose(ResponseRepository.<Object>process());
    }


    public Observable<Comics> createComic() {
        // Creates a comic with a fixed title string and "tmp" for the other two fields; the
        // emitted Comics is the server's record of it.
        return this.api.createComic("我的触漫大作", "tmp", "tmp").compose(ResponseRepository.<Comics>unwrap())
                .compose(ResponseRepository.<Comics>process());
    }

    public Observable<CreationNotice> getCreationNotice() {
        return this.api.getCreationNotice().compose(ResponseRepository.<CreationNotice>unwrap()).compose(ResponseRepository.<CreationNotice>process());
    }

    public Observable<JsonElement> delComicGroup(String id) {
        return this.api.delComicGroup(id).compose(ResponseRepository.<JsonElement>unwrap()).compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<JsonElement> delDramaGroup(String id) {
        return this.api.delDramaGroup(id).compose(ResponseRepository.<JsonElement>unwrap()).compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<RewardInfo> getComicGiftRankInfo(String comic_id) {
        return this.api.getComicGiftRankInfo(comic_id).compose(ResponseRepository.<RewardInfo>unwrap()).compose(ResponseRepository.<RewardInfo>process());
    }

    public Observable<List<RewardListData>> getComicGiftRankList(String comic_id) {
        return this.api.getComicGiftRankList(comic_id).compose(ResponseRepository.<List<RewardListData>>unwrap()).compose(ResponseRepository.<List<RewardListData>>process());
    }

    public Observable<CreationNotice> gainUserReward() {
        return this.api.gainUserReward().compose(ResponseRepository.<CreationNotice>unwrap()).compose(ResponseRepository.<CreationNotice>process());
    }

    public Observable<JsonElement> comicLike(String comic_id) {
        return this.api.comicLike(comic_id, "1").compose(ResponseRepository.<JsonElement>unwrap()).compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<JsonElement> commentComic(@NonNull String comicId, @NonNull String content, @Nullable String pic, @Nullable String audio) {
        // Sends an empty comment id, the content, empty strings in place of a null pic or audio,
        // and a trailing "1".
        return this.api.commentSingleComic(comicId, "", content, pic == null ? "" : pic, audio == null ? "" : audio, "1")
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<JsonElement> replayComicComment(@NonNull String comicId, @NonNull String commentId, @NonNull String replayToId, @Nullable String pic, @Nullable String audio) {
        // Same endpoint as commentComic, but with commentId filled in and replayToId sent in the
        // slot where commentComic sends the content; a null pic or audio is replaced with an empty
        // string in the same way.
        return this.api.commentSingleComic(comicId, commentId, replayToId, pic == null ? "" : pic, audio == null ? "" : audio, "1")
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());

    }

    /**
     * Reduces the response to its "group_id" field as a string. If the body is not a JSON object
     * or lacks that field, Gson's getter throws, and RxJava's map turns the exception into
     * onError.
     */
    public Observable<String> createComicSerial(String name, String hex_color, String description, String cover) {
        return this.api.createComicSerial(name, hex_color, description, cover)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process())
                .map(new Function<JsonElement, String>() {
                    @Override
                    public String apply(JsonElement jsonElement) {
                        return jsonElement.getAsJsonObject().get("group_id").getAsString();
                    }
                });
    }

    /**
     * Reads "id" rather than "group_id" from the edit response, so the two methods need separate
     * mappers; the same onError rule applies when the field is missing.
     */
    public Observable<String> editComicSerial(String group_id, String name, String hex_color, String description, String cover) {
        return this.api.editComicSerial(group_id, name, hex_color, description, cover)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process())
                .map(new Function<JsonElement, String>() {
                    @Override
                    public String apply(JsonElement jsonElement) {
                        return jsonElement.getAsJsonObject().get("id").getAsString();
                    }
                });
    }

}
