/*
 * Binds an official channel row with a title, a more link, a toggle control and a grid. The grid
 * shows the content's type 21 serials or, when there are none, its type 3 and 13 serials.
 * onViewCreated creates the grid with an empty adapter and prepares one child item for each kind.
 * convert picks the kind, sets the span count and registers the matching child item before filling
 * the adapter. Clicks on either kind of child item, the toggle and the more link all go through
 * the listener, which may be null.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

class RecommendOfficialChannelAdapterItem extends AdapterItem<RecommendContent> implements View.OnClickListener {
    private RecommendItemListener listener;
    /**
     * Both child items are created once in onViewCreated and reused on every bind, so convert
     * registers these same instances again rather than new ones.
     */
    private AdapterItem<RecommendSerial> movieSerialVerticalAdapterItem;
    private AdapterItem<RecommendSerial> comicSerialVerticalAdapterItem;
    RecommendOfficialChannelAdapterItem(RecommendItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId(@NonNull RecommendContent data) {
        return R.layout.item_recommend_official_channel;
    }

    @Override protected void onViewCreated(@NonNull View view) {
        super.onViewCreated(view);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 2));
        recyclerView.addItemDecoration(new SpaceItemDecoration(false, DisplayUtils.dp2px(19), DisplayUtils.dp2px(9)));
        // The adapter starts with no registered item types; convert registers them according to
        // the data.
        recyclerView.setAdapter(MultipleTypeRecyclerAdapter.create(view.getContext()));

        movieSerialVerticalAdapterItem = childMovieSerialVerticalAdapterItem();
        comicSerialVerticalAdapterItem = comicSerialVerticalAdapterItem();
    }

    /**
     * Both factory methods give their child item the same click handling: report analytics for the
     * serial's type, then open the work, skipped when there is no listener.
     */
    private AdapterItem<RecommendSerial> childMovieSerialVerticalAdapterItem() {
        return new ChildMovieSerialVerticalAdapterItem().itemClick(new OnItemClickListener<RecommendSerial>() {
            @Override
            public void onItemClick(RecommendSerial data, int position) {
                if (listener != null) {
                    listener.analyticsClickOfficalWork(data.type);
                    listener.openWork(data.type, data.id);
                }
            }
        });
    }

    private AdapterItem<RecommendSerial> comicSerialVerticalAdapterItem() {
        return new ComicSerialVerticalAdapterItem().itemClick(new OnItemClickListener<RecommendSerial>() {
            @Override
            public void onItemClick(RecommendSerial data, int position) {
                if (listener != null) {
                    listener.analyticsClickOfficalWork(data.type);
                    listener.openWork(data.type, data.id);
                }
            }
        });
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull RecommendContent data, int position) {
        helper.setText(R.id.tv_name, data.title);
        helper.setTag(R.id.tv_more, data);
        helper.setOnClickListener(R.id.tv_more, this);
        helper.setTag(R.id.layout_toggle, position);
        helper.setOnClickListener(R.id.layout_toggle, this);
        RecyclerView recyclerView = helper.getView(R.id.recycler_view);

        MultipleTypeRecyclerAdapter adapter = (MultipleTypeRecyclerAdapter) recyclerView.getAdapter();
        List<RecommendSerial> tmp = new ArrayList<>();
        // 有视频时只显示视频, 每行3个; 否则显示漫画, 每行2个
        if (getMovieSerialsCount(data.serials) > 0) {
            // getMovieSerialsCount has already scanned the list, and this loop scans it again to
            // collect the same type 21 serials.
            if (!CollectionUtils.isEmpty(data.serials)) {
                for (RecommendSerial serial : data.serials) {
                    if (serial.type == 21) {
                        tmp.add(serial);
                    }
                }
            }
            ((GridLayoutManager)recyclerView.getLayoutManager()).setSpanCount(3);
            // The span count is set on every bind because a recycled view may last have shown the
            // other kind. Any IllegalStateException from register is ignored, so binding goes on
            // to fill the adapter.
            try {
                adapter.register(movieSerialVerticalAdapterItem);
            } catch (IllegalStateException e) {
            }
        } else {
            // Reached when no serial has type 21, so types [3, 5, 13] show two items. A null or
            // empty list shows nothing.
            if (!CollectionUtils.isEmpty(data.serials)) {
                for (RecommendSerial serial : data.serials) {
                    if (serial.type == 3 || serial.type == 13) {
                        tmp.add(serial);
                    }
                }
            }
            ((GridLayoutManager)recyclerView.getLayoutManager()).setSpanCount(2);
            // As in the other branch, an IllegalStateException from registering the same instance
            // again is ignored.
            try {
                adapter.register(comicSerialVerticalAdapterItem);
            } catch (IllegalStateException e) {
            }
        }
        // Contents are replaced, not appended, so a reused adapter shows only this content's
        // serials.
        adapter.getContents().clear();
        adapter.getContents().addAll(tmp);
        adapter.notifyDataSetChanged();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_toggle:
                if (listener != null) {
                    // Reads the position stored in convert, so the listener gets the row's latest
                    // bound position.
                    int position = (int) v.getTag();
                    listener.toggleOfficialChannel(position);
                }
                break;
            case R.id.tv_more:
                // The first analytics event is recorded on every click. The second is recorded
                // only when a listener is set, followed by opening the channel by the content's
                // jumpId.
                AnalyticsUtil.trackEvent("sy309");
                RecommendContent content = (RecommendContent) v.getTag();
                if (listener != null) {
                    AnalyticsUtil.trackEvent("sy311");
                    listener.openChannel(content.jumpId);
                }
                break;
        }
    }

    /**
     * Counts serials of type 21. A null or empty list gives 0, which selects the type 3 and 13
     * branch in convert.
     */
    private static int getMovieSerialsCount(@Nullable List<RecommendSerial> serials) {
        int count = 0;
        if (!CollectionUtils.isEmpty(serials)) {
            for (RecommendSerial serial : serials) {
                if (serial.type == 21) {
                    count++;
                }
            }
        }
        return count;
    }
}
