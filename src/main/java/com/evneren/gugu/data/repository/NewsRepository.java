/*
 * Two NewsApi requests, one that likes a news item and one that fetches it as a Comics model. Each
 * passes its response through the inherited unwrap and process transformers before the caller sees
 * it.
 */
package com.evneren.gugu.data.repository;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.remote.api.NewsApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;

public class NewsRepository extends ResponseRepository<NewsApi> {

    public NewsRepository(NewsApi api) {
        super(api);
    }

    public Observable<JsonElement> likeNews(String id) {
        return api.likeNews(id)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<Comics> getNewsInfo(String id) {
        return api.getNewsInfo(id)
                .compose(ResponseRepository.<Comics>unwrap())
                .compose(ResponseRepository.<Comics>process());
    }
}
