/*
 * Binds the empty-state row, which shows the recommended-user panel only when there are users to
 * show and hides it otherwise.
 */
package com.evneren.gugu.modules.home.live.adapter;

import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.home.live.model.RecommendUserWrapper;
import com.evneren.gugu.modules.home.live.view.RecommendUserListView;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class LiveEmptyAdapterItem extends AdapterItem<RecommendUserWrapper> {
    @Override
    protected int getLayoutResId(@NonNull RecommendUserWrapper content) {
        return R.layout.item_recommend_live_empty;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull RecommendUserWrapper content, int position) {
        RecommendUserListView recommendUserListView = helper.getView(R.id.v_user_list);
        // Type 1 equals RecommendUserListView.TYPE_ANCHOR, so the panel uses the anchor title,
        // anchor events and anchor screens. A null or empty list hides the panel here, before
        // setData is ever called.
        if (content.userList != null && content.userList.size() > 0) {
            recommendUserListView.setVisibility(View.VISIBLE);
            recommendUserListView.setData(1, content.userList);
        } else {
            recommendUserListView.setVisibility(View.GONE);
        }
    }
}
