/*
 * Wraps CoverMenuApi calls for the cover editor's backgrounds, decorations, fonts, cover templates
 * and purchases as RxJava Observables. Each call runs the API Observable through the inherited
 * unwrap() and then process() transformers, and some calls map the result further. The package and
 * font listings copy the gems and coins carried in each response into the shared Wallet. Purchases
 * deduct the price from Wallet locally once the server call emits. saveTemplate waits for an image
 * upload and a JSON upload to both finish before it posts the template record.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.evneren.gugu.data.component.qiniu.FileUploadManager;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.UploadInfo;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.cover.CoverHomepageData;
import com.evneren.gugu.data.model.cover.CoverHomepageTagList;
import com.evneren.gugu.data.model.cover.CoverTemplate;
import com.evneren.gugu.data.model.cover.menu.CoverFontInfo;
import com.evneren.gugu.data.model.cover.menu.CoverFontList;
import com.evneren.gugu.data.model.cover.menu.CoverResourceInfo;
import com.evneren.gugu.data.model.cover.menu.CoverResourceList;
import com.evneren.gugu.data.model.cover.menu.CoverResourcePackage;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.remote.api.CoverMenuApi;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class CoverMenuRepository extends ResponseRepository<CoverMenuApi> {

    /**
     * Package-private, so only code in this package can create the repository. The API instance is
     * handed to ResponseRepository and is used below as api.
     */
    CoverMenuRepository(CoverMenuApi api) {
        super(api);
    }

    public Observable<List<CoverResourcePackage>> listPackageByBackground(@Nullable String decorationId, int page) {
        // decorationId goes to the API as given, null included, and the page size is fixed at
        // PAGE_SIZE (50).
        return api.listPackegeByBackground(decorationId, page, PAGE_SIZE)
                .compose(CoverMenuRepository.<CoverResourceList<CoverResourcePackage>>unwrap())
                .compose(CoverMenuRepository.<CoverResourceList<CoverResourcePackage>>process())
                .map(new Function<CoverResourceList<CoverResourcePackage>, List<CoverResourcePackage>>() {
                    @Override
                    public List<CoverResourcePackage> apply(CoverResourceList<CoverResourcePackage> entity) {
                        // Runs only when the request emits a result. The gems and coins fields
                        // from the response are pushed into Wallet before the list is handed on.
                        Wallet.get().updateGems(entity.gems);
                        Wallet.get().updateCoins(entity.coins);
                        // A missing list becomes an immutable empty list, so callers of this
                        // method never receive null.
                        return (entity.list == null) ? Collections.<CoverResourcePackage>emptyList() : entity.list;
                    }
                });
    }

    public Observable<List<CoverResourceInfo>> listResourceByBackground(@NonNull String packageId) {
        // Asks for page 1 with a page size of 998 so a package's resources come back in one
        // request. There is no page argument.
        return api.listResourceByBackground(packageId, 1, 998)
                .compose(CoverMenuRepository.<List<CoverResourceInfo>>unwrap())
                .compose(CoverMenuRepository.<List<CoverResourceInfo>>process());
    }

    public Observable<List<Tag>> listTagByDecoration(@Nullable String decorationId, int page) {
        // A null or empty decorationId is sent as "0". listPackegeByDecoration does not apply this
        // substitution and passes null through.
        if (TextUtils.isEmpty(decorationId)) {
            decorationId = "0";
        }
        return api.listTagByDecoration(decorationId, page, PAGE_SIZE)
                .compose(CoverMenuRepository.<List<Tag>>unwrap())
                .compose(CoverMenuRepository.<List<Tag>>process());
    }

    public Observable<List<CoverResourcePackage>> listPackegeByDecoration(@Nullable String decorationId, int page) {
        return api.listPackegeByDecoration(decorationId, page, PAGE_SIZE)
                .compose(CoverMenuRepository.<CoverResourceList<CoverResourcePackage>>unwrap())
                .compose(CoverMenuRepository.<CoverResourceList<CoverResourcePackage>>process())
                .map(new Function<CoverResourceList<CoverResourcePackage>, List<CoverResourcePackage>>() {
                    @Override
                    public List<CoverResourcePackage> apply(CoverResourceList<CoverResourcePackage> entity) {
                        // Same balance sync as listPackageByBackground, but coins are written
                        // before gems.
                        Wallet.get().updateCoins(entity.coins);
                        Wallet.get().updateGems(entity.gems);
                        return (entity.list == null) ? Collections.<CoverResourcePackage>emptyList() : entity.list;
                    }
                });
    }

    public Observable<List<CoverResourceInfo>> listResourceByDecoration(@NonNull String packageId) {
        // Same single-request fetch as listResourceByBackground: page 1, size 998.
        return api.listResourceByDecoration(packageId, 1, 998)
                .compose(CoverMenuRepository.<List<CoverResourceInfo>>unwrap())
                .compose(CoverMenuRepository.<List<CoverResourceInfo>>process());
    }

    public Observable<CoverFontList> listFontFamily(int page) {
        return api.listFontFamily(page, PAGE_SIZE)
                .compose(CoverMenuRepository.<CoverFontList>unwrap())
                .compose(CoverMenuRepository.<CoverFontList>process())
                .map(new Function<CoverFontList, CoverFontList>() {
                    @Override
                    public CoverFontList apply(CoverFontList entity) {
                        Wallet.get().updateCoins(entity.coins);
                        Wallet.get().updateGems(entity.gems);
                        // fonts is replaced on the response object itself, and that same object is
                        // emitted, so callers can iterate fonts without a null check.
                        if (entity.fonts == null) {
                            entity.fonts = Collections.emptyList();
                        }
                        return entity;
                    }
                });
    }

    /**
     * resourceType says what is bought: the callers below pass 1 for background packages, 2 for
     * fonts and 3 for material packages. priceType and needCost only drive the local Wallet
     * deduction; the request itself sends just the type and the package id.
     */
    private Observable<Boolean> buyResource(int resourceType, @NonNull String packageId, final int priceType, final int needCost) {
        return api.buyResource(resourceType, packageId)
                .compose(CoverMenuRepository.<Object>unwrap())
                .compose(CoverMenuRepository.<Object>process())
                .map(new Function<Object, Boolean>() {
                    @Override
                    public Boolean apply(Object entity) {
                        // 扣除本地余额，priceType 为 1 时扣钻石，否则扣金币
                        int coins = Wallet.get().getCoins();
                        int gems = Wallet.get().getGems();
                        if (priceType == 1) {
                            // The balance is clamped at zero: with 30 gems and a needCost of 50,
                            // Wallet is set to 0 rather than -20. Because this runs inside map, an
                            // error from the request skips the deduction entirely.
                            gems = Math.max(gems - needCost, 0);
                            Wallet.get().updateGems(gems);
                        } else {
                            coins = Math.max(coins - needCost, 0);
                            Wallet.get().updateCoins(coins);
                        }

                        // Always true when reached. A failed purchase reaches subscribers as
                        // onError, not as false.
                        return true;
                    }
                });
    }

    public Observable<Boolean> buyBgPackage(@NonNull CoverResourcePackage data) {
        return buyResource(
                1,
                data.id,
                data.priceType,
                data.price);
    }

    public Observable<Boolean> buyMaterialPackage(@NonNull CoverResourcePackage data) {
        return buyResource(
                3,
                data.id,
                data.priceType,
                data.price);
    }

    public Observable<Boolean> buyFontFamily(@NonNull CoverFontInfo data) {
        return buyResource(
                2,
                data.id,
                data.priceType,
                data.price);
    }

    // 获取封面标签列表
    public Observable<CoverHomepageTagList> getCoverTagList() {
        return api.getCoverTagList()
                .compose(CoverMenuRepository.<CoverHomepageTagList>unwrap())
                .compose(CoverMenuRepository.<CoverHomepageTagList>process());
    }

    // 获取封面列表，用于首页数据
    public Observable<CoverHomepageData> getCoverList(int tag_id, int type, int page, int pageSize) {
        // tag_id, type, page and pageSize go straight to the API. Unlike the editor listings
        // above, the caller picks the page size here.
        return api.getCoverList(tag_id, type, page, pageSize)
                .compose(CoverMenuRepository.<CoverHomepageData>unwrap())
                .compose(CoverMenuRepository.<CoverHomepageData>process());
    }

    // 获取已购买的封面列表
    public Observable<List<CoverTemplate>> getBoughtCoverList(int filter, int page, int pageSize) {
        return api.getBoughtCoverList(filter, page, pageSize)
                .compose(CoverMenuRepository.<List<CoverTemplate>>unwrap())
                .compose(CoverMenuRepository.<List<CoverTemplate>>process());
    }

    // 获取封面列表（我的封面列表）
    public Observable<List<CoverTemplate>> getMyCoverList(int type, int page, int pageSize) {
        return api.getMyCoverList(type, page, pageSize)
                .compose(CoverMenuRepository.<List<CoverTemplate>>unwrap())
                .compose(CoverMenuRepository.<List<CoverTemplate>>process());
    }

    // 删除模板
    public Observable<Object> deleteTemplet(String templateId) {
        return api.deleteTemplet(templateId)
                .compose(CoverMenuRepository.<Object>unwrap())
                .compose(CoverMenuRepository.<Object>process());
    }

    // 购买作品封面
    public Observable<Object> buyCoverTemplet(String templateId) {
        return api.buyCoverTemplet(templateId)
                .compose(CoverMenuRepository.<Object>unwrap())
                .compose(CoverMenuRepository.<Object>process());
    }

    public Observable<Object> saveTemplate(int type, @Nullable String sourceId, @NonNull String title,
                                           @NonNull File file, @NonNull String path,
                                           @NonNull File jsonFile , @NonNull String jsonPath,
                                           @Nullable String fontFamilyFid, @Nullable String resourceFid,
                                           @Nullable String characterIds, @Nullable String filterId) {

        // Observable.zip pairs the image upload's emission with the JSON upload's finished event,
        // so the save request starts only after both have emitted. An error from either upload
        // ends the chain with that error, and api.saveTemplate is not called.
        return Observable.zip(
                ImageUploadManager.upload(path, file),
                FileUploadManager.uploadProgress(jsonPath, jsonFile)
                        .filter(new Predicate<UploadInfo>() {
                            @Override
                            public boolean test(UploadInfo source) throws Exception {
                                // Drops intermediate progress events, so zip pairs only the
                                // finished JSON upload (percent exactly 1.0).
                                return source.percent == 1D;
                            }
                        }),
                new BiFunction<Pair<String, ImageSize>, UploadInfo, Boolean>() {
                    @Override
                    public Boolean apply(Pair<String, ImageSize> imageInfo, UploadInfo fileInfo) throws Exception {
                        // The upload results are ignored. The save request uses the path and
                        // jsonPath arguments given by the caller, not values returned by the
                        // uploads.
                        return true;
                    }
                })
                .flatMap(new Function<Boolean, ObservableSource<Object>>() {
                    // Comma separator that formatIds uses to clean the id lists.
                    final String separator = ",";

                    @Override
                    public ObservableSource<Object> apply(Boolean success) throws Exception {
                        // An empty or null sourceId becomes null, and the sixth argument is always
                        // an empty string. The three id lists are cleaned by formatIds, and an
                        // empty or null filterId becomes an empty string.
                        return api.saveTemplate(
                                type,
                                TextUtils.isEmpty(sourceId) ? null : sourceId,
                                title,
                                path,
                                jsonPath,
                                "",
                                formatIds(characterIds),
                                formatIds(fontFamilyFid),
                                formatIds(resourceFid),
                                TextUtils.isEmpty(filterId) ? "" : filterId)
                                .compose(CoverMenuRepository.<Object>unwrap())
                                .compose(CoverMenuRepository.<Object>process());
                    }

                    // Cleans a comma-separated id list. Null, empty or a lone comma give "".
                    // Otherwise one pass turns each ",," into ",", and then one trailing and one
                    // leading comma are removed. Example: ",a,,b," becomes ",a,b,", then ",a,b",
                    // then "a,b".
                    private String formatIds(String ids) {
                        if (TextUtils.isEmpty(ids) || separator.equals(ids)) {
                            return "";
                        }
                        ids = ids.replace(separator + separator, separator);
                        if (ids.endsWith(separator)) {
                            ids = ids.substring(0, ids.length() - 1);
                        }
                        if (ids.startsWith(separator)) {
                            ids = ids.substring(1);
                        }
                        return ids;
                    }
                });
    }

    /**
     * Page size sent by listPackageByBackground, listTagByDecoration, listPackegeByDecoration and
     * listFontFamily.
     */
    public  static final int PAGE_SIZE = 50;
}
