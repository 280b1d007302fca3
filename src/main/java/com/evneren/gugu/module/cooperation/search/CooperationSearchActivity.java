/*
 * Search screen for cooperation posts within one works classification, acting as a passive view
 * for CooperationSearchPresenter. User input goes to the presenter: submitted keywords, history
 * taps, text edits and load-more requests. The presenter answers through the View callbacks below,
 * which switch between the history list and the result list and fill whichever is shown. The
 * classification arrives as an int intent extra, is turned back into a WorksClassify, and is
 * handed to the presenter before any request runs. While the activity lives it listens on EventBus
 * for successful applications, so it can update the matching result row in place.
 */
package com.evneren.gugu.module.cooperation.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.widget.SearchTabView;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.model.cooperation.FilterCooperation;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.module.common.HistoryAdapter;
import com.evneren.gugu.module.cooperation.apply.ApplyCooperationActivity;
import com.evneren.gugu.module.cooperation.apply.ApplyCooperationEvent;
import com.evneren.gugu.module.cooperation.applydetail.ApplyDetailActivity;
import com.evneren.gugu.module.cooperation.detail.CooperationDetailActivity;
import com.evneren.gugu.module.cooperation.list.CooperationWorksRecyclerItem;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CooperationSearchActivity extends MvpActivity<CooperationSearchPresenter>
        implements CooperationSearchPresenter.View {
    public static final String EXTRA_TYPE = "EXTRA_TYPE";

    /**
     * Only classify.code travels in the intent, so classify must not be null. onCreate rebuilds
     * the enum from the code with WorksClassify.valueOf.
     */
    public static void open(@NonNull Context context, @NonNull WorksClassify classify){
        Intent intent = new Intent(context, CooperationSearchActivity.class);
        intent.putExtra(EXTRA_TYPE, classify.code);
        context.startActivity(intent);
    }

    /**
     * The classification rebuilt from the intent extra. It is also pushed into the presenter,
     * which uses it for every search and history call.
     */
    private WorksClassify classify;
    private SearchTabView searchTabView;
    private RecyclerView rvHistory;
    private ChuManRefreshLayout refreshLayoutResult;
    private RecyclerView rvResult;
    private HistoryAdapter adapterHistory;
    private ResultAdapter adapterResult;

    @Override
    @NonNull
    protected CooperationSearchPresenter createPresenter() {
        return new CooperationSearchPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation_search);

        // setClassify must run before loadHistory at the end of onCreate, and before any search,
        // because the presenter reads classify on each repository call.
        classify = WorksClassify.valueOf(getIntent().getIntExtra(EXTRA_TYPE, -1));
        getPresenter().setClassify(classify);

        searchTabView = findViewById(R.id.search_tab_view);
        rvHistory = findViewById(R.id.rv_history_list);
        refreshLayoutResult = findViewById(R.id.refreshlayout_result_list);
        rvResult = findViewById(R.id.rv_result_list);

        // adapterResult is assigned further down in onCreate, but these callbacks fire only on
        // user input after onCreate has finished. The keyword is given to the adapter before
        // searching so rows bound for this search can use it.
        searchTabView.setListener(new SearchTabView.OnSearchListener() {
            @Override
            public void onSearchListener(String keyword) {
                adapterResult.setKeyword(keyword);
                getPresenter().search(keyword);
            }

            @Override
            public void onClearKeywords() {
                getPresenter().clearKeyword();
            }

            @Override
            public void onBackPressed() {
                finish();
            }
        });
        // textChanges emits the current text on subscribe and again on each edit. The presenter
        // reacts only to empty text, by showing and reloading history. Setting the box to ""
        // through setKeyword therefore also brings history back. bindToLifecycle ends the
        // subscription with the activity.
        RxTextView.textChanges(searchTabView.getEtSearch())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<CharSequence>bindToLifecycle())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) {
                        getPresenter().onKeywordChanged(charSequence.toString());
                    }
                });

        // History rows forward clear-all, remove-one and tap-to-search to the presenter. A tapped
        // entry goes down the same path as a submitted keyword.
        adapterHistory = new HistoryAdapter(new HistoryAdapter.Listener() {
            @Override
            public void clearAllHistory() {
                getPresenter().clearAllHistory();
            }

            @Override
            public void removeHistory(String keyword) {
                getPresenter().removeHistory(keyword);
            }

            @Override
            public void search(String keyword) {
                adapterResult.setKeyword(keyword);
                getPresenter().search(keyword);
            }
        });
        rvHistory.setAdapter(adapterHistory);
        rvHistory.setHasFixedSize(true);

        // Each row action on a result opens another screen for the given cooperation, application
        // or user id.
        adapterResult = new ResultAdapter(new CooperationWorksRecyclerItem.JumpListener() {
            @Override
            public void openApplyCooperation(String cooperationId) {
                ApplyCooperationActivity.apply(CooperationSearchActivity.this, cooperationId);
            }

            @Override
            public void openCooperationDetail(String cooperationId) {
                CooperationDetailActivity.open(CooperationSearchActivity.this, cooperationId);
            }

            @Override
            public void openApplyDetail(String applyId) {
                ApplyDetailActivity.open(CooperationSearchActivity.this, applyId);
            }

            @Override
            public void openUserDetail(String userId) {
                AnotherNewActivity.open(CooperationSearchActivity.this, userId);
            }
        });
        rvResult.setAdapter(adapterResult);
        rvResult.setHasFixedSize(true);
        // Pull-to-refresh stays off for good. Load-more starts off, resetResult turns it on once a
        // non-empty first page arrives, and an empty page turns it off again.
        refreshLayoutResult.setEnableRefresh(false);
        refreshLayoutResult.setEnableLoadmore(false);
        // The next-page request uses the keyword and page number stored in the presenter, not the
        // text currently in the box.
        refreshLayoutResult.setLodeMoreListener(new ChuManRefreshLayout.ILodeMoreListener() {
            @Override
            public void onLodeMore() {
                getPresenter().searchNextPage();
            }
        });

        getPresenter().loadHistory();
        // Registration comes after the adapters exist, because the event handler writes to
        // adapterResult.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops EventBus from calling into a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread because it changes adapter data. An application that succeeded
     * elsewhere marks the matching row with status false, which ResultAdapter stores as 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyCooperationSuccessEvent(ApplyCooperationEvent event) {
        String cooperationId = event.cooperationId;
        String applyCooperationId = event.applyCooperationId;
        adapterResult.changeCooperationStatus(cooperationId, applyCooperationId, false);
    }

    @Override
    public void setKeyword(String keyword) {
        searchTabView.setText(keyword);
    }

    @Override
    public void showHistory() {
        rvHistory.setVisibility(View.VISIBLE);
        refreshLayoutResult.setVisibility(View.GONE);
    }

    @Override
    public void showResult() {
        refreshLayoutResult.setVisibility(View.VISIBLE);
        rvHistory.setVisibility(View.GONE);
    }

    @Override
    public void showResultReloading() {
        adapterResult.showLoadingState();
        adapterResult.notifyDataSetChanged();
    }

    @Override
    public void hideResultReloading() {
        adapterResult.cancelEmpty();
        adapterResult.notifyDataSetChanged();
    }

    @Override
    public void showResultReloadError(String error) {
        ToastUtils.show(error);
    }

    @Override
    public void showResultReloadNoData() {
        refreshLayoutResult.setEnableLoadmore(false);
        adapterResult.showEmptyState();
        adapterResult.notifyDataSetChanged();
    }

    @Override
    public void resetResult(List<FilterCooperation> data) {
        refreshLayoutResult.setEnableLoadmore(true);
        adapterResult.cancelEmpty();
        adapterResult.clearData();
        adapterResult.addDataList(data);
        adapterResult.notifyDataSetChanged();
    }

    @Override
    public void showResultLoadingMore() {

    }

    @Override
    public void hideResultLoadingMore() {
        refreshLayoutResult.finishLoadmore();
    }

    @Override
    public void showResultLoadmoreError(String error) {
        ToastUtils.show(error);
    }

    @Override
    public void showResultLoadmoreNoData() {
        refreshLayoutResult.setEnableLoadmore(false);
    }

    @Override
    public void appendResult(List<FilterCooperation> data) {
        adapterResult.addDataList(data);
        adapterResult.notifyDataSetChanged();
    }

    @Override
    public void showHistoryReloadNoData() {
        adapterHistory.cancelEmpty();
        adapterHistory.notifyDataSetChanged();
    }

    @Override
    public void resetHistory(List<String> data) {
        adapterHistory.cancelEmpty();
        adapterHistory.clearData();
        adapterHistory.addDataList(data);
        adapterHistory.notifyDataSetChanged();
    }
}
