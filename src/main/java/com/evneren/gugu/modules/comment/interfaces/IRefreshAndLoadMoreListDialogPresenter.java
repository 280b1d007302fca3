package com.evneren.gugu.modules.comment.interfaces;

/**
 * Sits between the dialog and its data: it hands the data to the dialog and passes the data
 * side's results on to the dialog.
 */
public interface IRefreshAndLoadMoreListDialogPresenter extends IRefreshAndLoadMoreListDialogData {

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
