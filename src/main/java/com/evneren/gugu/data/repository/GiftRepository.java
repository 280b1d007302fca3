/*
 * Loads gift lists for a scope and sort order, with a page size of 8, and passes them through the
 * inherited cache() transformer with a three-minute value; the constructor is package-private.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.model.gift.GiftList;
import com.evneren.gugu.data.remote.api.GiftApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class GiftRepository extends ResponseRepository<GiftApi> {
    private static final int GIFT_PAGE_SIZE = 8;

    GiftRepository(GiftApi api) {
        super(api);
    }

    /**
     * The cache key joins both arguments, so null ones appear as the text "null", e.g.
     * getGiftList_null_hot; 3 minutes is passed as 180000 ms.
     */
    public Observable<GiftList> getGiftList(@Nullable String scope, @Nullable String sort) {
        return api.getGiftList(scope, GIFT_PAGE_SIZE, sort)
                .compose(ResponseRepository.<GiftList>unwrap())
                .compose(ResponseRepository.<GiftList>process())
                .compose(this.<GiftList>cache("getGiftList_" + scope + "_" + sort, new TypeToken<GiftList>() {
                }, TimeUnit.MINUTES.toMillis(3)));
    }
}
