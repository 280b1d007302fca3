/*
 * Loads a serial's chapters page by page with the parent list fragment's loading. Before the first
 * load, onViewCreated picks the starting order from this device's read history. Tapping the header
 * flips mCurrentSortType and reloads from the first page. createRequest sends the order and page,
 * and marks each returned ArtInfo with whether its history entry exists. SortViewHolder paints
 * rows from that flag, and trackOnItemClick sets it on a tapped chapter and redraws that row.
 */
package com.evneren.gugu.modules.drama.serial.detail;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.modules.drama.serial.view.DramaSerialListFragment;

import io.reactivex.Observable;

import java.util.List;
import java.util.Locale;

/**
 * Chapter list of a drama serial for readers, with a header that switches between oldest-first and
 * newest-first. Chapters read on this device get a grey background.
 */
public class DramaSortListFragment extends DramaSerialListFragment {
    /**
     * Sent as sort_type; DramaDragSortFragment asks for the same order with its literal "1".
     */
    private static final int SORT_ASC = 1;
    private static final int SORT_DESC = 2;

    /**
     * Only a starting value, since onViewCreated always overwrites it before any request.
     */
    private int mCurrentSortType = SORT_DESC;
    /**
     * Both header views stay null until onViewCreated finds them, so every use checks for null.
     */
    @Nullable
    private TextView sortTextView;
    @Nullable
    private TextView countTextView;

    public static DramaSortListFragment newInstance(@NonNull String serialId) {
        DramaSortListFragment fragment = new DramaSortListFragment();
        fragment.setArguments(createBundle(serialId));
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The parent may return null, in which case no header is added.
        if (view != null) {
            // The header stays above the list; the 40dp top padding leaves room for it.
            ViewGroup rootView = view.findViewById(R.id.root_view);
            rootView.addView(inflater.inflate(R.layout.component_drama_list_header_sort, rootView, false));
            RecyclerView recyclerView = view.findViewById(R.id.id_stickynavlayout_innerscrollview);
            recyclerView.setPadding(0, ScreenUtil.dpToPx(40), 0, 0);
            recyclerView.setClipToPadding(false);
        }
        return view;
    }

    @Override
    public void setDramaGroupInfo(ArtSerialInfo artSerialInfo) {
        super.setDramaGroupInfo(artSerialInfo);
        // When countTextView is still null, the chapter count is not shown by this call.
        if (countTextView != null && artSerialInfo != null) {
            countTextView.setText(String.format(Locale.CHINA, "共%d章", artSerialInfo.updateNums));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A serial already read on this device opens newest-first, otherwise oldest-first. The
        // order is chosen before super.onViewCreated sends the first request.
        if (getDramaSerialId() != null && DBManage.getInstance().findLastDramaSerialsReadHistory(getDramaSerialId()) != null) {
            mCurrentSortType = SORT_DESC;
        } else {
            mCurrentSortType = SORT_ASC;
        }
        super.onViewCreated(view, savedInstanceState);
        sortTextView = view.findViewById(R.id.tv_sort);
        countTextView = view.findViewById(R.id.count_view);
        updateSortText();
        if (sortTextView != null) {
            sortTextView.setOnClickListener(clickedView -> {
                // With at most one item in the adapter, reversing changes nothing, so no request
                // is sent.
                if (mAdapter.getSrcDataCount() <= 1) {
                    return;
                }
                mCurrentSortType = mCurrentSortType == SORT_ASC ? SORT_DESC : SORT_ASC;
                updateSortText();
                // The order changes which chapters fall on each page, so loading restarts from the
                // first page and does not keep earlier pages.
                loadFirstPage();
            });
        }
    }

    /**
     * Must run after every change to mCurrentSortType, or the label and icon show the old order.
     */
    private void updateSortText() {
        if (sortTextView != null) {
            if (mCurrentSortType == SORT_DESC) {
                sortTextView.setText("倒序");
                sortTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sort_desc, 0, 0, 0);
            } else {
                sortTextView.setText("顺序");
                sortTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sort_asc, 0, 0, 0);
            }
        }
    }

    /**
     * Pages hold 50 chapters, and page comes from mCurrentPage, so the paging state decides which
     * slice is asked for.
     */
    @Override
    public Observable<List<ArtInfo>> createRequest() {
        return Request.build("?m=Api&c=Creation&a=get_group_dramas_list")
                .setMethod(0)
                .addUrlParams("group_id", getDramaSerialId())
                .addUrlParams("page", String.valueOf(mCurrentPage))
                .addUrlParams("pagesize", String.valueOf(50))
                .addUrlParams("is_outside", "1")
                .addUrlParams("sort_type", String.valueOf(mCurrentSortType))
                .rx()
                .map(result -> result.<List<ArtInfo>>getSuccessList(new TypeToken<List<ArtInfo>>() {
                }.getType(), "list"))
                .map(list -> {
                    // One history lookup per chapter, so a full page of 50 makes 50 lookups before
                    // the list is delivered.
                    for (ArtInfo info : list) {
                        info.isReadAtDevice = DBManage.getInstance().findDramaReadHistory(info.id) != null;
                    }
                    return list;
                });
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        // Replaces the parent's adapter so rows use SortViewHolder. Scrolling to the end asks for
        // the next page.
        mAdapter = new SortListAdapter(recyclerView);
        mAdapter.setLoadMoreListener(this::loadNextPage);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void trackOnItemClick(ArtInfo data) {
        // The flag is set on the shown object right away. indexOf finds the row by equals, and -1
        // (not in the list, or no list) skips the refresh.
        data.isReadAtDevice = true;
        List<ArtInfo> dataList = mAdapter.getData();
        int index = dataList != null ? dataList.indexOf(data) : -1;
        if (index != -1) {
            mAdapter.notifyItemChanged(index);
        }
    }

    private class SortListAdapter extends DramaListAdapter {

        SortListAdapter(@Nullable RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void setupRegister() {
            addRegister(new SortRegister());
        }

        private class SortRegister extends DramaItemRegister {
            @Override
            public BaseRecyclerHolder<ArtInfo> onCreateHolder(View itemView, int viewType) {
                return new SortViewHolder(itemView, viewType);
            }
        }

        private class SortViewHolder extends ViewHolder {

            SortViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
            }

            @Override
            public void setData(ArtInfo data) {
                super.setData(data);
                // A null item keeps whatever background the reused view had.
                if (data == null) {
                    return;
                }
                // Read chapters get color_fafafa and the rest white, so recycled views never keep
                // another row's colour.
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(),
                        data.isReadAtDevice ? R.color.color_fafafa : R.color.white));
            }
        }
    }
}
