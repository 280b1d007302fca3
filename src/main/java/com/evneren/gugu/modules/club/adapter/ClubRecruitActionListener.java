/*
 * Callbacks that the recruit and request rows fire when the user taps join, invite or the row
 * itself.
 */
package com.evneren.gugu.modules.club.adapter;

import com.evneren.gugu.modules.club.model.ComicClubGetRecruitList;

public interface ClubRecruitActionListener {

    void onJoin(boolean isNoAudit, String clubId);
    void onInvite(ComicClubGetRecruitList.ComicClubGetRecruitData data);
    void onItemClick(int type, ComicClubGetRecruitList.ComicClubGetRecruitData data);
}
