/*
 * Supplies menu data for sound categories, sound packages and sound resources, art resource
 * columns, packages and single resources, user-made template resources, and a fixed set of shake
 * and blink effects. Network-backed methods call MovieMenuApi and run the response through unwrap,
 * often given a field name and a Gson TypeToken for the payload type, and then process. Two
 * methods chain requests with flatMap: one takes the first sound category to load its packages,
 * the other prepends a synthetic template entry to the first page of art packages. The
 * vibrate-effect methods build their lists locally and never touch the api.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.model.menu.MenuClassify;
import com.evneren.gugu.data.model.menu.MenuColumn;
import com.evneren.gugu.data.model.menu.PackageInfo;
import com.evneren.gugu.data.model.menu.PicEffectInfo;
import com.evneren.gugu.data.model.menu.Resource;
import com.evneren.gugu.data.model.menu.ResourceAtom;
import com.evneren.gugu.data.model.menu.SoundResource;
import com.evneren.gugu.data.model.menu.TemplateResource;
import com.evneren.gugu.data.model.menu.TemplateResourceList;
import com.evneren.gugu.data.remote.api.MovieMenuApi;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class MovieMenuRepository extends ResponseRepository<MovieMenuApi> {
    /**
     * Page size sent with the paged sound, package, resource and template requests; only the
     * one-item template lookup uses a different size.
     */
    public static final int PAGE_SIZE = 50;

    /**
     * Package-private, so instances can only be created from within
     * com.evneren.gugu.data.repository.
     */
    MovieMenuRepository(MovieMenuApi api) {
        super(api);
    }

    /**
     * 音效分类
     */
    public Observable<List<MenuClassify>> listSoundCategory(int groupId) {
        // unwrap gets the field name "list" and an anonymous TypeToken subclass, which keeps the
        // generic List<MenuClassify> type that erasure would otherwise drop, so elements decode as
        // MenuClassify.
        return api.listSoundCategory(groupId)
                .compose(ResponseRepository.<List<MenuClassify>>unwrap("list", new TypeToken<List<MenuClassify>>() {
                }))
                .compose(ResponseRepository.<List<MenuClassify>>process());
    }

    /**
     * @param classifyId 分类id
     */
    public Observable<List<MenuColumn>> listSoundPackageByCategory(String classifyId) {
        return api.listSoundPackageByCategory(classifyId)
                .compose(ResponseRepository.<List<MenuColumn>>unwrap("list", new TypeToken<List<MenuColumn>>() {
                }))
                .compose(ResponseRepository.<List<MenuColumn>>process());
    }

    public Observable<List<MenuColumn>> listBgSoundPackageByCategory() {
        // Group id 4 is fixed; the second request only starts after the category list is emitted,
        // and the first category decides which packages load.
        return listSoundCategory(4)
                .flatMap(new Function<List<MenuClassify>, ObservableSource<List<MenuColumn>>>() {
                    @Override
                    public ObservableSource<List<MenuColumn>> apply(List<MenuClassify> findMenuColumnList) throws Exception {
                        // An empty category list becomes an error carrying a user-facing message
                        // instead of an empty result; the exception thrown in apply reaches the
                        // subscriber through onError.
                        if (CollectionUtils.isEmpty(findMenuColumnList)) {
                            throw new Exception("网络繁忙，再试一次吧！");
                        }
                        // Only index 0 is used; any further categories are ignored.
                        return listSoundPackageByCategory(findMenuColumnList.get(0).id);
                    }
                });
    }

    public Observable<List<SoundResource>> listSoundResourceByPackage(int page, String classifyId, String packageId, int sort) {
        // page and sort go to the API unchanged, with PAGE_SIZE fixing the items per page.
        return api.listSoundResourceByPackage(page, classifyId, packageId, sort, PAGE_SIZE)
                .compose(ResponseRepository.<List<SoundResource>>unwrap("list", new TypeToken<List<SoundResource>>() {
                }))
                .compose(ResponseRepository.<List<SoundResource>>process());
    }

    // ============================== 美术资源 ==================================

    public Observable<List<MenuColumn>> listResourceColumnByCategory(int groupId) {
        return api.listResourceColumnByCategory(groupId)
                .compose(ResponseRepository.<List<MenuColumn>>unwrap("list", new TypeToken<List<MenuColumn>>() {
                }))
                .compose(ResponseRepository.<List<MenuColumn>>process());
    }

    /**@param columnId      分组id
     * */
    public Observable<List<PackageInfo>> listResourcePackageByColumn(int groupId, @Nullable String columnId, int page) {
        // A null or empty columnId is sent as "0", so callers may omit the column;
        // listResourcePackageAndTemplateByColumn treats those cases, plus "0" itself, as the
        // unfiltered view.
        return api.listResourcePackageByColumn(groupId, TextUtils.isEmpty(columnId) ? "0" : columnId, page, PAGE_SIZE)
                .compose(ResponseRepository.<List<PackageInfo>>unwrap("list", new TypeToken<List<PackageInfo>>() {
                }))
                .compose(ResponseRepository.<List<PackageInfo>>process());
    }

    /**
     * 获取素材库数据
     *
     * @param columnId 专辑id
     * @param page     当前第几页
     */
    public Observable<List<PackageInfo>> listResourcePackageAndTemplateByColumn(final int categoryId, final String columnId, final int page) {
        // The package page is fetched first; only once it arrives is its list either emitted as is
        // or extended with the template entry before emission.
        return listResourcePackageByColumn(categoryId, columnId, page).flatMap(new Function<List<PackageInfo>, ObservableSource<List<PackageInfo>>>() {
            @Override
            public ObservableSource<List<PackageInfo>> apply(final List<PackageInfo> packageInfos) {
                // Only page 1 of the unfiltered view (columnId null, empty or "0") gets the extra
                // entry; page 2, or a specific column such as "7", passes the list through
                // untouched, so the entry appears once at the very top.
                if (page == 1 && (TextUtils.isEmpty(columnId) || "0".equals(columnId))) {
                    // Requests page 1 with a page size of 1 through the private overload, since
                    // only the first template's ids and thumbnail are needed.
                    return listTemplateResource(categoryId, 1, 1).flatMap(new Function<TemplateResourceList, ObservableSource<List<PackageInfo>>>() {
                        @Override
                        public ObservableSource<List<PackageInfo>> apply(TemplateResourceList templateResourceList) {
                            // When the template list is empty the package list is emitted
                            // unchanged and no extra entry is added.
                            if (!CollectionUtils.isEmpty(templateResourceList.list)) {
                                TemplateResource templateResource = templateResourceList.list.get(0);
                                PackageInfo packageInfo = new PackageInfo();
                                packageInfo.categoryId = templateResource.categoryId;
                                packageInfo.columnId = templateResource.columnId;
                                packageInfo.name = "自制";
                                // The label defaults to "自制" and is refined by category:
                                // categoryId 1 gives "自制背景", 3 gives "自制事件", 2 gives "自制画面", and
                                // any other id, such as 5, keeps the default.
                                if (categoryId == 1) {
                                    packageInfo.name = "自制背景";
                                } else if (categoryId == 3) {
                                    packageInfo.name = "自制事件";
                                } else if (categoryId == 2) {
                                    packageInfo.name = "自制画面";
                                }
                                // -2 is set as the package type of this synthetic entry, which is
                                // given no package id of its own, only category, column, name and
                                // thumbnail.
                                packageInfo.packageType = -2;
                                packageInfo.thumbnail = templateResource.thumbnail;
                                // Adding at index 0 changes the list received from
                                // listResourcePackageByColumn in place and puts the entry first;
                                // that list must therefore accept add.
                                packageInfos.add(0, packageInfo);
                                return Observable.just(packageInfos);
                            }
                            return Observable.just(packageInfos);
                        }
                    });
                }
                return Observable.just(packageInfos);
            }
        });

    }

    /**
     *  查看自制资源 资源接口
     */
    public Observable<TemplateResourceList> listTemplateResource(@IntRange(from = 1) int categoryId, int page) {
        // Fixes the page size at PAGE_SIZE; @IntRange flags categoryId values below 1 to lint
        // checks but rejects nothing at runtime.
        return listTemplateResource(categoryId, page, PAGE_SIZE);
    }

    /**
     * Keeps perpage as a parameter so the one-item lookup can share the same request path as the
     * public overload.
     */
    private Observable<TemplateResourceList> listTemplateResource(int categoryId, int page, int perpage) {
        return api.listTemplateResource(categoryId, page, perpage)
                .compose(ResponseRepository.<TemplateResourceList>unwrap())
                .compose(ResponseRepository.<TemplateResourceList>process());
    }

    /**
     * 删除自制资源
     */
    public Observable<Object> deleteTemplateResource(String userTemplateIds) {
        // userTemplateIds is sent as a single string, so several ids must already be combined into
        // it by the caller.
        return api.deleteTemplateResource(userTemplateIds)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<Object>process());
    }

    public Observable<List<Resource>> listResourceByPackage(String packageId, int page) {
        // Unlike the other list calls here, the payload is read from the field "res_list".
        return api.listResourceByPackage(packageId, page, PAGE_SIZE)
                .compose(ResponseRepository.<List<Resource>>unwrap("res_list", new TypeToken<List<Resource>>() {
                }))
                .compose(ResponseRepository.<List<Resource>>process());
    }

    public Observable<ResourceAtom> findResourceAtom(String packageId, String resourceId) {
        // Decodes one ResourceAtom from the field "resatom_info", which is why the TypeToken names
        // a single type rather than a list.
        return api.findResourceAtom(packageId, resourceId)
                .compose(ResponseRepository.<ResourceAtom>unwrap("resatom_info", new TypeToken<ResourceAtom>() {
                }))
                .compose(ResponseRepository.<ResourceAtom>process());
    }


    // ===================================================== 画面震动资源 =====================================================
    public Observable<List<MenuColumn>> listResourceColumnByVibrate() {
        // Built locally without any request; the second column's "2" is the value
        // listResourcePackageByVibrateColumn checks for to return blink effects.
        List<MenuColumn> columns = new ArrayList<>();
        columns.add(new MenuColumn("", "1", "抖动", ""));
        columns.add(new MenuColumn("", "2", "闪烁", ""));
        return Observable.just(columns);
    }

    public Observable<List<PicEffectInfo>> listResourcePackageByVibrateColumn(@Nullable String columnId, int page) {
        // Only page 1 is filled, so any later page gets an empty list, which ends paging after the
        // first request.
        List<PicEffectInfo> picEffectInfos = new ArrayList<>();
        if (page == 1) {
            // columnId "2" selects the ten BLINKING presets; every other value, including "1",
            // null and empty, falls through to the five SHOCK presets.
            if ("2".equals(columnId)) {
                picEffectInfos.add(new PicEffectInfo(PicEffectInfo.EffectType.BLINKING, 0.8f, 1L, PicEffectInfo.EffectDirection.HORIZONTAL, 10L, "#000000FF", "闪烁-效果1", ""));
                picEffectInfos.add(new PicEffectInfo(PicEffectInfo.EffectType.BLINKING, 0.8f, 1L, PicEffectInfo.EffectDirection.VERTICAL, 10L, "#FFFFFFFF", "闪烁-效果2", ""));
                picEffectInfos.add(new PicEffectInfo(PicEffectInfo.EffectType.BLINKING, 0.8f, 1L, PicEffectInfo.EffectDirection.RANDOM, 10L, "#FFA1C9FF", "闪烁-效果3", ""));
                picEffectInfos.add(new PicEffectInfo(PicEffectInfo.EffectType.BLINKING, 0.8f, 1L, PicEffectInfo.EffectDirection.RANDOM, 10L, "#FF5757FF", "闪烁-效果4", ""));
                picEffectInfos.add(new PicEffectInfo(PicEffectInfo.EffectType.BLINKING, 0.8f, 1L, PicEffectInfo.EffectDirection.HORIZONTAL, 10L, "#FF8B52FF", "闪烁-效果5", ""));
                picEffectInfos.add(new PicEffectInfo(PicEffectInfo.EffectType.BLINKING, 0.8f, 1L, PicEffectInfo.EffectDirection.VERTICAL, 10L, "#FFD954FF", "闪烁-效果6", ""));
                picEffectInfos.add(new PicEffectInfo(PicEffectInfo.EffectType.BLINKING, 0.8f, 1L, PicEffectInfo.EffectDirection.RANDOM, 10L, "#7FD177FF", "闪烁-效果7", ""));
                picEffectInfos.add(new PicEffectInfo(PicEffectInfo.EffectType.BLINKING, 0.8f, 1L, PicEffectInfo.EffectDirection.RANDOM, 10L, "#61B5F5FF", "闪烁-效果8", ""));
                picEffectInfos.add(new PicEffectInfo(PicEffectInfo.EffectType.BLINKING, 0.8f, 1L, PicEffectInfo.EffectDirection.RANDOM, 10L, "#76E1E0FF", "闪烁-效果9", ""));
                picEffectInfos.add(new PicEffectInfo(PicEffectInfo.EffectType.BLINKING, 0.8f, 1L, PicEffectInfo.EffectDirection.RANDOM, 10L, "#AD83F1FF", "闪烁-效果10", ""));
            } else {
                picEffectInfos.add(new PicEffectInfo(PicEffectInfo.EffectType.SHOCK, 0.2f, 1L, PicEffectInfo.EffectDirection.RANDOM, 10L, "", "强烈震动", ""));
                picEffectInfos.add(new PicEffectInfo(PicEffectInfo.EffectType.SHOCK, 0.2f, 1L, PicEffectInfo.EffectDirection.RANDOM, 5L, "", "正常震动", ""));
                picEffectInfos.add(new PicEffectInfo(PicEffectInfo.EffectType.SHOCK, 0.4f, 1L, PicEffectInfo.EffectDirection.RANDOM, 5L, "", "微弱震动", ""));
                picEffectInfos.add(new PicEffectInfo(PicEffectInfo.EffectType.SHOCK, 0.4f, 2L, PicEffectInfo.EffectDirection.VERTICAL, 10L, "", "上下抖动", ""));
                picEffectInfos.add(new PicEffectInfo(PicEffectInfo.EffectType.SHOCK, 0.4f, 2L, PicEffectInfo.EffectDirection.HORIZONTAL, 10L, "", "左右抖动", ""));
            }
        }
        // Observable.just lets callers subscribe to these local lists the same way as to the
        // network-backed ones.
        return Observable.just(picEffectInfos);
    }
}
