/*
 * Channel list screen that shows channels page by page and lets the user apply to join one.
 * Tapping the search header opens the separate search screen. The presenter fills the list through
 * the View callbacks, which switch the adapter's empty states and the refresh layout's load-more
 * state. ResultAdapter's listener opens the apply dialog or the channel page. The activity listens
 * on EventBus between onCreate and onDestroy; an accepted add_member_apply event marks that
 * channel as applied in the list.
 */
package com.evneren.gugu.module.channel.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.model.channel.ChannelInfo;
import com.evneren.gugu.module.search.SearchActivity;
import com.evneren.gugu.modules.channel.dialog.ChannelApplyDialog;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings("ALL")
public class ChannelSearchActivity extends MvpActivity<ChannelSearchPresenter> implements ChannelSearchPresenter.View {
    private ViewGroup layoutSearchIntroduce;
    private ChuManRefreshLayout refreshLayoutResult;
    private RecyclerView rvResult;
    private ResultAdapter adapterResult;

    @NonNull
    @Override
    protected ChannelSearchPresenter createPresenter() {
        return new ChannelSearchPresenter(this);
    }

    /**
     * Plain start with no extras; the screen needs no arguments.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, ChannelSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_search);
        initViewByInput();
        initViewByList();
        // Must follow both init calls: refresh subscribes immediately, and its doOnSubscribe calls
        // showResultReloading, which uses the adapter and refresh layout created above.
        getPresenter().refresh();
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initViewByInput() {
        layoutSearchIntroduce = findViewById(R.id.layout_search_introduce);

        // throttleLast emits only the last click in each 100 ms window, so a burst of taps opens
        // search once; bindToLifecycle ends the stream with the activity.
        RxView.clicks(layoutSearchIntroduce)
                .throttleLast(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        SearchActivity.searchChannel(getContextProxy());
                    }
                });
    }

    private void initViewByList() {
        refreshLayoutResult = findViewById(R.id.refreshlayout_result);
        rvResult = findViewById(R.id.rv_result);
        adapterResult = new ResultAdapter(new ResultAdapter.Listener() {
            @Override
            public void showApplyJoinChannel(String channelId) {
                ChannelApplyDialog.setView(ChannelSearchActivity.this, channelId);
            }

            @Override
            public void openChannelReadMain(String channelId) {
                ChannelReadMainActivity.open(new ContextProxy(ChannelSearchActivity.this), channelId);
            }
        });
        rvResult.setAdapter(adapterResult);
        rvResult.setHasFixedSize(true);
        rvResult.setFocusableInTouchMode(false);
        // Pull-to-refresh stays off. Load-more starts off and is turned on by resetResult once a
        // first page has arrived.
        refreshLayoutResult.setEnableRefresh(false);
        refreshLayoutResult.setEnableLoadmore(false);
        refreshLayoutResult.setLodeMoreListener(new ChuManRefreshLayout.ILodeMoreListener() {
            @Override
            public void onLodeMore() {
                // The presenter tracks which page comes next, so the activity only asks for more.
                getPresenter().loadMore();
            }
        });
    }


    @Subscribe
    public void onResult(ChannelCreateEvent event) {
        // Each guard must pass. The data payload must be a String, but its value is not used; the
        // id comes from channel_id instead.
        if (!event.type.equals("add_member_apply")) return;
        if (!event.action) return;
        if (!(event.data instanceof String)) return;
        String result_channelId = event.channel_id;
        if (TextUtils.isEmpty(result_channelId)) return;
        // 根据id 改变 按钮状态
        adapterResult.changeApplyStatus(result_channelId);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void showResultReloading() {
        // Load-more is switched off while the first page reloads, so no page request can overlap
        // it.
        refreshLayoutResult.setEnableLoadmore(false);
        adapterResult.showLoadingState();
    }

    @Override
    public void hideResultReloading() {
        // Clears the loading placeholder on both success and failure, before the presenter picks
        // the next state.
        adapterResult.cancelEmpty();
    }

    @Override
    public void showResultReloadError(String err) {
        adapterResult.showLoadErrorState();
    }

    @Override
    public void showResultReloadNoData() {
        adapterResult.showNoDataState();
    }

    @Override
    public void showResultLoadMoreError(String err) {
        // Stops the spinner but leaves load-more enabled, so pulling again retries the same page.
        refreshLayoutResult.finishLoadmore();
        ToastUtils.show(err);
    }

    @Override
    public void showResultLoadMoreNoData() {
        refreshLayoutResult.finishLoadmore();
        // Turns further loading off until the next resetResult.
        refreshLayoutResult.setEnableLoadmore(false);
    }

    @Override
    public void resetResult(List<ChannelInfo> data) {
        // Order matters: the placeholder is cleared and the list replaced before the redraw, and
        // load-more is enabled only after data is shown.
        adapterResult.cancelEmpty();
        adapterResult.clearData();
        adapterResult.addDataList(data);
        adapterResult.notifyDataSetChanged();
        refreshLayoutResult.setEnableLoadmore(true);
    }

    @Override
    public void appendResult(List<ChannelInfo> data) {
        // Ends the load-more spinner, then adds the page after the existing rows.
        refreshLayoutResult.finishLoadmore();
        adapterResult.addDataList(data);
        adapterResult.notifyDataSetChanged();
    }
}
