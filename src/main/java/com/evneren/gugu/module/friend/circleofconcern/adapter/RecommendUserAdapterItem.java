package com.evneren.gugu.module.friend.circleofconcern.adapter;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.module.subscribe.data.RecommendUser;
import com.evneren.gugu.module.subscribe.view.RecommendUserView;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

/**
 * The row of recommended users in the circle of concern; taps go to the listener.
 */
public class RecommendUserAdapterItem extends AdapterItem<RecommendUser> {

    private final OnActionListener listener;

    public RecommendUserAdapterItem(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId(@NonNull RecommendUser data) {
        return R.layout.item_circle_of_concern_recommend_user;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull RecommendUser data, int position) {
        if (helper.itemView instanceof RecommendUserView) {
            RecommendUserView view = (RecommendUserView) helper.itemView;
            view.setUiData(data);
            view.setOnActionListener(listener);
        }
    }
}
