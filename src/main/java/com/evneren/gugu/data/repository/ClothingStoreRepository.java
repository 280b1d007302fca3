/*
 * Wraps the clothing store API (card lists, search keywords, categories, goods lists, filters,
 * packages and purchases) into RxJava Observables. Most calls pass through
 * ResponseRepository.unwrap and then process, some with a field key and type token so a single
 * JSON field is extracted. Category ids -1 and -2 and sub-category id -100 are entries added by
 * this class. listClassify and listSubClassify insert them into their results, and
 * listResourcePackage, listSubClassify and getFilterOptions turn them back into null ids or a tab
 * value before calling the API. Asset and purchase results update the shared Wallet, and several
 * reads are wrapped in cache or onErrorReturnCache under keys built from their arguments.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.clothing.CharacterCardList;
import com.evneren.gugu.data.model.clothing.ClothingAllPackageInfo;
import com.evneren.gugu.data.model.clothing.ClothingFilterClass;
import com.evneren.gugu.data.model.clothing.ClothingGoodsItemData;
import com.evneren.gugu.data.model.clothing.ClothingSetInfo;
import com.evneren.gugu.data.model.clothing.ClothingSpPackage;
import com.evneren.gugu.data.model.clothing.ClothingTabResult;
import com.evneren.gugu.data.model.clothing.GiftAgreementInfo;
import com.evneren.gugu.data.model.clothing.OneKeyBuyEnvelope;
import com.evneren.gugu.data.model.clothing.SearchKeyword;
import com.evneren.gugu.data.model.menu.MenuClassify;
import com.evneren.gugu.data.model.user.UserAsset;
import com.evneren.gugu.data.remote.api.ClothingStoreApi;
import com.evneren.lib.core.exception.ApiException;
import com.evneren.lib.core.json.JsonUtils;
import com.evneren.lib.data.response.ResponseRepository;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ClothingStoreRepository extends ResponseRepository<ClothingStoreApi> {

    /**
     * Page size for listResourcePackage only; getSearchResult sends 30 and getRecommendClothing
     * sends 3.
     */
    private static final int PAGE_SIZE = 20;

    public ClothingStoreRepository(ClothingStoreApi api) {
        super(api);
    }

    public Observable<CharacterCardList> characterCardList() {
        return api.characterCardList()
                .compose(ResponseRepository.<CharacterCardList>unwrap())
                .compose(ResponseRepository.<CharacterCardList>process());
    }

    /**
     * Parses the raw JSON data itself instead of using unwrap, then caches per goods_id for 600 *
     * 1000 ms, that is 600,000 ms or ten minutes.
     */
    public Observable<GiftAgreementInfo> getGiftAgreementInfo(@NonNull String goods_id) {
        return api.getGiftAgreementInfo(goods_id)
                .flatMap(new Function<ResponseWrapper<JsonElement>, ObservableSource<GiftAgreementInfo>>() {
                    @Override
                    public ObservableSource<GiftAgreementInfo> apply(ResponseWrapper<JsonElement> wrapper) throws Exception {
                        JsonElement element = wrapper.getData();
                        // Data that is missing or not a JSON object fails the stream with
                        // ApiException code -1 before any parsing.
                        if (element == null || !element.isJsonObject()) {
                            throw new ApiException("-1", "数据解析错误！");
                        }
                        JsonElement agreementInfoElement = element.getAsJsonObject().get("agreement_info");

                        GiftAgreementInfo agreementInfo;

                        // An absent or JSON-null agreement_info means no agreement is needed, so
                        // an empty GiftAgreementInfo with _needUserAgree false is emitted instead
                        // of an error.
                        if (agreementInfoElement == null || agreementInfoElement.isJsonNull()) {
                            agreementInfo = new GiftAgreementInfo();
                            agreementInfo._needUserAgree = false;
                        } else {
                            // A present agreement_info is parsed into the model, and
                            // _needUserAgree is set to true afterwards, overriding any parsed
                            // value.
                            agreementInfo = JsonUtils.fromJson(agreementInfoElement, new TypeToken<GiftAgreementInfo>() {
                            });
                            agreementInfo._needUserAgree = true;
                        }

                        return Observable.just(agreementInfo);
                    }
                })
                .compose(ResponseRepository.<GiftAgreementInfo>process())
                .compose(this.<GiftAgreementInfo>cache("getGiftAgreementInfo_" + goods_id, new TypeToken<GiftAgreementInfo>() {
                }, 600 * 1000L));
    }

    public Observable<ClothingAllPackageInfo> getBuyAllPackageInfo() {
        return api.getBuyAllPackageInfo()
                .compose(ResponseRepository.<ClothingAllPackageInfo>unwrap())
                .compose(ResponseRepository.<ClothingAllPackageInfo>process());
    }

    public Observable<OneKeyBuyEnvelope> getOneKeyBuyInfo() {
        return api.getOneKeyBuyInfo()
                .compose(ResponseRepository.<OneKeyBuyEnvelope>unwrap())
                .compose(ResponseRepository.<OneKeyBuyEnvelope>process());
    }

    /**
     * The hot keyword list is taken from the list field of the response.
     */
    public Observable<List<SearchKeyword>> getHotKeyword() {
        return api.getHotKeyword()
                .compose(ResponseRepository.<List<SearchKeyword>>unwrap("list", new TypeToken<List<SearchKeyword>>() {
                }))
                .compose(ResponseRepository.<List<SearchKeyword>>process());
    }

    /**
     * The keyword is sent as given; suggestions come from the search_list field.
     */
    public Observable<List<SearchKeyword>> getAutomatedKeyword(String keyword) {
        return api.getAutomatedKeyword(keyword)
                .compose(ResponseRepository.<List<SearchKeyword>>unwrap("search_list", new TypeToken<List<SearchKeyword>>() {
                }))
                .compose(ResponseRepository.<List<SearchKeyword>>process());
    }

    /**
     * Reads local search history from SettingsManagement under a fixed key instead of calling the
     * API; subscribeOn moves the read to the io scheduler.
     */
    public Observable<List<String>> getHistoryKeyword() {
        return Observable.just("CLOTHING_SEARCH_HISTORY")
                .map(new Function<String, List<String>>() {
                    @Override
                    public List<String> apply(String key) throws Exception {
                        String historyJson = SettingsManagement.user().getString(key);
                        // A null or empty stored string yields Collections.emptyList, which is
                        // immutable, so callers must copy it before adding entries.
                        if (TextUtils.isEmpty(historyJson)) {
                            return Collections.<String>emptyList();
                        } else {
                            return JsonUtils.fromJson(historyJson, new TypeToken<List<String>>() {
                            });
                        }
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Arguments follow listResourcePackage's order: no class, sub-class or keyword, tab 1, sort 2,
     * page 1 and a page size of 3, so at most three recommended items are requested.
     */
    public Observable<List<ClothingGoodsItemData>> getRecommendClothing() {
        return api.listResourcePackage(null, null, 1, null, 2, 1, 3)
                .compose(ResponseRepository.<List<ClothingGoodsItemData>>unwrap("list", new TypeToken<List<ClothingGoodsItemData>>() {
                }))
                .compose(ResponseRepository.<List<ClothingGoodsItemData>>process());
    }

    public Observable<ClothingTabResult> getSpdiyShopCategory() {
        return api.getSpdiyShopCategory(null)
                .compose(ResponseRepository.<ClothingTabResult>unwrap())
                .compose(ResponseRepository.<ClothingTabResult>process());
    }

    public Observable<List<ClothingGoodsItemData>> getSearchResult(String keyword, int page, int sortType, int priceStart, String filters, int type) {
        // The last argument 30 is the page size for search, independent of PAGE_SIZE.
        return api.getSearchResult(keyword, page, sortType, priceStart, filters, type, 30)
                .compose(ResponseRepository.<List<ClothingGoodsItemData>>unwrap("result_list", new TypeToken<List<ClothingGoodsItemData>>() {
                }))
                .compose(ResponseRepository.<List<ClothingGoodsItemData>>process());
    }

    /**
     * is_get_last is sent as 1 or 0 and is part of the fallback key, so each sp_id and flag pair
     * has its own entry, kept for TimeUnit.DAYS.toMillis(3) = 259,200,000 ms.
     */
    public Observable<ClothingSpPackage> getPackageInfo(String sp_id, boolean is_get_last) {
        return api.getPackageInfo(1, sp_id, is_get_last ? 1 : 0)
                .compose(ResponseRepository.<ClothingSpPackage>unwrap())
                .compose(ResponseRepository.<ClothingSpPackage>process())
                .compose(this.<ClothingSpPackage>onErrorReturnCache("getPackageInfo_" + sp_id + "_" + is_get_last, new TypeToken<ClothingSpPackage>() {
                        },
                        TimeUnit.DAYS.toMillis(3L)));
    }

    /**
     * The fallback key holds only pkg_id, with the same three-day lifetime as getPackageInfo.
     */
    public Observable<ClothingSetInfo> getSetInfo(String pkg_id) {
        return api.getSetInfo(1, pkg_id)
                .compose(ResponseRepository.<ClothingSetInfo>unwrap())
                .compose(ResponseRepository.<ClothingSetInfo>process())
                .compose(this.<ClothingSetInfo>onErrorReturnCache("getSetInfo_" + pkg_id, new TypeToken<ClothingSetInfo>() {
                        },
                        TimeUnit.DAYS.toMillis(3L)));
    }

    /**
     * A one-minute cache (60,000 ms) and a three-day error fallback share the key listClassify;
     * the two synthetic categories are added after both stages.
     */
    public Observable<List<MenuClassify>> listClassify() {
        return api.listClassify()
                .compose(ResponseRepository.<List<MenuClassify>>unwrap("list", new TypeToken<List<MenuClassify>>() {
                }))
                .compose(ResponseRepository.<List<MenuClassify>>process())
                .compose(this.<List<MenuClassify>>cache("listClassify", new TypeToken<List<MenuClassify>>() {
                }, TimeUnit.MINUTES.toMillis(1L)))
                .compose(this.<List<MenuClassify>>onErrorReturnCache("listClassify", new TypeToken<List<MenuClassify>>() {
                        },
                        TimeUnit.DAYS.toMillis(3L)))
                .map(new Function<List<MenuClassify>, List<MenuClassify>>() {
                    @Override
                    public List<MenuClassify> apply(List<MenuClassify> list) {
                        // Ids -1 and -2 are inserted at positions 0 and 1; listResourcePackage
                        // maps them to tab 1 and tab 2. The list must be mutable, or add throws.
                        list.add(0, new MenuClassify("-1", "推荐", false));
                        list.add(1, new MenuClassify("-2", "礼包", false));
                        return list;
                    }
                });
    }

    /**
     * allMenu, id -100, is created once per call and is both the first entry of a fetched list and
     * the whole fallback list.
     */
    public Observable<List<MenuClassify>> listSubClassify(String class_id) {
        final MenuClassify allMenu = new MenuClassify("-100", "全部", false);
        // The synthetic categories -1 and -2 have no server sub-categories, so only the single
        // -100 entry is emitted and no request is made.
        if (TextUtils.equals("-1", class_id) || TextUtils.equals("-2", class_id)) {
            return Observable.<List<MenuClassify>>just(Collections.singletonList(allMenu));
        }
        return api.listSubClassify(class_id)
                .compose(ResponseRepository.<List<MenuClassify>>unwrap("list", new TypeToken<List<MenuClassify>>() {
                }))
                .compose(ResponseRepository.<List<MenuClassify>>process())
                .compose(this.<List<MenuClassify>>cache("listSubClassify_" + class_id, new TypeToken<List<MenuClassify>>() {
                }, TimeUnit.MINUTES.toMillis(1L)))
                .compose(this.<List<MenuClassify>>onErrorReturnCache("listSubClassify_" + class_id, new TypeToken<List<MenuClassify>>() {
                        },
                        TimeUnit.DAYS.toMillis(3L)))
                .map(new Function<List<MenuClassify>, List<MenuClassify>>() {
                    @Override
                    public List<MenuClassify> apply(List<MenuClassify> list) throws Exception {
                        // allMenu is prepended after the cache stages, to whatever list they emit.
                        list.add(0, allMenu);
                        return list;
                    }
                })
                .onErrorReturnItem(Collections.singletonList(allMenu));
    }

    /**
     * Translates synthetic ids into API parameters: for example class_id -2 with sub_class_id -100
     * becomes class null, sub-class null and tab 2, while a real class id keeps tab null.
     */
    public Observable<List<ClothingGoodsItemData>> listResourcePackage(String class_id, String sub_class_id, String search_key, int sort, int page) {
        Integer tab;
        if (TextUtils.equals("-1", class_id)) {
            class_id = null;
            sub_class_id = null;
            tab = 1;
        } else if (TextUtils.equals("-2", class_id)) {
            class_id = null;
            sub_class_id = null;
            tab = 2;
        } else {
            tab = null;
        }
        // Runs after the class check, so -100 is cleared whether or not the class was synthetic.
        if (TextUtils.equals("-100", sub_class_id)) {
            sub_class_id = null;
        }
        // The fallback key is built from the translated values, so null parts appear as the text
        // null, for example listResourcePackage_null_null_2_null_0_1 for tab 2, no search key,
        // sort 0 and page 1.
        return api.listResourcePackage(class_id, sub_class_id, tab, search_key, sort, page, PAGE_SIZE)
                .compose(RepositoryHelper.<ClothingGoodsItemData>unwrapList("list", new TypeToken<List<ClothingGoodsItemData>>() {
                }))
                .compose(ResponseRepository.<List<ClothingGoodsItemData>>process())
                .compose(this.<List<ClothingGoodsItemData>>onErrorReturnCache("listResourcePackage_" + class_id + "_" + sub_class_id + "_" + tab + "_" + search_key + "_" + sort + "_" + page, new TypeToken<List<ClothingGoodsItemData>>() {
                        },
                        TimeUnit.DAYS.toMillis(3L)));
    }

    /**
     * Pushes the fetched assets into Wallet and keeps a three-day fallback under getAssetInfo.
     */
    public Observable<ClothingTabResult> getAssetInfo() {
        return api.getAssetInfo()
                .compose(ResponseRepository.<ClothingTabResult>unwrap())
                .compose(ResponseRepository.<ClothingTabResult>process())
                .map(new Function<ClothingTabResult, ClothingTabResult>() {
                    @Override
                    public ClothingTabResult apply(ClothingTabResult clothingTabResult) {
                        // assets must be non-null here. Gems and coins are always written, but
                        // tickets are skipped when the cloth ticket count is -1.
                        Wallet.get().updateGems(clothingTabResult.assets.getGems());
                        Wallet.get().updateCoins(clothingTabResult.assets.getCoins());
                        if (clothingTabResult.assets.getClothTicket() != -1) {
                            Wallet.get().updateTickets(clothingTabResult.assets.getClothTicket());
                        }
                        return clothingTabResult;
                    }
                })
                .compose(this.<ClothingTabResult>onErrorReturnCache("getAssetInfo", new TypeToken<ClothingTabResult>() {
                        },
                        TimeUnit.DAYS.toMillis(3L)));
    }

    /**
     * Sends a fixed first argument of 1, reads the asset field, and updates Wallet with the same
     * -1 ticket rule as getAssetInfo.
     */
    public Observable<UserAsset> buyResourcePackage(String goods_id) {
        return api.buyResourcePackage(1, goods_id)
                .compose(ResponseRepository.<UserAsset>unwrap("asset", new TypeToken<UserAsset>() {
                }))
                .compose(ResponseRepository.<UserAsset>process())
                .map(new Function<UserAsset, UserAsset>() {
                    @Override
                    public UserAsset apply(UserAsset userAsset) {
                        Wallet.get().updateGems(userAsset.getGems());
                        Wallet.get().updateCoins(userAsset.getCoins());
                        if (userAsset.getClothTicket() != -1) {
                            Wallet.get().updateTickets(userAsset.getClothTicket());
                        }
                        return userAsset;
                    }
                });

    }

    /**
     * Same flow as buyResourcePackage, for a whole set identified by ts_id.
     */
    public Observable<UserAsset> buyResourcePackageBySet(String ts_id) {
        return api.buyResourcePackageBySet(1, ts_id)
                .compose(ResponseRepository.<UserAsset>unwrap("asset", new TypeToken<UserAsset>() {
                }))
                .compose(ResponseRepository.<UserAsset>process())
                .map(new Function<UserAsset, UserAsset>() {
                    @Override
                    public UserAsset apply(UserAsset userAsset) {
                        Wallet.get().updateGems(userAsset.getGems());
                        Wallet.get().updateCoins(userAsset.getCoins());
                        if (userAsset.getClothTicket() != -1) {
                            Wallet.get().updateTickets(userAsset.getClothTicket());
                        }
                        return userAsset;
                    }
                });
    }

    /**
     * Unlike the other purchases, only gems and coins are written to Wallet, and tickets are never
     * updated.
     */
    public Observable<UserAsset> buyGiftpack(String goods_id) {
        return api.buyGiftpack(goods_id)
                .compose(ResponseRepository.<UserAsset>unwrap("asset", new TypeToken<UserAsset>() {
                }))
                .compose(ResponseRepository.<UserAsset>process())
                .map(new Function<UserAsset, UserAsset>() {
                    @Override
                    public UserAsset apply(UserAsset userAsset) {
                        Wallet.get().updateGems(userAsset.getGems());
                        Wallet.get().updateCoins(userAsset.getCoins());
                        return userAsset;
                    }
                });
    }

    public Observable<List<ClothingFilterClass>> getFilterOptions(String class_id, String sub_id, int recommendFilter) {
        // The synthetic class ids clear class and sub-class, as in listResourcePackage.
        if (TextUtils.equals("-1", class_id) || TextUtils.equals("-2", class_id)) {
            class_id = null;
            sub_id = null;
        }
        // A sub-class of -100 is also cleared, matching listResourcePackage, and recommendFilter
        // is passed through unchanged.
        if (TextUtils.equals("-100", sub_id)) {
            sub_id = null;
        }
        return api.getFilterOption(class_id, sub_id, recommendFilter)
                .compose(ResponseRepository.<List<ClothingFilterClass>>unwrap("filter_list", new TypeToken<List<ClothingFilterClass>>() {
                }))
                .compose(ResponseRepository.<List<ClothingFilterClass>>process());
    }

    /**
     * 获取搜索的过滤条件
     */
    public Observable<List<ClothingFilterClass>> getSearchFilterOptions(String keyword, int classId, int subId, int price_start, String paixu) {
        // Integer class and sub-class ids are sent as given, with no synthetic-id translation, and
        // results come from the filter_list field.
        return api.getSearchFilterOption(keyword, classId, subId, price_start, paixu)
                .compose(ResponseRepository.<List<ClothingFilterClass>>unwrap("filter_list", new TypeToken<List<ClothingFilterClass>>() {
                }))
                .compose(ResponseRepository.<List<ClothingFilterClass>>process());
    }
}
