/*
 * Loads VIP records page by page through `VipRecordApi` and turns each result into view state.
 * Each load method sets `mLoadingFirstPage` before requesting, so a failure can be told apart. A
 * first-page failure shows the error widget, while a later one just closes the load-more footer.
 * On success, an empty first page shows the empty view. Otherwise rows are set or appended, and
 * paging continues only when a full page arrived.
 */
package com.evneren.gugu.modules.vip.record;

import android.support.annotation.NonNull;

import com.evneren.gugu.modules.vip.record.data.VipRecord;
import com.evneren.gugu.modules.vip.record.data.VipRecordApi;

import java.util.List;

public class VipRecordPresenter implements VipRecordContract.Presenter {
    private static final int PAGE_SIZE = 30;

    private final VipRecordContract.View mView;
    private final VipRecordApi mApi;
    /**
     * Written by both load methods just before each request and read only in `onFailed`.
     */
    private boolean mLoadingFirstPage;

    VipRecordPresenter(VipRecordContract.View view) {
        this.mView = view;
        // `getHost` is called during construction, so the view must be able to return its activity
        // at that point.
        mApi = new VipRecordApi(mView.getHost(), PAGE_SIZE, new VipRecordApi.VipRecordListCallback() {

            // Set by each successful response; tells whether the latest success was the first
            // page.
            private boolean isFirstPage;

            @Override
            public void onSuccess(boolean append, List<VipRecord> recordList) {
                // Success uses the API's own `append` flag, not `mLoadingFirstPage`; only a first
                // page hides the loading widget.
                if (!append) {
                    isFirstPage = true;
                    mView.showLoading(false);
                } else {
                    isFirstPage = false;
                }
                if (isFirstPage && (recordList == null || recordList.size() == 0)) {
                    mView.showEmptyView();
                } else {
                    mView.setRecordData(append, recordList);
                    // A full page means more may follow: 30 records keep the footer active, while
                    // 12 records, or a null list, end paging.
                    if (recordList != null && recordList.size() >= PAGE_SIZE) {
                        mView.showLoadingMore(true);
                    } else {
                        mView.showLoadingMore(false);
                    }
                }
            }

            @Override
            public void onFailed(String message) {
                if (mLoadingFirstPage) {
                    mView.showError(message);
                } else {
                    mView.showLoadingMore(false);
                }
            }
        });
    }

    @Override
    public void loadRecordData(boolean showProgress) {
        if (showProgress) {
            mView.showLoading(true);
        }
        mLoadingFirstPage = true;
        mApi.loadFirstPage();
    }

    @Override
    public void loadMoreRecordData() {
        mLoadingFirstPage = false;
        mApi.loadNextPage();
    }

    @Override
    public void openFeedback(@NonNull VipRecord vipRecord) {
        mView.showFeedbackPage(vipRecord);
    }

    @Override
    public int getPageSize() {
        return PAGE_SIZE;
    }
}
