/*
 * Binds a recommend-user list row into a shared multi-type adapter. When the row's view reports a
 * dismissal, its data is removed from that adapter and the list is redrawn.
 */
package com.evneren.gugu.module.post.detail.comment;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.comment.model.RecommendUserData;
import com.evneren.gugu.modules.home.live.view.RecommendUserListView;
import com.evneren.lib.recyclerview.AdapterData;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.List;

public class RecommendUserListAdapterItem extends AdapterItem<RecommendUserData> {

    private MultipleTypeRecyclerAdapter mAdapter;

    public RecommendUserListAdapterItem(MultipleTypeRecyclerAdapter adapter) {
        this.mAdapter = adapter;
    }

    @Override
    protected int getLayoutResId(@NonNull RecommendUserData data) {
        return R.layout.item_post_comment_recommend_user_list;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull RecommendUserData data, int position) {
        RecommendUserListView recommendUserListView = (RecommendUserListView) helper.getView(R.id.v_recommend_user);
        recommendUserListView.setData(2, data.recommendUserInfos);
        recommendUserListView.setOnDismissListener(() -> {
            // Removal is by the data object rather than by position, so it still hits the right
            // row after other rows have shifted.
            AdapterData.DataList contents = mAdapter.getContents();
            contents.remove(data);
            mAdapter.notifyDataSetChanged();
        });
    }
}
