/*
 * Loads the user's bank card list page by page for a caller-supplied IGetBankListApi. The
 * constructor builds one PagingRequest for the bank list endpoint, and setBankListCallback
 * attaches an adapter that parses each page as BankCardList, appends one blank BankCardInfoBean,
 * hands the list on, then signals onNoMoreData when the page looks short. refreshBankList and
 * loadMoreHonorList only drive that shared request, so results reach the caller only once the
 * callback has been set.
 */
package com.evneren.gugu.modules.user.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.user.domain.BankCardInfoBean;
import com.evneren.gugu.modules.user.domain.BankCardList;

import java.lang.ref.WeakReference;
import java.util.List;

/***************************
 * 功能描述：获取银行卡列表
 * 包名：com.evneren.gugu.modules.user.api
 *****************************/
public class GetBankListApi {

    private static final String ACTION = "?m=Api&c=UserRes&a=get_bank_list";
    private WeakReference<Activity> mAct;
    private PagingRequest bankListRequest;
    /**
     * Read on every response rather than captured, so replacing it through setBankListCallback
     * redirects later results.
     */
    private IGetBankListApi bankListListener;

    private Activity getActvity() {
        return mAct != null ? mAct.get() : null;
    }

    public GetBankListApi(Activity act) {
        this.mAct = new WeakReference<>(act);
        this.bankListRequest = new PagingRequest(act, ACTION);
        this.bankListRequest.setMethod(0);
        // The server is asked for 10 rows, while the no-more-data test compares against
        // bankListRequest.getPageSize() rather than this literal.
        this.bankListRequest.addUrlParams("page_size", "10");
    }

    /**
     * Each call installs a fresh adapter on the request, so the most recent listener receives all
     * later pages.
     */
    public void setBankListCallback(IGetBankListApi listener) {
        this.bankListListener = listener;
        bankListRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {

            }

            @Override
            public void onRefreshSuccess(ApiResult result) {
                if (bankListListener != null) {
                    BankCardList data = result.getSuccess(BankCardList.class);
                    List<BankCardInfoBean> bankCardInfoBeanList = data.getBank_card_list();
                    // 列表末尾追加一个空项
                    BankCardInfoBean add = new BankCardInfoBean();
                    bankCardInfoBeanList.add(add);
                    bankListListener.onRefreshSuccess(bankCardInfoBeanList);
                    // The size checked here includes the appended empty item, so a page of n cards
                    // is n + 1 and a short page (n < page size) is a size up to the page size.
                    // No-more-data fires only after the success callback.
                    if (bankCardInfoBeanList == null || bankCardInfoBeanList.size() <= bankListRequest.getPageSize())
                        bankListListener.onNoMoreData();
                }
            }

            @Override
            public void onLoadMoreSuccess(ApiResult result) {
                if (bankListListener != null) {
                    BankCardList data = result.getSuccess(BankCardList.class);
                    List<BankCardInfoBean> bankCardInfoBeanList = data.getBank_card_list();
                    // Load-more pages get the same trailing blank item, so every page the listener
                    // receives ends with one empty entry.
                    BankCardInfoBean add = new BankCardInfoBean();
                    bankCardInfoBeanList.add(add);
                    bankListListener.onLoadMoreSuccess(bankCardInfoBeanList);
                    if (bankCardInfoBeanList == null || bankCardInfoBeanList.size() <= bankListRequest.getPageSize())
                        bankListListener.onNoMoreData();
                }
            }

            @Override
            public void onFail(Exception e, String message) {
                // The exception is discarded and only the message reaches the listener.
                if (bankListListener != null)
                    bankListListener.onFail(message);
            }

            @Override
            public void onStartLoadMore() {

            }

            @Override
            public void onFinally() {

            }
        });
    }

    public void refreshBankList() {
        bankListRequest.refresh();
    }

    /**
     * Fetches the next page of bank cards through the shared paging request; the result arrives
     * via onLoadMoreSuccess.
     */
    public void loadMoreHonorList() {
        bankListRequest.loadMore();
    }

    /**
     * onNoMoreData always follows the success call for the same page, never precedes it.
     */
    public interface IGetBankListApi {
        void onRefreshSuccess(List<BankCardInfoBean> bankCardHistoryBeen);

        void onLoadMoreSuccess(List<BankCardInfoBean> bankCardHistoryBeen);

        void onFail(String message);

        void onNoMoreData();
    }


}
