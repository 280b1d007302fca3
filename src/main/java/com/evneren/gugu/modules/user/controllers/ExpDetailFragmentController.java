/*
 * Drives a pull-to-refresh, load-more list of experience log entries grouped under month title
 * rows. A refresh creates the log API on first use and asks it for the first page. The API's
 * callbacks then replace or extend mDataList and notify mAdapter. mTempList keeps every raw entry
 * received since the last refresh, so each later page is regrouped together with the earlier ones
 * and only the rows past what is already shown get appended. Title rows and entry rows share one
 * model type, told apart by isTitle, which selects the view type, layout and holder.
 */
package com.evneren.gugu.modules.user.controllers;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.api.GetExpLogListApi;
import com.evneren.gugu.modules.user.domain.GetExpLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ExpDetailFragmentController extends
        RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController implements
        GetExpLogListApi.IGetExpLogListApi {

    /**
     * View type ids returned by getItemViewType and matched by getItemHolder and getItemLayoutRes;
     * all three must agree.
     */
    private static final int VIEW_TYPE_TITLE = 0;
    private static final int VIEW_TYPE_NORMAL = 1;
    private GetExpLogListApi mGetExpLogListApi;
    /**
     * Raw entries of every page since the last refresh, with no title rows; refilled from scratch
     * on each successful refresh.
     */
    private List<GetExpLog.GetExpLogInfo> mTempList;

    public ExpDetailFragmentController(Fragment fragment) {
        super(fragment);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Created once and kept across stop/start, so it stays in step with the shown rows.
        if (mTempList == null) {
            mTempList = new ArrayList<GetExpLog.GetExpLogInfo>();
        }
    }

    private void initData() {
        mViewHandler.setEmptyViewLoading(0, 0);
        // The API is created once, with this controller as its callback, and reused, so onLoadMore
        // only works after a refresh has run.
        if (mGetExpLogListApi == null) {
            mGetExpLogListApi = new GetExpLogListApi(mViewHandler.getActivity(),
                    this);
        }
        mGetExpLogListApi.refreshData();
    }

    @Override
    public int getItemViewType(int position) {
        boolean isTitle = ((GetExpLog.GetExpLogInfo) mDataList.get(position)).isTitle();
        if (isTitle) {
            return VIEW_TYPE_TITLE;
        }
        return VIEW_TYPE_NORMAL;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view,
            int viewType) {
        if (viewType == VIEW_TYPE_TITLE) {
            return new TitleHolder(view);
        }
        return new ExpHolder(view);
    }

    @Override
    public void onRefresh() {
        initData();
    }

    /**
     * Inserts a month title before each group of entries and drops the
     * leading entries that are already shown in mDataList.
     */
    private ArrayList<GetExpLog.GetExpLogInfo> getNewData(
            List<GetExpLog.GetExpLogInfo> data) {
        ArrayList<GetExpLog.GetExpLogInfo> list = new ArrayList<GetExpLog.GetExpLogInfo>();
        ArrayList<GetExpLog.GetExpLogInfo> first = new ArrayList<GetExpLog.GetExpLogInfo>();
        GetExpLog.GetExpLogInfo info;
        // A single entry takes this path: a title row plus the entry, then every row already shown
        // is removed from the result by object.
        if (data.size() == 1) {
            GetExpLog getExpLog = new GetExpLog();
            info = getExpLog.new GetExpLogInfo();
            info.setTitle(true);
            info.setMonth(data.get(0).getMonth());
            info.setYear(data.get(0).getYear());
            list.add(info);
            list.addAll(data);
            for (int i = 0; i < mDataList.size(); i++) {
                list.remove(mDataList.get(i));
            }
            return list;
        }
        // Entries are grouped only with their direct neighbour, so the input must keep same-month
        // entries together, and a month that reappears later gets a second title. Example: months
        // 3, 3, 2 of one year give [T3, a, b, T2, c].
        for (int i = 0; i < data.size(); i++) {

            GetExpLog.GetExpLogInfo item = data.get(i);
            if (i != 0
                    && item.getYear() == data.get(i - 1).getYear()
                    && item.getMonth() == data.get(i - 1).getMonth()) {
                list.add(data.get(i));
            } else {
                info = (new GetExpLog()).new GetExpLogInfo();
                info.setTitle(true);
                info.setMonth(data.get(i).getMonth());
                info.setYear(data.get(i).getYear());
                list.add(info);
                list.add(data.get(i));
            }

        }
        // The rebuilt list starts with the same rows that are already shown, so its first
        // mDataList.size() items are removed; with three rows shown, [T3, a, b, T2, c] leaves [T2,
        // c] to append.
        first.addAll(list);
        for (int i = 0; i < mDataList.size(); i++) {
            list.remove(first.get(i));
        }
        return list;
    }

    @Override
    public void onLoadMore() {
        mGetExpLogListApi.loadMore();
    }

    @Override
    public void onGetExpLogListApiSuccess(GetExpLog data) {
        // A refresh starts over, so mDataList is empty when getNewData runs and nothing is
        // dropped, and mTempList ends up holding only this page.
        mDataList.clear();
        mTempList.clear();
        List<GetExpLog.GetExpLogInfo> list = getNewData(data.getList());
        mTempList.addAll(data.getList());
        mDataList.addAll(list);
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
        // An empty first page leaves the list empty and shows the empty-state drawable instead.
        if(list.size() == 0) {
            mViewHandler.setEmptyViewLoading(R.drawable.jyzmx_kong, 0);
        }
    }

    @Override
    public void onGetExpLogListApiLoadMoreSuccess(GetExpLog data) {
        // The whole of mTempList is regrouped so that a page continuing the last shown month gets
        // no second title. A null or empty page changes nothing, but the load-more indicator is
        // still finished.
        if (data != null && data.getList().size() > 0) {
            mTempList.addAll(data.getList());
            List<GetExpLog.GetExpLogInfo> list = getNewData(mTempList);
            mDataList.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
        mViewHandler.finishLoadMoreData();
    }

    @Override
    public void onGetExpLogListApiNoMoreData() {
        mViewHandler.finishLoadMoreData();
        mViewHandler.setLoadMoreEnable(false);
    }

    @Override
    public void onGetExpLogListApiFail(String errMsg) {
        // Ends both indicators, since a failure may answer either a refresh or a load-more
        // request.
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.refreshDataFail();
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        if (viewType == VIEW_TYPE_TITLE) {
            return R.layout.item_title;
        }
        return R.layout.item_exp_record;
    }

    private class ExpHolder extends
            RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<GetExpLog.GetExpLogInfo> {

        private TextView tvExpRemark;
        private TextView tvExpTime;
        private TextView tvExpCount;

        ExpHolder(View itemView) {
            super(itemView);
            tvExpRemark = (TextView) itemView.findViewById(R.id.tv_exp_remark);
            tvExpTime = (TextView) itemView.findViewById(R.id.tv_exp_time);
            tvExpCount = (TextView) itemView.findViewById(R.id.tv_exp_count);
        }

        @Override
        public void setData(GetExpLog.GetExpLogInfo itemData) {
            tvExpRemark.setText(itemData.getRemark());
            tvExpTime.setText(itemData.getCreate_time());
            // Example: an exp of 5 shows as +5.
            tvExpCount.setText("+" + itemData.getExp());
        }

    }

    private class TitleHolder extends
            RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<GetExpLog.GetExpLogInfo> {
        /**
         * Captured when the holder is created, so the current month is judged from that moment,
         * not from each bind.
         */
        private Calendar mCalendar = Calendar.getInstance();
        TextView tvTitle;

        TitleHolder(View itemView) {
            super(itemView);
            // The title layout's root serves as the text view; if it is not a TextView, tvTitle
            // stays null and setData shows nothing.
            if (itemView instanceof TextView) {
                tvTitle = (TextView) itemView;
            }
        }

        @Override
        public void setData(GetExpLog.GetExpLogInfo itemData) {
            if (tvTitle != null) {
                tvTitle.setText(getTitle(itemData));
            }
        }

        private String getTitle(GetExpLog.GetExpLogInfo date) {
            String year = "" + mCalendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, hence the month + 1 below.
            int month = mCalendar.get(Calendar.MONTH);
            // the entry's year is a two-digit value
            String tempYear = year.substring(year.length() - 2);
            // Compared as strings: the last two characters of the current year against the entry's
            // year as text. A match together with the current month gives the current-month label;
            // anything else is formatted from the year and month.
            if (tempYear.equals("" + date.getYear())
                    && (month + 1) == date.getMonth()) {
                return mViewHandler.getActivity().getString(
                        R.string.exp_current_month);
            }
            return String.format(mViewHandler.getActivity().getString(
                    R.string.exp_date_format), date.getYear(), date.getMonth());
        }
    }
}
