/*
 * Sorts recruit-list entries into two row kinds and creates the item that binds each kind, handing
 * every item the same action listener. Entries that carry a user become request rows, and all
 * others become recruit rows.
 */
package com.evneren.gugu.modules.club.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.modules.club.model.ComicClubGetRecruitList;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.AdapterItemGroup;

public class ComicClubItemGroup extends AdapterItemGroup<ComicClubGetRecruitList.ComicClubGetRecruitData> {

    public static final int TYPE_RECRUIT = 0;
    public static final int TYPE_REQUEST = 1;

    private ClubRecruitActionListener mListener;

    public ComicClubItemGroup(ClubRecruitActionListener listener) {
        mListener = listener;
    }

    @Override
    protected int getSubType(@NonNull ComicClubGetRecruitList.ComicClubGetRecruitData data) {
        return data.getUser() != null && !TextUtils.isEmpty(data.getUser().getUser_id()) ? TYPE_REQUEST : TYPE_RECRUIT;
    }

    @NonNull
    @Override
    protected AdapterItem<ComicClubGetRecruitList.ComicClubGetRecruitData> onCreateSubItem(int subType) {
        // Any subtype other than TYPE_RECRUIT gets a request item.
        if (subType == TYPE_RECRUIT) {
            return new ComicClubRecruitItem(mListener);
        } else {
            return new ComicClubRequestItem(mListener);
        }
    }
}
