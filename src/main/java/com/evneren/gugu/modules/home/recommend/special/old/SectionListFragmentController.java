/*
 * Runs the section list screen inside RefreshAndLoadMoreFragment. It owns a paging request for
 * section_list, fills the fragment's shared mDataList and mAdapter from the replies, and drives
 * mViewHandler's refresh indicator, load-more switch and empty view. onRefresh and onLoadMore send
 * the request, and the listener set up in the constructor handles the result, replacing the list
 * on refresh and appending on load-more. Each row shows a section's image, title and group count,
 * and opens SectionDetailActivity on tap.
 */
package com.evneren.gugu.modules.home.recommend.special.old;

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
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.home.model.Section;

import java.util.List;

public class SectionListFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<Section> {

    private static final String ACTION_SECTION_LIST = "?m=Api&c=Comic&a=section_list";

    private PagingRequest sectionListRequest;
    /**
     * The request is built and its listener attached here, but nothing is sent until onRefresh.
     */
    public SectionListFragmentController(Fragment fragment) {
        super(fragment);
        if (null == sectionListRequest) {
            sectionListRequest = new PagingRequest(fragment.getActivity(), ACTION_SECTION_LIST);
        }
        sectionListRequest.setMethod(0)
                .setPageSize(30)
                .setListener(new IRefreshAndLoadMoreData<ApiResult>() {
                    @Override
                    public void onStartRefresh() {
                    }

                    @Override
                    public void onRefreshSuccess(ApiResult t) {
                        if (t.isSuccess()) {
                            List<Section> list = t.getSuccessList(new TypeToken<List<Section>>() {}.getType(), "section_list");
                            // Refresh replaces all rows with the first page.
                            mDataList.clear();
                            mDataList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                            mViewHandler.finishRefreshData();
                            // After a refresh, the list size equals the page size. For example, 30
                            // sections leaves load-more on, while 29 turns it off.
                            if (mDataList.size() < sectionListRequest.getPageSize()) {
                                mViewHandler.setLoadMoreEnable(false);
                            } else {
                                mViewHandler.setLoadMoreEnable(true);
                            }
                            // An empty first page shows the empty view in place of rows.
                            if (mDataList.size() == 0) {
                                mViewHandler.setEmptyViewLoading(R.drawable.empty_kkry, 0);
                            }
                        }
                    }

                    @Override
                    public void onLoadMoreSuccess(ApiResult t) {
                        if (t.isSuccess()) {
                            List<Section> list = t.getSuccessList(new TypeToken<List<Section>>() {}.getType(), "section_list");
                            mDataList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                            mViewHandler.finishRefreshData();
                            // Load-more judges only the page just received, not the total. With 60
                            // rows already shown, a page of 18 disables further loading.
                            if (list.size() < sectionListRequest.getPageSize()) {
                                mViewHandler.setLoadMoreEnable(false);
                            } else {
                                mViewHandler.setLoadMoreEnable(true);
                            }
                        }
                    }

                    @Override
                    public void onStartLoadMore() {
                    }

                    @Override
                    public void onFinally() {
                    }

                    @Override
                    public void onFail(Exception e, String errorMessage) {
                        // On failure the refresh indicator is ended and the rows already shown are
                        // kept.
                        mViewHandler.finishRefreshData();
                    }
                });

    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        return new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every row, the first included, gets a 10dp gap above it.
                outRect.set(0, ScreenUtil.dpToPx(10), 0, 0);
            }
        };
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View itemView, int type) {
        return new SectionHolder(itemView);
    }

    @Override
    public void onRefresh() {
        // The list background is set to white each time a refresh starts.
        mViewHandler.getRecyclerView().setBackgroundColor(Color.parseColor("#ffffff"));
        sectionListRequest.refresh();
    }

    @Override
    public void onLoadMore() {
        sectionListRequest.loadMore();
    }

    @Override
    public int getItemLayoutRes(int type) {
        return R.layout.item_home_sction;
    }

    private class SectionHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<Section> implements View.OnClickListener {
        private SimpleDraweeView sdvImg;
        private TextView tvTitle,tvCount;

        public SectionHolder(View itemView) {
            super(itemView);
            sdvImg = itemView.findViewById(R.id.sdv_img);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvCount = itemView.findViewById(R.id.tv_group_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(Section mData) {
            this.mData = mData;
            // The image size goes to TPUtil as plain numbers, with no dp conversion.
            sdvImg.setImageURI(TPUtil.parseImg(mData.getTitle_image(), 351, 125));
            tvTitle.setText(mData.getSection_title());
            tvCount.setText(mViewHandler.getActivity().getString(R.string.section_group_count,mData.getGroup_count()));
        }

        @Override
        public void onClick(View v) {
            // Sections with no id or the id "0" are not opened, the same ids that
            // SectionDetailActivity closes on.
            if (TextUtils.isEmpty(mData.getSection_id()) || "0".equals(mData.getSection_id()))
                return;
            SectionDetailActivity.open(mViewHandler.getActivity(), mData.getSection_id());
        }
    }
}
