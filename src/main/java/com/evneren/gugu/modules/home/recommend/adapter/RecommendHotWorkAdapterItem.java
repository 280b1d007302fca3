/*
 * Binds a row with a title, a close button and a nested list of the content's serials.
 * onViewCreated builds the nested RecyclerView and its adapter once per created view, and convert
 * only swaps that adapter's contents, so convert depends on onViewCreated having run for the same
 * view. Child clicks and the close button both go through the nullable listener.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

class RecommendHotWorkAdapterItem extends AdapterItem<RecommendContent> implements View.OnClickListener {
    @Nullable private RecommendItemListener listener;

    RecommendHotWorkAdapterItem(@Nullable RecommendItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId(@NonNull RecommendContent data) {
        return R.layout.item_recommend_hot_work;
    }

    @Override protected void onViewCreated(@NonNull View view) {
        super.onViewCreated(view);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // Focus is turned off on the nested list so it does not take focus inside the outer list.
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setAdapter(MultipleTypeRecyclerAdapter
                .create(view.getContext())
                .register(new ChildHotWorkAdapterItem().itemClick((serial, position) -> {
                    if (listener == null) {
                        return;
                    }
                    listener.analyticsClickNormalWork(serial.type);
                    listener.openWork(serial.type, serial.id);
                }))
        );
        recyclerView.addItemDecoration(new SpaceItemDecoration(false, 0, DisplayUtils.dp2px(5)));
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull RecommendContent data, int position) {
        // Content and adapter position are stored as tags on the close button under separate keys,
        // so onClick can read them back without this item holding per-row state.
        helper.setTag(R.id.iv_close, R.id.id_tag_data, data);
        helper.setTag(R.id.iv_close, R.id.id_tag_position, position);
        helper.setOnClickListener(R.id.iv_close, this);
        helper.setText(R.id.tv_name, data.title);

        RecyclerView recyclerView = helper.getView(R.id.recycler_view);
        MultipleTypeRecyclerAdapter adapter = (MultipleTypeRecyclerAdapter) recyclerView.getAdapter();
        // Contents are cleared before adding, so rebinding a recycled row replaces its serials
        // instead of appending to them.
        adapter.getContents().clear();
        adapter.getContents().addAll(data.serials);
        adapter.notifyDataSetChanged();
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            if (listener != null) {
                RecommendContent content = (RecommendContent) v.getTag(R.id.id_tag_data);
                // The tag is unboxed to int; convert sets it before attaching this click listener.
                int position = (Integer) v.getTag(R.id.id_tag_position);
                listener.closeRecommend(content, position);
            }
        }
    }
}
