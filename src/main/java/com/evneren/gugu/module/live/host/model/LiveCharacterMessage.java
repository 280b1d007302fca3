/*
 * Room message holding the character parts currently shown. It can also keep a sparse array of
 * part lists and switch the shown list by direction.
 */
package com.evneren.gugu.module.live.host.model;

import android.support.v4.util.ObjectsCompat;
import android.support.v4.util.SparseArrayCompat;

import com.evneren.gugu.module.live.host.view.character.LiveCharacterPartUtil;
import com.evneren.gugu.modules.create.game.data.PartData;

import java.util.List;

/**
 * 直播角色消息
 */

public class LiveCharacterMessage extends LiveMessage {
    public List<PartData> partDataList;

    /**
     * Stays null until setPartDataListArray is called.
     */
    private SparseArrayCompat<List<PartData>> partDataListArray;

    public void setPartDataListArray(SparseArrayCompat<List<PartData>> partDataListArray) {
        this.partDataListArray = partDataListArray;
    }

    /**
     * If no array has been set, the call does nothing and partDataList keeps its earlier value.
     */
    public void updatePartDataByDirection(int direction) {
        if (partDataListArray != null) {
            partDataList = LiveCharacterPartUtil.getPartDataList(partDataListArray, direction);
        }
    }

    /**
     * Only partDataList is compared; the per-direction array and sender are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LiveCharacterMessage message = (LiveCharacterMessage) o;
        return ObjectsCompat.equals(partDataList, message.partDataList);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(partDataList);
    }
}
