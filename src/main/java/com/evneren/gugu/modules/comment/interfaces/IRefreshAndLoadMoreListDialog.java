package com.evneren.gugu.modules.comment.interfaces;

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
}
