package com.evneren.gugu.modules.comment.interfaces;

/**
 * Commands a refresh-and-load-more list dialog accepts. They report a failed refresh, or empty
 * data with an image and a tip resource, and end a refresh or a load-more or turn either on or
 * off. They also notify item changes, dismiss the dialog, and set up its head, foot, gravity, list
 * and empty view.
 */
public interface IRefreshAndLoadMoreListDialog {

    void refreshDataFail();

    void emptyData(int imageRes, int tipsRes);

    void finishRefreshData();

    void finishLoadMoreData();

    void setRefreshEnable(boolean isOpen);

    void setLoadMoreEnable(boolean isOpen);

    void notifyItemChanged(int position);

    void notifyDataSetChanged();

    void onDismiss();

    void setHeadView();

    void setFootView();

    void setGravity();

    void setContentRecyclerView();

    void setEmptyViewLoading(int imageRes, int tipsRes);

    void setEmptyViewBgColor();

    void setEmptyViewCenter(int height);

    void setLoadMoreCount(int count);
}
