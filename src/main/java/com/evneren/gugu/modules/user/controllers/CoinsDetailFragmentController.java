/*
 * Drives the coin history list inside RefreshAndLoadMoreFragment. A pull to refresh asks
 * CoinsLogApi for the first page and MyCoinsApi for the balance, and the balance is posted as a
 * sticky CoinsCount for the activity's title bar. Log pages come back through the ICoinsLog
 * callbacks, which replace or extend mDataList, redraw the adapter and decide whether load more
 * stays on.
 */
package com.evneren.gugu.modules.user.controllers;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.model.wealth.MyWealthBean;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.api.CoinsLogApi;
import com.evneren.gugu.modules.user.api.MyCoinsApi;
import com.evneren.gugu.modules.user.domain.CoinsDetailBean;
import com.evneren.gugu.modules.user.event.CoinsCount;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CoinsDetailFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<CoinsDetailBean> implements CoinsLogApi.ICoinsLog {


    private CoinsLogApi coinsLogApi;
    private MyCoinsApi myCoinsApi;
    public CoinsDetailFragmentController(Fragment fragment) {
        super(fragment);
        coinsLogApi = new CoinsLogApi(fragment.getActivity());
        myCoinsApi =new MyCoinsApi(fragment.getActivity());
    }

    @Override
    public void onStartApi() {

    }

    @Override
    public int getItemLayoutRes(int viewType) {
        // Uses the same row layout as the diamond history list.
        return R.layout.item_diamond_detail;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View itemView, int viewType) {
        return new CoinsHolder(itemView);
    }

    @Override
    public void onRefresh() {
        coinsLogApi.refreshLog(this);
        myCoinsApi.getCoins(new MyCoinsApi.IMyCoins() {
            @Override
            public void onGetCoinsSuccess(MyWealthBean myWealthBean) {
                EventBus.getDefault().postSticky(new CoinsCount(myWealthBean.getCoins()));
            }

            // A failed balance request is ignored, so the title bar keeps any count posted
            // earlier.
            @Override
            public void onGetCoinsFail(Exception e, String msg) {

            }
        });
    }

    @Override
    public void onLoadMore() {
        coinsLogApi.loadMoreLog(this);
    }

    @Override
    public void onRefreshSuccess(List<CoinsDetailBean> rsp) {
        mDataList.clear();
        mDataList.addAll(rsp);
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
        // A short page is taken as the end of the log: with a page size of 20, a refresh returning
        // 7 rows turns load more off while 20 rows leaves it on.
        if (rsp.size() < coinsLogApi.getPageSize()) {
            mViewHandler.setLoadMoreEnable(false);
        } else {
            mViewHandler.setLoadMoreEnable(true);
        }
        // An empty log shows the no_log picture in place of the list.
        if (rsp.size() == 0) {
            mViewHandler.setEmptyViewLoading(R.drawable.no_log,0);
        }
    }

    @Override
    public void onLoadMoreSuccess(List<CoinsDetailBean> rsp) {
        int pageCount = rsp.size();
        mDataList.addAll(checkRepeatData(rsp));
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishLoadMoreData();
        // checkRepeatData removes from rsp itself, so the size is taken before it runs.
        if (pageCount < coinsLogApi.getPageSize()) {
            mViewHandler.setLoadMoreEnable(false);
        } else {
            mViewHandler.setLoadMoreEnable(true);
        }
    }

    @Override
    public void onFail(Exception e, String msg) {
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.refreshDataFail();
    }

    /**
     * 上拉加载时去重
     */
    private List<CoinsDetailBean> checkRepeatData(List<CoinsDetailBean> rsp){
        // Removes from rsp, in place, each leading row whose log_id matches a listed row, and
        // returns that same list. It stops at the first row that matches nothing in mDataList: for
        // listed ids a and b and a page b, c, a, b is removed and c ends the scan, giving c, a.
        // With an empty mDataList the inner loop never runs, bFlag stays false and rsp comes back
        // whole.
        boolean bFlag=false;
        Iterator<CoinsDetailBean> iterator = rsp.iterator();
        while (iterator.hasNext()) {
            CoinsDetailBean item = iterator.next();
            for (CoinsDetailBean old : mDataList) {
                if(StringUtil.isEqual(item.getLog_id(),old.getLog_id())){
                    iterator.remove();
                    bFlag=false;
                    break;
                }
                bFlag=true;
            }
            if(bFlag){//如果刷新的数据和原数据不重复时，不需要再循环
                return rsp;
            }
        }
        return rsp;
    }

    public class CoinsHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<CoinsDetailBean> {
        private TextView tvName, tvDesc, tvTime, tvCount;

        public CoinsHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_comic_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvCount = (TextView) itemView.findViewById(R.id.tv_count);
        }

        @Override
        public void setData(CoinsDetailBean data) {
            tvName.setText(data.getLog_desc());
            tvTime.setText(data.getLog_time());
            tvCount.setText(data.getLog_coin_num());
        }
    }
}
