/*
 * Draws a titled recommend block whose nested grid shows either movie serials (type 21) in three
 * columns or comic serials (type 3 or 13) in two columns. If the content has at least one type-21
 * serial, only those are shown; otherwise only types 3 and 13 are shown. onViewCreated sets up the
 * grid, an adapter with no item types yet, and both child item types, which share one click
 * listener. convert registers whichever child type the content needs, sets the span count and
 * replaces the contents. A tap on a serial records analytics and opens the work through the
 * optional listener.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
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

class RecommendDefaultAdapterItem extends AdapterItem<RecommendContent> {

    @Nullable private RecommendItemListener listener;
    /**
     * Both child items are created per view in onViewCreated and are registered into that view's
     * nested adapter only when a bind first needs them.
     */
    private AdapterItem<RecommendSerial> movieSerialVerticalAdapterItem;
    private AdapterItem<RecommendSerial> comicSerialVerticalAdapterItem;

    RecommendDefaultAdapterItem(@Nullable RecommendItemListener listener) {
        this.listener = listener;
    }

    @Override protected void onViewCreated(@NonNull View itemView) {
        super.onViewCreated(itemView);
        RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);

        // Nested scrolling is turned off so the outer list handles the scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        // This starting span count is replaced by convert on every bind, with 3 for movies and 2
        // for comics.
        recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
        recyclerView.addItemDecoration(new SpaceItemDecoration(false,
                DisplayUtils.dp2px(19),
                DisplayUtils.dp2px(9))
        );
        // The adapter starts with no item types; convert registers each one the first time it is
        // needed.
        recyclerView.setAdapter(MultipleTypeRecyclerAdapter.create(itemView.getContext()));

        // The field is read when the tap happens, so with a null listener a tap is ignored. When
        // set, analytics runs before the work is opened.
        OnItemClickListener<RecommendSerial> itemListener = (item, position) -> {
            if (RecommendDefaultAdapterItem.this.listener != null) {
                RecommendDefaultAdapterItem.this.listener.analyticsClickNormalWork(item.type);
                RecommendDefaultAdapterItem.this.listener.openWork(item.type, item.id);
            }
        };

        movieSerialVerticalAdapterItem = new ChildMovieSerialVerticalAdapterItem()
                .itemClick(itemListener);

        comicSerialVerticalAdapterItem = new ComicSerialVerticalAdapterItem()
            .itemClick(itemListener);
    }

    @Override public void convert(@NonNull ViewHolderHelper helper, @NonNull RecommendContent data, int position) {
        helper.setImageURI(R.id.sdv_title_icon, QiniuUtil.fixQiniuServerUrl(data.icon, 19, 19));
        helper.setText(R.id.tv_title, data.title);

        RecyclerView recyclerView = helper.getView(R.id.recycler_view);
        MultipleTypeRecyclerAdapter adapter = (MultipleTypeRecyclerAdapter) recyclerView.getAdapter();

        List<RecommendSerial> serials = new ArrayList<>();
        // The mode is chosen by whether any type-21 serial exists. For example, types [21, 3, 21]
        // give a count of 2, so only the two movies are shown. Types [3, 13, 5] give 0, so the 3
        // and the 13 are shown and the 5 is dropped.
        if(getMovieSerialsCount(data.serials) > 0) {
            if(!CollectionUtils.isEmpty(data.serials)) {
                for(RecommendSerial serial : data.serials) {
                    if(serial.type == 21) {
                        serials.add(serial);
                    }
                }
            }
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(3);
            // Nothing is ever unregistered, so once a view has bound both modes, both item types
            // stay in its adapter.
            try {
                adapter.register(movieSerialVerticalAdapterItem);
            } catch (IllegalStateException e) {
                // already registered
            }
        }else {
            if(!CollectionUtils.isEmpty(data.serials)) {
                for(RecommendSerial serial : data.serials) {
                    if(serial.type == 3 || serial.type == 13) {
                        serials.add(serial);
                    }
                }
            }
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(2);
            try {
                adapter.register(comicSerialVerticalAdapterItem);
            } catch (IllegalStateException e) {
                // already registered
            }
        }

        // The filtered list replaces everything, so a recycled row never mixes in the serials of
        // its previous content.
        adapter.getContents().clear();
        adapter.getContents().addAll(serials);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns 0 for a null or empty list; otherwise counts only the type-21 entries. convert uses
     * the result just as a greater-than-zero test.
     */
    private static int getMovieSerialsCount(@Nullable List<RecommendSerial> serials) {
        if(CollectionUtils.isEmpty(serials)) {
            return 0;
        }
        int count = 0;
        for(RecommendSerial serial : serials) {
            if(serial.type == 21) {
                count++;
            }
        }
        return count;
    }

    @Override protected int getLayoutResId(@NonNull RecommendContent data) {
        return R.layout.item_recommend_default;
    }
}
