/*
 * Wraps CommonApi calls for menus, VIP art lists, content filtering, tags and feature switches.
 * Each call passes through ResponseRepository's unwrap() and then process(). The two content
 * methods return at once for empty input, without a network call. getTags inserts
 * onErrorReturnCache between the two transformers, and checkSwitch unwraps the "status" field and
 * maps it to a boolean.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.model.common.CommonMenu;
import com.evneren.gugu.data.model.common.SelectArt;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.remote.api.CommonApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CommonRepository extends ResponseRepository<CommonApi> {
    public CommonRepository(CommonApi api) {
        super(api);
    }

    public Observable<List<CommonMenu>> getMenuList(String menu) {
        return api.getMenuList(menu).compose(ResponseRepository.<List<CommonMenu>>unwrap()).compose(ResponseRepository.<List<CommonMenu>>process());
    }

    // 全部的 art
    public Observable<List<SelectArt>> getVipArtAllList(int page) {
        // All three VIP art lists call getVipArtList with a page size of 20. They differ only in
        // the first argument: 0 here, 3 for comic and 13 for drama.
        return api.getVipArtList(0, page, 20).compose(ResponseRepository.<List<SelectArt>>unwrap()).compose(ResponseRepository.<List<SelectArt>>process());
    }

    // 漫画 art
    public Observable<List<SelectArt>> getVipArtComicList(int page) {
        return api.getVipArtList(3, page, 20).compose(ResponseRepository.<List<SelectArt>>unwrap()).compose(ResponseRepository.<List<SelectArt>>process());
    }

    // 剧本 art
    public Observable<List<SelectArt>> getVipArtDramaList(int page) {
        return api.getVipArtList(13, page, 20).compose(ResponseRepository.<List<SelectArt>>unwrap()).compose(ResponseRepository.<List<SelectArt>>process());
    }

    public Observable<String> filterContent(@NonNull final String content) {
        // Null or empty content returns "" at once with no request.
        if (TextUtils.isEmpty(content)) {
            return Observable.just("");
        } else {
            return api.filterContent(content).compose(ResponseRepository.<String>unwrap()).compose(ResponseRepository.<String>process());
        }
    }

    public Observable<Boolean> chackContent(@NonNull final String content) {
        if (TextUtils.isEmpty(content)) {
            // Null or empty content yields false without calling the filter.
            return Observable.just(false);
        } else {
            return api.filterContent(content).compose(ResponseRepository.<String>unwrap()).map(new Function<String, Boolean>() {
                @Override
                public Boolean apply(String s) {
                    // The result is true only when the filter returned the text unchanged. For
                    // example, "abc" coming back as "a*c" gives false.
                    return content.equals(s);
                }
            }).compose(ResponseRepository.<Boolean>process());
        }
    }

    /** 标签列表 10天 **/
    public Observable<List<Tag>> getTags() {
        // The cache entry is keyed "getTags" and typed by the TypeToken. Its window is
        // TimeUnit.DAYS.toMillis(10), which is 864,000,000 ms, and it sits after unwrap() but
        // before process().
        return api.getTags().compose(ResponseRepository.<List<Tag>>unwrap()).compose(this.<List<Tag>>onErrorReturnCache("getTags", new TypeToken<List<Tag>>() {
        }, TimeUnit.DAYS.toMillis(10))).compose(ResponseRepository.<List<Tag>>process());
    }

    /**
     * 功能配置的开关校验
     *
     * @return true  打开  false 关闭
     */
    public Observable<Boolean> checkSwitch(int type) {
        return api.checkSwitch(type)
                .compose(ResponseRepository.<Integer>unwrap("status", new TypeToken<Integer>() {
                }))
                .compose(ResponseRepository.<Integer>process())
                .map(new Function<Integer, Boolean>() {
                    @Override
                    public Boolean apply(@io.reactivex.annotations.NonNull Integer integer) throws Exception {
                        // A status of 1 maps to true, and any other value maps to false.
                        return integer == 1;
                    }
                });
    }
}
