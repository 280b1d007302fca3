/*
 * Shows a list of VIP privileges passed in through the launching Intent, scrolled to one chosen
 * entry. `open` copies the list into an extra and stores the chosen entry's index beside it.
 * `onCreate` builds the views, then `fetchData` reads both extras back, hides the loading widget
 * and hands the list to the adapter. No request is made. The loading and error methods only toggle
 * the loading widget, and the retry on error re-reads the same extras.
 */
package com.evneren.gugu.modules.vip.privilegelist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.modules.vip.home.data.VipPrivilege;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeListActivity extends BaseActivity {

    public static void open(final Context context, @NonNull final List<VipPrivilege> privilegeList,
                            @NonNull VipPrivilege privilege) {
        final Intent intent = new Intent(context, PrivilegeListActivity.class);
        // `putParcelableArrayListExtra` needs an `ArrayList`, so any `List` given to `open` is
        // copied into one here.
        intent.putParcelableArrayListExtra(EXTRA_DATA_SET, new ArrayList<>(privilegeList));
        // `indexOf` matches by `VipPrivilege.equals`, so the chosen privilege should be an element
        // of `privilegeList` (or equal to one) for the index to point at it.
        intent.putExtra(EXTRA_DATA_INDEX, privilegeList.indexOf(privilege));
        context.startActivity(intent);
    }

    /**
     * Both keys are written by `open` and read by `fetchData`, so the two sides must use these
     * same constants.
     */
    private static final String EXTRA_DATA_SET = "EXTRA_DATA_SET";
    private static final String EXTRA_DATA_INDEX = "EXTRA_DATA_INDEX";

    private ComicLoadingWidget mLoadingView;
    private RecyclerView mRecyclerView;
    private PrivilegeListAdapter mAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privilege_list);
        initView();
        // Must follow `initView`, because `fetchData` uses `mLoadingView`, `mRecyclerView` and
        // `mAdapter`, which are only assigned there.
        fetchData(true);
    }

    private void initView() {
        final BackTitleBar backTitleBar = findViewById(R.id.title_bar);
        backTitleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mLoadingView = findViewById(R.id.loading_view);
        mAdapter = new PrivilegeListAdapter();
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Tells `RecyclerView` that adapter changes do not change its own size, so it can skip a
        // full relayout of itself on updates.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // A one-pixel bottom offset leaves a one-pixel gap below every row, so the
                // background shows through as a thin divider line.
                outRect.set(0, 0, 0, 1);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void fetchData(boolean showLoading) {
        // Without the list extra nothing is bound, and the loading widget keeps whatever
        // visibility the layout gives it.
        if (getIntent().hasExtra(EXTRA_DATA_SET)) {
            showLoading(false);
            final ArrayList<VipPrivilege> privilegeList = getIntent().getParcelableArrayListExtra(EXTRA_DATA_SET);
            // Falls back to 0 when the index extra is absent, so the list starts at the top.
            final int privilegeIndex = getIntent().getIntExtra(EXTRA_DATA_INDEX, 0);
            setRecyclerViewData(privilegeIndex, privilegeList);
        }
    }

    private void setRecyclerViewData(int privilegeIndex, List<VipPrivilege> privilegeList) {
        // `RecyclerView` keeps this as a pending position and applies it at its next layout, so it
        // can be requested before the data is set.
        mRecyclerView.scrollToPosition(privilegeIndex);
        mAdapter.setData(privilegeList);
    }

    public void showLoading(boolean isShow) {
        if (isShow) {
            // Visibility is only changed when it differs, avoiding redundant `setVisibility`
            // calls; the same pattern recurs below.
            if (mLoadingView.getVisibility() != View.VISIBLE) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
            mLoadingView.setComicLoading(0, 0, 0);
        } else {
            if (mLoadingView.getVisibility() != View.GONE) {
                mLoadingView.setVisibility(View.GONE);
            }
        }
    }

    public void showError(@NonNull String errorMsg) {
        if (mLoadingView.getVisibility() != View.VISIBLE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        mLoadingView.setComicLoading(1, 0, 0);
        // The retry listener simply re-runs `fetchData`, which reads the Intent again.
        mLoadingView.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                fetchData(true);
            }
        });
    }
}
