/*
 * Shows a paged list of sections inside a refresh-and-load-more fragment. onRefresh and onLoadMore
 * hand off to one PagingRequest with pages of 30. The request's listener writes each result into
 * the inherited mDataList, notifies mAdapter and updates mViewHandler's refresh and load-more
 * state. Each row is bound by SectionHolder, which shows the section image, title and group count
 * and opens the section's detail screen when tapped.
 */
package com.evneren.gugu.modules.home.controller;

import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.home.activity.SectionDetailActivity;
import com.evneren.gugu.modules.home.model.Section;

import java.util.List;

public class SectionListFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<Section> {

    /**
     * One request object serves both refresh and load-more, and its page size decides in both
     * success callbacks whether load-more stays enabled.
     */
    private PagingRequest sectionListRequest;

    public SectionListFragmentController(Fragment fragment) {
        super(fragment);
        if (sectionListRequest == null) {
            sectionListRequest = new PagingRequest(fragment.getActivity(), "?m=Api&c=Comic&a=section_list");
        }
        // The listener reads getPageSize back, so changing 30 here also changes when load-more
        // switches off.
        sectionListRequest.setMethod(0).setPageSize(30)
                .setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {
            }

            @Override
            public void onStartLoadMore() {

            }

            @Override
            public void onRefreshSuccess(ApiResult value) {
                // A result that is not a success leaves the list as it was; only a successful
                // result changes the data.
                if (value.isSuccess()) {
                    List<Section> list = value.getSuccessList(new TypeToken<List<Section>>() {
                    }.getType(), "section_list");
                    // Clearing before addAll makes a refresh replace the whole list instead of
                    // appending to it.
                    mDataList.clear();
                    mDataList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    mViewHandler.finishRefreshData();
                    // Compares the whole list with the page size. With 12 sections against 30,
                    // load-more switches off; with exactly 30 it stays on, because another page
                    // may exist.
                    if (mDataList.size() < sectionListRequest.getPageSize()) {
                        mViewHandler.setLoadMoreEnable(false);
                    } else {
                        mViewHandler.setLoadMoreEnable(true);
                    }
                    // With zero items, the empty-state drawable is shown in place of the list.
                    if (mDataList.size() == 0) {
                        mViewHandler.setEmptyViewLoading(R.drawable.empty_kkry, 0);
                    }
                }
            }

            @Override
            public void onLoadMoreSuccess(ApiResult value) {
                if (value.isSuccess()) {
                    List<Section> list = value.getSuccessList(new TypeToken<List<Section>>() {
                    }.getType(), "section_list");
                    // Appends without clearing, so the new page follows the rows already shown.
                    mDataList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    mViewHandler.finishRefreshData();
                    // Checks only the page just received, not the total. A page of 8 after 30
                    // earlier rows turns load-more off.
                    if (list.size() < sectionListRequest.getPageSize()) {
                        mViewHandler.setLoadMoreEnable(false);
                    } else {
                        mViewHandler.setLoadMoreEnable(true);
                    }
                }
            }

            @Override
            public void onFail(Exception exception, String msg) {
                // A failed request still ends the refresh indicator, while mDataList and the
                // load-more setting stay unchanged.
                mViewHandler.finishRefreshData();
            }

            @Override
            public void onFinally() {
            }
        });
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                parent.getChildAdapterPosition(view);
                // Every item, the first included, gets a 10dp top gap and no other offset.
                outRect.set(0, ScreenUtil.dpToPx(10), 0, 0);
            }
        };
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.item_home_sction;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return new SectionHolder(view);
    }

    @Override
    public void onRefresh() {
        // Each refresh sets the list background to white before asking for the first page again.
        mViewHandler.getRecyclerView().setBackgroundColor(Color.parseColor("#ffffff"));
        sectionListRequest.refresh();
    }

    @Override
    public void onLoadMore() {
        sectionListRequest.loadMore();
    }

    /**
     * Row holder that binds one Section and handles taps on the whole row. It reaches the host
     * activity through the enclosing controller's mViewHandler.
     */
    private class SectionHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<Section> implements View.OnClickListener {

        private SimpleDraweeView sdvImg;
        private TextView tvTitle, tvCount;

        public SectionHolder(View itemView) {
            super(itemView);
            sdvImg = (SimpleDraweeView) itemView.findViewById(R.id.sdv_img);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvCount = (TextView) itemView.findViewById(R.id.tv_group_count);

            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(Section data) {
            // The section is kept in mData because onClick reads its id and title later.
            this.mData = data;
            sdvImg.setImageURI(TPUtil.parseImg(data.getTitle_image(), 351, 125));
            tvTitle.setText(data.getSection_title());
            // Fills the group count into the section_group_count string resource, resolved through
            // the host activity.
            tvCount.setText(mViewHandler.getActivity().getString(R.string.section_group_count, data.getGroup_count()));
        }

        @Override
        public void onClick(View v) {
            // A section whose id is empty or "0" does nothing on tap: no tracking event is sent
            // and no detail screen opens.
            if (TextUtils.isEmpty(mData.getSection_id()) || "0".equals(mData.getSection_id())) {
                return;
            }
            UmengTrackUtils.clickSectionName(mData.getSection_title());
            SectionDetailActivity.open(mViewHandler.getActivity(), mData.getSection_id());
        }
    }
}
