/*
 * Chooses which adapter item renders each trend row. getSubType maps a TrendInfo to one of five
 * private sub-types, checking type 8, 10 and 11 before the presence of a video, so a type 8 row
 * with a video still counts as a discussion video. onCreateSubItem then builds the matching item,
 * passing each one the same RecyclerView, adapter and trendType.
 */
package com.evneren.gugu.module.comic.another.trend;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.evneren.gugu.data.model.user.trend.TrendInfo;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.AdapterItemGroup;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

public class TrendAdapterItemGroup extends AdapterItemGroup<TrendInfo> {

    /**
     * Public trendType values that pick own-profile or other-user layouts; TrendType limits
     * annotated parameters to these two.
     */
    public static final int TYPE_SELF = 100;

    public static final int TYPE_ANOTHER = 101;

    private static final int TYPE_DEFAULT = 0;
    /**
     * Sub-types run 0 to 4 in sequence and are private keys shared only by getSubType and
     * onCreateSubItem.
     */
    private static final int TYPE_DISCUSS_VIDEO = TYPE_DEFAULT + 1;
    private static final int TYPE_POST_VIDEO = TYPE_DISCUSS_VIDEO + 1;
    private static final int TYPE_LIVE = TYPE_POST_VIDEO + 1;
    private static final int TYPE_LINK = TYPE_LIVE + 1;

    private int trendType;
    private RecyclerView recyclerView;
    private MultipleTypeRecyclerAdapter adapter;

    public TrendAdapterItemGroup(RecyclerView recyclerView, MultipleTypeRecyclerAdapter adapter, int trendType) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.trendType = trendType;
    }

    @Override
    protected int getSubType(@NonNull TrendInfo item) {
        if (item.type == 8) {//讨论视频
            return TYPE_DISCUSS_VIDEO;
        } else if (item.type == 10) {//直播
            return TYPE_LIVE;
        } else if (item.type == 11) {//链接
            return TYPE_LINK;
        } else if (item.video != null) {
            return TYPE_POST_VIDEO;
        }
        return TYPE_DEFAULT;
    }

    @NonNull
    @Override
    protected AdapterItem<TrendInfo> onCreateSubItem(int type) {
        if (type == TYPE_DISCUSS_VIDEO) {
            return new DiscussVideoAdapterItem(recyclerView, adapter, trendType);
        } else if (type == TYPE_POST_VIDEO) {
            return new PostVideoAdapterItem(recyclerView, adapter, trendType);
        } else if (type == TYPE_LIVE) {
            return new TrendLiveAdapterItem(recyclerView, adapter, trendType);
        } else if (type == TYPE_LINK) {
            return new PostLinkAdapterItem(recyclerView, adapter, trendType);
        }
        // Sub-type 0 and any unmatched value use the general TrendAdapterItem.
        return new TrendAdapterItem(recyclerView, adapter, trendType);
    }
}
