/*
 * Binds a row with a title, a more link and a two-column grid of up to four serials. onViewCreated
 * creates the grid, its adapter and its spacing once per view, and convert refills the adapter
 * from the content on each bind. The more link records an analytics event and opens the live home
 * through HomeActivity.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.home.recommend.RecommendContent;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

public class RecommendLiveAdapterItem extends AdapterItem<RecommendContent> {

    @Override
    protected int getLayoutResId(@NonNull RecommendContent data) {
        return R.layout.item_recommend_live;
    }

    @Override
    protected void onViewCreated(@NonNull View view) {
        super.onViewCreated(view);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(
                MultipleTypeRecyclerAdapter.create(view.getContext())
                        .register(new ChildLiveAdapterItem())
        );
        recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 2));
        recyclerView.addItemDecoration(new SpaceItemDecoration(false, DisplayUtils.dp2px(19), DisplayUtils.dp2px(9)));
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull RecommendContent data, int position) {
        helper.setText(R.id.tv_name, data.title);
        // The click listener is replaced on every bind. helper.getContext() is read only when the
        // link is clicked and is wrapped in a ContextProxy for openLiveHome.
        helper.setOnClickListener(R.id.tv_more, view -> {
            AnalyticsUtil.trackEvent("sy321");
            HomeActivity.openLiveHome(new ContextProxy(helper.getContext()));
        });

        RecyclerView recyclerView = helper.getView(R.id.recycler_view);
        MultipleTypeRecyclerAdapter adapter = (MultipleTypeRecyclerAdapter) recyclerView.getAdapter();
        // If no adapter is attached, the grid contents are left unchanged.
        if (adapter != null) {
            adapter.getContents().clear();
            // With two or three serials, only the first two are shown, filling one row of the
            // two-column grid; otherwise the first four are taken, filling two rows. Three serials
            // show two items, and five show four.
            if (data.serials.size() >= 2 && data.serials.size() < 4) {
               adapter.getContents().add(data.serials.get(0));
               adapter.getContents().add(data.serials.get(1));
            } else {
                adapter.getContents().add(data.serials.get(0));
                adapter.getContents().add(data.serials.get(1));
                adapter.getContents().add(data.serials.get(2));
                adapter.getContents().add(data.serials.get(3));
            }
            adapter.notifyDataSetChanged();
        }
    }
}
