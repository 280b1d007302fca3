/*
 * Wraps CreationApi calls used while creating works: character part and outfit lookups,
 * Q-character editing, comic saving, chat styles and paid-publish checks. Each call runs the API
 * Observable through unwrap() and then process(). Several character lookups also add the inherited
 * cache() transformer, with a key built from their arguments and a timeout. Comic edits are
 * reduced to the Comics inside the response, and a new Q-character has syncIds() called on it
 * before subscribers receive it.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.model.clothing.Character;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.model.comic.ComicsEditObj;
import com.evneren.gugu.data.model.creation.CharacterPartBean;
import com.evneren.gugu.data.model.creation.ChatStyle;
import com.evneren.gugu.data.model.creation.QChangeFaceBean;
import com.evneren.gugu.data.model.creation.QCharacterPartBean;
import com.evneren.gugu.data.model.works.CheckWorksPayPublishStatus;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.data.remote.api.CreationApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public class CreationRepository extends ResponseRepository<CreationApi> {

    public CreationRepository(CreationApi api) {
        super(api);
    }

    public Observable<List<CharacterPartBean>> getAllSpCharacterDirectionParts(
            String categoryId,String characterId,String s_direction,String partType
    ) {
        // Arguments are forwarded unchanged and the result is not cached, unlike the package and
        // suit lookups below.
        return api.getAllSpCharacterDirectionParts(categoryId,characterId,s_direction,partType)
                .compose(CreationRepository.<List<CharacterPartBean>>unwrap())
                .compose(CreationRepository.<List<CharacterPartBean>>process());
    }

    public Observable<List<CharacterPartBean>> getClothActionInfo(String part_id) {
        return api.getClothActionInfo(part_id)
                .compose(CreationRepository.<List<CharacterPartBean>>unwrap())
                .compose(CreationRepository.<List<CharacterPartBean>>process());
    }

    public Observable<List<CharacterPartBean>> getPackagePartInfo(final String character_id) {
        // Cached under "getPackagePartInfo_" plus character_id with a timeout of 1800000L, so each
        // character has its own entry.
        return api.getPackagePartInfo(character_id)
                .compose(CreationRepository.<List<CharacterPartBean>>unwrap())
                .compose(CreationRepository.<List<CharacterPartBean>>process())
                .compose(this.<List<CharacterPartBean>>cache("getPackagePartInfo_" + character_id, new TypeToken<List<CharacterPartBean>>() {
                }, 1800000L));
    }

    public Observable<List<CharacterPartBean>> suitSpCharacter(final String character_id, int direction) {
        // The cache key holds both character_id and direction. For example, character "12" with
        // direction 1 gives "suitSpCharacter_12_1", so each direction is cached separately.
        return api.suitSpCharacter(character_id, direction)
                .compose(CreationRepository.<List<CharacterPartBean>>unwrap())
                .compose(CreationRepository.<List<CharacterPartBean>>process())
                .compose(this.<List<CharacterPartBean>>cache("suitSpCharacter_" + character_id + "_" + direction, new TypeToken<List<CharacterPartBean>>() {
                }, 1800000L));
    }

    /**
     * Worked key: categoryId "3", characterId "7" and isType true send "1" to the API but produce
     * the key "getQDIYBaseList_3_7_true", because string concatenation prints the boolean itself.
     */
    public Observable<List<QCharacterPartBean>> getQDIYBaseList(String categoryId, String characterId,final boolean isType) {
        // isType is sent as "1" or "0". The cache key is built from categoryId, characterId and isType.
        return api.getQDIYBaseList(categoryId,characterId,isType?"1":"0")
                .compose(CreationRepository.<List<QCharacterPartBean>>unwrap())
                .compose(CreationRepository.<List<QCharacterPartBean>>process())
                .compose(this.<List<QCharacterPartBean>>cache("getQDIYBaseList_" + categoryId + "_" + characterId + "_" + isType, new TypeToken<List<QCharacterPartBean>>() {
                }, TIMEOUT_OUT_NEVER));
    }

    public Observable<QChangeFaceBean> changeQCharacterFace(final String characterId, final int faceType, final String value) {
        // Cached without a timeout under characterId and value. faceType is sent to the API but is
        // not part of the cache key.
        return api.changeQCharacterFace(characterId,faceType,value)
                .compose(CreationRepository.<QChangeFaceBean>unwrap())
                .compose(CreationRepository.<QChangeFaceBean>process())
                .compose(this.<QChangeFaceBean>cache("changeQCharacterFace_" + characterId + "_" + value, new TypeToken<QChangeFaceBean>() {
                }, TIMEOUT_OUT_NEVER));
    }

    public Observable<List<QCharacterPartBean>> changeQCharacterBody(final String characterId, final int suitType, final String suitId) {
        // The cache key uses characterId and suitId only. suitType is sent to the API but is not
        // part of the key.
        return api.changeQCharacterBody(characterId,suitType,suitId)
                .compose(CreationRepository.<List<QCharacterPartBean>>unwrap())
                .compose(CreationRepository.<List<QCharacterPartBean>>process())
                .compose(this.<List<QCharacterPartBean>>cache("changeQCharacterBody_" + characterId + "_" + suitId, new TypeToken<List<QCharacterPartBean>>() {
                }, TIMEOUT_OUT_NEVER));
    }

    public Observable<List<QCharacterPartBean>> changeQCharacterPart(final String characterId,final int partType, final String partId) {
        // The cache key uses characterId and partId only. partType is sent to the API but is not
        // part of the key.
        return api.changeQCharacterPart(characterId, partType, partId)
                .compose(CreationRepository.<List<QCharacterPartBean>>unwrap())
                .compose(CreationRepository.<List<QCharacterPartBean>>process())
                .compose(this.<List<QCharacterPartBean>>cache("changeQCharacterPart_" + characterId + "_" + partId, new TypeToken<List<QCharacterPartBean>>() {
                }, TIMEOUT_OUT_NEVER));
    }

    public Observable<Comics> comicEdit(@Nullable String workId,
                                        String title,
                                        String text,
                                        String coverImage,
                                        String content,
                                        int width,
                                        int height,
                                        String comicsExtra,
                                        boolean isPublic,
                                        boolean isChargePublic) {
        // A null workId is sent as "0". The font is fixed to "standard.ttf" and the seventh
        // argument to the string "1". isPublic maps to 1 or 0, while isChargePublic maps to 1 or
        // null, so false passes null rather than 0.
        return api.comicEdit(
                workId == null ? "0" : workId,
                title,
                text,
                "standard.ttf",
                coverImage,
                content,
                String.valueOf(1),
                width,
                height,
                comicsExtra,
                isPublic ? 1 : 0,
                isChargePublic ? 1 : null
        ).compose(CreationRepository.<ComicsEditObj>unwrap())
         .compose(CreationRepository.<ComicsEditObj>process())
         .map(new Function<ComicsEditObj, Comics>() {
             @Override
             public Comics apply(ComicsEditObj entity) throws Exception {
                 // Only the Comics inside the response is emitted. If data is null, map returns
                 // null, which RxJava 2 rejects with a NullPointerException.
                 return entity.data;
             }
         });
    }

    public Observable<Comics> comicEditCover(String workId, @Nullable String coverImage, @Nullable String title) {
        // A null coverImage or title is forwarded to the API as given.
        return api.comicEditCoverAndTitle(workId, coverImage, title)
                .compose(CreationRepository.<ComicsEditObj>unwrap())
                .compose(CreationRepository.<ComicsEditObj>process())
                .map(new Function<ComicsEditObj, Comics>() {
                    @Override
                    public Comics apply(ComicsEditObj entity) throws Exception {
                        return entity.data;
                    }
                });
    }

    public Observable<Character> createQCharacter(String name, String gender) {
        // The second and third arguments are fixed to "tmp". Gender "female" sends 1, and any
        // other value, null included, sends 0, because equals is called on the literal.
        return api.createQCharacter(name, "tmp", "tmp", "female".equals(gender) ? 1 : 0)
                .compose(CreationRepository.<Character>unwrap())
                .compose(CreationRepository.<Character>process())
                .doOnNext(new Consumer<Character>() {
                    @Override
                    public void accept(Character entity) throws Exception {
                        // syncIds() runs on each emitted Character before downstream observers
                        // receive it.
                        entity.syncIds();
                    }
                });
    }

    public Observable<List<ChatStyle>> getChatStyleList(int page) {
        // The page size here is fixed at 20 rather than taken from a shared constant.
        return api.getChatStyleList(page, 20)
                .compose(CreationRepository.<List<ChatStyle>>unwrap())
                .compose(CreationRepository.<List<ChatStyle>>process());
    }

    public Observable<CheckWorksPayPublishStatus> checkComicPayPublishStatus(String worksId, int putOn) {
        // A null or empty worksId is sent as "0". The work type is always the
        // WorksType.ComicSingle code, and putOn is forwarded as given.
        worksId = TextUtils.isEmpty(worksId) ? "0" : worksId;
        return api.checkComicPayPublishStatus(worksId, WorksType.ComicSingle.getCode(), putOn)
                .compose(CreationRepository.<CheckWorksPayPublishStatus>unwrap())
                .compose(CreationRepository.<CheckWorksPayPublishStatus>process());
    }

}
