/*
 * Shows a paged, pull-to-refresh list of notifications. onCreate builds an EmptyRecyclerAdapter
 * with MessageAdapterItem registered for Notification rows and adds a divider. It hands the
 * adapter and the refresh layout to bindRefreshLayout from ListMvpActivity, then asks the
 * presenter for the first page; the presenter's loadData supplies each page.
 */
package com.evneren.gugu.modules.another.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.ListMvpActivity;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.model.notification.Notification;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

public class TrendMessageListActivity extends ListMvpActivity<TrendMessageListPresenter, Notification> implements TrendMessageListPresenter.View {
    private ChuManRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EmptyRecyclerAdapter adapter;

    /**
     * Starts the screen with a plain intent that carries no extras.
     */
    public static void open(@NonNull Context context) {
        context.startActivity(new Intent(context, TrendMessageListActivity.class));
    }

    @NonNull
    @Override
    protected TrendMessageListPresenter createPresenter() {
        return new TrendMessageListPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_message);
        refreshLayout = (ChuManRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new EmptyRecyclerAdapter();
        // Registering MessageAdapterItem lets the adapter render Notification items, so it has to
        // happen before any data is loaded.
        adapter.addRegister(new MessageAdapterItem());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Draws a vertical-list divider 1 dp thick in color_e5e5e5 between rows.
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(
                LinearLayoutManager.VERTICAL, DisplayUtils.dp2px(1), R.color.color_e5e5e5
        ));
        // This binding is set up before getPresenter().refresh(), so the layout and adapter are
        // already wired up when the first page is requested.
        bindRefreshLayout(refreshLayout, adapter);
        getPresenter().refresh();
    }

}
