/*
 * Wraps the character-setting API into RxJava Observables covering the user's role card, card
 * styles, character tags, dialog state and character ordering. Each method calls one
 * CharacterSettingApi endpoint through the inherited api field and passes the response through
 * ResponseRepository.unwrap and then process, in that order. Several methods then map the result:
 * write-style calls turn a StatusEnvelope into a Boolean, and the role fetch patches its style id.
 * The class keeps no state of its own beyond api.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.model.character.CardStyleInfo;
import com.evneren.gugu.data.model.character.RoleCardInfo;
import com.evneren.gugu.data.model.character.StatusEnvelope;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.remote.api.CharacterSettingApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

public class CharacterRoleRepo extends ResponseRepository<CharacterSettingApi> {

    public CharacterRoleRepo(CharacterSettingApi api) {
        super(api);
    }

    /**
     * Emits the current user's role card after unwrap and process, with the card style's id filled
     * in from the role when the style lacks one.
     */
    public Observable<RoleCardInfo> getMyRoleInfo() {
        return api.getMyRoleInfo()
                .compose(ResponseRepository.<RoleCardInfo>unwrap())
                .compose(ResponseRepository.<RoleCardInfo>process())
                .map(new Function<RoleCardInfo, RoleCardInfo>() {
                    @Override
                    public RoleCardInfo apply(RoleCardInfo role) {
                        // When style is non-null but its styleId is null or empty, the role's
                        // top-level styleId is copied into it, so readers of role.style get an id;
                        // a null style is left as null and the emitted role object is changed in
                        // place.
                        if(role.style != null) {
                            if(TextUtils.isEmpty(role.style.styleId)) {
                                role.style.styleId = role.styleId;
                            }
                        }
                        return role;
                    }
                });
    }

    /**
     * All seven values go to updateMyRoleInfo in the order given, and the result is reduced to a
     * success flag.
     */
    public Observable<Boolean> updateRoleInfo(String headPic, String styleId,
                                              String nickname,
                                              String birthday,
                                              String sex,
                                              String qq,
                                              String cQwechat) {
        return api.updateMyRoleInfo(headPic, styleId, nickname, birthday, sex, qq, cQwechat)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<StatusEnvelope>process())
                .map(new Function<StatusEnvelope, Boolean>() {
                    @Override
                    public Boolean apply(StatusEnvelope statusEnvelope) {
                        // Only status 1 maps to true; 0 or any other code emits false rather than
                        // an error, so callers must check the Boolean.
                        return statusEnvelope.status == 1;
                    }
                });
    }

    /**
     * sex is passed unchanged to the style-list endpoint, and the emitted list is whatever unwrap
     * and process produce.
     */
    public Observable<List<CardStyleInfo>> getCardStyleBySex(int sex) {
        return api.getStyleListBySex(sex)
                .compose(ResponseRepository.<List<CardStyleInfo>>unwrap())
                .compose(ResponseRepository.<List<CardStyleInfo>>process());
    }

    /**
     * Same sex argument as getCardStyleBySex, but emits the single default style instead of the
     * full list.
     */
    public Observable<CardStyleInfo> getDefaultCardStyleBySex(int sex) {
        return api.getDefaultStyleBySex(sex)
                .compose(ResponseRepository.<CardStyleInfo>unwrap())
                .compose(ResponseRepository.<CardStyleInfo>process());
    }

    /**
     * Success is reported the same way as in updateRoleInfo: true only for status 1.
     */
    public Observable<Boolean> deleteMyRoleInfo() {
        return api.deleteMyRoleInfo()
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<StatusEnvelope>process())
                .map(new Function<StatusEnvelope, Boolean>() {
                    @Override
                    public Boolean apply(StatusEnvelope statusEnvelope) {
                        return statusEnvelope.status == 1;
                    }
                });
    }

    /**
     * Takes no arguments and reports true only when the returned StatusEnvelope has status 1.
     */
    public Observable<Boolean> changeCharacterSetting() {
        return api.changeCharacterSetting()
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<StatusEnvelope>process())
                .map(new Function<StatusEnvelope, Boolean>() {
                    @Override
                    public Boolean apply(StatusEnvelope statusEnvelope) {
                        return statusEnvelope.status == 1;
                    }
                });
    }

    public Observable<List<Tag>> getCharacterTags() {
        return api.getCharacterTags()
                .compose(ResponseRepository.<List<Tag>>unwrap())
                .compose(ResponseRepository.<List<Tag>>process());
    }

    /**
     * The emitted String comes from unwrap called with the key character_id and a String type
     * token, not from a model object; the seven arguments are forwarded in order.
     */
    public Observable<String> editSpCharacter(String dict, String type, int sex, String image, String nickname, String hairstyleId, String tops) {
        return api.editSpCharacter(dict, type, sex, image, nickname, hairstyleId, tops)
                .compose(ResponseRepository.<String>unwrap("character_id", new TypeToken<String>(){}))
                .compose(ResponseRepository.<String>process());
    }

    /**
     * The emitted value is typed as Object, so callers can only use it as a completion signal.
     */
    public Observable<Object> resetDialogState() {
        return api.resetDialogState()
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    /**
     * orderKeys is forwarded unchanged, and the result is emitted as an untyped Object.
     */
    public Observable<Object> setCharactersSort(@NonNull String orderKeys) {
        return api.setCharactersSort(orderKeys)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

}
