/*
 * Tags a list of PartData as face or body data. The private constructor leaves the two
 * null-checking factories as the only way to build one.
 */
package com.evneren.gugu.module.live.host.model;

import com.evneren.gugu.modules.create.game.data.PartData;

import java.util.List;

/**
 * 角色使用的 PartData 列表的包装类
 */

public class CharacterPartData {

    public static final int TYPE_FACE = 0;
    public static final int TYPE_BODY = 1;

    public final int type;
    public final List<PartData> partDataList;

    private CharacterPartData(int type, List<PartData> partDataList) {
        this.type = type;
        this.partDataList = partDataList;
    }

    public static CharacterPartData newFaceData(List<PartData> partDataList) {
        // A null list is rejected at once with IllegalArgumentException, while an empty list is
        // accepted.
        if (partDataList == null) {
            throw new IllegalArgumentException("The part data should not be null");
        }
        // The list is stored by reference, not copied.
        return new CharacterPartData(TYPE_FACE, partDataList);
    }

    public static CharacterPartData newBodyData(List<PartData> partDataList) {
        if (partDataList == null) {
            throw new IllegalArgumentException("The part data should not be null");
        }
        return new CharacterPartData(TYPE_BODY, partDataList);
    }
}
