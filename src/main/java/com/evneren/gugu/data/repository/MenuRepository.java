/*
 * Builds the RxJava streams behind menu and resource pickers, such as categories, resource
 * packages, characters, expressions, suits, fonts and colours. Almost every remote call goes
 * through the same chain: a MenuApi call, then the inherited unwrap() and process() transformers,
 * sometimes cache(...), and then local map, zip or filter steps that trim or reshape lists. Search
 * history is handed to a SearchHistoryDataSource. Use history is kept as a JSON list in the global
 * SettingsManagement store, and the last chosen face per sex is kept in the user store. Purchase
 * and price calls also push the returned balances into the shared Wallet singleton.
 */
package com.evneren.gugu.data.repository;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.local.SearchHistoryDataSource;
import com.evneren.gugu.data.local.db.UseHistoryDao;
import com.evneren.gugu.data.model.menu.BaseExpressionPackageInfo;
import com.evneren.gugu.data.model.menu.CharacterInfo;
import com.evneren.gugu.data.model.menu.CharacterResource;
import com.evneren.gugu.data.model.menu.ExpressionPackageInfo;
import com.evneren.gugu.data.model.menu.FontInfo;
import com.evneren.gugu.data.model.menu.MenuClassify;
import com.evneren.gugu.data.model.menu.QResourceInfo;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.model.menu.StoryboardResourceInfo;
import com.evneren.gugu.data.model.menu.SuitInfo;
import com.evneren.gugu.data.model.menu.SuitPackageInfo;
import com.evneren.gugu.data.model.menu.SuitPackagePriceInfo;
import com.evneren.gugu.data.model.menu.Wealth;
import com.evneren.gugu.data.model.shop.BuyAllInfo;
import com.evneren.gugu.data.model.shop.BuyAllPackageInfo;
import com.evneren.gugu.data.model.user.UserAsset;
import com.evneren.gugu.data.remote.api.MenuApi;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.json.JsonUtils;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Repository over MenuApi. The inherited api field is what every remote method calls, and the only
 * extra state is the search-history source.
 */
public class MenuRepository extends ResponseRepository<MenuApi> {

    /**
     * Page size sent by listAllPackage, listResourcePackageByVr, listQpCharacter and both
     * character-action listings. Other list calls pass their own sizes.
     */
    public static final int PAGE_SIZE = 100;

    /**
     * Local store for search keywords. It is set once in the constructor, and every search-history
     * method delegates to it.
     */
    private SearchHistoryDataSource searchHistoryDataSource;

    /**
     * The api goes to ResponseRepository, which exposes it as the api field used by every remote
     * method here.
     */
    public MenuRepository(MenuApi api, SearchHistoryDataSource searchHistoryDataSource) {
        super(api);
        this.searchHistoryDataSource = searchHistoryDataSource;
    }

    /**
     * Returns whatever stream the data source gives. This class neither sorts nor filters the
     * keywords.
     */
    public Observable<List<String>> listSearchHistory() {
        return searchHistoryDataSource.listHistory();
    }

    public void clearAllSearchHistory() {
        searchHistoryDataSource.clearAllHistory();
    }

    /**
     * A null or empty keyword is ignored. TextUtils.isEmpty covers both, so the data source never
     * gets one.
     */
    public void removeSearchHistory(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        searchHistoryDataSource.removeHistory(keyword);
    }

    /**
     * Same null and empty guard as removeSearchHistory, so blank searches are never recorded.
     */
    public void appendSearchHistory(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        searchHistoryDataSource.appendHistory(keyword);
    }

    /**
     * Keeps a most-recent-first JSON list of (item, epoch seconds) pairs under the given key in
     * the global settings store. findUseHistory reads this same key, which is how listAllPackage
     * sends it to the server.
     */
    public void appendUseHistory(@NonNull String key, @NonNull String item) {
        String json = SettingsManagement.global().getString(key);
        List<Pair<String, Long>> list;
        // With no stored JSON it starts from an empty list, so the first call stores a single
        // entry.
        if (TextUtils.isEmpty(json)) {
            list = new ArrayList<>();
        } else {
            list = JsonUtils.fromJson(json, new TypeToken<List<Pair<String, Long>>>() {});
        }
        // Walks from the end and removes only the first match found. An item already in the list
        // is moved to the front rather than repeated.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).first.equals(item)) {
                list.remove(i);
                break;
            }
        }
        // Timestamps are whole seconds: 1700000000123 ms is stored as 1700000000.
        list.add(0, new Pair<>(item, System.currentTimeMillis() / 1000));

        // Removes just one trailing entry. A list that held 30 items before the call grows to 31
        // and is cut back to 30, dropping the oldest.
        if (list.size() > 30) {
            list.remove(list.size() - 1);
        }
        SettingsManagement.global().put(key, JsonUtils.toJson(list));
    }

    /**
     * Turns the stored pair list into one JSON object keyed by item with the timestamp as value.
     * For example, [("a",100),("b",90)] becomes {"a":100,"b":90}. It returns "" when nothing is
     * stored.
     */
    @NonNull
    public String findUseHistory(@NonNull String key) {
        String json = SettingsManagement.global().getString(key);
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        List<Pair<String, Long>> list = JsonUtils.fromJson(json, new TypeToken<List<Pair<String, Long>>>() {});
        Iterator<Pair<String, Long>> it = list.iterator();
        JsonObject obj = new JsonObject();
        while (it.hasNext()) {
            Pair<String, Long> pair = it.next();
            // JsonObject.addProperty replaces an existing key, so if an item appears twice its
            // later pair wins.
            obj.addProperty(pair.first, pair.second);
        }
        return obj.toString();
    }

    /**
     * Same as the two-argument overload with banAuthority false, which sends 0 to the server.
     */
    public Observable<List<MenuClassify>> listCategoryMenu(int tabId) {
        return listCategoryMenu(tabId, false);
    }

    /**
     * The boolean is sent as 1 or 0. The result passes through the usual unwrap-then-process chain
     * with no local changes.
     */
    public Observable<List<MenuClassify>> listCategoryMenu(int tabId, boolean banAuthority) {
        return api.getCategoryColumn(tabId, banAuthority ? 1 : 0).compose(ResponseRepository.<List<MenuClassify>>unwrap()).compose(ResponseRepository.<List<MenuClassify>>process());
    }

    public Observable<List<ResourcePackageInfo>> listBlockPackage() {
        return api.getStoryboardList().compose(ResponseRepository.<List<ResourcePackageInfo>>unwrap()).compose(ResponseRepository.<List<ResourcePackageInfo>>process());
    }

    public Observable<List<ResourceInfo<StoryboardResourceInfo>>> listBlockInfo(String id) {
        return api.getStoryboardDirection(id).compose(ResponseRepository.<List<ResourceInfo<StoryboardResourceInfo>>>unwrap()).compose(ResponseRepository.<List<ResourceInfo<StoryboardResourceInfo>>>process());
    }

    /**
     * The result is wrapped in the inherited cache transformer. Its key includes the id, for
     * example "listStoryboardPackage_7", with a 30-second duration argument.
     */
    public Observable<List<StoryboardResourceInfo>> listStoryboardPackage(String id) {
        return api.getStoryboardPackageByDirectionID(id).compose(ResponseRepository.<List<StoryboardResourceInfo>>unwrap()).compose(ResponseRepository.<List<StoryboardResourceInfo>>process())
                .compose(cache("listStoryboardPackage_" + id, new TypeToken<List<StoryboardResourceInfo>>() {}, TimeUnit.SECONDS.toMillis(30)));
    }

    /**
     * Fetches one page of packages for a category and sends the matching use history along with
     * it. Only categories 13 and 10 have a history key, and every other category sends an empty
     * string.
     */
    public Observable<List<ResourcePackageInfo>> listAllPackage(int categoryId, int offset, final boolean isVr) {
        String useHistory = "";
        if (categoryId == 13) {
            useHistory = findUseHistory("USE_HISTORY_MATERIAL");
        } else if (categoryId == 10) {
            useHistory = findUseHistory("USE_HISTORY_SCENE");
        }
        // Re-asserts an empty string so the api never receives null for the history parameter.
        if (TextUtils.isEmpty(useHistory)) {
            useHistory = "";
        }
        // An offset of zero or less is raised to 1. For example, offset -5 requests the same page
        // as offset 1.
        if (offset <= 0) {
            offset = 1;
        }
        // The last two arguments are fixed constants. Only categoryId, offset, PAGE_SIZE and the
        // history vary between calls.
        return api.listAllPackage(categoryId, offset, PAGE_SIZE, useHistory, 0, 1)
                .compose(ResponseRepository.<List<ResourcePackageInfo>>unwrap())
                .compose(ResponseRepository.<List<ResourcePackageInfo>>process())
                .map(new Function<List<ResourcePackageInfo>, List<ResourcePackageInfo>>() {
                    @Override
                    public List<ResourcePackageInfo> apply(List<ResourcePackageInfo> list) throws Exception {
                        // When isVr is true, packages whose isVrResource() is true are removed
                        // from the list. When isVr is false, the list passes through unchanged.
                        if (isVr) {
                            // Iterating backwards means removals never shift an element that has
                            // not been checked yet.
                            for (int i = list.size() - 1; i >= 0; i--) {
                                if (list.get(i).isVrResource()) {
                                    list.remove(i);
                                }
                            }
                        }
                        return list;
                    }
                });
    }

    /**
     * Same VR filtering as listAllPackage, but the history comes from UseHistoryDao. Its key is
     * built by string concatenation, so a null columnId is looked up as "0_null".
     */
    public Observable<List<ResourcePackageInfo>> listPackageByColumn(@Nullable String columnId, int offset, int pageSize, final boolean isVr) {
        String useHistory = UseHistoryDao.findByTypeLimit30("0_" + columnId);
        return api.listPackageByColumn(columnId, offset, pageSize, useHistory, 1)
                .compose(ResponseRepository.<List<ResourcePackageInfo>>unwrap())
                .compose(ResponseRepository.<List<ResourcePackageInfo>>process())
                .map(new Function<List<ResourcePackageInfo>, List<ResourcePackageInfo>>() {
                    @Override
                    public List<ResourcePackageInfo> apply(List<ResourcePackageInfo> list) throws Exception {
                        if (isVr) {
                            for (int i = list.size() - 1; i >= 0; i--) {
                                if (list.get(i).isVrResource()) {
                                    list.remove(i);
                                }
                            }
                        }
                        return list;
                    }
                });
    }

    public Observable<List<ResourcePackageInfo>> getTableauList(String columnId, int type) {
        return api.getTableauList(columnId, type).compose(ResponseRepository.<List<ResourcePackageInfo>>unwrap())
                .compose(ResponseRepository.<List<ResourcePackageInfo>>process());
    }

    public Observable<List<ResourceInfoAtom>> listResourceByFilter() {
        return api.listResourceByFilter(1).compose(ResponseRepository.<List<ResourceInfoAtom>>unwrap())
                .compose(ResponseRepository.<List<ResourceInfoAtom>>process());
    }

    /**
     * Always sends "android" as the platform argument along with the package id.
     */
    public Observable<ResourcePackageInfo> packageInfoStatic(@Nullable String packageId) {
        return api.packageInfoStatic(packageId, "android")
                .compose(ResponseRepository.<ResourcePackageInfo>unwrap())
                .compose(ResponseRepository.<ResourcePackageInfo>process());
    }

    /**
     * Pages with PAGE_SIZE. The offset is passed through as given, with no lower bound like the
     * one in listAllPackage.
     */
    public Observable<List<ResourceInfo>> listResourcePackageByVr(@Nullable String categoryId, int offset) {
        return api.getARViewList(categoryId, offset, PAGE_SIZE).compose(ResponseRepository.<List<ResourceInfo>>unwrap())
                .compose(ResponseRepository.<List<ResourceInfo>>process());
    }

    /**
     * Unwraps a CharacterResource and flattens its list. A null resource or empty list gives a new
     * empty list, and null entries are skipped, so subscribers never see null elements.
     */
    public Observable<List<CharacterInfo>> listSpCharacter() {
        return api.characterSpList().compose(ResponseRepository.<CharacterResource>unwrap()).compose(ResponseRepository.<CharacterResource>process()).map(new Function<CharacterResource, List<CharacterInfo>>() {
            @Override public List<CharacterInfo> apply(CharacterResource resource) throws Exception {
                if (resource == null || CollectionUtils.isEmpty(resource.list)) {
                    return new ArrayList<>();
                }
                List<CharacterInfo> list = new ArrayList<>();
                for (CharacterInfo info : resource.list) {
                    if (info == null) {
                        continue;
                    }
                    list.add(info);
                }
                return list;
            }
        });
    }

    /**
     * Same flattening and null-skipping as listSpCharacter, but filtered by sex and capped at
     * PAGE_SIZE.
     */
    public Observable<List<CharacterInfo>> listQpCharacter(int sex) {
        return api.characterQpList(sex, PAGE_SIZE).compose(ResponseRepository.<CharacterResource>unwrap()).compose(ResponseRepository.<CharacterResource>process()).map(new Function<CharacterResource, List<CharacterInfo>>() {
            @Override public List<CharacterInfo> apply(CharacterResource resource) throws Exception {
                if (resource == null || CollectionUtils.isEmpty(resource.list)) {
                    return new ArrayList<>();
                }
                List<CharacterInfo> list = new ArrayList<>();
                for (CharacterInfo info : resource.list) {
                    if (info == null) {
                        continue;
                    }
                    list.add(info);
                }
                return list;
            }
        });
    }

    /**
     * Merges the two character sources into one list, with Sp entries first, and rewrites each
     * thumbnail to a resized image URL. Sex values of zero or less are treated as 1, and only sex
     * 1 asks for the Sp list. Any other sex zips an empty list in its place.
     */
    public Observable<List<CharacterInfo>> listAllCharacter(int sex) {
        if (sex <= 0) {
            sex = 1;
        }
        // zip waits for both sources and emits once. If either source fails, the merged stream
        // fails too.
        return Observable.zip(sex == 1 ? listSpCharacter() : Observable.just(Collections.<CharacterInfo>emptyList()),
                listQpCharacter(sex),
                new BiFunction<List<CharacterInfo>, List<CharacterInfo>, List<CharacterInfo>>() {
                    // Computed once per call of listAllCharacter, as a fifth of the screen width
                    // in dp. For example, a 360dp wide screen gives 72.
                    private final int widthDp = DisplayUtils.getWidthDp() / 5;
                    @Override
                    public List<CharacterInfo> apply(
                            List<CharacterInfo> sp, List<CharacterInfo> qp)
                            throws Exception {
                        List<CharacterInfo> list = new ArrayList<>();
                        if (!CollectionUtils.isEmpty(sp)) {
                            for (int i = 0; i < sp.size(); i++) {
                                CharacterInfo info = sp.get(i);
                                if (info == null) {
                                    continue;
                                }
                                String url = QiniuUtil.fixQiniuServerUrl(info.thumbnail);
                                // Sp thumbnails are requested twice as tall as they are wide. With
                                // widthDp 72 that is 72 by 144.
                                info.thumbnail = QiniuUtil.getImagePressUrl(url, widthDp, widthDp * 2);
                                list.add(info);
                            }
                        }
                        if (!CollectionUtils.isEmpty(qp)) {
                            for (int i = 0; i < qp.size(); i++) {
                                CharacterInfo info = qp.get(i);
                                // Qp entries whose thumbnail is the literal "tmp" are dropped
                                // along with nulls.
                                if (info == null || TextUtils.equals(info.thumbnail, "tmp")) {
                                    continue;
                                }
                                String url = QiniuUtil.fixQiniuServerUrl(info.thumbnail);
                                // Qp thumbnails are square, for example 72 by 72.
                                info.thumbnail = QiniuUtil.getImagePressUrl(url, widthDp, widthDp);
                                list.add(info);
                            }
                        }
                        return list;
                    }
        });
    }

    public Observable<List<ResourceInfoAtom>> listCharacterAction(String characterId, int offset) {
        return api.listCharacterAction(characterId, offset, PAGE_SIZE).compose(ResponseRepository.<List<ResourceInfoAtom>>unwrap())
                .compose(ResponseRepository.<List<ResourceInfoAtom>>process());
    }

    public Observable<List<ResourceInfoAtom>> listCharacterActionByPackageId(String packageId, int offset) {
        return api.listCharacterActionByPackageId(packageId, offset, PAGE_SIZE)
                .compose(ResponseRepository.<List<ResourceInfoAtom>>unwrap())
                .compose(ResponseRepository.<List<ResourceInfoAtom>>process());
    }

    /**
     * Builds an ExpressionPackageInfo from the base expressions of resId and, when a target id is
     * known, from the normal expressions of that target. The last face id is stored per sex under
     * "last_face_id_<sex>", so sex 2 uses "last_face_id_2".
     */
    public Observable<ExpressionPackageInfo> getCharacterExpression(final String resId, final int sex) {
        return listCharacterBaseExpression(resId).flatMap(new Function<BaseExpressionPackageInfo, ObservableSource<ExpressionPackageInfo>>() {
            @Override public ObservableSource<ExpressionPackageInfo> apply(BaseExpressionPackageInfo baseExpressionPackageInfo) throws Exception {
                final ExpressionPackageInfo info = new ExpressionPackageInfo();
                info.isBasicExpressionByCurrent = baseExpressionPackageInfo.isBaseExpression == 1;
                info.basicExpressions = baseExpressionPackageInfo.list;

                final String key = "last_face_id_" + sex;
                String targetResId = resId;
                // When the current character is a base expression, the target becomes the stored
                // last face id, which may be empty.
                if (info.isBasicExpressionByCurrent) {
                    targetResId = SettingsManagement.user().getString(key);
                } else {
                    // For a non-base character, resId is saved as the last face id only if none is
                    // stored yet. An existing value is never replaced here.
                    String defaultId = SettingsManagement.user().getString(key);
                    if (TextUtils.isEmpty(defaultId)) {
                        SettingsManagement.user().put(key, targetResId);
                    }
                }
                // When the target is empty, no second request is made, and the info is emitted
                // with only its basic expressions filled in.
                if (!TextUtils.isEmpty(targetResId)) {
                    return listCharacterExpression("3", targetResId).map(new Function<Pair<String, List<ResourcePackageInfo>>, ExpressionPackageInfo>() {
                        @Override public ExpressionPackageInfo apply(Pair<String, List<ResourcePackageInfo>> pair) throws Exception {
                            info.normalExpressionsName = pair.first;
                            info.normalExpressions = pair.second;
                            return info;
                        }
                    });
                }
                return Observable.just(info);
            }
        });
    }

    /**
     * Cached for a ten-minute duration under a key that includes the character id.
     */
    public Observable<BaseExpressionPackageInfo> listCharacterBaseExpression(String characterId) {
        return api.listCharacterBaseExpression(characterId).compose(ResponseRepository.<BaseExpressionPackageInfo>unwrap())
                .compose(ResponseRepository.<BaseExpressionPackageInfo>process())
                .compose(cache("listCharacterBaseExpression_" + characterId
                        , new TypeToken<BaseExpressionPackageInfo>() {}, TimeUnit.MINUTES.toMillis(10)));
    }

    /**
     * Zips the expression list with the set title and pairs the title's name with the list. Both
     * requests must succeed before anything is emitted.
     */
    public Observable<Pair<String, List<ResourcePackageInfo>>> listCharacterExpression(String sex, final String resId) {
        return Observable.zip(listCharacterExpression(resId), getSetTitle(sex, resId),
                new BiFunction<List<ResourcePackageInfo>, ResourcePackageInfo, Pair<String, List<ResourcePackageInfo>>>() {
            @Override public Pair<String, List<ResourcePackageInfo>> apply(
                    List<ResourcePackageInfo> list, ResourcePackageInfo info) throws Exception {
                String title = info.name;
                return new Pair<>(title, list);
            }
        });
    }

    /**
     * The cache key joins the prefix and id with no separator, so id "42" uses
     * "listCharacterExpression42".
     */
    public Observable<List<ResourcePackageInfo>> listCharacterExpression(String characterId) {
        return api.listCharacterExpression(characterId).compose(ResponseRepository.<List<ResourcePackageInfo>>unwrap())
                .compose(ResponseRepository.<List<ResourcePackageInfo>>process())
                .compose(cache("listCharacterExpression" + characterId
                        , new TypeToken<List<ResourcePackageInfo>>() {}, TimeUnit.MINUTES.toMillis(10)));
    }

    /**
     * The set-title lookup is cached with a one-day duration, keyed by both sex and resId.
     */
    private Observable<ResourcePackageInfo> getSetTitle(String sex, String resId) {
        return api.getSetTitle(sex, resId).compose(ResponseRepository.<ResourcePackageInfo>unwrap())
                .compose(ResponseRepository.<ResourcePackageInfo>process())
                .compose(cache("getSetTitle_" + sex + "_" + resId, new TypeToken<ResourcePackageInfo>() {}, TimeUnit.DAYS.toMillis(1)));
    }

    public Observable<List<ResourcePackageInfo>> getMySetPackageListComicHair(String sex, int page, int pageSize) {
        return api.getMySetPackageListComicHair(sex, page, pageSize, 100).compose(ResponseRepository.<List<ResourcePackageInfo>>unwrap())
                .compose(ResponseRepository.<List<ResourcePackageInfo>>process());
    }

    public Observable<List<ResourcePackageInfo>> getSetPackageList(@NonNull String categoryId, int offset, int pageSize) {
        return api.getSetPackageList(categoryId, offset, pageSize, 100).compose(ResponseRepository.<List<ResourcePackageInfo>>unwrap())
                .compose(ResponseRepository.<List<ResourcePackageInfo>>process());
    }

    public Observable<List<ResourcePackageInfo>> packageCategoryListComic(String categoryId, int page, int pageSize) {
        return api.packageCategoryListComic(categoryId, page, pageSize, 100).compose(ResponseRepository.<List<ResourcePackageInfo>>unwrap())
                .compose(ResponseRepository.<List<ResourcePackageInfo>>process());
    }

    public Observable<List<MenuClassify>> listSpCategoryMenu(String sex) {
        return api.getSpCategoryColumn(sex).compose(ResponseRepository.<List<MenuClassify>>unwrap())
                .compose(ResponseRepository.<List<MenuClassify>>process());
    }

    public Observable<List<ResourcePackageInfo>> getSpMyColumnPackage(String sex, int offset, int pageSize) {
        return api.getSpMyColumnPackage(sex, offset, pageSize, 100, 100).compose(ResponseRepository.<List<ResourcePackageInfo>>unwrap())
                .compose(ResponseRepository.<List<ResourcePackageInfo>>process());
    }

    public Observable<List<FontInfo>> getFontList() {
        return api.getFontList().compose(ResponseRepository.<List<FontInfo>>unwrap())
                .compose(ResponseRepository.<List<FontInfo>>process());
    }

    public Observable<List<QResourceInfo>> getBaseResList(String sex, int faceId, int page, int pageSize) {
        return api.getBaseResList(sex, faceId, page, pageSize, 100).compose(ResponseRepository.<List<QResourceInfo>>unwrap())
                .compose(ResponseRepository.<List<QResourceInfo>>process());
    }

    public Observable<List<QResourceInfo>> getPartResList(String sex, int faceId, String type, int page) {
        return api.getPartResList(sex, faceId, type, page, 100).compose(ResponseRepository.<List<QResourceInfo>>unwrap())
                .compose(ResponseRepository.<List<QResourceInfo>>process());
    }

    public Observable<List<ResourceInfo>> getMySetListShopByExpression(int type, String sex, int page) {
        return api.getMySetListShop(type, 3, sex, page, 100).compose(ResponseRepository.<List<ResourceInfo>>unwrap())
                .compose(ResponseRepository.<List<ResourceInfo>>process());
    }

    public Observable<List<ResourceInfo>> getMySetListByExpression(int type, String sex, int page) {
        return api.getMySetList(type, 3, sex, page, 100)
                .compose(ResponseRepository.<List<ResourceInfo>>unwrap("set_list", new TypeToken<List<ResourceInfo>>() {}))
                .compose(ResponseRepository.<List<ResourceInfo>>process());
    }

    /**
     * Always asks for page 1 with size 998. The result is cached for ten minutes per category and
     * sex pair.
     */
    public Observable<List<ResourcePackageInfo>> getMySetPackageListCharacter(String categoryId, int sex) {
        return api.getMySetPackageListCharacter(categoryId, sex, 1, 998)
                .compose(ResponseRepository.<List<ResourcePackageInfo>>unwrap())
                .compose(ResponseRepository.<List<ResourcePackageInfo>>process())
                .compose(cache("getMySetPackageListCharacter_" + categoryId + "_" + sex, new TypeToken<List<ResourcePackageInfo>>() {}, TimeUnit.MINUTES.toMillis(10)));
    }

    /**
     * When the price info carries a wealth block, its coin count is pushed into Wallet before
     * subscribers receive the info. Otherwise Wallet is left alone.
     */
    public Observable<SuitPackagePriceInfo> getSpdiySuitPriceInfo(final String suitId) {
        return api.getSpdiySuitPriceInfo(suitId).compose(ResponseRepository.<SuitPackagePriceInfo>unwrap())
                .compose(ResponseRepository.<SuitPackagePriceInfo>process()).map(new Function<SuitPackagePriceInfo, SuitPackagePriceInfo>() {
                    @Override
                    public SuitPackagePriceInfo apply(SuitPackagePriceInfo info) throws Exception {
                        if (info.wealth != null) {
                            Wallet.get().updateCoins(info.wealth.coins);
                        }
                        return info;
                    }
                });
    }

    /**
     * doOnNext updates coins, gems and tickets in Wallet before the Wealth reaches subscribers, so
     * their handlers already see the new balances.
     */
    public Observable<Wealth> buySpdiySuit(final String suitId) {
        return api.buySpdiySuit(suitId).compose(ResponseRepository.<Wealth>unwrap())
                .compose(ResponseRepository.<Wealth>process()).doOnNext(new Consumer<Wealth>() {
                    @Override public void accept(Wealth wealth) throws Exception {
                        Wallet.get().updateCoins(wealth.coins);
                        Wallet.get().updateGems(wealth.gems);
                        Wallet.get().updateTickets(wealth.ticket);
                    }
                });
    }

    /**
     * Zips the recommended suits with all gift-pack suit packages, each fetched as page 1 with
     * size 998. The recommended suits are then wrapped as an extra package at the front.
     */
    public Observable<List<SuitPackageInfo>> getSuitList(int sex) {
        return api.getRecommendSuitList(sex, 1, 998).compose(ResponseRepository.<List<SuitInfo>>unwrap())
                .compose(ResponseRepository.<List<SuitInfo>>process())
                .zipWith(api.getAllGiftpackSuitList(sex, 1, 998).compose(ResponseRepository.<List<SuitPackageInfo>>unwrap())
                        .compose(ResponseRepository.<List<SuitPackageInfo>>process()),
                        new BiFunction<List<SuitInfo>, List<SuitPackageInfo>, List<SuitPackageInfo>>() {
                            @Override
                            public List<SuitPackageInfo> apply(
                                    List<SuitInfo> suitInfos, List<SuitPackageInfo> suitPackageInfos)
                                    throws Exception {
                                // Marks every recommended suit as clothing. Gift-pack suits are
                                // left as the server returned them.
                                for (SuitInfo suitInfo : suitInfos) {
                                    suitInfo.isClothing = true;
                                }
                                // The synthetic package has an empty id and a fixed display name.
                                // Because it is inserted at index 0, it is always the first entry
                                // returned.
                                SuitPackageInfo recommendSuitPackage = new SuitPackageInfo();
                                recommendSuitPackage.id = "";
                                recommendSuitPackage.name = "常用";
                                recommendSuitPackage.list = suitInfos;
                                suitPackageInfos.add(0, recommendSuitPackage);
                                return suitPackageInfos;
                            }
                        });
    }

    public Observable<Object> removeSpdiyFlagByNewTag(String itemId, String tagId) {
        return api.removeSpdiyFlagByNewTag(itemId, tagId, 1).compose(ResponseRepository.<Object>unwrap())
                .compose(ResponseRepository.<Object>process());
    }

    /**
     * Flattens the server's colour strings, parses each one, and rebuilds the list with white and
     * black fixed at positions 0 and 1.
     */
    public Observable<List<Integer>> listPureColor() {
        return api.listPureColor().compose(ResponseRepository.<List<String>>unwrap())
                .compose(ResponseRepository.<List<String>>process())
                .flatMap(new Function<List<String>, ObservableSource<String>>() {
            @Override public ObservableSource<String> apply(List<String> list) throws Exception {
                return Observable.fromIterable(list);
            }
        }).map(new Function<String, Integer>() {
            @Override public Integer apply(String s) throws Exception {
                // A string that Color.parseColor rejects becomes 0, so the filter below discards
                // it.
                try {
                    return Color.parseColor(s);
                } catch (Exception e) {
                    return 0;
                }
            }
        }).filter(new Predicate<Integer>() {
            @Override public boolean test(Integer color) throws Exception {
                // Removes white, black and 0. This includes any colour that parses to 0, so
                // neither of the two fixed colours can appear twice.
                return color != Color.WHITE && color != Color.BLACK && color != 0;
            }
        }).toList().map(new Function<List<Integer>, List<Integer>>() {
            @Override public List<Integer> apply(List<Integer> list) throws Exception {
                // With an empty or fully filtered server list, the result is just [WHITE, BLACK].
                list.add(0, Color.WHITE);
                list.add(1, Color.BLACK);
                return list;
            }
        }).toObservable();
    }

    /**
     * Returns a fixed local palette with white and black first. No network call is made.
     */
    public Observable<List<Integer>> listFontColor() {
        Integer[] colors = new Integer[] {
                Color.WHITE, Color.BLACK, Color.parseColor("#FF21d4d8"), Color.parseColor("#FF1292b3"),
                Color.parseColor("#FF00BEF2"), Color.parseColor("#FF69CEF5"), Color.parseColor("#FF4993C8"),
                Color.parseColor("#FF0062B8"), Color.parseColor("#FF6666FF"), Color.parseColor("#FF7749F5"),
                Color.parseColor("#FF9621C1"), Color.parseColor("#FFCC29B1"), Color.parseColor("#FFF41484"),
                Color.parseColor("#FFF074AC"), Color.parseColor("#FFF16C74"), Color.parseColor("#FFE01E36"),
                Color.parseColor("#FFFC532B"), Color.parseColor("#FFF97F2D"), Color.parseColor("#FFCC6D1F"),
                Color.parseColor("#FFDDB208"), Color.parseColor("#FFF7DF00"), Color.parseColor("#FFF4F47A"),
                Color.parseColor("#FFB7D989"), Color.parseColor("#FF7ED321"), Color.parseColor("#FF17A53C"),
                Color.parseColor("#FF0C9467"), Color.parseColor("#FF42C2B3"), Color.parseColor("#FF48E0C3"),
                Color.parseColor("#FFE3E4E5"), Color.parseColor("#FFA8A8A8"), Color.parseColor("#FF545454")
        };
        // Copies the array into an ArrayList, because Arrays.asList alone gives a fixed-size list
        // that callers could not add to or remove from.
        List<Integer> list = new ArrayList<Integer>();
        list.addAll(Arrays.asList(colors));
        return Observable.just(list);
    }

    public Observable<BuyAllInfo> getBuyAllPackageStatus() {
        return api.getBuyAllPackageStatus()
                .compose(ResponseRepository.<BuyAllInfo>unwrap())
                .compose(ResponseRepository.<BuyAllInfo>process());
    }

    public Observable<BuyAllPackageInfo> getBuyAllPackageInfo() {
        return api.getBuyAllPackageInfo()
                .compose(ResponseRepository.<BuyAllPackageInfo>unwrap())
                .compose(ResponseRepository.<BuyAllPackageInfo>process());
    }

    /**
     * After a successful purchase, gems and then coins from the returned asset are written to
     * Wallet before subscribers receive it.
     */
    public Observable<UserAsset> buyCloudPackage(@NonNull String packageId) {
        return api.buyCloudPackage(packageId)
                .compose(ResponseRepository.<UserAsset>unwrap())
                .compose(ResponseRepository.<UserAsset>process())
                .doOnNext(new Consumer<UserAsset>() {
                    @Override
                    public void accept(UserAsset userAsset) throws Exception {
                        Wallet.get().updateGems(userAsset.getGems());
                        Wallet.get().updateCoins(userAsset.getCoins());
                    }
                });
    }

    /**
     * Unwraps the list found under the "package_list" field, then drops any package whose
     * resources are null or empty, so every returned package has at least one resource.
     */
    public Observable<List<ResourcePackageInfo>> searchCloudPackage(int offset, @NonNull String keyword) {
        return api.searchCloudPackage(offset, keyword)
                .compose(ResponseRepository.<List<ResourcePackageInfo>>unwrap("package_list", new TypeToken<List<ResourcePackageInfo>>() {}))
                .compose(ResponseRepository.<List<ResourcePackageInfo>>process())
                .map(new Function<List<ResourcePackageInfo>, List<ResourcePackageInfo>>() {
                    @Override
                    public List<ResourcePackageInfo> apply(List<ResourcePackageInfo> list) throws Exception {
                        // Backwards iteration keeps indices valid while items are removed.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            if (CollectionUtils.isEmpty(list.get(i).resources)) {
                                list.remove(i);
                            }
                        }
                        return list;
                    }
                });
    }
}
