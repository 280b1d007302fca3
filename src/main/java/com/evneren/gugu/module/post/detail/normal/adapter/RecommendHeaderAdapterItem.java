/*
 * Renders a static header row from item_post_recommend_header, with nothing bound per position.
 */
package com.evneren.gugu.module.post.detail.normal.adapter;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class RecommendHeaderAdapterItem extends AdapterItem<RecommendHeaderAdapterItem.RecommendHeaderData> {

    /**
     * Single shared marker used as this row's data; its package-private constructor keeps other
     * packages from creating more instances.
     */
    public static final RecommendHeaderData RECOMMEND_HEADER_DATA = new RecommendHeaderData();

    @Override
    protected int getLayoutResId(@NonNull RecommendHeaderData item) {
        return R.layout.item_post_recommend_header;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull RecommendHeaderData item, int position) {

    }

    public static final class RecommendHeaderData {
        RecommendHeaderData() {}
    }
}
