/*
 * Drives a refreshable, pageable list of gifts the user has received, on the same
 * RefreshAndLoadMoreFragment controller base as the sent list. A refresh sends the info request
 * first, and its success callback starts the paged list request whenever header data comes back,
 * so the count is stored before rows are built. Each page feeds tempList, from which sortData
 * rebuilds the shared mDataList as a count header, year/month title rows and gift rows, which
 * GiftListHolder draws from one layout by toggling visibility. A successful refresh may also carry
 * first-gift info, which opens a dialog.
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
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.dialog.FirstGiftDialog;
import com.evneren.gugu.modules.user.domain.FirstGiftInfo;
import com.evneren.gugu.modules.user.domain.ReceiverOrGivenGift;
import com.evneren.gugu.modules.user.view.GiftListHeaderView;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

//收到的礼物
public class GiftListReceiverController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<ReceiverOrGivenGift> {

    /**
     * Paged list endpoint; initApi sets its page size to 50, and any page shorter than that turns
     * load-more off.
     */
    private PagingRequest giftsListRequest;
    /**
     * Count endpoint; onRefresh sends only this, and its success callback starts the list refresh.
     */
    private Request giftsInfoRequest;
    /**
     * Stored by the info callback before the list refresh, then copied into the first row on every
     * sortData run, including load-more ones.
     */
    private ReceiverOrGivenGift.HeaderData headerData;

    /**
     * Every raw item since the last refresh, in server order; mDataList is rebuilt from it because
     * mDataList also holds synthetic header and title rows.
     */
    private List<ReceiverOrGivenGift> tempList = new ArrayList<>();

    public GiftListReceiverController(Fragment fragment) {
        super(fragment);
        // Requests and their callbacks are created once here; initApi skips any request that
        // already exists.
        initApi(fragment);
    }


    @Override
    public int getItemLayoutRes(int viewType) {
        // One layout for every row kind; setData hides what doesn't apply, so viewType is not
        // looked at.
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
     * The list refresh is started from the info callback, so headerData is set before sortData
     * puts it in the header row.
     */
    @Override
    public void onRefresh() {
        //先刷新头部
        giftsInfoRequest.sendRequest();
    }

    @Override
    public void onLoadMore() {
        // The next page is handled by onLoadMoreSuccess, which appends to tempList.
        giftsListRequest.loadMore();
    }


    /**
     * Binds one row of mDataList; the kind is chosen in order: header data present, then a log_id
     * of -1, then an ordinary gift.
     */
    public class GiftListHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ReceiverOrGivenGift> {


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
        public void setData(ReceiverOrGivenGift model) {
            this.itemView.setTag(model);
            // Header data exists only on the first row built in sortData, so it is tested before
            // the log_id marker.
            if(model.getHeaderData() != null) {
                //展示头部信息
                mGiftListHeaderView.setVisibility(View.VISIBLE);
                // Rows are recycled across kinds, so every branch sets the visibility of all three
                // areas.
                mTextViewTitleDate.setVisibility(View.GONE);
                mViewInfo.setVisibility(View.GONE);
                ReceiverOrGivenGift.HeaderData headData = model.getHeaderData();
                // Here the count header is drawn with currency kind 0, where the sent list passes
                // its diamond constant.
                mGiftListHeaderView.setData(0, headData.getGift_num());
            }else if(model.getLog_id() == -1){
                //展示时间头
                mGiftListHeaderView.setVisibility(View.GONE);
                mTextViewTitleDate.setVisibility(View.VISIBLE);
                mViewInfo.setVisibility(View.GONE);
                // Joins year, localized year suffix, month and month suffix; the int month is
                // shown without zero padding.
                mTextViewTitleDate.setText(model.getYear()+mViewHandler.getActivity().getString(R.string.fragment_gift_list_get_header_gift_year)+model.getMonth()+mViewHandler.getActivity().getString(R.string.fragment_gift_list_get_header_gift_month));
            }
            else{
                //展示礼物信息
                mGiftListHeaderView.setVisibility(View.GONE);
                mTextViewTitleDate.setVisibility(View.GONE);
                mViewInfo.setVisibility(View.VISIBLE);
                mTextViewGiftName.setText(model.getTitle());
                mTextViewDate.setText(model.getCreate_time());
                // Value line reads: the label, space, currency icon, space, then "x" and the
                // price, e.g. price 5 ends in "x5".
                mHtmlStringBuilder.appendStr("收到").appendSpace();
                // Coin is the default, so any currency_type other than 1, 2 or 4 gets the coin
                // icon: type 3 shows a coin, type 1 the diamond, type 4 the icon_jz_24 drawable.
                int currencyDrawable = R.drawable.icon_coin_24;
                switch (model.getCurrency_type()){
                    case 4:
                        currencyDrawable = R.drawable.icon_jz_24;
                        break;
                    case 2:
                        currencyDrawable = R.drawable.icon_coin_24;
                        break;
                    case 1:
                        currencyDrawable = R.drawable.icon_diamond_24;
                        break;
                }
                mHtmlStringBuilder.appendDrawable(currencyDrawable)
                        .appendSpace().appendStr("x" + String.valueOf(model.getPrice()));
                mTextViewGiftInfo.setText(mHtmlStringBuilder.build());
                // The builder is a field shared by all binds of this holder, so it is cleared
                // after each build; otherwise the next row would append to this text.
                mHtmlStringBuilder.clear();
                // In the received list the giver's name is shown.
                mTextViewGiverName.setText(model.getGiver_name());
            }
        }
    }

    private void initApi(Fragment fragment) {
        if (giftsListRequest == null) {
            giftsListRequest = new PagingRequest(fragment.getActivity(),
                    "?m=Api&c=UserExtend&a=received_gift_list");
            // 50 doubles as the load-more threshold: a full page of 50 keeps it on, fewer turns it
            // off.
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
                        // Items come from the "list" field of the data object and are converted
                        // through their JSON text.
                        JsonObject object = data.getData().getAsJsonObject();
                        List<ReceiverOrGivenGift> entityList = JSONHelper.getList(object.get("list").toString(), ReceiverOrGivenGift.class);
                        // A refresh drops all earlier pages before adding the first one.
                        tempList.clear();
                        tempList.addAll(entityList);
                        // sortData only rebuilds mDataList when the list has items.
                        sortData(tempList);
                        // Whole-list notify because every row, header and titles included, is
                        // rebuilt.
                        mAdapter.notifyDataSetChanged();
                        mViewHandler.finishRefreshData();
                        // Only this page's size counts, e.g. 50 items keep load-more on and 20
                        // turn it off.
                        if (entityList.size() < giftsListRequest.getPageSize()) {
                            mViewHandler.setLoadMoreEnable(false);
                        } else {
                            mViewHandler.setLoadMoreEnable(true);
                        }
                        //如果没有数据，则显示文案提示
                        if(mDataList.size() == 0){
                            mViewHandler.setEmptyViewLoading(R.drawable.no_get_gift,0);
                        }

                        //第一次收礼检测
                        FirstGiftInfo firstGiftInfo = JsonUtils.fromJson(object.get("first_info").toString(), FirstGiftInfo.class);
                        if(firstGiftInfo != null && !StringUtil.isEmpty(firstGiftInfo.giverId)){
                            FirstGiftDialog.showWithData(mViewHandler.getActivity(), firstGiftInfo.giverAvatar, firstGiftInfo.giverName, firstGiftInfo.identityLevel);
                        }
                    }
                }

                @Override
                public void onLoadMoreSuccess(ApiResult data) {
                    if (data.isSuccess()) {
                        List<ReceiverOrGivenGift> tempList2 = JSONHelper.getList(
                                data.getData().getAsJsonObject().get("list").toString(),
                                ReceiverOrGivenGift.class);
                        // Pages accumulate and grouping reruns over the joined list, so a month
                        // split across two pages still gets a single title row.
                        tempList.addAll(tempList2);
                        sortData(tempList);
                        mAdapter.notifyDataSetChanged();
                        mViewHandler.finishLoadMoreData();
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
                    // Shared by refresh and load-more failures, so both loading states are ended
                    // before the failure view.
                    mViewHandler.finishRefreshData();
                    mViewHandler.finishLoadMoreData();
                    mViewHandler.refreshDataFail();
                }
            });
        }

        if(giftsInfoRequest == null){
            giftsInfoRequest = Request.build("?m=Api&c=UserExtend&a=received_gift_info").setRequestCallback(new RequestCallback(fragment.getActivity()){
                @Override
                protected void onSuccess(ApiResult data) {
                    if(data.isSuccess()) {
                        //有头部数据时再请求礼物列表
                        headerData = data.getSuccess(ReceiverOrGivenGift.HeaderData.class);
                        if (headerData != null && giftsListRequest != null) {
                            giftsListRequest.refresh();
                        }
                    }
                }

                @Override
                protected void onFail(Exception e, String msg) {
                    // The list request was not started, so this callback ends the refresh itself.
                    mViewHandler.finishRefreshData();
                    mViewHandler.refreshDataFail();
                }
            });
        }
    }

    /**
     * Rebuilds mDataList as one row carrying headerData, then items grouped by neighbouring year
     * and month. Example: year/month A, B, B, A give header, title A, item, title B, item, item,
     * title A, item; since only neighbours are compared, the grouping follows the server's order.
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
                    // log_id -1 marks a date title row for setData.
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
