/*
 * Supplies pages of recruitment posts to the list view using a cursor rather than a page offset.
 * The first page is requested with no cursor, and each later page passes the recruitId of the last
 * post received.
 */
package com.evneren.gugu.module.square.discover.recruit.waitjoin;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.club.ClubRecruitInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.ListMvpPresenter;
import com.evneren.lib.app.mvp.ListMvpView;
import com.evneren.lib.core.common.CollectionUtils;

import io.reactivex.Observable;

import java.util.List;

class WaitJoinPresenter extends ListMvpPresenter<WaitJoinPresenter.View, ClubRecruitInfo> {
    private static final int RECRUIT_TYPE = 2;

    /**
     * The cursor for the next page. It changes only when a load returns posts, so an empty page
     * leaves it as it was.
     */
    private String lastId;
    WaitJoinPresenter(@NonNull View view) {
        super(view);
    }

    @Override
    protected Observable<List<ClubRecruitInfo>> loadData(int page) {
        // A page of 1 or less, such as a refresh, sends a null cursor. If page 1 returns posts
        // whose last recruitId is r3, page 2 is requested with r3.
        return RepositoryProvider.providerClub().getRecruitList(RECRUIT_TYPE, page <= 1 ? null : lastId)
                .map(clubRecruitInfos -> {
                    if (!CollectionUtils.isEmpty(clubRecruitInfos)) {
                        lastId = clubRecruitInfos.get(clubRecruitInfos.size() - 1).recruitId;
                    }
                    return clubRecruitInfos;
                });
    }

    interface View extends ListMvpView<ClubRecruitInfo> {

    }
}
