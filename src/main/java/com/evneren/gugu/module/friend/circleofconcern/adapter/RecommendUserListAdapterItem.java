package com.evneren.gugu.module.friend.circleofconcern.adapter;

import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

/**
 * The recommended user list row, the same row the post comments show.
 */
public class RecommendUserListAdapterItem extends com.evneren.gugu.module.post.detail.comment.RecommendUserListAdapterItem {

    public RecommendUserListAdapterItem(MultipleTypeRecyclerAdapter adapter) {
        super(adapter);
    }
}
