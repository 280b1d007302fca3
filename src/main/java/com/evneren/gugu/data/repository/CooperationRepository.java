/*
 * Backs cooperation screens. Remote listing, search, messages and accept, refuse and stop calls go
 * through CooperationApi with unwrap() and then process(). Search history is kept locally in two
 * SearchHistoryDataSource instances, one for comic and one for every other classify. All paged
 * calls send PAGE_SIZE as the page size. listFilterOption stores the first fetched FilterOption in
 * a field and serves later calls from it, so the options do not refresh while this repository
 * instance lives.
 */
package com.evneren.gugu.data.repository;

import android.text.TextUtils;

import com.evneren.gugu.data.local.SearchHistoryDataSource;
import com.evneren.gugu.data.model.cooperation.ApplyUnread;
import com.evneren.gugu.data.model.cooperation.ArtInfo;
import com.evneren.gugu.data.model.cooperation.CooperationDetail;
import com.evneren.gugu.data.model.cooperation.CooperationResult;
import com.evneren.gugu.data.model.cooperation.CooperationWorks;
import com.evneren.gugu.data.model.cooperation.FilterCooperation;
import com.evneren.gugu.data.model.cooperation.FilterOption;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.data.remote.api.CooperationApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CooperationRepository extends ResponseRepository<CooperationApi> {
    /**
     * Sent as the page size by listFilter, search, listMessage, listWorks and getGroupList, so
     * changing it changes all of them at once.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Comic history is routed here, and the plays source receives every other classify.
     */
    private SearchHistoryDataSource searchHistoryDataSourceByComic;
    private SearchHistoryDataSource searchHistoryDataSourceByPlays;
    /**
     * Stays null until the first successful listFilterOption request, which is then the only value
     * ever returned.
     */
    private FilterOption filterOptionCache;

    public CooperationRepository(CooperationApi api,
                                 SearchHistoryDataSource searchHistoryDataSourceByComic,
                                 SearchHistoryDataSource searchHistoryDataSourceByPlays) {
        super(api);
        this.searchHistoryDataSourceByComic = searchHistoryDataSourceByComic;
        this.searchHistoryDataSourceByPlays = searchHistoryDataSourceByPlays;
    }

    public Observable<List<FilterCooperation>> listFilter(int classify, String artDirection, String artLabel, String sort, int pageIndex) {
        return api.listFilter(classify, artDirection, artLabel, sort, pageIndex, PAGE_SIZE).compose(ResponseRepository.<List<FilterCooperation>>unwrap()).compose(ResponseRepository.<List<FilterCooperation>>process());
    }


    /**
     * 检查是否有合作权限
     */
    public Observable<List<CooperationDetail>> checkCooperationState() {
        return api.checkCooperationState().compose(ResponseRepository.<List<CooperationDetail>>unwrap()).compose(ResponseRepository.<List<CooperationDetail>>process());
    }

    public Observable<List<FilterCooperation>> search(int classify, String name, int pageIndex) {
        return api.search(classify, name, pageIndex, PAGE_SIZE).compose(ResponseRepository.<List<FilterCooperation>>unwrap()).compose(ResponseRepository.<List<FilterCooperation>>process());
    }

    // 合作消息列表
    public Observable<List<CooperationWorks>> listMessage(int page) {
        return api.listMessage(page, PAGE_SIZE).compose(ResponseRepository.<List<CooperationWorks>>unwrap()).compose(ResponseRepository.<List<CooperationWorks>>process());
    }

    // 合作作品列表
    public Observable<List<CooperationWorks>> listWorks(int page) {
        return api.listWorks(page, PAGE_SIZE).compose(ResponseRepository.<List<CooperationWorks>>unwrap()).compose(ResponseRepository.<List<CooperationWorks>>process());
    }

    public Observable<CooperationResult> acceptCooperation(String recordId) {
        return api.acceptCooperation(recordId).compose(ResponseRepository.<CooperationResult>unwrap()).compose(ResponseRepository.<CooperationResult>process());
    }

    public Observable<CooperationResult> refuseCooperation(String recordId, String content) {
        return api.refuseCooperation(recordId, content).compose(ResponseRepository.<CooperationResult>unwrap()).compose(ResponseRepository.<CooperationResult>process());
    }

    public Observable<CooperationResult> stopCooperation(String recordId, String content) {
        return api.stopCooperation(recordId, content).compose(ResponseRepository.<CooperationResult>unwrap()).compose(ResponseRepository.<CooperationResult>process());
    }

    public Observable<ApplyUnread> findApplyUnread() {
        return api.findApplyUnread().compose(ResponseRepository.<ApplyUnread>unwrap()).compose(ResponseRepository.<ApplyUnread>process());
    }

    /**
     * 各分类搜索历史列表(本地)
     */
    public Observable<List<String>> listHistory(WorksClassify classify) {
        // Any classify other than Comic, including null, reads the plays history.
        if (classify == WorksClassify.Comic) {
            return searchHistoryDataSourceByComic.listHistory();
        } else {
            return searchHistoryDataSourceByPlays.listHistory();
        }
    }

    /**
     * 清空搜索历史(本地)
     */
    public void clearAllHistory(WorksClassify classify) {
        if (classify == WorksClassify.Comic) {
            searchHistoryDataSourceByComic.clearAllHistory();
        } else {
            searchHistoryDataSourceByPlays.clearAllHistory();
        }
    }

    /**
     * 删除单个关键字(本地)
     */
    public void removeHistory(WorksClassify classify, String keyword) {
        // A null or empty keyword is ignored, so nothing is removed.
        if (TextUtils.isEmpty(keyword))
            return;
        if (classify == WorksClassify.Comic) {
            searchHistoryDataSourceByComic.removeHistory(keyword);
        } else {
            searchHistoryDataSourceByPlays.removeHistory(keyword);
        }
    }

    /**
     * 更新历史记录，每次搜索新关键词后调用(本地)
     */
    public void appendHistory(WorksClassify classify, String keyword) {
        // A null or empty keyword is never recorded in either history.
        if (TextUtils.isEmpty(keyword))
            return;
        if (classify == WorksClassify.Comic) {
            searchHistoryDataSourceByComic.appendHistory(keyword);
        } else {
            searchHistoryDataSourceByPlays.appendHistory(keyword);
        }
    }


    public Observable<FilterOption> listFilterOption() {
        if (filterOptionCache != null) {
            // The cached value is delivered through observeOn(Schedulers.io()), so subscribers
            // receive it on an io scheduler thread rather than the subscribing thread.
            return Observable.just(filterOptionCache).observeOn(Schedulers.io());
        } else {
            return api.listFilterOption()
                    .compose(ResponseRepository.<FilterOption>unwrap())
                    .compose(ResponseRepository.<FilterOption>process())
                    .doOnNext(new Consumer<FilterOption>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull FilterOption filterOption) {
                            // The cache is set after process(), so a failed request leaves it null
                            // and the next call fetches again.
                            filterOptionCache = filterOption;
                        }
                    });
        }
    }

    /**
     * 群聊列表
     */
    public Observable<List<ArtInfo>> getGroupList(int keywords, int page) {
        // keywords is an int passed straight through as the first argument, with PAGE_SIZE as the
        // page size.
        return api.getGroupList(keywords, page, PAGE_SIZE).compose(ResponseRepository.<List<ArtInfo>>unwrap()).compose(ResponseRepository.<List<ArtInfo>>process());
    }


}
