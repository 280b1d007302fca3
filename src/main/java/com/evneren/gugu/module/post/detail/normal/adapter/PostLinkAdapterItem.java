/*
 * Reuses PostAdapterItem's layout and binding unchanged; it is the class the group creates for
 * view type 9.
 */
package com.evneren.gugu.module.post.detail.normal.adapter;

import android.support.annotation.NonNull;

import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

class PostLinkAdapterItem extends PostAdapterItem {

    PostLinkAdapterItem(@NonNull BaseFragment activity, @NonNull MultipleTypeRecyclerAdapter adapter) {
        super(activity, adapter);
    }
}
