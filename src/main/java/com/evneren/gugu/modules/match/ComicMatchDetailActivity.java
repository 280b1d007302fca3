/*
 * Shows one match's detail screen: a header, two tab pages (works and awards) and a bottom join
 * button. The match id comes from the launching intent, and every onResume requests MatchInfoApi.
 * The success callback fills the header and title, stores the result in the public data and
 * matchState fields, and sets the bottom button. Pull-to-refresh and the header countdown ending
 * both go through refreshData, which waits 500 ms, re-requests the match info and reloads the
 * visible tab. A message receiver is registered only between onStart and onStop, and it stops the
 * refresh spinner.
 */
package com.evneren.gugu.modules.match;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.match.MatchInfoApi;
import com.evneren.gugu.common.testdropmy.BaseDragTopPagerActivity;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ReceiverUtils;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.home.MatchDetailHeaderView;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.refresh.StickyNavLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBarView;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.match.domain.MatchInfo;
import com.evneren.gugu.modules.pencel.CreateFragmentController;
import com.evneren.gugu.modules.match.fragment.MatchAwardFragment;
import com.evneren.gugu.modules.match.fragment.MatchWorkFragment;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own listener for header description show/hide, countdown end, match-info API
 * results and join-button clicks, so all of those callbacks arrive here.
 */
public class ComicMatchDetailActivity extends BaseDragTopPagerActivity implements MatchDetailHeaderView.OnClickDesListener, MatchDetailHeaderView.OnTimeOverListener, MatchInfoApi.IMatchInfoApiCallBack, View.OnClickListener {

    private StickyNavLayout stickyNavLayout;
    private TextActionTitleBarView titleBarView;
    private ChuManRefreshLayout mSwipeRefreshLayout;
    private MatchDetailHeaderView matchDetailHeaderView;
    /**
     * Stays 0 when the intent has no "matchId" extra, and initData then makes no request.
     */
    private int matchId;
    private TextView joinMatch;
    private MatchInfoApi matchInfoApi;
    private View bottomView;
    /**
     * Both are set only in onMatchInfoApiSucceed, so they hold 0 and null until the first
     * successful load.
     */
    public int matchState;
    public MatchInfo data;

    /**
     * The extra keys "title" and "matchId" must match the keys read back in initView.
     */
    public static void open(Context c, String title,int matchId) {
        Intent intent = new Intent();
        intent.putExtra("title",title);
        intent.putExtra("matchId",matchId);
        intent.setClass(c, ComicMatchDetailActivity.class);
        IntentUtil.startActivity(c, intent);
    }

    /**
     * Opened from a fragment; RESULT_OK comes back to it as REQUEST_MATCH when this screen is left.
     */
    public static void openForResult(Fragment fragment, String title, int matchId) {
        Intent intent = new Intent();
        intent.putExtra("title",title);
        intent.putExtra("matchId",matchId);
        intent.setClass(fragment.getActivity(), ComicMatchDetailActivity.class);
        fragment.startActivityForResult(intent, CreateFragmentController.REQUEST_MATCH);
    }

    /**
     * Reacts only to receiver type 51, which clears the pull-to-refresh indicator, and ignores
     * every other type. Registration follows onStart/onStop, so no messages arrive while the
     * screen is stopped.
     */
    private ReceiverUtils.MessageReceiver mReceiver = new ReceiverUtils.MessageReceiver(){

        @Override
        public void onMessage(int receiverType, Bundle bundle) {
            if (receiverType == 51) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }

    };

    /**
     * Reassigned each time getFragmentList builds a new list, so it refers to the most recently
     * created works fragment.
     */
    public MatchWorkFragment mMatchWorkFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setials_detail);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ReceiverUtils.addReceiver( mReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ReceiverUtils.removeReceiver(mReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means a return from the join or serial screens shows the
        // current has_join state on the bottom button.
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the header countdown while the screen is in the background.
        matchDetailHeaderView.timeCountDownStop();
    }

    private void initView() {
        titleBarView = (TextActionTitleBarView) findViewById(R.id.title_bar);
        mSwipeRefreshLayout = (ChuManRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        matchDetailHeaderView = (MatchDetailHeaderView) findViewById(R.id.matchDetailHeaderView);
        stickyNavLayout = (StickyNavLayout) findViewById(R.id.stickyNavLayout);
        joinMatch = (TextView) findViewById(R.id.join_match);
        bottomView = findViewById(R.id.framelayout);
        String title = getIntent().getStringExtra("title");
        titleBarView.setTitle(title);
        // Defaults to 0 when the extra is missing.
        matchId = getIntent().getIntExtra("matchId",0);
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        titleBarView.setActionLabel(R.string.weibo_match_old);
        titleBarView.setOnActionClickListener(new TextActionTitleBarView.OnActionClickListener() {
            @Override
            public void onClick(View view) {
                UmengTrackUtils.clickPastMatch();
                ComicMatchMoreActivity.open(ComicMatchDetailActivity.this);
            }
        });
        // Runs after matchId is read, because getFragmentList copies matchId into both fragments'
        // arguments.
        bindPagerFragment(getSupportFragmentManager());
        matchDetailHeaderView.setOnClickDesListener(this);
        matchDetailHeaderView.setOnTimeOverListener(this);
        joinMatch.setOnClickListener( this);


        mSwipeRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        joinMatch.setOnClickListener( this);

    }

    private void refreshData() {
        // Observable.timer emits on RxJava's computation scheduler, so observeOn(mainThread) is
        // needed before touching views. The 500 ms delay postpones the reload after the pull or
        // the countdown end.
        Observable.timer(500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).compose(RxUtil.bindToLifecycle(this)).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {

                CreateUtils.trace(this, "mSwipeRefreshLayout.setOnRefreshListener.onRefresh");
                // Reloads the header first and then, if the pager is ready, only the tab at the
                // current position.
                initData();

                // Guards the case where the pager or its adapter is not set yet, for example a
                // refresh arriving before binding finished.
                if (getViewPager() == null || getViewPager().getAdapter() == null){
                    return;
                }

                ViewPagerStateFragmentAdapter adapter = (ViewPagerStateFragmentAdapter) getViewPager().getAdapter();
                Fragment currFragment = adapter.getItem(getViewPager().getCurrentItem());

                if (currFragment == null) return;

                // Position 0 is the works fragment and position 1 the awards fragment, following
                // getFragmentList order. Any other fragment type is left alone.
                if (currFragment instanceof MatchWorkFragment) {
                    ((MatchWorkFragment)currFragment).initData();
                } else if (currFragment instanceof MatchAwardFragment) {
                    ((MatchAwardFragment)currFragment).initData();
                }

            }
        });
    }

    /**
     * RESULT_OK is set on every exit through the title bar back button, whatever the user did
     * here.
     */
    private void back() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void initData() {
        // With no match id the request is skipped and only a trace is written, so the header stays
        // unfilled.
        if (matchId == 0) {
            CreateUtils.trace(this, "initData() matchId = 0");
        } else {
            // Created lazily on the first load and reused for every later resume or refresh.
            if (matchInfoApi == null) {
                matchInfoApi = new MatchInfoApi(this);
            }
            matchInfoApi.matchInfo(matchId, this);
        }
    }

    @Override
    public List<Fragment> getFragmentList() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        Bundle bundle = new Bundle();
        bundle.putInt("matchId",matchId);
        mMatchWorkFragment = new MatchWorkFragment();
        mMatchWorkFragment.setArguments(bundle);
        MatchAwardFragment matchAwardFragment = new MatchAwardFragment();
        matchAwardFragment.setArguments(bundle);
        fragments.add(mMatchWorkFragment);
        fragments.add(matchAwardFragment);
        return fragments;
    }

    @Override
    public ArrayList<View> getViewList() {
        return null;
    }

    @Override
    public String[] getTitleArrays() {
        // The order matches getFragmentList: the place tab for works first, then the reward tab.
        String[] titles = {getResources().getString(R.string.match_tab_place), getResources().getString(R.string.match_tab_reward)};
        return titles;
    }

    @Override
    public void onShow(int desTextHeight) {
        // The trace logs the current top height plus desTextHeight, but the sticky layout receives
        // desTextHeight itself as its new top height.
        CreateUtils.trace(this, "show header height = " + (stickyNavLayout.getmTopViewHeight() + desTextHeight));
        matchDetailHeaderView.getBaseTopHeight();
        stickyNavLayout.setmTopViewHeight(desTextHeight);
    }

    @Override
    public void onHide(int desTextHeight) {
        // The trace logs the current top height minus desTextHeight, but the sticky layout
        // receives desTextHeight itself as its new top height.
        CreateUtils.trace(this, "hide header height = " + (stickyNavLayout.getmTopViewHeight() - desTextHeight));
        stickyNavLayout.setmTopViewHeight(desTextHeight);
    }

    @Override
    public void onTimeOver() {
        // When the header countdown ends, the match is reloaded through the same delayed path as
        // pull-to-refresh, so a status change shows without user action.
        refreshData();
    }

    @Override
    public void onMatchInfoApiSucceed(MatchInfo data) {
        // Skips the update if the views were never bound, since every later line touches views.
        if (titleBarView != null){
            this.data = data;
            this.matchState = data.getStatus();
            matchDetailHeaderView.setHeadData(data);
            // Must run after data is known, because it stores data as the button tag that onClick
            // reads.
            setBottomBtnState(data);
            titleBarView.setTitle(data.getMatch_name());
            matchDetailHeaderView.getBaseTopHeight();
        }
    }

    /**
     * A has_join of 1 shows the serial label, and any other value shows the join label. Both
     * branches use the same colour and background, so only the text differs. In the not-joined
     * branch, status 3 hides the whole bottom frame.
     */
    private void setBottomBtnState(MatchInfo data) {
        if (data.getHas_join() == 1){//已经参加
            joinMatch.setText(getResources().getString(R.string.match_match_serials));
            joinMatch.setTextColor(getResources().getColor(R.color.white));
            joinMatch.setBackgroundResource(R.drawable.bg_my_comic_strip_right_btn);
        } else {//可以参加
            joinMatch.setText(getResources().getString(R.string.match_join_match));
            joinMatch.setTextColor(getResources().getColor(R.color.white));
            joinMatch.setBackgroundResource(R.drawable.bg_my_comic_strip_right_btn);
            if (data.getStatus() == 3) {
                bottomView.setVisibility(View.GONE);
            }
        }
        // The tag is the only link from the button to the loaded match. It is null before the
        // first successful load.
        joinMatch.setTag(data);
    }

    @Override
    public void onMatchInfoApiNetworkError() {

    }

    @Override
    public void onMatchInfoApiServiceError() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.join_match:
                // Unregistered users are sent to the welcome screen and nothing else happens.
                if (!Settings.isRegistered()) {
                    WelcomeActivity.openWelcome(this, true);
                    return;
                }
            // A null tag, meaning the info has not loaded yet, makes the click do nothing.
            MatchInfo tag = (MatchInfo) v.getTag();
            if (tag != null) {
                // A has_join of 1 opens serial editing with the group id as a string, and 0 opens
                // the join screen with the match name and id. Any other value is ignored.
                if (tag.getHas_join() == 1) {
                    ComicSerialsActivity.edit(ComicMatchDetailActivity.this, String.valueOf(tag.getGroup_id()));
                } else if (tag.getHas_join() == 0) {
                    JoinMatchActivity.open(ComicMatchDetailActivity.this,tag.getMatch_name(),tag.getMatch_id());
                }
            }

                break;
        }

    }
}
