package com.evneren.gugu.module.friend.circleofconcern.adapter;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

/**
 * Only the layout differs here. All binding comes from the base class.
 */
class PostLinkAdapterItem extends AbsCircleOfConcernAdapterItem {

    PostLinkAdapterItem(BaseActivity activity, MultipleTypeRecyclerAdapter adapter) {
        super(activity, adapter);
    }

    @Override
    protected int getLayoutResId(@NonNull CircleOfConcern messageList) {
        return R.layout.item_circle_of_concern_post_link;
    }
}
