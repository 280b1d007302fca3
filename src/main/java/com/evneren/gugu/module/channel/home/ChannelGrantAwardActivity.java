/*
 * Screen where a channel's reward members are listed, each is given an amount through an input
 * dialog, and the whole grant is submitted. Every decision goes to the presenter that the MVP
 * wrapper hands out in onStart. The adapter, refresh layout, loading widget and submit button call
 * into that presenter, and it calls back through the View methods to fill the list, switch refresh
 * and load-more on or off, show dialogs and update the totals. The launching activity opens this
 * screen with openEditorForResult or openAuthorForResult. When ChannelGrantAwardConfirmActivity
 * later reports RESULT_OK, this screen finishes with RESULT_OK, which the launching activity
 * detects through handleOnResult.
 */
package com.evneren.gugu.module.channel.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.model.channel.ChannelRewardMember;
import com.evneren.gugu.data.model.channel.ListChannelRewardMember;
import com.evneren.gugu.data.model.channel.WealthInfo;
import com.evneren.gugu.module.channel.award.RepetitionRewardDialog;
import com.evneren.gugu.module.channel.home.presenter.AbsChannelGrantAwardActivityPresenter;
import com.evneren.gugu.module.channel.home.presenter.ChannelGrantAwardActivityAgencyPresenter;
import com.evneren.gugu.modules.channel.award.adapter.ChannelGrantAwardAdapter;
import com.evneren.gugu.modules.channel.dialog.GrantAwardInputMoneyDialog;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.lib.core.common.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChannelGrantAwardActivity extends MvpActivity<ChannelGrantAwardActivityAgencyPresenter> implements ChannelGrantAwardActivityAgencyPresenter.View {

    /**
     * Shared by both launchers and by handleOnResult, so a caller's request code and the check in
     * handleOnResult always agree.
     */
    private static final int REQUEST_CODE_COMPLETE = 110;
    /**
     * Intent key for the channel id that every requestData call in this class sends to the
     * presenter.
     */
    private static final String EXTRA_ID = "EXTRA_ID";
    private TextView tvAdvertising;
    private RecyclerView recyclerView;
    private ChannelGrantAwardAdapter adapter;
    private TextView btnSubmit;
    private ComicLoadingWidget loadingWidget;
    private ChuManRefreshLayout refreshLayout;
    private AbsChannelGrantAwardActivityPresenter presenter;
    private TextView tvCountGemsValue;
    private TextView tvGoldValue;
    private String channelId;

    /**
     * Starts this screen for a result under REQUEST_CODE_COMPLETE with extra_type 1. The caller
     * should pass its onActivityResult arguments to handleOnResult.
     */
    public static void openEditorForResult(Activity activity, String channelId) {
        Intent intent = new Intent(activity, ChannelGrantAwardActivity.class);
        intent.putExtra(EXTRA_ID, channelId);
        intent.putExtra("extra_type", 1);//1表示代表总编，2代表作者
        activity.startActivityForResult(intent, REQUEST_CODE_COMPLETE);
    }

    /**
     * Same launch as openEditorForResult, differing only in extra_type 2.
     */
    public static void openAuthorForResult(Activity activity, String channelId) {
        Intent intent = new Intent(activity, ChannelGrantAwardActivity.class);
        intent.putExtra(EXTRA_ID, channelId);
        intent.putExtra("extra_type", 2);//1表示代表总编，2代表作者
        activity.startActivityForResult(intent, REQUEST_CODE_COMPLETE);
    }

    /**
     * Fires the callback with true and returns true only when the request code matches and the
     * result is RESULT_OK. A null callback returns false even for a matching result.
     */
    public static boolean handleOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<Boolean> callback) {
        if (callback == null) {
            return false;
        }
        if (requestCode == REQUEST_CODE_COMPLETE && resultCode == Activity.RESULT_OK) {
            callback.onResult(true);
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    protected ChannelGrantAwardActivityAgencyPresenter createPresenter() {
        return new ChannelGrantAwardActivityAgencyPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_grant_member);
        // May be null if the intent lacks the extra; it is passed unchanged to requestData.
        channelId = getIntent().getStringExtra(EXTRA_ID);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listeners wired in initView read this field only when they fire, which happens
        // through user interaction after onStart has set it.
        this.presenter = getPresenter().getPresenter();
        // The null check makes adapter creation and the first load happen once per activity
        // instance. Later onStart calls, such as returning from the confirm screen, only refresh
        // the presenter field and do not reload.
        if (adapter == null) {
            adapter = new ChannelGrantAwardAdapter(this, new ChannelGrantAwardAdapter.ItemListener() {
                @Override
                public void onClickInputMoney(ChannelRewardMember member) {
                    presenter.onClickInputMoney(member);
                }
            }, presenter);
            recyclerView.setAdapter(adapter);
            // First page load; the presenter answers through resetBeanData or one of the
            // loading-state methods.
            presenter.requestData(channelId);
        }
    }

    private void initView() {
        tvCountGemsValue = (TextView) findViewById(R.id.tv_count_gems_value);
        tvGoldValue = (TextView) findViewById(R.id.tv_gold_value);
        btnSubmit = (TextView) findViewById(R.id.btn_submit);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        tvAdvertising = (TextView) findViewById(R.id.tv_advertising);
        loadingWidget = (ComicLoadingWidget) findViewById(R.id.loading);
        refreshLayout = (ChuManRefreshLayout) findViewById(R.id.refresh);
        // Pull-to-refresh stays off until the presenter turns it on through setRefreshEnabled.
        setRefreshEnabled(false);
        refreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts from the first page with the same call used for the initial
                // load.
                presenter.requestData(channelId);
            }
        });
        refreshLayout.setLodeMoreListener(new ChuManRefreshLayout.ILodeMoreListener() {
            @Override
            public void onLodeMore() {
                presenter.loadMore();
            }
        });
        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                presenter.requestData(channelId);
            }
        });
        // throttleFirst passes only the first tap in each 300 ms window. For example, taps at 0,
        // 100 and 350 ms submit twice, at 0 and 350 ms.
        RxView.clicks(btnSubmit).throttleFirst(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                presenter.onClickSubmit();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed confirm step counts. Setting RESULT_OK before finish is what lets this
        // screen's own caller see success in handleOnResult.
        ChannelGrantAwardConfirmActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any loading dialog and the last input dialog so neither stays attached to the
        // destroyed activity's window.
        dismissLoadingDialog();
        if (inputMoneyDialog != null) {
            inputMoneyDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation proceeds only when onPreExit returns true; otherwise the screen stays
        // open.
        if (presenter.onPreExit()) {
            super.onBackPressed();
        }
    }

    /**
     * Holds only the most recent dialog; each showGrantAwardDialog call replaces it.
     */
    private GrantAwardInputMoneyDialog inputMoneyDialog;

    @Override
    public void resetBeanData(ListChannelRewardMember data) {
        // A notiFlag of 1 shows the advertising text, and any other value hides it.
        showAdvertising(data.getNotiFlag() == 1);
        adapter.setListRewardMember(data);
        adapter.notifyDataSetChanged();
        // Ends both refresh and load-more indicators, whichever gesture started the load.
        refreshLayout.finishRefreshing();
        refreshLayout.finishLoadmore();
    }

    @Override
    public void addListData(List<ChannelRewardMember> data) {
        // Appends a further page to the existing rows rather than replacing them.
        adapter.addData(data);
        adapter.notifyDataSetChanged();
        refreshLayout.finishRefreshing();
        refreshLayout.finishLoadmore();
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnableRefresh(enabled);
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        refreshLayout.setEnableLoadmore(enabled);
        // Closes any load-more indicator still running so it does not stay visible after the
        // setting changes.
        refreshLayout.finishLoadmore();
    }

    @Override
    public ChannelGrantAwardAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void showAdvertising(boolean show) {
        tvAdvertising.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSubmitBtnEnabled(boolean enabled) {
        btnSubmit.setEnabled(enabled);
    }

    @Override
    public void setTotalReward(int countGems, int gold) {
        // The shown totals come from the adapter's own gem and gold sums, formatted by
        // StringUtils.formatUnit.
        tvCountGemsValue.setText(StringUtils.formatUnit(adapter.getCountGems()));
        tvGoldValue.setText(StringUtils.formatUnit(adapter.getCountGold()));
    }

    @Override
    public void showLoading() {
        // The first argument picks the widget state as these methods use it: 0 for loading, 1 for
        // failure, 2 for empty.
        loadingWidget.setComicLoading(0, 0, 0);
        loadingWidget.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeLoading() {
        loadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingFail() {
        loadingWidget.setComicLoading(1, 0, 0);
        loadingWidget.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadEmpty() {
        loadingWidget.setComicLoading(2, 0, 0);
        loadingWidget.setVisibility(View.VISIBLE);
    }


    @Override
    public void showGrantAwardDialog(@NonNull ChannelRewardMember member, WealthInfo wealthInfo,
                                     GrantAwardInputMoneyDialog.OnInputChangedListener inputChangedListener) {

        // The dialog is pre-filled with the member's current reward value, and each input change
        // goes to the presenter's listener.
        inputMoneyDialog = new GrantAwardInputMoneyDialog(this, member, wealthInfo)
                .setLastValue(member.getRewardValue())
                .setOnInputChangedListener(inputChangedListener);
        inputMoneyDialog.show();
    }

    @Override
    public void showRepetitionRewardDialog(Context activity, String text, int countNum, RepetitionRewardDialog.IRepetitionRewardDialog iRepetitionRewardDialog) {
        RepetitionRewardDialog.showRepetitionRewardDialog(activity, text, countNum, iRepetitionRewardDialog);
    }

    @Override
    public void showEditDialog() {
        // The confirm callback is empty, so confirming leaves the screen open. Cancelling finishes
        // it without setting a result, so the caller's handleOnResult returns false.
        CommonDialog.setView(this, getResources().getString(R.string.activity_channel_grant_award_exit_text),
                getResources().getString(R.string.channel_grant_reward_confirm_stepback),
                getResources().getString(R.string.sa_logout),
                new CommonDialog.ICommonDialogCallback() {
                    @Override
                    public void onClickConfirm() {

                    }
                }, new CommonDialog.ICommonDialogCancelCallback() {
                    @Override
                    public void onClickCancel() {
                        finish();
                    }
                });
    }

    @Override
    public Activity getActivity() {
        // Lets the presenter use this screen as an Activity context.
        return this;
    }

}
