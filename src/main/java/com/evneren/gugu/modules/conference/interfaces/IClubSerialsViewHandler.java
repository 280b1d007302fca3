/*
 * View for a club list that the controller fills on refresh or load-more, toggles further paging,
 * shows empty or error states and supplies a user id.
 */
package com.evneren.gugu.modules.conference.interfaces;

import android.support.v4.app.FragmentActivity;

import com.evneren.gugu.common.interfaces.IDialogManager;

import java.util.List;

public interface IClubSerialsViewHandler extends IDialogManager {
    void setRefreshList(List list);

    void setLoadMore(boolean hasMore);

    FragmentActivity getActivity();

    void setLoadMoreList(List list);

    void showEmptyView(int textID, int imgRes);

    void showErrorView();

    String getUserId();
}
