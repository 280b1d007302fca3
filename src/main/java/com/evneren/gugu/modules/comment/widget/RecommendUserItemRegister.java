/*
 * Binds RecommendUserData to a row that holds one RecommendUserListView. On each bind the view
 * gets the stored item type and the data's user list. Its dismiss and item-remove callbacks are
 * replaced with lambdas that forward to the listener given at construction. The register keeps no
 * list state, so the listener decides what closing the row or removing a user does.
 */
package com.evneren.gugu.modules.comment.widget;

import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.comment.model.RecommendUserData;
import com.evneren.gugu.modules.home.live.model.RecommendUserInfo;
import com.evneren.gugu.modules.home.live.view.RecommendUserListView;

/**
 * The row of recommended users inside a comment list. Closing the row and removing one user are
 * reported to the listener, which owns the list data.
 */
public class RecommendUserItemRegister extends AbsSingleRecyclerRegister<RecommendUserData> {

    public interface OnActionListener {
        void onClose();

        void onItemRemoved(RecommendUserInfo userInfo);
    }

    private final OnActionListener listener;
    private final int itemType;

    /**
     * @param itemType the type the recommend list reports its rows with
     */
    public RecommendUserItemRegister(OnActionListener listener, int itemType) {
        super(R.layout.item_post_comment_recommend_user_list);
        this.listener = listener;
        this.itemType = itemType;
    }

    @Override
    public Class<? extends RecommendUserData> getDataClass() {
        return RecommendUserData.class;
    }

    @Override
    public void bindData(BaseRecyclerHolder<RecommendUserData> holder, RecommendUserData data) {
        super.bindData(holder, data);
        // The cast expects v_recommend_user in the layout to be a RecommendUserListView; any other
        // view type makes binding throw ClassCastException.
        RecommendUserListView view = (RecommendUserListView) holder.getView(R.id.v_recommend_user);
        view.setData(itemType, data.recommendUserInfos);
        // Set again on every bind. The lambdas capture only the listener, not the bound data, so
        // onClose does not say which row closed.
        view.setOnDismissListener(() -> {
            // With a null listener, both callbacks do nothing.
            if (listener != null) {
                listener.onClose();
            }
        });
        view.setOnItemRemoveListener(itemInfo -> {
            if (listener != null) {
                listener.onItemRemoved(itemInfo);
            }
        });
    }

    @Override
    public BaseRecyclerHolder<RecommendUserData> onCreateHolder(View view, int type) {
        return new BaseRecyclerHolder<>(view, type);
    }
}
