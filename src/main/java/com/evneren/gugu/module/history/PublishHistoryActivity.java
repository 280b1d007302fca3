/*
 * Shows the publish history of one comic or movie work, with pull-to-refresh and a confirm dialog.
 * The static openers put the work id and a WorksType code into the intent, and createPresenter
 * uses that code to pick the comic or movie presenter. The presenter fills the shared
 * MultipleTypeRecyclerAdapter and drives the screen through the PublishHistoryView callbacks.
 * Refresh gestures and dialog answers are routed back to the presenter.
 */
package com.evneren.gugu.module.history;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

public class PublishHistoryActivity extends MvpActivity<PublishHistoryPresenter>
        implements PublishHistoryPresenter.PublishHistoryView {
    private ChuManRefreshLayout srlContent;
    private RecyclerView rvContent;
    private MultipleTypeRecyclerAdapter adapter;
    private CommandDialog commandDialog;

    /**
     * Starts the screen for a comic work. The result comes back to the caller under request code
     * 1005, the same code the movie opener uses.
     */
    public static void openComicPublishHistory(ContextProxy contextProxy, String workId) {
        Intent intent = new Intent(contextProxy.getContext(), PublishHistoryActivity.class);
        intent.putExtra("extra_id", workId);
        intent.putExtra("extra_type", WorksType.ComicSingle.code);
        contextProxy.startActivityForResultFroce(intent, 1005);
    }

    public static void openMoviePublishHistory(ContextProxy contextProxy, String workId) {
        Intent intent = new Intent(contextProxy.getContext(), PublishHistoryActivity.class);
        intent.putExtra("extra_id", workId);
        intent.putExtra("extra_type", WorksType.MovieSingle.code);
        contextProxy.startActivityForResultFroce(intent, 1005);
    }

    @NonNull
    @Override
    protected PublishHistoryPresenter createPresenter() {
        return null;
    }

    /**
     * Any type other than the movie code yields the comic presenter. That includes a missing
     * extra, which defaults to the comic code.
     */
    @Nullable
    @Override
    protected PublishHistoryPresenter createPresenter(Intent intent, Bundle savedInstanceState) {
        String workId = intent.getStringExtra("extra_id");
        int workType = intent.getIntExtra("extra_type", WorksType.ComicSingle.code);
        if (workType == WorksType.MovieSingle.code) {
            return new MoviePublishHistoryPresenter(this, workId);
        }
        return new ComicPublishHistoryPresenter(this, workId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_history);

        srlContent = findViewById(R.id.srl_content);
        rvContent = findViewById(R.id.rv_content);

        // Pull-to-refresh and a click on the empty-state message both call the presenter's
        // refresh, so an empty or failed load can be retried either way.
        srlContent.setRefreshListener(getPresenter()::refresh);
        // Only refresh is offered, so the list is loaded in one piece with no paging.
        srlContent.setEnableLoadmore(false);

        rvContent.setLayoutManager(new LinearLayoutManager(this));
        // The empty item is registered first, and then the presenter registers its own item types.
        // Only after both steps is the adapter attached to the RecyclerView.
        adapter = MultipleTypeRecyclerAdapter.create(this);
        adapter.register(new EmptyAdapterItem().onClickEmptyMsg(new ComicLoadingWidget.OnClickMsgListener(1) {
            @Override
            public void onClickMsg(int mode, View view) {
                getPresenter().refresh();
            }
        }));

        getPresenter().setupRecyclerAdapter(adapter);

        rvContent.setAdapter(adapter);
    }

    @Override
    public MultipleTypeRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void finishRefresh() {
        srlContent.finishRefreshing();
    }

    @Override
    public void showEmpty() {
        // EmptyAdapterItem switches the adapter to its empty placeholder. A full
        // notifyDataSetChanged follows because the whole displayed list changes, not a single row.
        EmptyAdapterItem.showEmpty(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError() {
        EmptyAdapterItem.showError(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        EmptyAdapterItem.showLoading(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showCommandDialog(ConfirmCommand command) {
        // The dialog and its listener are created once and then reused. Each call only swaps in
        // the new command before showing, so the presenter receives whichever command was shown
        // last.
        if (commandDialog == null) {
            commandDialog = new CommandDialog(this);
            commandDialog.setOnCommandListener(new OnCommandListener() {
                @Override
                public void onRejectConfirmCommand(ConfirmCommand command) {
                    getPresenter().onRejectCommand(command);
                }

                @Override
                public void onAcceptConfirmCommand(ConfirmCommand command) {
                    getPresenter().onAcceptCommand(command);
                }
            });
        }
        commandDialog.setCommand(command);
        commandDialog.show();
    }
}
