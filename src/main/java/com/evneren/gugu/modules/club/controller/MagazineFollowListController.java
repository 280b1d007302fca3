/*
 * Lists users subscribed to the current magazine, paged by the ID of the last user shown. The
 * constructor builds one FlowPageRequest with the magazine ID from Settings, a page size of 10 and
 * a callback. onRefresh and onLoadMore only trigger that request, and the callback fills or
 * extends the inherited mDataList and notifies the adapter. Each row shows avatar, name, level and
 * comic count, and tapping a row opens that user's page.
 */
package com.evneren.gugu.modules.club.controller;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.FlowPageRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.MagazineFollowListData;
import com.evneren.gugu.modules.user.view.UserLevelView;

import java.util.List;

/**
 * 关注列表Controller
 */
public class MagazineFollowListController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<MagazineFollowListData> {
    private FlowPageRequest followListRequest;

    public MagazineFollowListController(Fragment fragment) {
        super(fragment);
        if (followListRequest == null) {
            followListRequest = new FlowPageRequest(fragment.getActivity(), "?m=Api&c=Magazine&a=subscribe_user_list", new IFlowPageLastID() {
                @Override
                public String getLastID() {
                    // Returns the cursor for the next page: the user_id of the last loaded item,
                    // or null when the list is empty. For example, if the last row's user_id is
                    // 50, the next load sends "50" under last_user_id.
                    return mDataList != null && mDataList.size() > 0 ? String.valueOf(mDataList.get(mDataList.size() - 1).getUser_id()) : null;
                }
            });
            SingleTypeRefreshAndLoadMoreCallback<List<MagazineFollowListData>> followListCallback = new SingleTypeRefreshAndLoadMoreCallback<List<MagazineFollowListData>>() {
                @Override
                protected void onRefreshDataSuccess(List<MagazineFollowListData> result) {
                    // A refresh replaces the list instead of appending to it. An empty result
                    // shows the empty-data view with null_data and still notifies the adapter.
                    mDataList.clear();
                    mDataList.addAll(result);
                    if (mDataList.size() == 0) {
                        mViewHandler.emptyData(0, R.string.null_data);
                    }
                    mAdapter.notifyDataSetChanged();
                    mViewHandler.finishRefreshData();
                }

                @Override
                protected void onLoadMoreDataSuccess(List<MagazineFollowListData> result) {
                    // Load-more appends in arrival order, so the last element, and the cursor
                    // taken from it, moves forward with each page.
                    mDataList.addAll(result);
                    mAdapter.notifyDataSetChanged();
                    mViewHandler.finishLoadMoreData();
                }

                @Override
                protected void onNoMoreData() {
                    mViewHandler.setLoadMoreEnable(false);
                }

                @Override
                public void onFail(Exception e, String msg) {
                    // There is one failure path for both kinds of request, so it ends both the
                    // refresh and the load-more indicators.
                    mViewHandler.finishRefreshData();
                    mViewHandler.finishLoadMoreData();
                    mViewHandler.refreshDataFail();
                }
            };
            followListCallback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<MagazineFollowListData>>() {

                @Override
                public List<MagazineFollowListData> parseToTargetData(ApiResult apiResult) {
                    // Parses the result's data field as a JSON array of follow entries.
                    return JSONHelper.fromJson(apiResult.getData(), new TypeToken<List<MagazineFollowListData>>() {
                    }.getType());
                }

                @Override
                public boolean isNoMoreData(@Nullable List<MagazineFollowListData> data) {
                    // A missing page, or one shorter than the page size, means the end. With a
                    // page size of 10, a page of 7 stops loading, while exactly 10 allows one more
                    // load that may come back empty.
                    return data == null || data.size() < followListRequest.getPageSize();
                }
            });

            // The magazine ID is read from Settings once, at construction, so this controller
            // keeps querying that magazine for its whole lifetime.
            followListRequest.addUrlParams("magazine_id", Settings.getMagazineId())
                    .setMethod(0)
                    .setLastIDKeyName("last_user_id")
                    .setPageSize(10)
                    .setListener(followListCallback);
        }
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.listview_follow_item;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View itemView, int viewType) {
        return new MagazineFollowListHolder(itemView);
    }

    @Override
    public void onRefresh() {
        followListRequest.refresh();
    }

    @Override
    public void onLoadMore() {
        followListRequest.loadMore();
    }

    /**
     * 关注列表item布局
     */
    public class MagazineFollowListHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder implements View.OnClickListener {
        private SimpleDraweeView authorIcon;
        private TextView authorName;
        private TextView comicCount;
        private View itemView;
        private UserLevelView ulvLevel;

        public MagazineFollowListHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // listview_follow_item is shared with the older follow lists, whose avatar is a plain SimpleDraweeView
            authorIcon = (SimpleDraweeView) itemView.findViewById(R.id.lapiRLIVIcon);
            authorName = (TextView) itemView.findViewById(R.id.lapiLLTVTitle);
            comicCount = (TextView) itemView.findViewById(R.id.lapiLLTVCreated);
            ulvLevel = (UserLevelView) itemView.findViewById(R.id.ulv_level);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(Object data) {
            MagazineFollowListData followData = (MagazineFollowListData) data;
            // The tag stores the row's data so the click listener can tell which user was tapped.
            itemView.setTag(followData);
            // The avatar URL is converted to its size-50 form.
            authorIcon.setImageURI(TPUtil.parseAvatarForSize50(followData.getAvatar()));
            authorName.setText(followData.getNickname());
            ulvLevel.setLevel(followData.getUserLevel());

            String text = mViewHandler.getActivity().getResources().getString(R.string.flva_production_count);
            // comic_num fills the single placeholder in the flva_production_count format string.
            comicCount.setText(String.format(text, followData.getComic_num()));
        }

        @Override
        public void onClick(View v) {
            // The type check ignores clicks on a row whose tag was never set by setData.
            if (v.getTag() != null && v.getTag() instanceof MagazineFollowListData) {
                MagazineFollowListData data = (MagazineFollowListData) v.getTag();
                AnotherNewActivity.open(mViewHandler.getActivity(), String.valueOf(data.getUser_id()));
            }
        }
    }
}
