/*
 * Shows the paged contents of one comic-school column, with the column itself as the first row.
 * open passes the column id and the serialized column, and onCreate requests page 1 of 30 items.
 * Results come back as ComicSchoolEvent through EventBus. A page-1 result rebuilds the list and
 * installs the adapter and an endless-scroll listener, while later pages append and notify the
 * adapter. page, mLoading and mLoadMore are shared between onRequest, onResult and the scroll
 * listener to keep one request in flight and to stop paging at an empty page.
 */
package com.evneren.gugu.modules.comic_school;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.databinding.ActivityComicSchoolDetailBinding;
import com.evneren.gugu.modules.comic_school.adapter.ComicSchoolDetailAdapter;
import com.evneren.gugu.modules.comic_school.event.ComicSchoolEvent;
import com.evneren.gugu.modules.comic_school.val.ComicSchoolColumn;
import com.evneren.gugu.modules.comic_school.val.ComicSchoolColumnContentList;
import com.evneren.gugu.modules.offer_reward_detail.EndLessOnScrollListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ComicSchoolDetailActivity extends BaseActivity {

    private ComicSchoolModel mModel;
    private int mColumnId;
    private ComicSchoolColumn mColumn;
    private ArrayList<Object> mList;
    private ActivityComicSchoolDetailBinding mBinding;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * True while the last page returned any items; an empty page turns paging off until the next
     * page-1 load.
     */
    private boolean mLoadMore;
    /**
     * Set when a request starts and cleared on its result, so the scroll listener does not start a
     * second one.
     */
    private boolean mLoading;
    private int page;
    private int page_size;
    private EndLessOnScrollListener mScrollListener;

    public static void open(Context context, int column_id, ComicSchoolColumn column) {
        Intent intent = new Intent(context, ComicSchoolDetailActivity.class);
        intent.putExtra(ComicSchoolModel.COMIC_SCHOOL_COLUMN_ID, column_id);
        intent.putExtra(ComicSchoolModel.COMIC_SCHOOL_COLUMN, column);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, but unregistering happens only in
        // onDestroy, and EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mColumnId = getIntent().getIntExtra(ComicSchoolModel.COMIC_SCHOOL_COLUMN_ID, 0);
        // May be null if the extra is missing, in which case the title is left unset.
        mColumn = (ComicSchoolColumn) getIntent().getSerializableExtra(ComicSchoolModel.COMIC_SCHOOL_COLUMN);
        mModel = new ComicSchoolModel(this);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_comic_school_detail);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        if (mColumn != null) {
            mBinding.titleBar.setTitle(mColumn.title);
        }
        mBinding.titleBar.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mLoadMore = false;
        page = 1;
        page_size = 30;
        onRequest();
        mBinding.swipeRefresh.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh resets to page 1 after 500 ms, so the result handler rebuilds
                        // the list instead of appending.
                        page = 1;
                        onRequest();
                    }
                }, 500);
            }
        });
    }

    private void onRequest() {
        mLoading = true;
        mModel.GetColumnContentListRequest(mColumnId, page, page_size);
    }

    @Subscribe
    public void onResult(ComicSchoolEvent event) {
        if (event.type.equals(ComicSchoolModel.GET_COLUMN_CONTENT_LIST)) {
            mLoading = false;
            mBinding.swipeRefresh.finishRefreshing();
            if (event.actionResult) {
                // Page 1 clears the list in place, or creates it, and puts the column header back
                // at index 0.
                if (page == 1) {
                    if (mList != null) {
                        mList.clear();
                    } else {
                        mList = new ArrayList<Object>();
                    }
                    mList.add(mColumn);
                }
                ArrayList lists = (ArrayList<ComicSchoolColumnContentList>) event.data;
                // Any non-empty page keeps paging on, so a short page such as 12 items still leads
                // to one more request, which returns empty and ends paging.
                mLoadMore = lists.size() != 0;
                for (int i = 0; i < lists.size(); i++) {
                    ComicSchoolColumnContentList val = (ComicSchoolColumnContentList) lists.get(i);
                    mList.add(val);
                }
                if (page == 1) {
                    mBinding.recyclerView.setHasFixedSize(true);
                    mBinding.recyclerView.setAdapter(new ComicSchoolDetailAdapter(mList));
                    mBinding.recyclerView.setLayoutManager(mLinearLayoutManager);
                    // The old listener is removed before a new one is added, so repeated refreshes
                    // do not stack listeners.
                    if (mScrollListener != null) {
                        mBinding.recyclerView.removeOnScrollListener(mScrollListener);
                    }
                    mScrollListener = new EndLessOnScrollListener(mLinearLayoutManager) {
                        @Override
                        public void onLoadMore(int currentPage) {
                            // Next page is requested only when more may exist and nothing is in
                            // flight.
                            if (ComicSchoolDetailActivity.this.mLoadMore && !ComicSchoolDetailActivity.this.mLoading) {
                                ComicSchoolDetailActivity.this.page++;
                                ComicSchoolDetailActivity.this.onRequest();
                            }
                        }
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            if (!ComicSchoolDetailActivity.this.mLoading) {
                                // While idle, the listener's loading flag is set from whether
                                // paging has ended.
                                setLoading(!ComicSchoolDetailActivity.this.mLoadMore);
                            }
                        }
                    };
                    mBinding.recyclerView.addOnScrollListener(mScrollListener);
                }else {
                    // Later pages reuse the adapter over the same mList, which already holds the
                    // appended items.
                    mBinding.recyclerView.getAdapter().notifyDataSetChanged();
                }
            }else {
                mLoading = false;
                // A failed page is stepped back, e.g. a failed page 3 resets page to 2 so the next
                // scroll asks for 3 again; page 1 is never decremented.
                if (page > 1) {
                    page--;
                }
            }
        }
    }
}
