/*
 * Static helpers for the Spdiy character endpoints: listing and deleting characters, reading and
 * clearing the menu's new tag, and fetching base parts, the default direction, all-direction
 * previews, clothing actions, package parts and expression sets. Each helper builds a Request from
 * one of the action constants plus its URL or body parameters. The list, delete and new-tag
 * helpers send at once and report through the given callback, and the list and delete helpers also
 * return the Request. The rest return an Observable from rx(), mapped to the typed model. Only
 * deletion uses method 1 with a body parameter; every other call uses method 0 with URL
 * parameters.
 */
package com.evneren.gugu.modules.spdiy.api;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.data.model.clothing.CharacterCardList;
import com.evneren.gugu.modules.create.views.android.model.ExpressionModel;
import com.evneren.gugu.modules.spdiy.domain.GetBaseCharacterData;
import com.evneren.gugu.modules.spdiy.domain.NewTag;
import com.evneren.gugu.modules.spdiy.domain.ResAllSteeringData;
import com.evneren.gugu.modules.spdiy.domain.SpDIYCharacterDelData;
import com.evneren.gugu.modules.spdiy.domain.SpDiyPackage;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * SP形象相关接口
 */
@SuppressWarnings("ALL")
public class SpCharacterApi {

    /********** 我的形象模块 **********/

    //SP形象列表
    public static final String API_SP_CHARACTER_LIST = "?m=Api&c=Spdiy&a=character_card_list";
    //SP形象删除
    public static final String API_SP_CHARACTER_DEL = "?m=Api&c=Spdiy&a=character_del";
    //获取SP形象菜单的new tag
    public static final String API_SP_CHARACTER_MENU_NEW_TAG = "?m=Api&c=Spdiy&a=spdiy_new_tag";
    //清除SP形象菜单的new tag
    public static final String API_SP_CHARACTER_REMOVE_NEW_TAG = "?m=Api&c=Spdiy&a=spdiy_remove_tag";

    /********** 创建形象模块/编辑形象模块 **********/

    //获取形象基本部件默认属性
    public static final String API_SP_CHARACTER_GET_BASE_PART = "?m=Api&c=Spdiy&a=get_base_character";
    //获取形象默认方向
    public static final String API_SP_CHARACTER_DEFAULT_DIRECTION = "?m=Api&c=Spdiy&a=init_character_edit";
    //获取形象全方向预览
    public static final String API_SP_CHARACTER_GET_ALL_DIRECTION = "?m=Api&c=Spdiy&a=spdiy_init";
    //获取单件服装的动作信息
    public static final String API_SP_CHARACTER_CLOTH_ACTION_INFO = "?m=Api&c=Spdiy&a=cloth_action_info";
    //获取单件服装的动作列表信息
    public static final String API_SP_CHARACTER_CLOTH_ACTION_LIST = "?m=Api&c=Spdiy&a=cloth_action_list";
    //获取资源包的部件信息
    public static final String API_SP_CHARACTER_PACKAGE_PART_INFO = "?m=Api&c=Spdiy&a=package_part_info";
    //获取某角色表情集
    public static final String API_SP_CHARACTER_PHIZ_PACKAGE_LIST = "?m=Api&c=Spdiy&a=get_phiz_package_list";

    /********** 形象模块 **********/

    /** 获取Sp形象列表 */
    public static Request getSpCharacterList(SingleTypeCallback<CharacterCardList> callback) {
        // Sends with no parameters and returns the Request that sendRequest hands back.
        return Request.build(API_SP_CHARACTER_LIST).setMethod(0).sendRequest(callback);
    }

    /** 删除Sp形象 */
    public static Request delSpCharacter(String characterId, SingleTypeCallback<SpDIYCharacterDelData> callback) {
        // The character id goes into the body rather than the URL, paired with method 1.
        return Request.build(API_SP_CHARACTER_DEL).setMethod(1)
                .addBodyParams("character_id", characterId).sendRequest(callback);
    }

    /** 获取Sp形象菜单的new tag */
    public static void getSpCharacterMenuNewTag(int sex, SingleTypeCallback<NewTag> callback) {
        // Unlike the other callback helpers, this one attaches the callback with
        // setRequestCallback, then sends, and returns nothing.
        Request.build(API_SP_CHARACTER_MENU_NEW_TAG).setMethod(0)
                .addUrlParams("sex", String.valueOf(sex))
                .setRequestCallback(callback).sendRequest();
    }

    /** 清除Sp形象菜单的new tag */
    public static void removeSpCharacterMenuNewTag(String packageId, int category, StatusCallback callback) {
        // Sends a fixed version "1" alongside the package id and category. The int category is
        // turned into its decimal string, so 3 becomes "3".
        Request.build(API_SP_CHARACTER_REMOVE_NEW_TAG).setMethod(0)
                .addUrlParams("package_id", packageId)
                .addUrlParams("category", String.valueOf(category))
                .addUrlParams("version", "1")
                .sendRequest(callback);
    }

    /********** 创建形象模块/编辑形象模块 **********/

    /** 获取形象基本部件默认属性 */
    public static Observable<GetBaseCharacterData> getBaseSpCharacterParts(int sex) {
        // sex is sent as its string form, so 1 becomes "1". The Observable emits the result parsed
        // as GetBaseCharacterData.
        return Request.build(API_SP_CHARACTER_GET_BASE_PART).setMethod(0)
                .addUrlParams("sex", String.valueOf(sex)).rx().map(new Function<ApiResult, GetBaseCharacterData>() {
                    @Override
                    public GetBaseCharacterData apply(ApiResult apiResult) {
                        // getSuccess takes the class directly because GetBaseCharacterData is not
                        // generic, unlike the list calls below that need a TypeToken.
                        return apiResult.getSuccess(GetBaseCharacterData.class);
                    }
                });
    }

    /** 默认形象属性 */
    public static Observable<GetBaseCharacterData> initSpCharacterToDefaultDirection(String resIds) {
        // res_ids is one string passed through as given, so any joining of several ids must
        // already be done by the caller.
        return Request.build(API_SP_CHARACTER_DEFAULT_DIRECTION).setMethod(0)
                .addUrlParams("res_ids", resIds).rx().map(new Function<ApiResult, GetBaseCharacterData>() {
                    @Override
                    public GetBaseCharacterData apply(ApiResult apiResult) {
                        // Maps into the same GetBaseCharacterData model that
                        // getBaseSpCharacterParts produces.
                        return apiResult.getSuccess(GetBaseCharacterData.class);
                    }
                });
    }

    /** 获取形象全方向预览 */
    public static Observable<List<ResAllSteeringData>> getAllDirectionCharacterParts(String resHairId,
                                                                                     String resFaceId, String resPhizId, String resClothId) {
        // Each of the four resource ids becomes its own URL parameter, passed as given.
        return Request.build(API_SP_CHARACTER_GET_ALL_DIRECTION).setMethod(0)
                .addUrlParams("res_hair_id", resHairId)
                .addUrlParams("res_face_id", resFaceId)
                .addUrlParams("res_phiz_id", resPhizId)
                .addUrlParams("res_cloth_id", resClothId).rx().map(new Function<ApiResult, List<ResAllSteeringData>>() {
                    @Override
                    public List<ResAllSteeringData> apply(ApiResult apiResult) {
                        // Passes null as the list key, unlike the "action_list" and "res_list"
                        // calls below, which name their field.
                        return apiResult.getSuccessList(new TypeToken<List<ResAllSteeringData>>() {
                        }.getType(), null);
                    }
                });
    }

    /** 获取单件服装的动作信息 */
    public static Observable<List<ResAllSteeringData>> getSpCharacterClothActionInfo(String resClothId) {
        return Request.build(API_SP_CHARACTER_CLOTH_ACTION_INFO).setMethod(0)
                .addUrlParams("res_cloth_id", resClothId).rx().map(new Function<ApiResult, List<ResAllSteeringData>>() {
                    @Override
                    public List<ResAllSteeringData> apply(ApiResult apiResult) {
                        // Uses the getSuccessList overload without a key argument, unlike the
                        // key-taking calls around it.
                        return apiResult.getSuccessList(new TypeToken<List<ResAllSteeringData>>() {
                        }.getType());
                    }
                });
    }

    /** 获取单件服装的动作列表 */
    public static Observable<List<SpDiyPackage.ActionList>> getSpCharacterActionList(String resId) {
        // Paging is fixed at page "1" with page size "100", so only that first page of up to 100
        // actions is requested, and no later page is ever asked for.
        return Request.build(API_SP_CHARACTER_CLOTH_ACTION_LIST).setMethod(0)
                .addUrlParams("page", "1").addUrlParams("pagesize", "100")
                .addUrlParams("res_id", resId).rx().map(new Function<ApiResult, List<SpDiyPackage.ActionList>>() {
                    @Override
                    public List<SpDiyPackage.ActionList> apply(ApiResult apiResultData) {
                        // Actions are read from the "action_list" field into
                        // SpDiyPackage.ActionList items.
                        return apiResultData.getSuccessList(new TypeToken<List<SpDiyPackage.ActionList>>() {
                        }.getType(), "action_list");
                    }
                });
    }

    /** 获取资源包的部件信息 */
    public static Observable<List<ResAllSteeringData>> getCharacterPartResList(String packageId) {
        // The package id is the only parameter sent.
        return Request.build(API_SP_CHARACTER_PACKAGE_PART_INFO).setMethod(0)
                .addUrlParams("package_id", packageId).rx().map(new Function<ApiResult, List<ResAllSteeringData>>() {
                    @Override
                    public List<ResAllSteeringData> apply(ApiResult apiResult) {
                        // The parts are read from the "res_list" key, as SpDIYPackagePartInfoApi does.
                        return apiResult.getSuccessList(new TypeToken<List<ResAllSteeringData>>() {
                        }.getType(), "res_list");
                    }
                });
    }

    /** 获取某表情的表情集 */
    public static Observable<List<ExpressionModel>> getPhizPackageResList(String resId) {
        return Request.build(API_SP_CHARACTER_PHIZ_PACKAGE_LIST).setMethod(0)
                .addUrlParams("res_id", resId).rx().map(new Function<ApiResult, List<ExpressionModel>>() {
                    @Override
                    public List<ExpressionModel> apply(ApiResult apiResult) {
                        // Like the cloth action info call, it uses the overload with no key, here
                        // typed as ExpressionModel items.
                        return apiResult.getSuccessList(new TypeToken<List<ExpressionModel>>() {
                        }.getType());
                    }
                });
    }
}
