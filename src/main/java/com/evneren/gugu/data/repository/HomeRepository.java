/*
 * Exposes home-screen server data such as module red points, beta settings, comic group count,
 * recommended sounds, creation homepage data and alerts as RxJava Observables. Each method calls
 * one HomeApi endpoint and composes unwrap() then process(). The constructor is package-private,
 * so only code in this package can build it.
 */
package com.evneren.gugu.data.repository;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.model.home.BetaConfig;
import com.evneren.gugu.data.model.home.HomeModuleUnreadBean;
import com.evneren.gugu.data.model.home.MyComicGroupCount;
import com.evneren.gugu.data.model.home.alert.HomepageAlert;
import com.evneren.gugu.data.model.menu.SoundResource;
import com.evneren.gugu.data.model.pencil.PencilData;
import com.evneren.gugu.data.remote.api.HomeApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;

import java.util.List;

public class HomeRepository extends ResponseRepository<HomeApi> {
    HomeRepository(HomeApi api) {
        super(api);
    }

    public Observable<HomeModuleUnreadBean> getHomeModuleRedPoint(int type) {
        return api.getHomeModuleRedPoint(type)
                .compose(ResponseRepository.<HomeModuleUnreadBean>unwrap())
                .compose(ResponseRepository.<HomeModuleUnreadBean>process());
    }

    public Observable<BetaConfig> getBetaConfig() {
        return api.getBetaConfig()
                .compose(ResponseRepository.<BetaConfig>unwrap())
                .compose(ResponseRepository.<BetaConfig>process());
    }

    /**
     * The fixed argument 2 is sent on every call; callers cannot choose it.
     */
    public Observable<MyComicGroupCount> getMyComicGroupCount() {
        return api.getMyComicGroupCount(2)
                .compose(ResponseRepository.<MyComicGroupCount>unwrap())
                .compose(ResponseRepository.<MyComicGroupCount>process());
    }

    /**
     * Unlike the fixed-size lists in DramaRepository and GradeRepository, the page size comes from
     * the caller; all three ints are forwarded unchanged.
     */
    public Observable<List<SoundResource>> getRecommendSoundList(int pageIndex, int isSystem, int pageSize) {
        return api.getRecommendSoundList(pageIndex, isSystem, pageSize)
                .compose(ResponseRepository.<List<SoundResource>>unwrap())
                .compose(ResponseRepository.<List<SoundResource>>process());
    }

    public Observable<PencilData> getCreationHomepageData() {
        return api.getCreationHomepageData()
                .compose(ResponseRepository.<PencilData>unwrap())
                .compose(ResponseRepository.<PencilData>process());
    }

    /**
     * Alerts use the unwrap overload with key "list" and a TypeToken, so the payload is read as a
     * List<HomepageAlert>.
     */
    public Observable<List<HomepageAlert>> getHomepageAlert() {
        return api.getHomepageAlert()
                .compose(ResponseRepository.<List<HomepageAlert>>unwrap("list", new TypeToken<List<HomepageAlert>>() {
                }))
                .compose(ResponseRepository.<List<HomepageAlert>>process());
    }
}
