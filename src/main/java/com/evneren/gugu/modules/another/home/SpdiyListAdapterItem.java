/*
 * Renders the resource row on a user's home page: a nested list of up to three UserSpdiyItem cells
 * and a more icon. onViewCreated builds the nested list once per inflated row and hands the host's
 * Listener to its SpdiyAdapterItem, so cell taps reach the host directly. convert refills the same
 * adapter on each bind. The more icon opens the full resource list for the userId given at
 * construction.
 */
package com.evneren.gugu.modules.another.home;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.user.home.UserSpdiyList;
import com.evneren.gugu.module.comic.another.userspdiy.UserSpdiyListActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

class SpdiyListAdapterItem extends AdapterItem<UserSpdiyList> implements View.OnClickListener {
    /**
     * Shared by every row bound by this item; onClick passes it on unchanged.
     */
    private String userId;
    @NonNull
    private SpdiyAdapterItem.Listener listener;

    SpdiyListAdapterItem(String userId, @NonNull SpdiyAdapterItem.Listener listener) {
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId(@NonNull UserSpdiyList data) {
        return R.layout.item_another_home_spdiylist;
    }

    @Override
    protected void onViewCreated(@NonNull View itemView) {
        super.onViewCreated(itemView);
        RecyclerView rvContent = itemView.findViewById(R.id.rv_content);
        // Focus and nested scrolling are disabled so the inner list does not take focus or scroll
        // gestures from the outer list.
        rvContent.setFocusable(false);
        rvContent.setFocusableInTouchMode(false);
        rvContent.setHasFixedSize(true);
        rvContent.setNestedScrollingEnabled(false);
        rvContent.addItemDecoration(new SpaceItemDecoration(false, 0, DisplayUtils.dp2px(5f)));
        rvContent.setAdapter(MultipleTypeRecyclerAdapter.create(itemView.getContext())
                                                        .register(new SpdiyAdapterItem(listener)));
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull UserSpdiyList data, int position) {
        holder.setOnClickListener(R.id.iv_more, this);
        RecyclerView rvContent = holder.getView(R.id.rv_content);
        // The cast depends on the adapter installed in onViewCreated. Clearing first removes cells
        // from an earlier row bound to this recycled view.
        MultipleTypeRecyclerAdapter adapter = (MultipleTypeRecyclerAdapter) rvContent.getAdapter();
        adapter.getContents().clear();
        if (!CollectionUtils.isEmpty(data.list)) {
            // Shows at most three cells: six items give subList(0, 3), and a null or empty list
            // shows none.
            adapter.getContents().addAll(data.list.subList(0, Math.min(3, data.list.size())));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_more) {
            AnalyticsUtil.trackEvent("ryy587");
            // Records the analytics event, then opens the full list for the constructor's userId
            // rather than anything from the row data.
            UserSpdiyListActivity.open(new ContextProxy(v.getContext()), userId);
        }
    }
}
