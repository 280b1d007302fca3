/*
 * Defines the view–presenter pair for the VIP record screen. The presenter starts loading, paging
 * and feedback. The view switches display states and receives pages, appending them when the flag
 * is set. `getHost` supplies the `Activity` the presenter's API needs.
 */
package com.evneren.gugu.modules.vip.record;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.modules.vip.record.data.VipRecord;

import java.util.List;

public interface VipRecordContract {
    interface View {
        void showLoading(boolean isShow);

        void showLoadingMore(boolean hasMore);

        void showError(@NonNull String errorMsg);

        void showEmptyView();

        void setRecordData(boolean append, @Nullable List<VipRecord> recordList);

        void showFeedbackPage(@NonNull VipRecord vipRecord);

        Activity getHost();
    }

    interface Presenter {
        void loadRecordData(boolean showProgress);

        void loadMoreRecordData();

        void openFeedback(@NonNull VipRecord vipRecord);

        int getPageSize();
    }
}
