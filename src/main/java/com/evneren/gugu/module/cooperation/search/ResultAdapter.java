/*
 * Adapter for search results. It uses one row type, a CooperationWorksRecyclerItem wired to the
 * activity's jump listener, and relies on EmptyRecyclerAdapter for its loading and empty
 * placeholders. The current keyword is stored on that shared row item, so every bound row sees it.
 */
package com.evneren.gugu.module.cooperation.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.data.model.cooperation.ApplyStatus;
import com.evneren.gugu.data.model.cooperation.FilterCooperation;
import com.evneren.gugu.module.cooperation.list.CooperationWorksRecyclerItem;

class ResultAdapter extends EmptyRecyclerAdapter {
    private CooperationWorksRecyclerItem contentItem;
    public ResultAdapter(CooperationWorksRecyclerItem.JumpListener jumpListener) {
        this.contentItem = new CooperationWorksRecyclerItem(jumpListener);
        addRegister(contentItem);
    }

    public void setKeyword(String keyword) {
        contentItem.keyword = keyword;
    }

    /**
     * Updates the first row whose id matches, then redraws and stops. true is stored as status 1
     * and false as 2. With no match the data is left unchanged. cooperationId must not be null,
     * since equals is called on it.
     */
    public void changeCooperationStatus(@NonNull String cooperationId, @Nullable String applyCooperationId, boolean status){
        for (FilterCooperation item : this.<FilterCooperation>getData()) {
            if (cooperationId.equals(item.id)) {
                ApplyStatus applyStatus = new ApplyStatus();
                applyStatus.status = status ? 1 : 2;
                applyStatus.id = applyCooperationId;
                item.applyStatus = applyStatus;
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void showLoadingState() {
        // The first setEmpty argument selects the placeholder: 0 is used here while a first page
        // loads, and 2 is used below for no results.
        setEmptyBackground(R.color.color_ffffff);
        setEmpty(0, 0, 0);
    }

    public void showEmptyState() {
        setEmptyBackgroundColor(R.color.color_ffffff);
        setEmpty(2, 0, 0);
    }
}
