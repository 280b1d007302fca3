/*
 * Shows a channel block with its title, a toggle control and a nested list of the content's
 * serials, each drawn by ChildChannelAdapterItem. The nested adapter is built once per view, and
 * each bind replaces its contents. This item is also the click listener for the toggle. convert
 * stores the row position in the toggle's tag, and onClick reads it back to tell the listener
 * which row to toggle.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.home.recommend.RecommendContent;
import com.evneren.gugu.modules.home.recommend.RecommendItemListener;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

class RecommendChannelAdapterItem extends AdapterItem<RecommendContent> implements View.OnClickListener {

    private RecommendItemListener listener;

    RecommendChannelAdapterItem(RecommendItemListener listener) {
        this.listener = listener;
    }

    @Override protected void onViewCreated(@NonNull View itemView) {
        super.onViewCreated(itemView);
        RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);

        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        // The child items get the same listener, which may be null.
        recyclerView.setAdapter(MultipleTypeRecyclerAdapter.create(itemView.getContext())
                .register(new ChildChannelAdapterItem(listener))
        );
        // The decoration passes 0 and 5dp as its spacing values.
        recyclerView.addItemDecoration(new SpaceItemDecoration(false, 0, DisplayUtils.dp2px(5)));
    }

    @Override public void convert(@NonNull ViewHolderHelper helper, @NonNull RecommendContent data, int position) {
        // The tag holds the row position at bind time. onClick unboxes it, so it must stay an
        // Integer.
        helper.setTag(R.id.tv_toggle, position);
        helper.setOnClickListener(R.id.tv_toggle, this);

        helper.setText(R.id.tv_name, data.title);

        // bind serials
        RecyclerView recyclerView = helper.getView(R.id.recycler_view);
        // This cast relies on the MultipleTypeRecyclerAdapter installed in onViewCreated.
        MultipleTypeRecyclerAdapter mAdapter = (MultipleTypeRecyclerAdapter) recyclerView.getAdapter();
        // The list is cleared first, so a recycled row shows only this content's serials.
        mAdapter.getContents().clear();
        mAdapter.getContents().addAll(data.serials);
        mAdapter.notifyDataSetChanged();
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_toggle:
                // With no listener the toggle tap is ignored.
                if(listener == null) {
                    return;
                }
                int position = (int) v.getTag();
                listener.toggleRecommendChannel(position);
                break;
        }
    }

    @Override protected int getLayoutResId(@NonNull RecommendContent data) {
        return R.layout.item_recommend_channel_recommend;
    }
}
