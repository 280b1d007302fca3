/*
 * Binds the sort switch row: two tabs, one for descending and one for ascending order, are styled
 * from data.desc, and each reports its order to the Listener when tapped.
 */
package com.evneren.gugu.module.star.followed;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class SortSection extends AdapterItem<FollowedUpdateForMenTeamFragment.SortData> {

    interface Listener {
        /**
         * desc is true from the descending tab and false from the ascending one.
         */
        void changeSort(boolean desc);
    }

    private @NonNull
    Listener listener;

    SortSection(@NonNull Listener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull FollowedUpdateForMenTeamFragment.SortData data, int position) {
        View layoutSort = helper.getView(R.id.layout_sort);
        TextView sortAsc = helper.getView(R.id.sort_asc);
        TextView sortDsc = helper.getView(R.id.sort_dsc);

        layoutSort.setBackgroundResource(R.drawable.club_serial_tab_bg_for_men_team);

        // The selected tab gets white text and its own side's selected background, while the other
        // tab gets the plain text color and a transparent background. Both tabs are restyled on
        // every bind.
        if (data.desc) {
            sortDsc.setTextColor(Color.parseColor("#ffffff"));
            sortDsc.setBackgroundResource(R.drawable.club_serial_tab_bg_select_right_for_men_team);

            sortAsc.setTextColor(Color.parseColor("#50465d"));
            sortAsc.setBackgroundColor(Color.TRANSPARENT);
        } else {
            sortAsc.setTextColor(Color.parseColor("#ffffff"));
            sortAsc.setBackgroundResource(R.drawable.club_serial_tab_bg_select_left_for_men_team);

            sortDsc.setTextColor(Color.parseColor("#50465d"));
            sortDsc.setBackgroundColor(Color.TRANSPARENT);
        }

        // Each tab always reports its fixed order, even when it is already selected, so repeated
        // taps also reach the Listener.
        sortDsc.setOnClickListener(v -> {
            listener.changeSort(true);
        });

        sortAsc.setOnClickListener(v -> {
            listener.changeSort(false);
        });
    }

    @Override
    protected int getLayoutResId(@NonNull FollowedUpdateForMenTeamFragment.SortData data) {
        return R.layout.recycle_item_follow_update_sort;
    }
}
