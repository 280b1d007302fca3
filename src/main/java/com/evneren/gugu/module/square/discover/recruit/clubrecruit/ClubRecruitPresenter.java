/*
 * Loads club recruitment posts page by page, using the recruitId of the last loaded post as the
 * cursor for the next request.
 */
package com.evneren.gugu.module.square.discover.recruit.clubrecruit;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.club.ClubRecruitInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.ListMvpPresenter;
import com.evneren.lib.app.mvp.ListMvpView;
import com.evneren.lib.core.common.CollectionUtils;

import io.reactivex.Observable;

import java.util.List;

class ClubRecruitPresenter extends ListMvpPresenter<ClubRecruitPresenter.View, ClubRecruitInfo> {
    private static final int RECRUIT_TYPE = 1;
    private String lastId;

    ClubRecruitPresenter(@NonNull View view) {
        super(view);
    }

    @Override
    protected Observable<List<ClubRecruitInfo>> loadData(int page) {
        // A page of 1 or below sends a null cursor; later pages send lastId from the previous
        // load.
        return RepositoryProvider.providerClub()
                .getRecruitList(RECRUIT_TYPE, page <= 1 ? null : lastId)
                .map(clubRecruitInfos -> {
                    // An empty result keeps the old lastId, so a further request repeats the same
                    // cursor.
                    if (!CollectionUtils.isEmpty(clubRecruitInfos)) {
                        lastId = clubRecruitInfos.get(clubRecruitInfos.size() - 1).recruitId;
                    }
                    return clubRecruitInfos;
                });
    }

    interface View extends ListMvpView<ClubRecruitInfo> {
    }
}
