/*
 * Binds comment entries of the concern feed, which getSubType picks for type codes 101 to 106 and
 * 108. All row binding comes from AbsCircleOfConcernAdapterItem, and this class only supplies the
 * comment layout.
 */
package com.evneren.gugu.module.friend.circleofconcern.adapter;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class CommentAdapterItem extends AbsCircleOfConcernAdapterItem {
    CommentAdapterItem(BaseActivity activity, MultipleTypeRecyclerAdapter adapter) {
        super(activity, adapter);
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull CircleOfConcern item, int position) {
        super.convert(helper, item, position);
    }

    @Override
    protected int getLayoutResId(@NonNull CircleOfConcern messageList) {
        return R.layout.item_circle_of_concern_comment;
    }
}
