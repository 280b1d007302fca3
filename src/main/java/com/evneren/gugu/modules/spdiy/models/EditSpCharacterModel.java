/*
 * Holds the state of one character while it is created or edited: the values it was opened with,
 * later edits from the pages, and the storage paths a save fills in. loadCharacterDrawable builds
 * one CharacterDrawable and caches it for every later call. It builds it from the stored character
 * json or, when there is none, from base parts fetched for the sex. isShouldSave compares the
 * current state with the opening values to decide whether a save is needed. getAvatarUri prefers
 * an avatar captured on this screen over the stored path.
 */
package com.evneren.gugu.modules.spdiy.models;

import android.net.Uri;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.creation.Part;
import com.evneren.gugu.modules.character.CharacterDrawable;
import com.evneren.gugu.modules.character.cache.GlideBitmapManager;
import com.evneren.gugu.modules.character.impl.ImagePlaceHolderPaint;
import com.evneren.gugu.modules.character.inf.IPlaceHolderPaint;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.spdiy.api.SpCharacterApi;
import com.evneren.gugu.modules.spdiy.domain.GetBaseCharacterData;
import com.evneren.gugu.modules.spdiy.domain.SpDiyResatom;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

/**
 * The character being created (mode 2) or edited (mode 3) on EditSpCharacterActivity, shared by
 * its pages: what was passed in, what the pages changed, and the paths the save uploads.
 */
public class EditSpCharacterModel {

    private final GlideBitmapManager bitmapManager;
    private final int mode;
    private final int sex;
    private String characterId;
    private String name;
    /**
     * A copy of the opening name; isShouldSave compares name against it to detect a rename.
     */
    private final String originalName;
    // storage paths of the avatar, the title thumb, the character json and the card image
    private String avatar;
    private String titleThumb;
    private String characterJson;
    private String card;
    /**
     * Set when an avatar image is picked here. Its presence alone counts as a change in
     * isShouldSave, and it takes priority in getAvatarUri.
     */
    private File localAvatar;
    private final boolean cardCharacter;
    private boolean createCard;
    /**
     * Set by the pages when the character's look has changed; it is one of the triggers in
     * isShouldSave.
     */
    private boolean needUpdateCharacter;
    private CharacterDrawable characterDrawable;
    /**
     * Built once from the default_character drawable and returned to every caller of
     * getPlaceHolderPaint.
     */
    private final IPlaceHolderPaint placeHolderPaint = new ImagePlaceHolderPaint(R.drawable.default_character);

    public EditSpCharacterModel(GlideBitmapManager bitmapManager, int mode, int sex, String characterId, String name,
                                String avatar, String titleThumb, String characterJson, boolean cardCharacter) {
        this.bitmapManager = bitmapManager;
        this.mode = mode;
        this.sex = sex;
        this.characterId = characterId;
        this.name = name;
        // Kept separately so later setName calls can be compared against the opening name.
        this.originalName = name;
        this.avatar = avatar;
        this.titleThumb = titleThumb;
        this.characterJson = characterJson;
        this.cardCharacter = cardCharacter;
    }

    /**
     * The drawable the pages share. The first call builds it from the character json, or, with no
     * json (a new character), from the base parts of the sex.
     */
    public Observable<CharacterDrawable> loadCharacterDrawable() {
        // Later calls reuse the cached drawable and send no request.
        if (characterDrawable != null) {
            return Observable.just(characterDrawable);
        }
        Observable<CharacterData> characterData;
        // A null or empty json means there is no saved character yet, so the base parts for the
        // sex are requested instead.
        if (TextUtils.isEmpty(characterJson)) {
            characterData = SpCharacterApi.getBaseSpCharacterParts(sex).map(new Function<GetBaseCharacterData, CharacterData>() {
                @Override
                public CharacterData apply(GetBaseCharacterData data) throws Exception {
                    return createBaseCharacter(data);
                }
            });
        } else {
            characterData = CharacterDrawable.loadCharacterData(characterJson);
        }
        // observeOn moves the next step to the main thread, so the drawable is created and stored
        // there.
        return characterData.observeOn(AndroidSchedulers.mainThread()).map(new Function<CharacterData, CharacterDrawable>() {
            @Override
            public CharacterDrawable apply(CharacterData data) throws Exception {
                // Checked again because the drawable may have been built or set between the call
                // and the answer. The first drawable is kept, and data arriving later is ignored.
                if (characterDrawable == null) {
                    characterDrawable = new CharacterDrawable(bitmapManager);
                    characterDrawable.setCharacter(data);
                }
                return characterDrawable;
            }
        });
    }

    /**
     * Each resatom becomes a PartData, and those whose Part is marked original also go into the
     * head list. A null reply or a null list gives a character with no parts.
     */
    private CharacterData createBaseCharacter(GetBaseCharacterData data) {
        ArrayList<PartData> parts = new ArrayList<>();
        ArrayList<PartData> headData = new ArrayList<>();
        List<SpDiyResatom> baseResList = data == null ? null : data.getBaseResList();
        if (baseResList != null) {
            for (SpDiyResatom resatom : baseResList) {
                PartData partData = ConversionModelManager.createPartDummyPartData(resatom);
                parts.add(partData);
                Part part = partData.getPart();
                if (part != null && part.isOriginal()) {
                    headData.add(partData);
                }
            }
        }
        CharacterData characterData = new CharacterData(headData, parts);
        // Every base character gets flip -1 and the spdiy mark. For gender, sex 1 maps to male and
        // any other value maps to female.
        characterData.setFlip(-1);
        characterData.setSpdiy(true);
        characterData.setGender(sex == 1 ? CharacterData.GENDER_MALE : CharacterData.GENDER_FEMALE);
        characterData.setName(name);
        characterData.setDbId(characterId);
        // Direction is read only when parts came back, which also means data is not null here. The
        // direction sets both the code, as a decimal string, and the direction itself.
        if (parts.size() > 0) {
            int direction = ConversionModelManager.getDirection(data.getDirection());
            characterData.setCode(String.valueOf(direction));
            characterData.setDirection(direction);
        }
        return characterData;
    }

    public CharacterDrawable getCharacterDrawable() {
        return characterDrawable;
    }

    public void setCharacterDrawable(CharacterDrawable characterDrawable) {
        this.characterDrawable = characterDrawable;
    }

    public IPlaceHolderPaint getPlaceHolderPaint() {
        return placeHolderPaint;
    }

    /**
     * A new character is always saved; an edited one when its look, avatar or name changed.
     */
    public boolean isShouldSave() {
        // For example, an edit in mode 3 that only renamed the character returns true through the
        // name check. TextUtils.equals treats two nulls as equal, so a name that was null and is
        // still null counts as no change.
        return mode == 2 || needUpdateCharacter || isLocalAvatar() || !TextUtils.equals(name, originalName);
    }

    public boolean isNeedUpdateCharacter() {
        return needUpdateCharacter;
    }

    public void setNeedUpdateCharacter(boolean needUpdateCharacter) {
        this.needUpdateCharacter = needUpdateCharacter;
    }

    public int getMode() {
        return mode;
    }

    public int getSex() {
        return sex;
    }

    public String getCharacterId() {
        return characterId;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * The avatar to show: the one captured on this screen, else the saved one.
     */
    public Uri getAvatarUri() {
        if (localAvatar != null) {
            // An avatar picked on this screen takes priority over the stored one.
            return Uri.fromFile(localAvatar);
        }
        // The stored avatar is a storage path and is turned into a full server address before
        // parsing. An empty one gives null.
        return TextUtils.isEmpty(avatar) ? null : Uri.parse(QiniuUtil.fixQiniuServerUrl(avatar));
    }

    public File getLocalAvatar() {
        return localAvatar;
    }

    public void setLocalAvatar(File localAvatar) {
        // Passing null drops the picked avatar, so getAvatarUri falls back to the stored one and
        // isShouldSave no longer counts it.
        this.localAvatar = localAvatar;
    }

    public boolean isLocalAvatar() {
        return localAvatar != null;
    }

    public String getTitleThumb() {
        return titleThumb;
    }

    public void setTitleThumb(String titleThumb) {
        this.titleThumb = titleThumb;
    }

    public String getCharacterJson() {
        return characterJson;
    }

    public void setCharacterJson(String characterJson) {
        this.characterJson = characterJson;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    /**
     * True when the character has a role card, whose image is then renewed with the character.
     */
    public boolean isCardCharacter() {
        return cardCharacter;
    }

    public boolean isCreateCard() {
        return createCard;
    }

    public void setCreateCard(boolean createCard) {
        this.createCard = createCard;
    }
}
