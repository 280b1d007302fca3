/*
 * Calls that read, replace and delete the user's role card, list card styles by sex, edit and
 * reorder sp characters, and reset dialog state. Role card updates and deletions, and the
 * character setting change, answer with a StatusEnvelope. Character edits, sorting and the reset
 * leave the reply data as a raw JsonElement.
 */
package com.evneren.gugu.data.remote.api;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.character.CardStyleInfo;
import com.evneren.gugu.data.model.character.RoleCardInfo;
import com.evneren.gugu.data.model.character.StatusEnvelope;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.lib.data.response.ResponseWrapper;

import java.util.List;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit service for the user's role card (the sp character shown as a card), its card styles
 * and the sp character settings.
 */
public interface CharacterSettingApi {
    /**
     * Takes no parameters; nothing in the call names a user beyond the request's headers.
     */
    @GET("?m=Api&c=Spdiy&a=get_my_role_info")
    Observable<ResponseWrapper<RoleCardInfo>> getMyRoleInfo();

    /**
     * Every card field is sent on each update, the unchanged ones included.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Spdiy&a=update_my_role_info")
    Observable<ResponseWrapper<StatusEnvelope>> updateMyRoleInfo(@Field("style_id") String styleId,
                                                                 @Field("character_id") String characterId,
                                                                 @Field("image_url") String imageUrl,
                                                                 @Field("name") String name,
                                                                 @Field("birthday") String birthday,
                                                                 @Field("tags") String tags,
                                                                 @Field("desc") String desc);

    /**
     * sex is an int code passed as given. The reply is a plain List inside ResponseWrapper, not an
     * AutoResponseWrapper as ChannelApi uses for its lists.
     */
    @GET("?m=Api&c=Spdiy&a=get_style_list")
    Observable<ResponseWrapper<List<CardStyleInfo>>> getStyleListBySex(@Query("sex") int sex);

    /**
     * Takes the same sex parameter as getStyleListBySex, but returns a single CardStyleInfo.
     */
    @GET("?m=Api&c=Spdiy&a=get_default_style")
    Observable<ResponseWrapper<CardStyleInfo>> getDefaultStyleBySex(@Query("sex") int sex);

    @POST("?m=Api&c=Spdiy&a=delete_my_role_info")
    Observable<ResponseWrapper<StatusEnvelope>> deleteMyRoleInfo();

    /**
     * Another POST with no arguments and no body; the reply is a StatusEnvelope.
     */
    @POST("?m=Api&c=Spdiy&a=change_character_setting")
    Observable<ResponseWrapper<StatusEnvelope>> changeCharacterSetting();

    /**
     * The tags come back as a plain list of Tag inside ResponseWrapper.
     */
    @GET("?m=Api&c=Spdiy&a=get_character_tags")
    Observable<ResponseWrapper<List<Tag>>> getCharacterTags();

    /**
     * An empty characterId creates a new character; the reply carries its character_id.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Spdiy&a=character_edit")
    Observable<ResponseWrapper<JsonElement>> editSpCharacter(@Field("character_id") String characterId,
                                                             @Field("name") String name,
                                                             @Field("sex") int sex,
                                                             @Field("title_thumb") String titleThumb,
                                                             @Field("json_data") String jsonData,
                                                             @Field("avatar") String avatar,
                                                             @Field("card") String card);

    /**
     * A POST with no arguments and no body; the reply data is kept raw.
     */
    @POST("?m=Api&c=Spdiy&a=reset_dialog_state")
    Observable<ResponseWrapper<JsonElement>> resetDialogState();

    /**
     * orderKeys: the character ids in display order, joined by commas.
     */
    @FormUrlEncoded
    @POST("?m=Api&c=Spdiy&a=character_sort")
    Observable<ResponseWrapper<JsonElement>> setCharactersSort(@Field("order_keys") String orderKeys);
}
