/*
 * Screen for one paged list of notices. onCreate sets the layout and title and wires the back
 * button. It then hands the refresh layout, recycler, loading widget and both adapter items to
 * RvMvpActivity.bindRefreshLayout. The presenter, built in createPresenter, reports the notice
 * type through setType, which forwards it to both items.
 */
package com.evneren.gugu.modules.message.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.RvMvpActivity;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.lib.recyclerview.AdapterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One list of notices, chosen by EXTRA_TYPE (for example 1 comments, 6 works, 7 official) under
 * the EXTRA_TITLE title. The presenter reads the type from the intent extras and pages the list.
 */
public class MessageInfoListActivity extends RvMvpActivity<MessageInfoListPresenter, Object> implements MessageInfoListPresenter.View {

    /**
     * These keys are public so other entry points can build or fill in the extras under the same
     * names.
     */
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";

    /**
     * Two item kinds are registered so one list can hold both notification rows and notice-message
     * rows.
     */
    private final NotificationAdapterItem notificationItem = new NotificationAdapterItem();
    private final NoticeMessageAdapterItem noticeMessageItem = new NoticeMessageAdapterItem();

    public static void open(@NonNull Context context, String title, int type) {
        Intent intent = new Intent(context, MessageInfoListActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @NonNull
    @Override
    protected MessageInfoListPresenter createPresenter() {
        return new MessageInfoListPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_info_list);
        BackTitleBarView titleBarView = findViewById(R.id.title_bar);
        // A missing extra gives a null title.
        titleBarView.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        titleBarView.setOnBackClickListener(view -> onBackPressed());

        ChuManRefreshLayout refreshLayout = findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        ComicLoadingWidget loadingWidget = findViewById(R.id.loading_widget);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Both items are registered together; choosing between them for each row is left to the
        // AdapterItems and bindRefreshLayout.
        List<AdapterItem<?>> items = new ArrayList<>();
        items.add(notificationItem);
        items.add(noticeMessageItem);
        bindRefreshLayout(refreshLayout, recyclerView, loadingWidget, items);
    }

    @Override
    public void setType(int type) {
        // Both items are created before the type is known and receive it only through this call.
        notificationItem.setType(type);
        noticeMessageItem.setType(type);
    }
}
