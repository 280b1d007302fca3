/*
 * Fetches academy banners. The reply data is a JSON object, and unwrap reads its "list" member
 * into a List<Banner> before process runs.
 */
package com.evneren.gugu.data.repository;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.model.common.Banner;
import com.evneren.gugu.data.remote.api.BannerApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;

import java.util.List;

public class BannerRepository extends ResponseRepository<BannerApi> {

    public BannerRepository(BannerApi api) {
        super(api);
    }

    /**
     * The anonymous TypeToken subclass keeps the generic List<Banner> type that erasure would
     * otherwise lose.
     */
    public Observable<List<Banner>> getSchoolBanners() {
        return api.getSchoolBanners()
                .compose(ResponseRepository.<List<Banner>>unwrap("list", new TypeToken<List<Banner>>() {
                }))
                .compose(ResponseRepository.<List<Banner>>process());
    }
}
