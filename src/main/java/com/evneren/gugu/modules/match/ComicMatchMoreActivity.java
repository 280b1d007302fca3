/*
 * Lists matches fetched from MatchMoreApi. initData runs on each onResume, after a pull-to-refresh
 * (500 ms later) and on receiver message 41, and each call builds a new API object. Each success
 * starts the shared TimerUtils timer and installs a fresh adapter that also handles row clicks.
 * The timer is stopped on pause, before a pull reload and on message 41, so it only runs after a
 * load succeeds. The activity registers itself as a receiver between onStart and onStop.
 */
package com.evneren.gugu.modules.match;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.match.MatchMoreApi;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ReceiverUtils;
import com.evneren.gugu.common.utils.TimerUtils;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.match.adapter.MatchMoreListAdapter;
import com.evneren.gugu.modules.match.domain.MatchList;

import java.util.ArrayList;
import java.util.List;

public class ComicMatchMoreActivity extends BaseActivity implements MatchMoreApi.IMatchMoreApiCallBack, ReceiverUtils.MessageReceiver {

    private ListView mListView;
    private ChuManRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serials_match);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ReceiverUtils.addReceiver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ReceiverUtils.removeReceiver(this);
    }

    public static void open(Context c) {
        IntentUtil.startActivity(c, ComicMatchMoreActivity.class);
    }

    private void initView() {
        BackTitleBarView titleBarView = (BackTitleBarView) findViewById(R.id.titleBar);
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        mListView = (ListView) findViewById(R.id.listView);
        swipeRefreshLayout = (ChuManRefreshLayout) findViewById(R.id.refresh_container);
        swipeRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The Handler is created on the main thread, so the delayed Runnable also runs
                // there and may touch views. The spinner is cleared before the reload starts, not
                // when the data returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        // Stops the timer before reloading; onMatchMoreApiSucceed starts it again
                        // once the new list arrives.
                        TimerUtils.getInstance().stopTimer();
                        initData();
                    }
                }, 500);
            }
        });
    }

    private void back() {
        finish();
    }

    private void initData() {
        // Each call uses a new API instance, so overlapping refreshes each deliver their own
        // callback.
        MatchMoreApi api = new MatchMoreApi(this);
        api.matchMore(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Appends the 1-based position to each match name: a list [A, B] gives "A1" and "B2". Each
     * entry is also traced as it goes.
     */
    private List<String> getData(List<MatchList> matchLists) {
        List<String> data = new ArrayList<>();
        for (int i = 0; i < matchLists.size(); i++) {
            CreateUtils.trace(this, "onMatchMoreApiSucceed() matchList = " + matchLists.get(i).toString());
            data.add(matchLists.get(i).getMatch_name() + (i + 1));
        }
        return data;
    }

    @Override
    public void onMessage(int receiverType, Bundle bundle) {
        // Only type 41 causes a reload, with the timer stopped first as in pull-to-refresh.
        if (receiverType == 41) {
            TimerUtils.getInstance().stopTimer();
            initData();
        }
    }

    @Override
    public void onMatchMoreApiSucceed(List<MatchList> data) {
        TimerUtils.getInstance().startTimer();
        // Each load replaces the adapter, dropping the previous rows. The adapter itself is the
        // row-click listener.
        MatchMoreListAdapter adapter = new MatchMoreListAdapter(this, data);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(adapter);
    }

    @Override
    public void onMatchMoreApiNetworkError() {

    }

    @Override
    public void onMatchMoreApiServiceError() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with startTimer in the success callback, so the timer does not run while the
        // screen is paused.
        TimerUtils.getInstance().stopTimer();
    }
}
