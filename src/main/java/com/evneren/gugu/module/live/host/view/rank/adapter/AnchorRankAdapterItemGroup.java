/*
 * Chooses the row layout for each AnchorRankInfo: the entry flagged isCurrent is bound by
 * CurAnchorRankAdapterItem, and every other entry by AnchorRankAdapterItem.
 */
package com.evneren.gugu.module.live.host.view.rank.adapter;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.live.AnchorRankInfo;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.AdapterItemGroup;

public class AnchorRankAdapterItemGroup extends AdapterItemGroup<AnchorRankInfo> {
    /**
     * These keys only need to differ from each other, since getSubType returns them and
     * onCreateSubItem maps them back.
     */
    private static final int TYPE_CUR = 1;
    private static final int TYPE_ITEM = 2;

    @Override
    protected int getSubType(@NonNull AnchorRankInfo data) {
        return data.isCurrent ? TYPE_CUR : TYPE_ITEM;
    }

    @NonNull
    @Override
    protected AdapterItem<AnchorRankInfo> onCreateSubItem(int subType) {
        if (subType == TYPE_CUR) {
            return new CurAnchorRankAdapterItem();
        }
        // Any sub-type other than TYPE_CUR falls through to the ordinary row.
        return new AnchorRankAdapterItem();
    }
}
