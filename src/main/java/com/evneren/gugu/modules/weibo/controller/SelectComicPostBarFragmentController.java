/*
 * Shows a pageable list of regions the user can post a comic post to, lets the user pick exactly
 * one, and publishes the post when a publish event arrives. onActivityCreated builds the paging
 * request, the publish API and reads the PublishComicPostInfo from the fragment arguments, so
 * onRefresh, onLoadMore and publishing all depend on it having run first. Tapping a row writes the
 * region's id and owner type into that shared postInfo and remembers the row in selectData. A
 * SelectComicPostBarEvent carrying TYPE_PUBLISH, received on the main thread while registered
 * between onStart and onDestroy, sends the post. On success it broadcasts TYPE_PUBLISH_SUCCESS,
 * closes the screen and opens the chosen region's detail page.
 */
package com.evneren.gugu.modules.weibo.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.region.RegionDetailNormalActivity;
import com.evneren.gugu.modules.region.RegionDetailOfficialActivity;
import com.evneren.gugu.modules.weibo.api.PublishPostApi;
import com.evneren.gugu.modules.weibo.domain.PublishComicPostInfo;
import com.evneren.gugu.modules.weibo.domain.SelectComicPostBar;
import com.evneren.gugu.modules.weibo.event.SelectComicPostBarEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectComicPostBarFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<SelectComicPostBar> {
    private PagingRequest request;
    private PublishPostApi api;
    private PublishComicPostInfo postInfo;
    /**
     * Guards against sending the same post twice; it goes false when a publish starts and back to
     * true only on failure.
     */
    private boolean isCanPublish = true;
    /**
     * Row the user last tapped, used after a successful publish to pick which region detail page
     * to open.
     */
    private SelectComicPostBar selectData;

    public SelectComicPostBarFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SingleTypeRefreshAndLoadMoreCallback<List<SelectComicPostBar>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<SelectComicPostBar>>() {

            @Override
            protected void onRefreshDataSuccess(List<SelectComicPostBar> result) {
                // Refresh replaces the list instead of appending, so the first page always starts
                // from a clean list; a null or empty page also switches to the empty view.
                mDataList.clear();
                if (result != null) {
                    mDataList.addAll(result);
                }
                mViewHandler.finishRefreshData();
                mAdapter.notifyDataSetChanged();
                if (result == null || result.size() == 0) {
                    mViewHandler.setEmptyViewLoading(R.drawable.kzt_1, 0);
                }
            }

            @Override
            protected void onLoadMoreDataSuccess(List<SelectComicPostBar> result) {
                // Pages after the first are appended in arrival order behind what is already
                // shown.
                mDataList.addAll(result);
                mViewHandler.finishLoadMoreData();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onNoMoreData() {
                // Turns off further load-more once the rule below reports the last page.
                mViewHandler.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(Exception e, String msg) {
                super.onFail(e, msg);
                mViewHandler.refreshDataFail();
            }

        };
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<SelectComicPostBar>>() {
            @Override
            public List<SelectComicPostBar> parseToTargetData(ApiResult apiResult) {
                // The TypeToken keeps the generic element type at runtime so the list under the
                // "list" key is parsed as SelectComicPostBar items rather than untyped maps.
                return apiResult.getSuccessList(new TypeToken<List<SelectComicPostBar>>() {
                }.getType(), "list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<SelectComicPostBar> data) {
                // A page shorter than the request's page size is taken as the last one; with a
                // page size of 20, a page of 13 items or a null page ends paging.
                return data == null || data.size() < request.getPageSize();
            }
        });

        request = new PagingRequest(mViewHandler.getActivity(), "?m=Api&c=Region&a=get_select_region_list");
        request.setMethod(0);
        request.setListener(callback);
        api = new PublishPostApi(mViewHandler.getActivity());

        // postInfo is set only when "extra_data" holds a PublishComicPostInfo; otherwise it stays
        // null, row taps no longer record an owner and publish events are ignored.
        if (getFragment().getArguments() != null && getFragment().getArguments().getSerializable("extra_data") != null
                && getFragment().getArguments().getSerializable("extra_data") instanceof PublishComicPostInfo) {
            postInfo = (PublishComicPostInfo) getFragment().getArguments().getSerializable("extra_data");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishEvent(SelectComicPostBarEvent event) {
        // Only events whose data is the Integer TYPE_PUBLISH trigger a publish; other event
        // payloads, including the success event this class posts itself, fall through.
        if (event.getData() instanceof Integer && ((Integer) event.getData()).intValue() == SelectComicPostBarEvent.TYPE_PUBLISH) {
            if (postInfo != null) {
                // An empty owner id means no row has been tapped yet, so the user is warned
                // instead of sending a post without a region.
                if (StringUtil.isEmpty(postInfo.getOwnerId())) {
                    ToastUtil.makeToast(mViewHandler.getActivity().getString(R.string.activity_select_comic_post_bar_publish_warning_null_post_bar));
                } else {
                    api.showLoadingDialog();
                    if (isCanPublish) {
                        isCanPublish = false;
                        // All post fields come from postInfo, whose owner id and owner type were
                        // filled in by the last row tap.
                        api.publishPost(postInfo.getType(), postInfo.getOwnerType(),
                                postInfo.getOwnerId(), postInfo.getTitle(), postInfo.getContent(),
                                postInfo.getShareObj(), postInfo.getImageBean(), new StatusCallback(mViewHandler.getActivity()) {
                                    @Override
                                    public void onSuccess() {
                                        api.dismissLoadingDialog();
                                        ToastUtil.makeToast(mViewHandler.getActivity().getString(R.string.create_publish_success));
                                        // Lets other subscribers react to the finished publish
                                        // before this screen closes.
                                        EventBus.getDefault().post(new SelectComicPostBarEvent(SelectComicPostBarEvent.TYPE_PUBLISH_SUCCESS));
                                        mViewHandler.getActivity().finish();
                                        if (selectData != null) {
                                            // Type 1 opens the normal region page and type 2 the
                                            // official one; any other type opens nothing after the
                                            // screen closes.
                                            switch (selectData.getType()) {
                                                case 1:
                                                    RegionDetailNormalActivity.open(getActivity(), selectData.getRegion_id());
                                                    break;
                                                case 2:
                                                    RegionDetailOfficialActivity.open(getActivity(), selectData.getRegion_id());
                                                    break;
                                            }
                                        }

                                    }

                                    @Override
                                    public void onFail(String msg) {
                                        ToastUtil.makeToast(msg);
                                        // Re-enabling here lets the user retry after a failed
                                        // send; on success it stays false because the screen is
                                        // finished.
                                        isCanPublish = true;
                                        api.dismissLoadingDialog();
                                    }
                                }
                        );
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check keeps a second onStart, after the fragment was stopped and
        // restarted, from registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy rather than onStop keeps publish events arriving while the
        // fragment is stopped but not yet destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.item_select_comic_post_bar;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return new SelectComicPostBarViewHolder(view);
    }

    @Override
    public void onRefresh() {
        // request is created in onActivityCreated, so refresh and load-more must not run before
        // it.
        request.refresh();
    }

    @Override
    public void onLoadMore() {
        request.loadMore();
    }

    private class SelectComicPostBarViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<SelectComicPostBar> implements View.OnClickListener {
        private SimpleDraweeView sdvImg;
        private TextView tvTitle;
        private TextView tvFansNum;
        private TextView tvIntro;
        private ImageView ivSelect;
        private TextView tvSign;

        public SelectComicPostBarViewHolder(View itemView) {
            super(itemView);
            sdvImg = (SimpleDraweeView) itemView.findViewById(R.id.iv_img);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvFansNum = (TextView) itemView.findViewById(R.id.tv_fans_num);
            tvIntro = (TextView) itemView.findViewById(R.id.tv_intro);
            tvSign = (TextView) itemView.findViewById(R.id.tv_sign);
            ivSelect = (ImageView) itemView.findViewById(R.id.iv_select);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(SelectComicPostBar data) {
            mData = data;
            sdvImg.setImageURI(TPUtil.parseImg(mData.getTitle_image(), 75, 75));
            tvTitle.setText(data.getTitle());
            ivSelect.setVisibility(data.isSelect() ? View.VISIBLE : View.GONE);
            // Member rows hide the fans count and intro with INVISIBLE, which keeps their layout
            // space, and show the sign view instead.
            if (data.getIs_member() == 1) {
                tvFansNum.setVisibility(View.INVISIBLE);
                tvIntro.setVisibility(View.INVISIBLE);
                tvSign.setVisibility(View.VISIBLE);
            } else {
                tvFansNum.setVisibility(View.VISIBLE);
                tvFansNum.setText(mViewHandler.getActivity().getString(R.string.fans_text, data.getFans_num()));
                tvSign.setVisibility(View.GONE);
                tvIntro.setVisibility(View.VISIBLE);
                // Non-member rows reset the intro's color, size, gravity and background on every
                // bind, so a recycled row always gets the same look.
                tvIntro.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_999999));
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) tvIntro.getLayoutParams();
                // A width of 0 in a ConstraintLayout means the view stretches between its
                // constraints instead of fitting its text.
                lp.width = 0;
                lp.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                tvIntro.setGravity(Gravity.LEFT);
                tvIntro.setBackgroundDrawable(null);
                tvIntro.setText(data.getDesc());
            }
        }

        @Override
        public void onClick(View v) {
            // Clearing every row's flag before marking the tapped one keeps at most one row
            // selected.
            for (SelectComicPostBar bar : mDataList) {
                bar.setSelect(false);
            }
            mData.setSelect(true);
            selectData = mData;
            if (postInfo != null) {
                postInfo.setOwnerId(mData.getRegion_id());
                // Members map to owner type 1 and everyone else to 2; these two values go to
                // publishPost together with the region id.
                postInfo.setOwnerType(mData.getIs_member() == 1 ? 1 : 2);
            }
            // A full refresh is needed because the check mark of the previously selected row,
            // wherever it is, must be hidden as well.
            mAdapter.notifyDataSetChanged();
        }
    }
}
