/*
 * Drives a refresh-only list of medal groups: each refresh creates a GetMedalListApi, shows the
 * loading state and requests medals for the user id taken from the hosting UserMedalActivity.
 * Results come back through the IGetMedalListApi methods, which end both the refresh and load-more
 * indicators and then either replace mDataList and notify the adapter or report failure. Each
 * row's UserMedalHolder shows the group name and the user's growth value and fills a nested grid
 * with that group's medals. Load more does nothing, so the whole list comes from one request.
 */
package com.evneren.gugu.modules.user.controllers;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.widget.NestedGridView;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.activity.UserMedalActivity;
import com.evneren.gugu.modules.user.adapter.UserMedalGridViewAdapter;
import com.evneren.gugu.modules.user.api.GetMedalListApi;
import com.evneren.gugu.modules.user.domain.GetMedalInfo;
import com.evneren.gugu.modules.user.domain.GetMedalList;

@Deprecated
public class UserMedalController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<GetMedalInfo> implements GetMedalListApi.IGetMedalListApi {

    private GetMedalListApi mGetMedalListApi;

    public UserMedalController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.recyclerview_user_medal_item;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return new UserMedalHolder(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onLoadMore() {
    }

    private void initData() {

        // A new api object is made on each refresh, bound to the current activity.
        mGetMedalListApi = new GetMedalListApi(mViewHandler.getActivity());
        mViewHandler.setEmptyViewLoading(0, 0);

        try {
            // The host must be a UserMedalActivity whose id string parses as an int; if the cast
            // or the parse throws, the exception is caught and no request is sent.
            int userId = Integer.parseInt(((UserMedalActivity)mViewHandler.getActivity()).getMedalUserId());
            mGetMedalListApi.getGetMedalList(userId, this);
        } catch (Exception e) {

        }

    }

    private void loadMore() {

    }

    @Override
    public void onGetMedalListApiSuccess(GetMedalList data) {
        // Both indicators are finished so neither spinner stays on, whichever action started the
        // request.
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        // The list is replaced rather than appended, since one response holds every group.
        mDataList.clear();
        mDataList.addAll(data.getAchievement_info());
        CreateUtils.trace(this,"medals=="+mDataList.size());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGetMedalListApiFail(String msg) {
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.refreshDataFail();

    }

    public class UserMedalHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<GetMedalInfo> implements View.OnClickListener {
        private HtmlStringBuilder mHtmlStringBuilder;
        private UserMedalGridViewAdapter medalGridViewAdapter;
        private TextView mTextViewTitle,mTextViewExperience;
        private NestedGridView mNestedGridView;
        private View itemView;
        public UserMedalHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            mTextViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
            mTextViewExperience = (TextView) itemView.findViewById(R.id.textViewExperience);
            mNestedGridView = (NestedGridView) itemView.findViewById(R.id.gridview);
            // One builder per holder, reused across setData calls and cleared before each text.
            mHtmlStringBuilder = new HtmlStringBuilder(mViewHandler.getActivity().getResources());
        }

        @Override
        public void setData(GetMedalInfo data) {
            itemView.setTag(data);
            mTextViewTitle.setText(data.getName());
            //我的成长值
            mHtmlStringBuilder.clear();
            mTextViewExperience.setText(mHtmlStringBuilder.appendStr(mViewHandler.getActivity().getString(R.string.fragment_user_medal_experience_title))
                    .appendColorStr("#fc6970",""+data.getUser_exp())
                    .build());

            // A new grid adapter is built on every bind, so a reused row never keeps the previous
            // group's medals.
            medalGridViewAdapter = new UserMedalGridViewAdapter(mViewHandler.getActivity(), data.getMedal_list());
            mNestedGridView.setAdapter(medalGridViewAdapter);

        }

        @Override
        public void onClick(View view) {

        }
    }
}
