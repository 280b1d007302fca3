/*
 * Lists the messages published in the current club, using a club id read from SettingsManagement
 * when the controller is built. The list supports pull-to-refresh and cursor-based paging. The
 * FlowPageRequest asks the IFlowPageLastID callback for the message_id of the last loaded item to
 * request the next page. The parsing rule reads the "list" array of the response data object, with
 * pages of 30 items. A refresh replaces the list, a load-more appends to it, and reaching the end
 * turns load-more off. Each row shows the avatar, nickname, content with its sp_content part
 * colored, and an optional preview image; tapping it opens a post or region page by message type.
 */
package com.evneren.gugu.modules.club.controller;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.FlowPageRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.post.RegionDetailNormalActivity;
import com.evneren.gugu.module.post.detail.PostDetailActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.ClubPublishMsg;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.app.ContextProxy;

import java.util.List;

public class ClubPublishMsgController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<ClubPublishMsg> {

    /**
     * One builder is shared by all row holders and cleared before each use.
     */
    private SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

    public ClubPublishMsgController(Fragment fragment) {
        super(fragment);
        request = new FlowPageRequest(fragment.getActivity(), "?m=Api&c=Club&a=get_region_message_list", new IFlowPageLastID() {
            @Override
            public String getLastID() {
                // The last loaded message id is the paging cursor; with an empty list it returns
                // null, as for a first page.
                if (mDataList != null && mDataList.size() > 0) {
                    return mDataList.get(mDataList.size() - 1).getMessage_id();
                }
                return null;
            }
        }).setMethod(0).addUrlParams("club_id", SettingsManagement.getComicClubId());
        // Refresh and load-more results come through separate success methods, so refresh can
        // replace the list while load-more appends.
        SingleTypeRefreshAndLoadMoreCallback<List<ClubPublishMsg>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<ClubPublishMsg>>() {
            @Override
            protected void onRefreshDataSuccess(List<ClubPublishMsg> data) {
                mDataList.clear();
                mDataList.addAll(data);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishRefreshData();
                // An empty refresh result shows the empty view with the no_more_messages text.
                if (mDataList.size() <= 0){
                    mViewHandler.emptyData(0, R.string.no_more_messages);
                }
            }

            @Override
            public void onFail(Exception e, String msg) {
                mViewHandler.finishRefreshData();
                mViewHandler.finishLoadMoreData();
                mViewHandler.refreshDataFail();
            }

            @Override
            protected void onLoadMoreDataSuccess(List<ClubPublishMsg> data) {
                mDataList.addAll(data);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishLoadMoreData();
                // A load-more page with fewer than 10 items, for example 8, also disables further
                // loading.
                if (data.size() < 10){
                    CreateUtils.trace(ClubPublishMsgController.this, "onLoadMoreSuccess");
                    mViewHandler.setLoadMoreEnable(false);
                }
            }

            @Override
            protected void onNoMoreData() {
                mViewHandler.setLoadMoreEnable(false);
            }
        };
        // The rule decides how a response becomes a list and when paging stops.
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<ClubPublishMsg>>() {
            @Override
            public List<ClubPublishMsg> parseToTargetData(ApiResult result) {
                List<ClubPublishMsg> datas = null;
                // Returns null when the data is not an object or has no "list" key, and
                // isNoMoreData treats null as the end.
                if (result.getData().isJsonObject()) {
                    JsonObject dataJson = result.getData().getAsJsonObject();
                    if (dataJson.has("list")) {
                        datas = JSONHelper.fromJson(dataJson.get("list"), new TypeToken<List<ClubPublishMsg>>() {
                        }.getType());
                    }
                }
                return datas;
            }

            @Override
            public boolean isNoMoreData(@Nullable List<ClubPublishMsg> data) {
                // With the page size of 30, a page of 25 items, or a null list, marks the end of
                // the data.
                return data == null || data.size() < request.getPageSize();
            }
        });
        // The page size is set to 30 before any request is sent, so isNoMoreData compares against
        // 30.
        request.setPageSize(30).setListener(callback);
    }

    private FlowPageRequest request;


    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View convertView, int viewType) {
        return new PublishMsgViewHolder(convertView);
    }

    @Override
    public void onRefresh() {
        // The empty view shows a loading state while the refresh request runs.
        mViewHandler.setEmptyViewLoading(0, 0);
        request.refresh();
    }

    @Override
    public void onLoadMore() {
        request.loadMore();
    }

    @Override
    public int getItemLayoutRes(int pos) {
        return R.layout.item_club_publish_msg;
    }

    private class PublishMsgViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ClubPublishMsg> implements View.OnClickListener {

        private UserAvatar sdbAvatar;
        private TextView tvUserName;
        private TextView tvDesc;
        private SimpleDraweeView sdvPreview;

        public PublishMsgViewHolder(View root) {
            super(root);
            sdbAvatar = root.findViewById(R.id.ua_avatar);
            tvUserName = root.findViewById(R.id.tv_user_name);
            tvDesc = (TextView) root.findViewById(R.id.tv_comic_name);
            sdvPreview = root.findViewById(R.id.sdv_preview);
            root.setOnClickListener(this);
            sdbAvatar.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            int resid = v.getId();
            // Only clicks on the view with id ll_item open a page. Type 2 opens post detail and
            // type 3 opens region detail; both pass region_id.
            if (resid == R.id.ll_item) {
                //2: post detail, 3: region detail
                if (mData.getType() == 2) {
                    PostDetailActivity.open(new ContextProxy(mViewHandler.getActivity()), mData.getRegion_id());
                } else if (mData.getType() == 3) {
                    RegionDetailNormalActivity.open(new ContextProxy(mViewHandler.getActivity()), mData.getRegion_id());
                }
            }
        }

        @Override
        public void setData(ClubPublishMsg data) {
            mData = data;
            if (mData != null) {
                sdbAvatar.setAvatar(TPUtil.parseAvatarForSize30(mData.getAvatar()));
                sdbAvatar.setIdentity(mData.getIdentityLevel());
                tvUserName.setText(mData.getNickname());
                // Without content or without sp_content there is nothing to highlight, so the
                // plain content is shown.
                if (TextUtils.isEmpty(mData.getContent()) || TextUtils.isEmpty(mData.getSp_content())) {
                    tvDesc.setText(mData.getContent());
                } else {
                    // Only the first occurrence is colored; for content "Tom posted Hello" and
                    // sp_content "Hello", the index is 11 and the span covers 11 to 16.
                    int indexOfSp = mData.getContent().indexOf(mData.getSp_content());
                    if (indexOfSp != -1) {
                        spannableStringBuilder.clear();
                        spannableStringBuilder.append(mData.getContent());
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(mViewHandler.getActivity().getResources().getColor(R.color.color_fc6970)), indexOfSp, indexOfSp + mData.getSp_content().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvDesc.setText(spannableStringBuilder);
                    } else {
                        tvDesc.setText(mData.getContent());
                    }
                }


                // The preview is hidden when the message has no image, and shown with a sized URL
                // otherwise.
                if (TextUtils.isEmpty(mData.getMessage_img())) {
                    sdvPreview.setVisibility(View.GONE);
                } else {
                    sdvPreview.setVisibility(View.VISIBLE);
                    sdvPreview.setImageURI(TPUtil.parseAvatarForSize45(mData.getMessage_img()));
                }
            }
        }
    }
}
