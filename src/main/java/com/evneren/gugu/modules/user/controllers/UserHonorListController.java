/*
 * Shows a paged, pull-to-refresh list of one user's honors and opens a detail dialog when a row is
 * tapped. onActivityCreated reads the user id and refresh flag from the fragment arguments and
 * builds the HonorApi with a callback that replaces or appends mDataList and ends the matching
 * refresh or load-more state. It must run before onRefresh or onLoadMore, because those only ask
 * honorApi for a page and the results come back through that callback. Rows choose their icon and
 * description text by honor type. Tapping type 2 fetches match details once per honor id and
 * caches them before the shared HonorDetailDialog is shown.
 */
package com.evneren.gugu.modules.user.controllers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.api.HonorApi;
import com.evneren.gugu.modules.user.dialog.HonorDetailDialog;
import com.evneren.gugu.modules.user.domain.MatchHonorBean;
import com.evneren.gugu.modules.user.domain.UserHonorBean;
import com.evneren.lib.core.common.HtmlStringBuilder;

import java.util.HashMap;
import java.util.List;

public class UserHonorListController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<UserHonorBean> {
    /**
     * Null until onActivityCreated builds it, so onRefresh, onLoadMore and showMatchDialog rely on
     * that call having run first.
     */
    private HonorApi honorApi;
    private String userID;
    /**
     * Created on first use and then reused by both showHonorDialog and showRewardDialog.
     */
    private HonorDetailDialog honorDetailDialog;
    /**
     * Keyed by honor id and filled only on a successful match fetch; entries are never removed,
     * and a failed fetch stores nothing, so the next tap fetches again.
     */
    private HashMap<Integer, MatchHonorBean> cacheMatch = new HashMap<>();
    /**
     * When true, onRefresh enables pull-to-refresh; when false, the empty view is made white,
     * fixed in place and not scrollable.
     */
    private boolean refreshSwitch;

    public UserHonorListController(Fragment fragment) {
        super(fragment);
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the fragment was given arguments; a missing key yields a null id or false.
        userID = fragment.getArguments().getString("extra_user_id");
        refreshSwitch = fragment.getArguments().getBoolean("extra_refresh_switch");
        honorApi = new HonorApi(mViewHandler.getActivity(), userID);
        honorApi.setHonorListCallback(new HonorApi.IHonorList() {
            @Override public void onRefreshSuccess(List<UserHonorBean> list) {
                // A refresh replaces the whole list, and the empty placeholder is shown only after
                // a refresh returns nothing, never after load-more.
                mDataList.clear();
                mDataList.addAll(list);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishRefreshData();
                if(list.size() <= 0){
                    mViewHandler.setEmptyViewLoading(R.drawable.empty_comic, R.string.create_empty_honor);
                }
            }

            @Override public void onLoadMoreSuccess(List<UserHonorBean> list) {
                mDataList.addAll(list);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishLoadMoreData();
            }

            // This controller never turns load-more back on, not even in onRefresh.
            @Override public void onNoMoreData() {
                mViewHandler.setLoadMoreEnable(false);
            }

            // The callback does not say which request failed, so both the refresh and the
            // load-more states are ended.
            @Override public void onFail(String msg) {
                mViewHandler.refreshDataFail();
                mViewHandler.finishLoadMoreData();
                mViewHandler.finishRefreshData();
            }
        });
        mViewHandler.getRecyclerView().setBackgroundResource(R.color.color_f2f2f2);
        mViewHandler.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (!refreshSwitch) {
            mViewHandler.setEmptyViewBgColor(R.color.color_ffffff);
            // Centres the empty view in the screen height minus 250dp; for example, a 1920px
            // screen at density 3 gives 1920 - 750 = 1170px.
            mViewHandler.setEmptyViewCenter(ScreenUtil.getHeightPixels() - ScreenUtil.dpToPx(250));
            mViewHandler.setEmptyViewScrollEnable(false);
        }
    }

    @Override public int getItemLayoutRes(int type) {
        return R.layout.item_user_honor;
    }

    @Override public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int type){
        return new UserHonorHolder(view);
    }


    private class UserHonorHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<UserHonorBean> {
        private ImageView ivIcon;
        private TextView tvHonorTitle;
        private TextView tvHonorDesc;
        private TextView tvHonorTime;

        UserHonorHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvHonorTitle = (TextView) itemView.findViewById(R.id.tv_honor_title);
            tvHonorDesc = (TextView) itemView.findViewById(R.id.tv_honor_desc);
            tvHonorTime = (TextView) itemView.findViewById(R.id.tv_time);
            // The click reads mData as set by the latest setData call, so it always acts on the
            // row now bound to this view; types other than 1 to 5 do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if(mData.getType() == 1 || mData.getType() == 4 || mData.getType() == 5){
                        showHonorDialog(mData, null);
                    }else if(mData.getType() == 2){
                        showMatchDialog(mData);
                    }else if(mData.getType() == 3){
                        showRewardDialog(mData, null);
                    }
                }
            });
        }


        @Override public void setData(UserHonorBean data) {
            this.mData = data;
            if (mData != null) {
                HtmlStringBuilder mHtmlStringBuilder = new HtmlStringBuilder();
                // The honor content comes first, and type 3 then adds a second line listing its
                // rewards.
                mHtmlStringBuilder.appendStr(mData.getContent());
                tvHonorTitle.setText(data.getTitle());
                if(mData.getType() == 1 || mData.getType() == 4 || mData.getType() == 5){
                    ivIcon.setImageResource(R.drawable.syjp_50x50);
                }else if(mData.getType() == 2){
                    switch (mData.getSp_type()) {
                        case 1:
                            ivIcon.setImageResource(R.drawable.jin_50x50);
                            break;
                        case 2:
                            ivIcon.setImageResource(R.drawable.yin_50x50);
                            break;
                        case 3:
                            ivIcon.setImageResource(R.drawable.tong_50x50);
                            break;
                    }
                }else if(mData.getType() == 3){
                    ivIcon.setImageResource(R.drawable.honor_adopt_50);
                    // A reward shows coins when the coin count is non-zero and gems otherwise;
                    // coins 0 and gems 5 show the diamond icon with " x5", while coins 20 show the
                    // coin icon with " x20" whatever the gem count.
                    int icon = data.getReward_coins() == 0 ? R.drawable.icon_diamond_24 : R.drawable.icon_coin_24;
                    String count = String.valueOf(data.getReward_coins() == 0 ? data.getReward_gems() : data.getReward_coins());
                    mHtmlStringBuilder.appendStr("<br>").appendDrawable(icon)
                            .appendStr(" x" + count)
                            .appendSpace().appendSpace().appendSpace()
                            .appendColorStr("#36D09B", "经验")
                            .appendStr(" x" + data.getReward_exp());
                }else{
                    ivIcon.setImageResource(R.drawable.create_comic_default);
                }
                tvHonorDesc.setText(mHtmlStringBuilder.build());
                tvHonorTime.setText(mData.getCreated());
                mHtmlStringBuilder.clear();
            }
        }
    }

    /**
     * Dismisses the dialog if it is still added before showing it again, so the single instance
     * can be reused. An honor without a user id is given the viewed user's id, which changes the
     * bean held in mDataList.
     */
    private void showHonorDialog(UserHonorBean mBean, MatchHonorBean mMatch) {
        if (honorDetailDialog == null) {
            honorDetailDialog = new HonorDetailDialog();
        }
        if (honorDetailDialog.isAdded()) {
            honorDetailDialog.dismiss();
        }
        if (TextUtils.isEmpty(mBean.getUser_id())) {
            mBean.setUser_id(userID);
        }
        honorDetailDialog.setUserHonor(mBean);
        honorDetailDialog.setMatchHonor(mMatch);
        honorDetailDialog.show(mViewHandler.getActivity().getSupportFragmentManager(), "honorDialog");
    }

    /**
     * Takes the same steps as showHonorDialog; it is the entry point used for type 3 rewards.
     */
    private void showRewardDialog(UserHonorBean mBean, MatchHonorBean mMatch) {
        if (honorDetailDialog == null) {
            honorDetailDialog = new HonorDetailDialog();
        }
        if (honorDetailDialog.isAdded()) {
            honorDetailDialog.dismiss();
        }
        if (TextUtils.isEmpty(mBean.getUser_id())) {
            mBean.setUser_id(userID);
        }
        honorDetailDialog.setUserHonor(mBean);
        honorDetailDialog.setMatchHonor(mMatch);
        honorDetailDialog.show(mViewHandler.getActivity().getSupportFragmentManager(), "honorDialog");
    }

    private void showMatchDialog(final UserHonorBean userHonorBean) {
        // On a cache hit the dialog opens at once. On a miss, a loading dialog is shown (only if
        // the activity implements IDialogManager) while the match details are fetched.
        MatchHonorBean matchBean = cacheMatch.get(userHonorBean.getHonor_id());
        if (matchBean != null) {
            showHonorDialog(userHonorBean, matchBean);
        } else {
            if (mViewHandler.getActivity() instanceof IDialogManager) {
                ((IDialogManager) mViewHandler.getActivity()).showLoadingDialog();
            }
            honorApi.getMatchHonor(userHonorBean.getHonor_id(), new HonorApi.IMatchHonor() {
                @Override public void onGetMatchHonorSuccess(MatchHonorBean bean) {
                    // Cached before the dialog is shown, so later taps on any row with this honor
                    // id skip the request.
                    cacheMatch.put(userHonorBean.getHonor_id(), bean);
                    showHonorDialog(userHonorBean, bean);
                    if (mViewHandler.getActivity() instanceof IDialogManager) {
                        ((IDialogManager) mViewHandler.getActivity()).dismissLoadingDialog();
                    }
                }

                // On failure the loading dialog is only hidden, and msg is not used.
                @Override public void onGetMatchHonorFail(String msg) {
                    if (mViewHandler.getActivity() instanceof IDialogManager) {
                        ((IDialogManager) mViewHandler.getActivity()).dismissLoadingDialog();
                    }
                }
            });
        }
    }

    /**
     * Applies refreshSwitch on every refresh and resets the empty view with zero resources before
     * asking for the first page.
     */
    @Override public void onRefresh() {
        mViewHandler.setRefreshEnable(refreshSwitch);
        mViewHandler.setEmptyViewLoading(0,0);
        honorApi.refreshHonorList();
    }

    /**
     * Asks for the next page; it is appended by onLoadMoreSuccess.
     */
    @Override public void onLoadMore() {
        honorApi.loadMoreHonorList();
    }

}
