/*
 * Drives a refreshable, pageable list of the gifts the user has sent, built on the
 * RefreshAndLoadMoreFragment controller base. A refresh first sends the info request for the gift
 * count, and only a non-zero count makes its callback start the paged list request; otherwise it
 * ends the refresh and shows the empty picture. Each page goes into tempList, and sortData
 * rebuilds the shared mDataList from it as one count header row, a year/month title row before
 * each run of items with a new year or month, then the items themselves. GiftListHolder draws all
 * three row kinds from one layout by toggling which areas are visible.
 */
package com.evneren.gugu.modules.user.controllers;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.domain.ReceiverOrGivenGift;
import com.evneren.gugu.modules.user.view.GiftListHeaderView;
import com.evneren.lib.core.common.HtmlStringBuilder;

import java.util.ArrayList;
import java.util.List;

//送出的礼物
public class GiftListGivenController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<ReceiverOrGivenGift> {

    /**
     * Paged list endpoint; initApi sets its page size to 50, and any page shorter than that turns
     * load-more off.
     */
    private PagingRequest giftsListRequest;
    /**
     * Count endpoint; onRefresh sends only this, and its success callback decides whether the list
     * is fetched at all.
     */
    private Request giftsInfoRequest;
    /**
     * Set by the info callback before the list refresh starts, then copied into the first row by
     * every sortData run, so load-more pages reuse the count from the last refresh.
     */
    private ReceiverOrGivenGift.HeaderData headerData;

    /**
     * Every raw item fetched since the last refresh, in server order; kept apart from mDataList
     * because mDataList also holds synthetic header and title rows and is rebuilt from this list
     * each time.
     */
    private List<ReceiverOrGivenGift> tempList = new ArrayList<>();

    public GiftListGivenController(Fragment fragment) {
        super(fragment);
        // Requests and their callbacks are created once here; initApi skips any request that
        // already exists.
        initApi(fragment);
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        // Every row kind uses this one layout and setData hides the parts that don't apply, so
        // viewType is not looked at.
        return R.layout.recyclerview_gift_list_item;
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        return null;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View itemView, int viewType) {
        return new GiftListHolder(itemView);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The list is never refreshed directly: the info callback calls giftsListRequest.refresh()
     * once the count is known, so headerData is in place before sortData builds the header row.
     */
    @Override
    public void onRefresh() {
        //先刷新头部
        giftsInfoRequest.sendRequest();
    }

    @Override
    public void onLoadMore() {
        // The next page arrives in onLoadMoreSuccess, which appends to tempList instead of
        // replacing it.
        giftsListRequest.loadMore();
    }


    /**
     * Binds one row of mDataList; the row kind is chosen in order: header data present, then a
     * log_id of -1, then an ordinary gift.
     */
    public class GiftListHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ReceiverOrGivenGift> implements View.OnClickListener{

        /**
         * Passed to the header view as the currency kind for the count header.
         */
        private final int TYPE_CURRENCY_DIAMOND = 1;
        private final int TYPE_CURRENCY_GOLD = 2;
        private final String FONT_COLOR = "#36d09b";

        private View itemView;
        private GiftListHeaderView mGiftListHeaderView;
        private TextView mTextViewGiftName, mTextViewGiverName, mTextViewDate, mTextViewTitleDate, mTextViewGiftInfo;
        private View mViewInfo;
        private HtmlStringBuilder mHtmlStringBuilder;

        public GiftListHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            mViewInfo = itemView.findViewById(R.id.layoutContentGiftInfo);
            mGiftListHeaderView = (GiftListHeaderView)itemView.findViewById(R.id.viewHeader);
            mTextViewTitleDate = (TextView)itemView.findViewById(R.id.textViewTitleDate);
            mTextViewGiftName = (TextView)itemView.findViewById(R.id.textViewGiftName);
            mTextViewDate = (TextView)itemView.findViewById(R.id.textViewDate);
            mTextViewGiftInfo = (TextView)itemView.findViewById(R.id.tv_comic_name);
            mTextViewGiverName = (TextView)itemView.findViewById(R.id.textViewGiverName);
            mHtmlStringBuilder = new HtmlStringBuilder();
        }

        @Override
        public void onClick(View v) {
            CreateUtils.trace(this, "andyss==", "ooo");
        }

        @Override
        public void setData(ReceiverOrGivenGift model) {
            itemView.setTag(model);
            // Header data is only set on the first row built in sortData, so it is tested before
            // the log_id marker.
            if(model.getHeaderData() != null) {
                //展示头部信息
                mGiftListHeaderView.setVisibility(View.VISIBLE);
                // Rows are recycled across kinds, so each branch sets the visibility of all three
                // areas, not only the one it shows.
                mTextViewTitleDate.setVisibility(View.GONE);
                mViewInfo.setVisibility(View.GONE);
                ReceiverOrGivenGift.HeaderData headData = model.getHeaderData();
                mGiftListHeaderView.setData(TYPE_CURRENCY_DIAMOND, headData.getGift_num());
            }else if(model.getLog_id() == -1){
                //展示时间头
                mGiftListHeaderView.setVisibility(View.GONE);
                mTextViewTitleDate.setVisibility(View.VISIBLE);
                mViewInfo.setVisibility(View.GONE);
                // Joins the year, the localized year suffix, the month and the month suffix; the
                // month is an int, so it is shown without zero padding.
                mTextViewTitleDate.setText(model.getYear()+mViewHandler.getActivity().getString(R.string.fragment_gift_list_get_header_gift_year)+model.getMonth()+mViewHandler.getActivity().getString(R.string.fragment_gift_list_get_header_gift_month));
            }
            else{
                //展示礼物信息
                mGiftListHeaderView.setVisibility(View.GONE);
                mTextViewTitleDate.setVisibility(View.GONE);
                mViewInfo.setVisibility(View.VISIBLE);
                mTextViewGiftName.setText(model.getTitle());
                mTextViewDate.setText(model.getCreate_time());
                // Value line reads: label string, space, currency icon, space, then "x" and the
                // price, e.g. price 10 ends in "x10"; currency_type 1 picks the diamond icon and
                // any other value the coin icon.
                mHtmlStringBuilder.appendStrRes(R.string.fragment_gift_list_get_header_gift_value).appendSpace()
                    .appendDrawable(model.getCurrency_type() == 1?R.drawable.icon_diamond_24:R.drawable.icon_coin_24)
                    .appendSpace().appendStr("x"+String.valueOf(model.getPrice()));
                    mTextViewGiftInfo.setText(mHtmlStringBuilder.build());
                // The builder is a field reused on every bind, so it is cleared after each build;
                // without this the next row would append to this row's text.
                mHtmlStringBuilder.clear();
                // In the sent list the receiver's name goes into the giver-name view.
                mTextViewGiverName.setText(model.getReceiver_name());
            }
        }
    }

    private void initApi(Fragment fragment) {
        if (giftsListRequest == null) {
            giftsListRequest = new PagingRequest(fragment.getActivity(),
                    "?m=Api&c=UserExtend&a=given_gift_list");
            // 50 is also the load-more threshold: a full page of 50 keeps it on, 49 or fewer turns
            // it off.
            giftsListRequest.setPageSize(50);
            giftsListRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
                @Override
                public void onStartRefresh() {

                }

                @Override
                public void onStartLoadMore() {

                }

                @Override
                public void onRefreshSuccess(ApiResult data) {
                    if (data.isSuccess()) {
                        // Items are read from the "list" field of the data object and converted
                        // through their JSON text.
                        JsonObject object = data.getData().getAsJsonObject();
                        List<ReceiverOrGivenGift> entityList = JSONHelper.getList(object.get("list").toString(), ReceiverOrGivenGift.class);
                        // A refresh replaces everything loaded so far, so earlier pages are
                        // dropped before the first page is added.
                        tempList.clear();
                        tempList.addAll(entityList);
                        // sortData only rebuilds mDataList when the list has items.
                        sortData(tempList);
                        // Whole-list notify because sortData rebuilds every row, header and title
                        // positions included.
                        mAdapter.notifyDataSetChanged();
                        mViewHandler.finishRefreshData();
                        if (entityList.size() < giftsListRequest.getPageSize()) {
                            mViewHandler.setLoadMoreEnable(false);
                        } else {
                            mViewHandler.setLoadMoreEnable(true);
                        }
                        //如果没有数据，则显示文案提示
                        if(entityList.size() == 0){
                            mViewHandler.setEmptyViewLoading(R.drawable.no_send_gift,0);
                        }
                    }
                }

                @Override
                public void onLoadMoreSuccess(ApiResult entity) {
                    if (entity.isSuccess()) {
                        List<ReceiverOrGivenGift> tempList2 = JSONHelper.getList(
                                entity.getData().getAsJsonObject().get("list").toString(),
                                ReceiverOrGivenGift.class);
                        // Pages accumulate and the grouping is rerun over the joined list, so a
                        // month that spans two pages still gets a single title row.
                        tempList.addAll(tempList2);
                        sortData(tempList);
                        mAdapter.notifyDataSetChanged();
                        mViewHandler.finishLoadMoreData();
                        // Only this page's size is compared, e.g. 50 new items keep load-more on
                        // while 12 mean the end was reached.
                        if (tempList2.size() < giftsListRequest.getPageSize()) {
                            mViewHandler.setLoadMoreEnable(false);
                        } else {
                            mViewHandler.setLoadMoreEnable(true);
                        }
                    }
                }

                @Override
                public void onFinally() {

                }

                @Override
                public void onFail(Exception localException, String exceptionMsg) {
                    // One handler serves both refresh and load-more failures, so both loading
                    // states are ended before the failure view is shown.
                    mViewHandler.finishRefreshData();
                    mViewHandler.finishLoadMoreData();
                    mViewHandler.refreshDataFail();
                }
            });
        }

        if(giftsInfoRequest == null){
            giftsInfoRequest = Request.build("?m=Api&c=UserExtend&a=given_gift_info").setRequestCallback(new RequestCallback(fragment.getActivity()){
                @Override
                protected void onSuccess(ApiResult data) {
                    if(data.isSuccess()) {
                        //如果礼物数量为0则不去请求礼物具体数据 显示暂无。。。
                        headerData = data.getSuccess(ReceiverOrGivenGift.HeaderData.class);
                        // A missing or zero count ends the refresh here and the list is never
                        // requested; any non-zero count, e.g. 3, goes on to refresh the list.
                        if(headerData == null || headerData.getGift_num() == 0){
                            mViewHandler.finishRefreshData();
                            mViewHandler.setEmptyViewLoading(R.drawable.no_send_gift,0);
                        }else {
                            if (giftsListRequest != null) {
                                giftsListRequest.refresh();
                            }
                        }
                    }
                }

                @Override
                protected void onFail(Exception e, String msg) {
                    // The list request that would otherwise end the refresh was never started, so
                    // this callback has to end it.
                    mViewHandler.finishRefreshData();
                    mViewHandler.refreshDataFail();
                }
            });
        }
    }

    /**
     * Rebuilds mDataList as one row carrying headerData, then the items grouped by neighbouring
     * year and month. Example: items with year/month A, A, B, A give header, title A, item, item,
     * title B, item, title A, item; only neighbours are compared, so grouping follows the server's
     * order.
     */
    private void sortData(List<ReceiverOrGivenGift> dataList) {
        if(dataList.size() > 0) {
            mDataList.clear();

            //添加一个头部展示礼物数量
            ReceiverOrGivenGift headerEntity = new ReceiverOrGivenGift();
            headerEntity.setHeaderData(headerData);
            mDataList.add(headerEntity);

            // Starting at 0/0 makes the first item open a title row unless its year and month are
            // both 0.
            int year = 0, month = 0;
            for(ReceiverOrGivenGift item: dataList){
                //初始化 年月标题
                if(year != item.getYear() || month != item.getMonth()){
                    //相隔新的年月信息
                    year = item.getYear();
                    month = item.getMonth();
                    ReceiverOrGivenGift firstHeader = new ReceiverOrGivenGift();
                    // log_id -1 is the marker that setData uses to draw a date title row.
                    firstHeader.setLog_id(-1);
                    firstHeader.setYear(year);
                    firstHeader.setMonth(month);
                    mDataList.add(firstHeader);
                }
                mDataList.add(item);
            }
        }
    }


}
