/*
 * Hosts the club message list: it builds the adapter, wires pull-to-refresh, load-more and retry
 * to the presenter, and implements the presenter's View callbacks by updating the refresh layout
 * and adapter. Row callbacks for accept and refuse go to the presenter, and avatar taps open the
 * club page. Load-more stays disabled until a reload fills the list, and it is turned off again
 * when a reload starts and when a page comes back empty. As a result, load-more requests only
 * follow a first page that had rows.
 */
package com.evneren.gugu.module.cooperation.message.club;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.model.club.RecruitMessage;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import java.util.List;

public class ClubMessageFragment extends MvpFragment<ClubMessagePresenter> implements ClubMessagePresenter.View {

    public static Fragment newInstance() {
        return new ClubMessageFragment();
    }

    private RecyclerView recyclerView;
    private ClubMessageAdapter adapter;
    private ChuManRefreshLayout refreshLayout;

    @Override
    @NonNull
    protected ClubMessagePresenter createPresenter() {
        return new ClubMessagePresenter(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v_simple_recyclerview_and_refresh, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);

        // Accept and refuse are passed on with the join id; the presenter reloads the list once
        // the request finishes.
        adapter = new ClubMessageAdapter(new ClubMessageAdapter.Listener() {
            @Override
            public void acceptJoin(String joinId) {
                getPresenter().acceptJoin(joinId);
            }

            @Override
            public void refuseJoin(String joinId) {
                getPresenter().refuseJoin(joinId);
            }

            @Override
            public void openOtherComicClub(String clubId) {
                // getActivity() is null once the fragment is detached, so the tap is ignored then.
                if (getActivity() != null) {
                    OtherComicClubMainActivity.open(new ContextProxy(getActivity()), clubId);
                }
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(1, DisplayUtils.dp2px(1f), R.color.color_f2f2f2));
        recyclerView.setBackgroundResource(R.color.white);

        refreshLayout.setEnableRefresh(true);
        // Stays off until resetContent turns it on, so no load-more can be sent before the first
        // page has arrived.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setRefreshListener(() -> getPresenter().reload());
        refreshLayout.setLodeMoreListener(() -> getPresenter().loadmore());
        // The retry on the placeholder reloads without firstRefresh, so only the pull-to-refresh
        // spinner shows, not the loading placeholder.
        adapter.setOnLoadingAgainListener(v -> getPresenter().reload());

        // The first load passes true so the loading placeholder covers the empty list until the
        // result arrives.
        getPresenter().reload(true);
    }

    @Override
    public void showReloading(boolean firstRefresh) {
        // Load-more is turned off while a reload runs; resetContent turns it back on only when
        // rows arrive.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setRefreshing(true);
        if (firstRefresh) {
            adapter.showLoadingState();
        }
    }

    @Override
    public void hideReloading(boolean firstRefresh) {
        refreshLayout.setRefreshing(false);
        // Clears the loading placeholder; the presenter calls this before showReloadNoData or
        // showReloadError, so those states replace it afterward.
        if (firstRefresh) {
            adapter.cancelEmpty();
        }
    }

    @Override
    public void showReloadError(String message) {
        adapter.showLoadFailState();
    }

    @Override
    public void showReloadNoData() {
        adapter.showEmptyState();
    }

    @Override
    public void showLoadingMore() {

    }

    @Override
    public void hideLoadingMore() {
        refreshLayout.finishLoadmore();
    }

    @Override
    public void showLoadmoreError(String message) {
        ToastUtils.show(message);
    }

    @Override
    public void showLoadmoreNoData() {
        // No more pages: load-more stays off until the next reload with rows calls resetContent.
        refreshLayout.setEnableLoadmore(false);
    }

    @Override
    public void resetContent(List<RecruitMessage> data) {
        refreshLayout.setEnableLoadmore(true);
        // Rows arrived, so any failure or empty view left from an earlier load is removed.
        adapter.cancelEmpty();
        adapter.clearData();
        adapter.addDataList(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendContent(List<RecruitMessage> data) {
        adapter.addDataList(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog(null, false, false);
    }

    @Override
    public void hideLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void showTips(String message) {
        super.dismissLoadingDialog();
    }
}
