/*
 * Wraps the user-home API in Rx pipelines that turn server wrapper responses into typed lists.
 * Most list calls page with a fixed page size, pull a keyed array out of the response data through
 * unwrapList, and then apply the inherited process step. getHomeTabInfo runs process first, reads
 * the "box_list" array, caches the result per user for one minute, and flattens each tab record
 * into the sections that have content. unwrapList is the shared parser and turns missing or
 * non-object data into an empty list instead of an error.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.model.comic.ComicUserGroupListInfo;
import com.evneren.gugu.data.model.user.PrivacySetting;
import com.evneren.gugu.data.model.user.home.UserFollowItem;
import com.evneren.gugu.data.model.user.home.UserHomeTabInfo;
import com.evneren.gugu.data.model.user.home.UserJoinItem;
import com.evneren.gugu.data.model.user.home.UserSpdiyItem;
import com.evneren.gugu.data.remote.api.UserHomeApi;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.json.JsonUtils;
import com.evneren.lib.data.response.ResponseRepository;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UserHomeRepository extends ResponseRepository<UserHomeApi> {

    public UserHomeRepository(UserHomeApi api) {
        super(api);
    }

    /**
     * Emits the home sections for one user as a flat list, with at most six sections taken from
     * each tab record.
     */
    public Observable<List<UserHomeTabInfo.UserHomeTabData>> getHomeTabInfo(@NonNull String userId) {
        // The cache key includes userId, so each user has a separate entry;
        // TimeUnit.MINUTES.toMillis(1) gives a lifetime of 60000 ms.
        return api.getHomeTabInfo(userId).compose(ResponseRepository.<ResponseWrapper<JsonElement>>process())
                .compose(this.<UserHomeTabInfo>unwrapList("box_list", new TypeToken<List<UserHomeTabInfo>>() {}))
                .compose(this.<List<UserHomeTabInfo>>cache("getHomeTabInfo_" + userId, new TypeToken<List<UserHomeTabInfo>>() {} , TimeUnit.MINUTES.toMillis(1)))
                .map(new Function<List<UserHomeTabInfo>, List<UserHomeTabInfo.UserHomeTabData>>() {
                    @Override
                    public List<UserHomeTabInfo.UserHomeTabData> apply( List<UserHomeTabInfo> tabDataList ) {
                        // Within each record, sections are added in a fixed order: join, works,
                        // liked works, spdiy, shop, then sorrowSolverInfo. A section is skipped
                        // when it is null or its item list is empty, so an empty tab adds nothing.
                        List<UserHomeTabInfo.UserHomeTabData> resultList = new ArrayList<>();
                        for (UserHomeTabInfo userHomeTabInfo : tabDataList) {
                            if (null != userHomeTabInfo.joinList && !CollectionUtils.isEmpty(userHomeTabInfo.joinList.list)) {
                                resultList.add(userHomeTabInfo.joinList);
                            }
                            if (null != userHomeTabInfo.worksList && !CollectionUtils.isEmpty(userHomeTabInfo.worksList.serialsWorks)) {
                                resultList.add(userHomeTabInfo.worksList);
                            }
                            if (null != userHomeTabInfo.likeWorksList && !CollectionUtils.isEmpty(userHomeTabInfo.likeWorksList.serialsWorks)) {
                                resultList.add(userHomeTabInfo.likeWorksList);
                            }
                            if (null != userHomeTabInfo.spdiyList && !CollectionUtils.isEmpty(userHomeTabInfo.spdiyList.list)) {
                                resultList.add(userHomeTabInfo.spdiyList);
                            }
                            if (null != userHomeTabInfo.shopList && !CollectionUtils.isEmpty(userHomeTabInfo.shopList.list)) {
                                resultList.add(userHomeTabInfo.shopList);
                            }
                            // Unlike the sections above, this one is added whenever it is
                            // non-null, because it has no list to check.
                            if (null != userHomeTabInfo.sorrowSolverInfo) {
                                resultList.add(userHomeTabInfo.sorrowSolverInfo);
                            }
                        }
                        return resultList;
                    }
                });
    }

    /**
     * This call uses the inherited unwrap, not unwrapList, so the empty-list fallbacks in
     * unwrapList do not cover a missing "list" key here.
     */
    public Observable<List<UserFollowItem>> listFollowUser(@NonNull String userId, int page) {
        return api.listFollowUser(userId, page, PAGE_SIZE)
                .compose(this.<List<UserFollowItem>>unwrap("list", new TypeToken<List<UserFollowItem>>() {}))
                .compose(ResponseRepository.<List<UserFollowItem>>process());
    }

    /**
     * page is passed as given and PAGE_SIZE is the batch size, so each page holds up to 50
     * entries.
     */
    public Observable<List<UserFollowItem>> listFansUser(@NonNull String userId, int page) {
        return api.listFansUser(userId, page, PAGE_SIZE)
                .compose(this.<UserFollowItem>unwrapList("list", new TypeToken<List<UserFollowItem>>() {}))
                .compose(ResponseRepository.<List<UserFollowItem>>process());
    }

    public Observable<List<UserJoinItem>> listJoined(@NonNull String userId, int page) {
        return api.listJoined(userId, page, PAGE_SIZE)
                .compose(this.<UserJoinItem>unwrapList("list", new TypeToken<List<UserJoinItem>>() {}))
                .compose(ResponseRepository.<List<UserJoinItem>>process());
    }

    public Observable<List<ComicUserGroupListInfo>> listLikeWorks(@NonNull String userId, int page) {
        return api.listLikeWorks(userId, page, PAGE_SIZE)
                .compose(this.<ComicUserGroupListInfo>unwrapList("list", new TypeToken<List<ComicUserGroupListInfo>>() {}))
                .compose(ResponseRepository.<List<ComicUserGroupListInfo>>process());
    }

    public Observable<List<UserSpdiyItem>> listSpdiy(@NonNull String userId, int page) {
        return api.listSpdiy(userId, page, PAGE_SIZE)
                .compose(this.<UserSpdiyItem>unwrapList("list", new TypeToken<List<UserSpdiyItem>>() {}))
                .compose(ResponseRepository.<List<UserSpdiyItem>>process());
    }

    public Observable<List<PrivacySetting>> listPrivacySetting() {
        return api.listPrivacySetting()
                .compose(this.<PrivacySetting>unwrapList("list", new TypeToken<List<PrivacySetting>>() {}))
                .compose(ResponseRepository.<List<PrivacySetting>>process());
    }

    /**
     * The flag is sent inverted: isPublic true sends 0 and false sends 1.
     */
    public Observable<JsonElement> modifyPrivacySetting(int type, boolean isPublic) {
        return api.modifyPrivacySetting(type, isPublic ? 0 : 1).compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    /**
     * Builds a transformer that reads the wrapKey member of the response data and parses it with
     * elementTypeToken. It always emits exactly one list per wrapper, including when the key is
     * absent.
     */
    protected static <T> ObservableTransformer<ResponseWrapper<JsonElement>, List<T>> unwrapList(final String wrapKey, final TypeToken<List<T>> elementTypeToken) {
        return new ObservableTransformer<ResponseWrapper<JsonElement>, List<T>>() {
            @Override
            public ObservableSource<List<T>> apply(Observable<ResponseWrapper<JsonElement>> responseWrapperObservable) {
                return responseWrapperObservable.flatMap(new Function<ResponseWrapper<JsonElement>, ObservableSource<List<T>>>() {
                    @Override
                    public ObservableSource<List<T>> apply(ResponseWrapper<JsonElement> wrapper) throws Exception {
                        // There are three cases: data is null or not a JSON object, the key is
                        // missing or JSON null, or the key holds a value to parse. Only the last
                        // case reaches the parser. The other two emit an immutable empty list.
                        JsonElement data = wrapper.getData();
                        if (data != null && data.isJsonObject()) {
                            JsonElement element = data.getAsJsonObject().get(wrapKey);
                            if (element != null && !element.isJsonNull()) {
                                // Parse failures surface from JsonUtils inside flatMap. Because
                                // apply declares throws Exception, they reach the stream as an
                                // error.
                                return Observable.just(JsonUtils.fromJson(element, elementTypeToken));
                            }
                            return Observable.just(Collections.<T>emptyList());
                        }
                        return Observable.just(Collections.<T>emptyList());
                    }
                });
            }
        };
    }

    /**
     * Page size for every paged request in this repository: 50 items.
     */
    private static final int PAGE_SIZE = 50;
}
