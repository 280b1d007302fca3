/*
 * Wraps the search endpoints of SearchApi. Each method forwards one call through unwrap and
 * process, and both paged searches request PAGE_SIZE results per page.
 */
package com.evneren.gugu.data.repository;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.model.search.SearchBeanEntity;
import com.evneren.gugu.data.model.search.SearchResult;
import com.evneren.gugu.data.remote.api.SearchApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;

import java.util.List;

public class SearchRepository extends ResponseRepository<SearchApi> {

    /**
     * Sent as the page size by both search and searchProc.
     */
    private static final int PAGE_SIZE = 30;

    public SearchRepository(SearchApi api) {
        super(api);
    }

    public Observable<SearchResult> search(int page, int type, String key) {
        // Takes (page, type) and sends (page, type, size, key). searchProc takes the reverse
        // order, (type, page), and sends (type, page, size, keyword).
        return api.search(page, type, PAGE_SIZE, key)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    /**
     * One page of the search results of the given type, as the search screens list them.
     */
    public Observable<SearchBeanEntity> searchProc(int type, int page, String keyword) {
        // The explicit type witnesses on unwrap and process fix the stream's element type to
        // SearchBeanEntity.
        return api.searchProc(type, page, PAGE_SIZE, keyword)
                .compose(ResponseRepository.<SearchBeanEntity>unwrap())
                .compose(ResponseRepository.<SearchBeanEntity>process());
    }

    public Observable<List<String>> getHotSearch() {
        return api.getHotSearch()
                .compose(unwrap("key_list", new TypeToken<List<String>>() {}))
                .compose(ResponseRepository.process());
    }
}
