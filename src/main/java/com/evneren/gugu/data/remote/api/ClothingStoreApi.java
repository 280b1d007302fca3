/*
 * Declares the Retrofit endpoints for the clothing store: category and resource browsing, keyword
 * and filtered search, package and set details, and purchases. Each path starts with '?', so it
 * resolves against the base URL and sets only the query string. Its m, c and a values select the
 * server handler, and the method's annotated parameters are appended after them. Each method
 * returns an RxJava Observable of ResponseWrapper. Methods typed with JsonElement hand back raw
 * JSON for the caller to parse, while the rest are converted into model classes.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.clothing.CharacterCardList;
import com.evneren.gugu.data.model.clothing.ClothingAllPackageInfo;
import com.evneren.gugu.data.model.clothing.ClothingSetInfo;
import com.evneren.gugu.data.model.clothing.ClothingSpPackage;
import com.evneren.gugu.data.model.clothing.ClothingTabResult;
import com.evneren.gugu.data.model.clothing.OneKeyBuyEnvelope;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ClothingStoreApi {

    /**
     * This is the only form-encoded POST in this interface, so giftpack_id travels in the request
     * body. Every other call here, purchases included, carries its arguments in the query string.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Giftpack&a=buy_giftpack")
    Observable<ResponseWrapper<JsonElement>> buyGiftpack(
            @Field("giftpack_id") String giftpackId
    );

    /**
     * Buys one package by package_id. buyResourcePackageBySet sends the same int version with a
     * set_id to the buy_package_set handler instead.
     */
    @GET("?m=Api&c=Spdiy&a=package_buy")
    Observable<ResponseWrapper<JsonElement>> buyResourcePackage(
            @Query("version") int version,
            @Query("package_id") String packageId
    );

    @GET("?m=Api&c=Spdiy&a=buy_package_set")
    Observable<ResponseWrapper<JsonElement>> buyResourcePackageBySet(
            @Query("version") int version,
            @Query("set_id") String setId
    );

    @GET("?m=Api&c=Spdiy&a=character_card_list")
    Observable<ResponseWrapper<CharacterCardList>> characterCardList(

    );

    @GET("?m=Api&c=Spdiy&a=get_asset_info")
    Observable<ResponseWrapper<ClothingTabResult>> getAssetInfo(

    );

    @GET("?m=Api&c=SpdiySearch&a=get_automated_keyword")
    Observable<ResponseWrapper<JsonElement>> getAutomatedKeyword(
            @Query("keyword") String keyword
    );

    @GET("?m=Api&c=Spdiy&a=get_buy_all_package_and_set_info_rmb")
    Observable<ResponseWrapper<ClothingAllPackageInfo>> getBuyAllPackageInfo(

    );

    /**
     * sex is a primitive int, so it is always sent, even as 0. The two class ids are Strings, and
     * Retrofit drops either one from the query when it is null.
     */
    @GET("?m=Api&c=Spdiy&a=get_filter_option_list")
    Observable<ResponseWrapper<JsonElement>> getFilterOption(
            @Query("first_class_id") String firstClassId,
            @Query("second_class_id") String secondClassId,
            @Query("sex") int sex
    );

    @GET("?m=Api&c=Giftpack&a=get_agreement_content")
    Observable<ResponseWrapper<JsonElement>> getGiftAgreementInfo(
            @Query("giftpack_id") String giftpackId
    );

    @GET("?m=Api&c=SpdiySearch&a=hot_keyword_list")
    Observable<ResponseWrapper<JsonElement>> getHotKeyword(

    );

    @GET("?m=Api&c=Spdiy&a=get_okb_status")
    Observable<ResponseWrapper<OneKeyBuyEnvelope>> getOneKeyBuyInfo(

    );

    @GET("?m=Api&c=Spdiy&a=package_info")
    Observable<ResponseWrapper<ClothingSpPackage>> getPackageInfo(
            @Query("version") int version,
            @Query("package_id") String packageId,
            @Query("featured") int featured
    );

    /**
     * Shares keyword, search_type, sort_type, sex and filter_json with getSearchResult, which also
     * adds page and pagesize. filter_json is passed as an already serialised String.
     */
    @GET("?m=Api&c=SpdiySearch&a=get_filter_option_result")
    Observable<ResponseWrapper<JsonElement>> getSearchFilterOption(
            @Query("keyword") String keyword,
            @Query("search_type") int searchType,
            @Query("sort_type") int sortType,
            @Query("sex") int sex,
            @Query("filter_json") String filterJson
    );

    @GET("?m=Api&c=SpdiySearch&a=get_search_result")
    Observable<ResponseWrapper<JsonElement>> getSearchResult(
            @Query("keyword") String keyword,
            @Query("search_type") int searchType,
            @Query("sort_type") int sortType,
            @Query("sex") int sex,
            @Query("filter_json") String filterJson,
            @Query("page") int page,
            @Query("pagesize") int pageSize
    );

    @GET("?m=Api&c=Spdiy&a=get_set_info_shop")
    Observable<ResponseWrapper<ClothingSetInfo>> getSetInfo(
            @Query("version") int version,
            @Query("set_id") String setId
    );

    /**
     * sex is a boxed Integer here, unlike the int used elsewhere in this interface. Passing null
     * leaves the sex parameter out of the request instead of sending a value.
     */
    @GET("?m=Api&c=Spdiy&a=shop_category_tag")
    Observable<ResponseWrapper<ClothingTabResult>> getSpdiyShopCategory(
            @Query("sex") Integer sex
    );

    @GET("?m=Api&c=Spdiy&a=get_first_class_name")
    Observable<ResponseWrapper<JsonElement>> listClassify(

    );

    /**
     * spType is boxed and omitted when null, but sex, page and pageSize are primitives and always
     * sent. For example, page 1 with pageSize 20 appends page=1&pagesize=20 to the query.
     */
    @GET("?m=Api&c=Spdiy&a=get_resource_list")
    Observable<ResponseWrapper<JsonElement>> listResourcePackage(
            @Query("first_class_id") String firstClassId,
            @Query("second_class_id") String secondClassId,
            @Query("sp_type") Integer spType,
            @Query("filter_json") String filterJson,
            @Query("sex") int sex,
            @Query("page") int page,
            @Query("pagesize") int pageSize
    );

    @GET("?m=Api&c=Spdiy&a=get_second_class_name")
    Observable<ResponseWrapper<JsonElement>> listSubClassify(
            @Query("class_id") String classId
    );

}
