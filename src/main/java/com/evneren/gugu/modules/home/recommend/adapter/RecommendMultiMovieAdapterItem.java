/*
 * Binds a row with a title, a more link, a toggle control and a three-column grid of the content's
 * serials of type 21. onViewCreated builds the grid and its adapter once, registering a child item
 * whose clicks report analytics and open the work. convert only refreshes the title, click targets
 * and adapter contents. The toggle passes the row's adapter position to the listener, and the more
 * link opens the movie main screen.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.home.recommend.RecommendContent;
import com.evneren.gugu.data.model.home.recommend.RecommendSerial;
import com.evneren.gugu.modules.home.recommend.RecommendItemListener;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.OnItemClickListener;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

class RecommendMultiMovieAdapterItem extends AdapterItem<RecommendContent> implements View.OnClickListener {
    /**
     * Every use of the listener checks it for null, so a null listener just disables clicks.
     */
    private RecommendItemListener listener;
    RecommendMultiMovieAdapterItem(RecommendItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId(@NonNull RecommendContent data) {
        return R.layout.item_recommend_multi_movie;
    }

    @Override protected void onViewCreated(@NonNull View view) {
        super.onViewCreated(view);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(false, DisplayUtils.dp2px(19), DisplayUtils.dp2px(9)));
        recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 3));
        recyclerView.setAdapter(
                MultipleTypeRecyclerAdapter
                        .create(view.getContext())
                        .register(new ChildMovieSerialVerticalAdapterItem().itemClick(new OnItemClickListener<RecommendSerial>() {
                            @Override
                            public void onItemClick(RecommendSerial data, int position) {
                                if (listener != null) {
                                    listener.analyticsClickOfficalWork(data.type);
                                    listener.openWork(data.type, data.id);
                                }
                            }
                        }))
        );
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull RecommendContent data, int position) {
        helper.setOnClickListener(R.id.tv_more, this);
        helper.setText(R.id.tv_name, data.title);
        // The bound position is stored on the toggle so onClick can report which row was toggled.
        // It is reset on every bind because a recycled view can move to another position.
        helper.setTag(R.id.layout_toggle, position);
        helper.setOnClickListener(R.id.layout_toggle, this);
        RecyclerView recyclerView = helper.getView(R.id.recycler_view);
        MultipleTypeRecyclerAdapter adapter = (MultipleTypeRecyclerAdapter) recyclerView.getAdapter();

        // Only type 21 serials reach the grid, so serial types [21, 3, 21] show two items. A null
        // or empty serial list leaves the grid empty.
        List<RecommendSerial> tmp = new ArrayList<>();
        if (!CollectionUtils.isEmpty(data.serials)) {
            for (RecommendSerial serial : data.serials) {
                if (serial.type == 21) {
                    tmp.add(serial);
                }
            }
        }

        // Clearing before adding replaces the previous row's items in the reused adapter.
        adapter.getContents().clear();
        adapter.getContents().addAll(tmp);
        adapter.notifyDataSetChanged();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more:
                // The analytics event is recorded even when no listener is set.
                AnalyticsUtil.trackEvent("sy309");
                if (listener != null) {
                    listener.openMovieMain();
                }
                break;
            case R.id.layout_toggle:
                if (listener != null) {
                    // Unboxing relies on convert having set the position tag before this listener
                    // was attached.
                    int position = (int) v.getTag();
                    listener.toggleMultiMovie(position);
                }
                break;
        }
    }
}
