/*
 * Shows a paged list of gold and gem log entries and turns server pages into list updates. The
 * constructor builds one PagingRequest for the get_gold_gems_log endpoint with page_size 30 and a
 * callback delegate. onRefresh and onLoadMore call refresh() and loadMore() on that request. The
 * delegate's callbacks replace or extend the shared mDataList, notify mAdapter, and tell
 * mViewHandler to close its indicators. A rule object parses the "log_list" array from each
 * ApiResult and decides when paging ends, and DiamondHolder binds one entry per row, styling it by
 * the entry's log status.
 */
package com.evneren.gugu.modules.user.controllers;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.feedback.FeedbackManager;
import com.evneren.gugu.modules.user.domain.DiamondDetailBean;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class GoldDiamondDetailFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<DiamondDetailBean> {

    private PagingRequest request;

    public GoldDiamondDetailFragmentController(Fragment fragment) {
        super(fragment);
        // Receives each parsed page. A refresh replaces the list, load more appends to it, and a
        // failure closes both indicators because this one delegate serves both kinds of request.
        SingleTypeRefreshAndLoadMoreCallback<List<DiamondDetailBean>> delegate = new SingleTypeRefreshAndLoadMoreCallback<List<DiamondDetailBean>>() {

            @Override
            protected void onRefreshDataSuccess(List<DiamondDetailBean> data) {
                mDataList.clear();
                mDataList.addAll(data);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishRefreshData();

                // An empty first page leaves the list cleared and shows the no_log empty view.
                if(data.size() == 0)
                    mViewHandler.setEmptyViewLoading(R.drawable.no_log,0);
            }

            @Override
            protected void onLoadMoreDataSuccess(List<DiamondDetailBean> data) {
                mDataList.addAll(data);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishLoadMoreData();
            }

            @Override
            protected void onNoMoreData() {
                mViewHandler.finishLoadMoreData();
                // Once the rule reports the last page, load more is switched off on the view
                // handler after its indicator is closed.
                mViewHandler.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(Exception exception, String message) {
                // The base failure handling runs first, and then both indicators are closed, since
                // either request may have been the one in flight.
                super.onFail(exception, message);
                mViewHandler.finishRefreshData();
                mViewHandler.finishLoadMoreData();
                mViewHandler.refreshDataFail();
            }
        };
        delegate.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<DiamondDetailBean>>() {
            @Override
            public List<DiamondDetailBean> parseToTargetData(ApiResult value) {
                // Reads the "log_list" field of a successful result as a List of
                // DiamondDetailBean. Gson's TypeToken keeps the generic element type, which a
                // plain List class would lose.
                return value.getSuccessList(new TypeToken<List<DiamondDetailBean>>() {}.getType(), "log_list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<DiamondDetailBean> targetData) {
                // A page ends paging when it is null or shorter than the request's page size. For
                // example, if getPageSize() returns 30, a page of 30 items keeps paging and a page
                // of 12 stops it. The field request is read only when a response arrives, after
                // the constructor has assigned it.
                return targetData == null || targetData.size() < request.getPageSize();
            }
        });
        // The request is built last because it needs the finished delegate as its listener. It
        // must exist before onRefresh or isNoMoreData runs, since both read it.
        request = new PagingRequest(fragment.getActivity(), "?m=Api&c=UserRes&a=get_gold_gems_log")
                .setMethod(0)
                .addUrlParams("page_size", "30")
                .setListener(delegate);
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View itemView, int type) {
        return new DiamondHolder(itemView);
    }

    @Override
    public void onRefresh() {

        request.refresh();

        // Each refresh also fetches the user's wealth info. subscribe() takes no consumer, so any
        // effect comes from the repository call itself, and bindToLifecycle ties the stream to the
        // view's lifecycle.
        RepositoryProvider.providerWealth().getMyWealthInfo()
                .compose(mViewHandler.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();

    }

    @Override
    public void onLoadMore() {
        request.loadMore();
    }

    @Override
    public int getItemLayoutRes(int type) {
        return R.layout.item_diamond_detail;
    }

    /**
     * One log row. A click on the count view opens feedback, but only for entries whose status is
     * 3.
     */
    public class DiamondHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<DiamondDetailBean> implements View.OnClickListener {
        private TextView tvName;
        private TextView tvDesc;
        private TextView tvTime;
        private TextView tvCount;
        private DiamondDetailBean data;
        /**
         * These defaults are captured from the freshly inflated layout so setData can restore them
         * before styling. Without them, a recycled row would keep the status-3 button look from an
         * earlier entry.
         */
        private Drawable defaultCountBackground;
        private ColorStateList defaultCountColors;
        private float defaultCountTextSize;
        private int defaultDescVisibility;


        public DiamondHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_comic_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            tvCount.setOnClickListener(this);
            defaultCountBackground = tvCount.getBackground();
            defaultCountColors = tvCount.getTextColors();
            defaultCountTextSize = tvCount.getTextSize();
            defaultDescVisibility = tvDesc.getVisibility();
        }

        @Override
        public void setData(DiamondDetailBean item) {
            data = item;
            tvName.setText(item.getLog_desc());
            tvTime.setText(item.getLog_time());
            tvCount.setText(item.getLog_gem_num());
            tvDesc.setText(item.getLog_withdraw());
            // Every bind resets the count and description views to the layout defaults before the
            // status switch changes them.
            ViewCompat.setBackground(tvCount, defaultCountBackground);
            tvCount.setTextColor(defaultCountColors);
            // The size is restored in pixels because getTextSize returns pixels, and restoring it
            // in sp would scale it a second time.
            tvCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultCountTextSize);
            tvDesc.setVisibility(defaultDescVisibility);

            // Status 0 hides the description, 1 shows it in #fc6970, and 2 shows it in #45c01a.
            // Status 3 turns the count into a bordered feedback button with 12sp text. Any other
            // value keeps the defaults.
            switch (item.getLog_status()){
                case 0:
                    tvDesc.setTextColor(Color.parseColor("#ffffff"));
                    tvDesc.setVisibility(View.GONE);
                    break;
                case 1:
                    tvDesc.setVisibility(View.VISIBLE);
                    tvDesc.setTextColor(Color.parseColor("#fc6970"));
                    break;
                case 2:
                    tvDesc.setVisibility(View.VISIBLE);
                    tvDesc.setTextColor(Color.parseColor("#45c01a"));
                    break;
                case 3:
                    tvCount.setBackgroundResource(R.drawable.bg_ffffff_corner_25_border_fc6970);
                    tvCount.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_fc6a70));
                    tvCount.setText(mViewHandler.getActivity().getResources().getString(R.string.error_feedback));
                    tvCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // The data field is set in setData, so it holds the entry currently bound to this row.
            if(data.getLog_status() == 3)FeedbackManager.openFeedbackActivity();
        }
    }

    private List<DiamondDetailBean> checkRepeatData(List<DiamondDetailBean> repeatData){
        boolean isRepeat = false;
        for(DiamondDetailBean bean : repeatData){
            for(DiamondDetailBean diamondDetailBean : mDataList){
                if(StringUtil.isEqual(bean.getLog_id(),diamondDetailBean.getLog_id())){
                    repeatData.remove(bean);
                    isRepeat = false;
                    break;
                }
                isRepeat = true;
            }

            if(isRepeat)return repeatData;
        }

        return repeatData;
    }
}
