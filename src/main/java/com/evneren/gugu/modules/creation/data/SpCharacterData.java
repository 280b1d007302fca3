/*
 * Holds a character made of parts in the hair, face, phiz and cloth categories. Turning fetches a
 * full set of parts for the target direction from the creation repository and converts them with
 * CreationUtil.newPartData. It then replaces all parts and updates direction and flip. No
 * direction support check is made here, so the repository response alone decides the new parts.
 */
package com.evneren.gugu.modules.creation.data;

import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class SpCharacterData extends CharacterEntityData {

    private static final long serialVersionUID = 495161243376461670L;

    public static final String SP_CATEGORY_HAIR = "1";
    public static final String SP_CATEGORY_FACE = "2";
    public static final String SP_CATEGORY_PHIZ = "3";
    public static final String SP_CATEGORY_CLOTH = "4";
    public static final String SP_CATEGORY_SUIT = "5";

    /**
     * Kept only in source (RetentionPolicy.SOURCE) and declares no elements, so it leaves nothing
     * in the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SpCharacterPartCategoryDef {}

    public SpCharacterData() {
        super("sp_character");
    }

    @Override
    public Observable<Integer> turnToNextDirection() {
        // The next direction is computed before the request but applied only after the response
        // has replaced the parts, so nothing changes if the request fails.
        final int nextDirection = CreationUtil.getNextCharacterDirection(getDirection());
        return getAllSpCharacterDirectionParts(nextDirection).map(new Function<List<CharacterPartEntityData>, Integer>() {
            @Override
            public Integer apply(List<CharacterPartEntityData> partEntityDatas) throws Exception {
                replaceAllParts(partEntityDatas);
                setDirection(nextDirection);
                setFlipped(CreationUtil.getCharacterDirectionFlip(nextDirection));
                return nextDirection;
            }
        });
    }

    @Override
    public Observable<Boolean> turnToDirection(final int direction) {
        return getAllSpCharacterDirectionParts(direction).map(new Function<List<CharacterPartEntityData>, Boolean>() {
            @Override
            public Boolean apply(List<CharacterPartEntityData> partEntityDatas) throws Exception {
                replaceAllParts(partEntityDatas);
                setDirection(direction);
                setFlipped(CreationUtil.getCharacterDirectionFlip(direction));
                return true;
            }
        });
    }

    @Override
    public int getIntGender() {
        // Exactly "male" gives 1, and anything else, including null, gives 0.
        return "male".equals(getGender()) ? 1 : 0;
    }


    /**
     * Sends one resource id per category, with "0" when the character has no part of that
     * category. If several parts share a category the last one wins, and parts of other
     * categories, including "5", are not sent. Each returned bean becomes a part at the requested
     * direction.
     */
    private Observable<List<CharacterPartEntityData>> getAllSpCharacterDirectionParts(final int direction) {
        String hearId = "0";
        String faceId = "0";
        String phizId = "0";
        String clothId = "0";
        List<CharacterPartEntityData> parts = getCharacterParts();
        for (CharacterPartEntityData part : parts) {
            switch (part.getCategoryID()) {
                case SpCharacterData.SP_CATEGORY_HAIR:
                    hearId = part.getResID();
                    break;

                case SpCharacterData.SP_CATEGORY_FACE:
                    faceId = part.getResID();
                    break;

                case SpCharacterData.SP_CATEGORY_PHIZ:
                    phizId = part.getResID();
                    break;

                case SpCharacterData.SP_CATEGORY_CLOTH:
                    clothId = part.getResID();
                    break;
            }
        }

        LogUtils.d("spSteering() hearId = "+hearId+"faceId="+faceId+"phizId="+phizId+"clothId="+clothId);

        return RepositoryProvider.providerCreationRepository().getAllSpCharacterDirectionParts(hearId, faceId, phizId, clothId).map(beans -> {
            List<CharacterPartEntityData> list = new ArrayList<>();
            for (int i = 0; i < beans.size(); i++) {
                list.add(CreationUtil.newPartData(beans.get(i), direction));
            }
            return list;
        });
    }
}
