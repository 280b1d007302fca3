/*
 * Shows a paged list of shop notifications. A refresh shows a loading view, creates the API object
 * on first use with this controller as its listener, and asks for the first page. The API reports
 * back through onRefreshSuccess, onLoadMoreSuccess, onNoMoreData or onFail, which replace or
 * extend the shared mDataList and close the refresh and load-more indicators. Each row shows an
 * icon, title, shortened time and content, tints unread items, and opens the item's URL in a web
 * page when tapped.
 */
package com.evneren.gugu.modules.home.controller;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.home.api.ChumanShopNotificationApi;
import com.evneren.gugu.modules.home.model.ShopNotificationItem;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.lib.app.ContextProxy;

import java.util.List;

/**
 * 漫通店铺通知列表页面
 */

public class ChumanShopNotificationFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController implements ChumanShopNotificationApi.IChumanShopNotificationApi {

    /**
     * Created in the first refresh and reused after that; onLoadMore uses it with no null check,
     * so a refresh has to run before it.
     */
    private ChumanShopNotificationApi mChumanShopNotificationApi;

    public ChumanShopNotificationFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * String codes compared with the item's status; only an exact "0" counts as unread when a row
     * is bound.
     */
    private final String STATUS_UNREAD = "0";//未读
    private final String STATUS_READ = "1";//已读

    private void initData(){

        //加载loading等待动画
        mViewHandler.setEmptyViewLoading(0, 0);

        if (mChumanShopNotificationApi == null){
            mChumanShopNotificationApi = new ChumanShopNotificationApi(mViewHandler.getActivity(), this);
        }
        // The result comes back to this controller through onRefreshSuccess or onFail.
        mChumanShopNotificationApi.refreshList();
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int type) {
        return new ViewHolder(view);
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onLoadMore() {
        mChumanShopNotificationApi.loadMoreList();
    }

    @Override
    public void onRefreshSuccess(List<ShopNotificationItem> list) {
        // Replaces the whole list, so a refresh drops every page that was loaded before it.
        mDataList.clear();
        mDataList.addAll(list);

        //列表无数据时
        if (mDataList.size() <= 0){
            // An empty first page switches to the empty view with the no-more-messages text, but
            // the adapter is still notified and both indicators are still closed below.
            mViewHandler.emptyData(0, R.string.no_more_messages);

        }

        mAdapter.notifyDataSetChanged();
        // Both indicators are closed whichever gesture started the request.
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
    }

    @Override
    public void onLoadMoreSuccess(List<ShopNotificationItem> list) {
        // Appends the new page after the rows already shown, with no check for duplicates.
        mDataList.addAll(list);
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
    }

    @Override
    public void onNoMoreData() {
        // Turns off the load-more gesture so no more pages are requested.
        mViewHandler.setLoadMoreEnable(false);
    }

    @Override
    public void onFail(String msg) {
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        // The msg text is not shown; the view handler's own refresh-failure state is used instead.
        mViewHandler.refreshDataFail();
    }


    /**
     * Binds one notification row and stores its model as the row view's tag, so onClick can read
     * the item back from the clicked view.
     */
    private class ViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ShopNotificationItem> implements View.OnClickListener {

        private SimpleDraweeView mSimpleDraweeViewIcon;
        private TextView mTextViewName;
        private TextView mTextViewCreate;
        private TextView mTextViewComment;
        private RelativeLayout mRelativeLayoutContent;

        public ViewHolder(View itemView) {
            super(itemView);

            mSimpleDraweeViewIcon = (SimpleDraweeView) itemView.findViewById(R.id.simpleDraweeViewIcon);
            mTextViewName = (TextView) itemView.findViewById(R.id.textViewName);
            mTextViewCreate = (TextView) itemView.findViewById(R.id.textViewCreate);
            mTextViewComment = (TextView) itemView.findViewById(R.id.textViewComment);
            mRelativeLayoutContent = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutContent);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(ShopNotificationItem model) {
            itemView.setTag(model);

            // Type 3 items use a bundled default icon; all other types load the avatar through
            // TPUtil.parseImg at 40 by 40.
            if (model.getType() == 3){
                mSimpleDraweeViewIcon.setImageResource(R.drawable.gugu_message_notice_info_default_icon);
            }else {
                mSimpleDraweeViewIcon.setImageURI(TPUtil.parseImg(model.getAvatar(), 40, 40));
            }
            mTextViewName.setText(model.getTitle());


            // Drops the text up to the first "-" and from the last ":" on, e.g. "2017-05-03
            // 12:30:00" becomes "05-03 12:30"; text without "-" or ":" is shown unchanged.
            if (model.getCreated().contains("-") && model.getCreated().contains(":")){
                mTextViewCreate.setText(model.getCreated().substring(model.getCreated().indexOf("-") + 1, model.getCreated().lastIndexOf(":")));
            }else {
                mTextViewCreate.setText(model.getCreated());
            }



            // Status "0" gets a flat background colour; any other value, null included, gets the
            // pressable button background.
            if (STATUS_UNREAD.equals(model.getStatus())){
                mRelativeLayoutContent.setBackgroundResource(R.color.color_f9f9f9);
            }else {
                mRelativeLayoutContent.setBackgroundResource(R.drawable.btn_my_common);

            }

            mTextViewComment.setText(model.getContent());
        }

        @Override
        public void onClick(View v) {
            ShopNotificationItem item = (ShopNotificationItem) v.getTag();
            // Opens the tapped item's URL in GuguWebActivity through a ContextProxy around the
            // host activity.
            GuguWebActivity.open(new ContextProxy(mViewHandler.getActivity()), item.getUrl());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, but getItemLayoutRes returns the same layout for
        // every type.
        return position;
    }

    @Override
    public int getItemLayoutRes(int type) {
        return R.layout.listview_messageinfolist_item;
    }
}
