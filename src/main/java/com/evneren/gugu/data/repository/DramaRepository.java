/*
 * Exposes drama-related server calls as RxJava Observables built on the DramaApi passed to the
 * constructor. Each method calls one DramaApi endpoint, then composes the inherited unwrap()
 * transformer, which narrows the response to its payload type, and then the shared process()
 * transformer, in that order. Paged lists send the caller's page number together with PAGE_SIZE.
 * Three methods add a map step that pulls a list out of an envelope object.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.comic.UserComicWorksGroup;
import com.evneren.gugu.data.model.comic.UserSingleComic;
import com.evneren.gugu.data.model.drama.PlaysBanner;
import com.evneren.gugu.data.model.drama.PlaysBannerEnvelope;
import com.evneren.gugu.data.model.drama.PlaysContribute;
import com.evneren.gugu.data.model.drama.PlaysContributeEnvelope;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.remote.api.DramaApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

public class DramaRepository extends ResponseRepository<DramaApi> {
    /**
     * Page size sent with each paged list request in this class; getLatestSingleComic does not use
     * it.
     */
    private final int PAGE_SIZE = 30;

    public DramaRepository(DramaApi api) {
        super(api);
    }

    /**
     * Publishing and unpublishing share one endpoint and differ only in the status value: 1 here,
     * 2 in unPublishDrama. The reply is passed through as a raw JsonElement.
     */
    public Observable<JsonElement> publishDrama(String id) {
        return api.editDramaPublishStatus(id, 1)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<JsonElement> unPublishDrama(String id) {
        return api.editDramaPublishStatus(id, 2)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<JsonElement> delDrama(String id) {
        return api.delDrama(id)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<JsonElement> shareDrama(String id) {
        return api.shareDrama(id)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    /**
     * page is forwarded unchanged with PAGE_SIZE; no range check is made here, so a zero or
     * negative page reaches the server as given.
     */
    public Observable<List<UserSingleComic>> getManageDramaList(int page) {
        return api.getManageDramaList(page, PAGE_SIZE)
                .compose(ResponseRepository.<List<UserSingleComic>>unwrap())
                .compose(ResponseRepository.<List<UserSingleComic>>process());
    }

    /**
     * Reuses the manage-list endpoint but fixes page 1 and a size of 10, independent of PAGE_SIZE.
     */
    public Observable<List<UserSingleComic>> getLatestSingleComic() {
        return api.getManageDramaList(1, 10)
                .compose(ResponseRepository.<List<UserSingleComic>>unwrap())
                .compose(ResponseRepository.<List<UserSingleComic>>process());
    }

    public Observable<List<UserComicWorksGroup>> getManageDramaGroupList(int page) {
        return api.getManageDramaGroupList(page, PAGE_SIZE)
                .compose(ResponseRepository.<List<UserComicWorksGroup>>unwrap())
                .compose(ResponseRepository.<List<UserComicWorksGroup>>process());
    }

    /**
     * The fixed argument 1 is sent to the banner endpoint; the payload arrives as a
     * PlaysBannerEnvelope and is then narrowed to its banner list.
     */
    public Observable<List<PlaysBanner>> getDramaHomeBanner() {
        return api.getDramaHomeBanner(1)
                .compose(ResponseRepository.<PlaysBannerEnvelope>unwrap())
                .compose(ResponseRepository.<PlaysBannerEnvelope>process())
                .map(new Function<PlaysBannerEnvelope, List<PlaysBanner>>() {
                    @Override
                    public List<PlaysBanner> apply(PlaysBannerEnvelope playsBannerEnvelope) throws Exception {
                        // Two levels of nesting are read here, so a null bannerWrapper throws
                        // inside the mapper and the stream ends with an error; RxJava 2's map also
                        // turns a null banners list into an error instead of emitting null.
                        return playsBannerEnvelope.bannerWrapper.banners;
                    }
                });
    }

    public Observable<List<Tag>> getDramaHomeTags() {
        return api.getDramaHomeTags()
                .compose(ResponseRepository.<List<Tag>>unwrap())
                .compose(ResponseRepository.<List<Tag>>process());
    }

    public Observable<List<PlaysContribute>> getDramaRecommendList(int page) {
        return api.getDramaRecommendList(page, PAGE_SIZE)
                .compose(ResponseRepository.<List<PlaysContribute>>unwrap())
                .compose(ResponseRepository.<List<PlaysContribute>>process());
    }

    /**
     * Unlike getDramaRecommendList, this endpoint wraps the list in a PlaysContributeEnvelope, so
     * a map step is needed to hand callers the same List<PlaysContribute> type.
     */
    public Observable<List<PlaysContribute>> getDramaUpdateList(int page) {
        return api.getDramaUpdateList(page, PAGE_SIZE)
                .compose(ResponseRepository.<PlaysContributeEnvelope>unwrap())
                .compose(ResponseRepository.<PlaysContributeEnvelope>process())
                .map(new Function<PlaysContributeEnvelope, List<PlaysContribute>>() {
                    @Override
                    public List<PlaysContribute> apply(PlaysContributeEnvelope playsContributeEnvelope) throws Exception {
                        return playsContributeEnvelope.listWrapper;
                    }
                });
    }

    /**
     * sort and order are forwarded uninterpreted, with PAGE_SIZE as the last argument; the list is
     * taken from listWrapper as in getDramaUpdateList.
     */
    public Observable<List<PlaysContribute>> getDramaList(String sort, int page, int order) {
        return api.getDramaList(sort, page, order, PAGE_SIZE)
                .compose(ResponseRepository.<PlaysContributeEnvelope>unwrap())
                .compose(ResponseRepository.<PlaysContributeEnvelope>process())
                .map(new Function<PlaysContributeEnvelope, List<PlaysContribute>>() {
                    @Override
                    public List<PlaysContribute> apply(PlaysContributeEnvelope playsContributeEnvelope) throws Exception {
                        return playsContributeEnvelope.listWrapper;
                    }
                });
    }

    /**
     * Sends an empty group id to the shared comment endpoint; a null thumb or pic becomes an empty
     * string, so the endpoint never receives null for them.
     */
    public Observable<JsonElement> commentSingleDrama(@NonNull String dramaId, @NonNull String content, @Nullable String thumb, @Nullable String pic) {
        return api.commentSingleDrama(dramaId, "", content, thumb == null ? "" : thumb, pic == null ? "" : pic)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    /**
     * Same endpoint as commentSingleDrama, but the caller's groupId is sent in place of the empty
     * string, with the same null-to-empty rule for thumb and pic.
     */
    public Observable<JsonElement> replaySingleDramaComment(@NonNull String dramaId, @NonNull String groupId, @NonNull String content, @Nullable String thumb, @Nullable String pic) {
        return api.commentSingleDrama(dramaId, groupId, content, thumb == null ? "" : thumb, pic == null ? "" : pic)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<JsonElement> addDramaToDramaSerials(String dramaId, String seriesId) {
        return api.addDramaToGroup(dramaId, seriesId)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }
}
