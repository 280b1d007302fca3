/*
 * Loads the suit menu through a single PagingRequest built in the constructor. It targets
 * SP_SUIT_MENU_LIST with a page size of 30 and an anonymous callback. The callback sends results
 * back to the model's own handlers: onRefreshSuccess for a refresh page, onLoadMoreSuccess for
 * later pages, onNoMoreData and onFail. Its rule reads each page from the "list" key and ends
 * paging on an empty page. onRefresh must run before onLoadMore, because only onRefresh adds the
 * sex parameter.
 */
package com.evneren.gugu.modules.spdiy.models;

import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.ApiAction;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.data.model.menu.SuitInfo;

import java.util.List;

/**
 * Menu model for the suit category (category 5): the character suits of one sex, in pages of 30.
 * Suits not bought yet carry the buy tag.
 */
public class SpSuitMenuModel extends AbsResMenuModel<SuitInfo> {

    private PagingRequest pagingRequest;

    public SpSuitMenuModel(int sex) {
        super(sex);
        // The adapter between the request's callback and this model. Each override just forwards
        // to the method of the same meaning on SpSuitMenuModel.this.
        SingleTypeRefreshAndLoadMoreCallback<List<SuitInfo>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<SuitInfo>>() {
            @Override
            protected void onRefreshDataSuccess(List<SuitInfo> data) {
                SpSuitMenuModel.this.onRefreshSuccess(data);
            }

            @Override
            protected void onLoadMoreDataSuccess(List<SuitInfo> data) {
                SpSuitMenuModel.this.onLoadMoreSuccess(data);
            }

            @Override
            protected void onNoMoreData() {
                SpSuitMenuModel.this.onNoMoreData();
            }

            @Override
            public void onFail(Exception e, String msg) {
                // Only the message is passed on. The exception itself stops here.
                SpSuitMenuModel.this.onFail(msg);
            }
        };
        // Tells the callback how to turn a raw ApiResult into a page of suits and when paging is
        // over.
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<SuitInfo>>() {
            @Override
            public List<SuitInfo> parseToTargetData(ApiResult apiResult) {
                // Suit pages come under "list", as the other Giftpack suit lists do.
                return apiResult.getSuccessList(new TypeToken<List<SuitInfo>>() {}.getType(), "list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<SuitInfo> data) {
                // A null or empty page ends paging. A short page, such as 12 of 30, does not end
                // it under this rule, so one more loadMore can still go out.
                return data == null || data.size() == 0;
            }
        });
        // The request object is built once and reused for every refresh and load-more of this
        // model.
        pagingRequest = new PagingRequest(null, ApiAction.SP_SUIT_MENU_LIST).setMethod(0).setPageSize(30).setListener(callback);
    }

    @Override
    public boolean isItemNewTag(int position) {
        return dataList.get(position).isNew == 1;
    }

    @Override
    public String getItemName(int position) {
        return dataList.get(position).name;
    }

    @Override
    public int getItemPlaceImg(int position) {
        return R.drawable.emptysate_suit;
    }

    @Override
    public String getItemImgUrl(int position) {
        return dataList.get(position).thumbnail;
    }

    @Override
    public boolean isItemBuyTag(int position) {
        // Only hasBuy == 1 counts as bought, so 0 or any other value shows the buy tag.
        return dataList.get(position).hasBuy != 1;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Sex is added as a URL parameter just before each refresh, so the request always carries
        // this model's sex.
        pagingRequest.addUrlParams("sex", String.valueOf(sex)).refresh();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        if (isLoadMoreEnable) {
            // loadMore goes out only while the inherited isLoadMoreEnable flag is set after
            // super.onLoadMore().
            pagingRequest.loadMore();
        }
    }
}
