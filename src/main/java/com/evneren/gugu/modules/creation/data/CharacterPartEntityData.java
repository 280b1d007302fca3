/*
 * Character body part: a catalog file entity of type "character_part" that also records the
 * direction it belongs to, with its identity defined by its file URL.
 */
package com.evneren.gugu.modules.creation.data;

import android.text.TextUtils;

public class CharacterPartEntityData extends CloudEntityData {

    private static final long serialVersionUID = -1872342258118750726L;

    private int direction;

    public CharacterPartEntityData() {
        super("character_part");
    }

    public CharacterPartEntityData(String fileUrl, int width, int height, String localPath, String name, String categoryID, String resID,
                          String resAtomID, int direction) {
        super("character_part", fileUrl, width, height, localPath, name, categoryID, resID, resAtomID);
        this.direction = direction;
    }

    /**
     * 方向
     */
    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Same class and same file URL mean equal, so containsAll in CharacterEntityData.replaceParts
     * treats a part with a known URL as already present.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CharacterPartEntityData partData = (CharacterPartEntityData) o;
        return TextUtils.equals(getFileUrl(), partData.getFileUrl());
    }

    /**
     * Hashes the URL to match equals, and falls back to the inherited hash when there is no URL.
     */
    @Override
    public int hashCode() {
        return getFileUrl() != null ? getFileUrl().hashCode() : super.hashCode();
    }

}
