package com.evneren.gugu.modules.comment.interfaces;

/**
 * Sits between the dialog and its data: it hands the data to the dialog and passes the data
 * side's results on to the dialog.
 */
public interface IRefreshAndLoadMoreListDialogPresenter extends IRefreshAndLoadMoreListDialogData, IRefreshAndLoadMoreListDialog {
}
