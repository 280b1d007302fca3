/*
 * Shows the message and notification settings screen as a vertical list. On create it registers
 * two row types, shows the loading widget and asks the presenter to load the switch values. The
 * presenter then calls back into the view interface methods below: loading and error states drive
 * the loading widget, commitData fills the list, and onSwitchResult redraws one row after a toggle
 * finishes or is rolled back. The title bar action opens ChatFriendListActivity with the argument
 * 1.
 */
package com.evneren.gugu.module.friend.friend_message_setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.modules.im.friend.ChatFriendListActivity;
import com.evneren.gugu.modules.im.friend.domain.ChatSettingVal;
import com.evneren.gugu.modules.im.group.widget.ChatSettingTopTipItem;

import java.util.List;

public class FriendMessageSettingActivity extends MvpActivity<FriendMessageSettingPresenter> implements FriendMessageSettingPresenter.View {

    private TextActionTitleBar mBackTitleBarView;
    private RecyclerView mRecyclerView;
    private ComicLoadingWidget mLoadingWidget;
    private BaseRecyclerAdapter mAdapter;

    /**
     * Starts the screen with no extras, so all of its data comes from the presenter's request in
     * onCreate.
     */
    public static void open(Context context){
        Intent intent = new Intent(context, FriendMessageSettingActivity.class);
        context.startActivity(intent);
    }

    @NonNull
    @Override
    protected FriendMessageSettingPresenter createPresenter() {
        return new FriendMessageSettingPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_friend_message_setting);

        // The presenter's list mixes plain strings with ChatSettingVal rows.
        // FriendMessageSettingItem declares ChatSettingVal as its data class, so it renders the
        // setting rows.
        mAdapter = new BaseRecyclerAdapter();
        mAdapter.addRegister(new ChatSettingTopTipItem());
        mAdapter.addRegister(new FriendMessageSettingItem(new FriendMessageSettingItem.FriendMessageSettingSwitch() {
            @Override
            public void onSwitch(ChatSettingVal val) {
                // The presenter flips the row's value, sends it to the server and reports back
                // through onSwitchResult.
                getPresenter().SetUserSwitch(val);
            }
        }));

        //获取ui控件
        mBackTitleBarView = (TextActionTitleBar) findViewById(R.id.title_bar);
        mBackTitleBarView.setTitle("消息管理");
        mBackTitleBarView.setActionLabel("黑名单");
        mBackTitleBarView.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View v) {
                ChatFriendListActivity.open(FriendMessageSettingActivity.this, 1);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);


        //loading
        mLoadingWidget = (ComicLoadingWidget) findViewById(R.id.loading_layout);
        // The widget is made visible before the first request, so the screen never shows an empty
        // list without feedback. Its retry listener re-runs the same load.
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                getPresenter().GetUserSwitch();
            }
        });

        //获取数据
        getPresenter().GetUserSwitch();
    }

    @Override
    public void showReloading() {
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setComicLoading(0, 0, 0);
    }

    @Override
    public void hideReloading() {
        mLoadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void commitData(List<Object> list) {
        // addDataList appends to whatever the adapter already holds, and notifyDataSetChanged
        // rebinds every row.
        mAdapter.addDataList(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showReloadError(String msg) {
        // The error state keeps the widget visible so its retry listener can be tapped. The msg
        // text is not shown.
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setComicLoading(1, 0, 0);
    }

    @Override
    public void onSwitchResult(ChatSettingVal val) {
        // Scans the list for the first ChatSettingVal with a matching id, copies its on/off value
        // and refreshes only that position. Header strings are skipped by the instanceof check. If
        // no id matches, nothing is redrawn.
        for (int i = 0; i < mAdapter.getData().size(); i++) {
            if(mAdapter.getData().get(i) instanceof ChatSettingVal){
                ChatSettingVal val1 = (ChatSettingVal) mAdapter.getData().get(i);
                if(val1.id == val.id){
                    val1.is_on_off = val.is_on_off;
                    mAdapter.notifyItemChanged(i);
                    return;
                }
            }
        }

    }
}
