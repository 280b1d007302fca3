/*
 * Retrofit search calls: a hot-search panel and a paged keyword search.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.search.SearchBeanEntity;
import com.evneren.gugu.data.model.search.SearchResult;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchApi {
    @GET("?m=Api&c=Search&a=search_panel")
    Observable<ResponseWrapper<JsonElement>> getHotSearch();

    /**
     * search and searchProc call the same search_proc action with identical parameters. They
     * differ only in the type Gson maps the body into, SearchResult or SearchBeanEntity. Retrofit
     * URL-encodes the keyword as a query value.
     */
    @GET("?m=Api&c=Search&a=search_proc")
    Observable<ResponseWrapper<SearchResult>> search(@Query("proc_type") int proc_type, @Query("page") int page,
            @Query("pagesize") int pagesize, @Query("keyword") String keyword);

    @GET("?m=Api&c=Search&a=search_proc")
    Observable<ResponseWrapper<SearchBeanEntity>> searchProc(@Query("proc_type") int proc_type, @Query("page") int page,
            @Query("pagesize") int pagesize, @Query("keyword") String keyword);
}
