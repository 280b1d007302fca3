/*
 * A variant of the club rank page for a men's team serial. It registers that team's header, idol,
 * vote and star regiment rows in place of the parent's rows. It opens the team's own star card
 * dialog when a large card is requested. After a successful call in that dialog, it records the
 * increment for the role and reloads the list.
 */
package com.evneren.gugu.module.star.rank;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.star.dacall.MovieStarCardForMenTeamDialog;
import com.evneren.gugu.module.star.rank.model.RoleUserInfo;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

/**
 * The club rank page of a men's team serial: the same page as ClubRankFragment with the team's
 * own rows and star card dialog.
 */
public class ClubRankForMensTeamFragment extends ClubRankFragment {

    /**
     * Only the serial id is placed in the arguments, under the parent's EXTRA_SERIAL_ID key.
     */
    public static ClubRankForMensTeamFragment newInstance(@NonNull String serialId) {
        ClubRankForMensTeamFragment results = new ClubRankForMensTeamFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_SERIAL_ID, serialId);
        results.setArguments(args);
        return results;
    }

    @Override
    MultipleTypeRecyclerAdapter registerRankItems(MultipleTypeRecyclerAdapter adapter) {
        // This fragment is passed to the row items as their callbacks, so taps inside rows come
        // back to methods such as onClickShowBigCard.
        return adapter
                .register(new HeaderForMenTeamAdapterItem())
                .register(new IdolForMenTeamAdapterItem(this, this))
                .register(new VoteForMenTeamAdapterItem(this, this, this))
                .register(new VoteOtherForMenTeamAdapterItem(this, this, this))
                .register(new StarRegimentForMenTeamAdapterItem(this))
                .register(new StarRegimentOtherForMenTeamAdapterItem(this));
    }

    @Override
    public void onClickShowBigCard(@NonNull RoleUserInfo info) {
        // The event is tracked before the fast-click check, so every tap is counted, including
        // those dropped next.
        AnalyticsUtil.trackEvent("oxqh14");
        if (TPUtil.isFastClick500()){
            return;
        }
        FragmentActivity activity = getActivity();
        // No activity means the fragment is detached, so no dialog can be shown.
        if (activity == null) {
            return;
        }
        // hasFreeCall is turned into a boolean by comparing it with 1. On success, the role's call
        // count is raised by incrementNum and the list reloads with loadData(false).
        new MovieStarCardForMenTeamDialog.Builder(activity, info.bigRoleImageUrl, info.roleId, info.introduceVideoUrl, info.hasFreeCall == 1, info.status).setSuccessCall(incrementNum -> {
            changeRoleCallNumIncrement(info.roleId, incrementNum);
            loadData(false);
        }).build();
    }
}
