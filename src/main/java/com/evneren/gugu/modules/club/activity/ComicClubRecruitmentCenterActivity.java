/*
 * Shows two list pages, one per tab, each a ComicClubOrJoinRequestFragment told its position
 * through an "index" argument, and lets a logged-in user start publishing a recruitment or a join
 * request from the title bar action. The launch type extra chooses both the initial page and which
 * action is offered. Pressing the action shows a loading dialog and asks
 * ComicClubCheckRightToRecruitApi for permission. The activity gets the answer through its
 * callback, closes the dialog, and opens PublishRecruimentInfoActivity only when the result is the
 * string "true". Tab changes, clicks and launches are reported through AnalyticsUtil, and leaving
 * the page posts a CommonEvent before finishing.
 */
package com.evneren.gugu.modules.club.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.search.SearchActivity;
import com.evneren.gugu.modules.club.api.ComicClubCheckRightToRecruitApi;
import com.evneren.gugu.modules.club.fragment.ComicClubOrJoinRequestFragment;
import com.evneren.gugu.modules.club.model.ComicClubSwitchAllowInviteData;
import com.evneren.lib.app.ContextProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

/**
 * 优秀漫画社及征稿设置
 */
public class ComicClubRecruitmentCenterActivity extends BaseActivity implements ComicClubCheckRightToRecruitApi.ComicClubCheckRightToRecruitApiCallBack {
    /**
     * Intent extra key holding TYPE_RECRUIT or TYPE_JOIN_REQUEST; a missing value falls back to
     * TYPE_RECRUIT.
     */
    private static final String KEY_WORDS="type";
    /**标题栏*/
    private TextActionTitleBar mTitleBarView;

    private MPagerSlidingTabStrip tabStrip;

    private ViewPager vpContent;

    public static final int TYPE_RECRUIT=0;
    public static final int TYPE_JOIN_REQUEST=1;
    public ViewPagerStateFragmentAdapter vpAdapter;
    private ComicClubCheckRightToRecruitApi mComicClubCheckRightToRecruitApi;

    /**
     * Launch type, read once in initView; the initial page, the action label and the permission
     * request all branch on it.
     */
    private int mType;

    /**
     * Starts the page with the given type and records the launch event; openForResult does the
     * same but lets the caller receive a result under requestCode.
     */
    public static void open(Context context,int type) {
        Intent intent = new Intent(context,ComicClubRecruitmentCenterActivity.class);
        intent.putExtra(KEY_WORDS,type);
        IntentUtil.startActivity(context, intent);
        AnalyticsUtil.trackEvent("jy368");
    }

    public static void openForResult(ContextProxy contextProxy,int requestCode,int type) {
        Intent intent = new Intent(contextProxy.getContext(),ComicClubRecruitmentCenterActivity.class);
        intent.putExtra(KEY_WORDS,type);
        contextProxy.startActivityForResult(intent,requestCode);
        AnalyticsUtil.trackEvent("jy368");
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_club_recrutment_center);

        initView();
        setView();
    }

    private void initView() {
        mTitleBarView = (TextActionTitleBar) findViewById(R.id.titleBarView);
        tabStrip = (MPagerSlidingTabStrip) findViewById(R.id.tabStrip);
        vpContent = (ViewPager) findViewById(R.id.viewpager);

        // Search clicks are throttled to the first one in each 500 ms window, and bindToLifecycle
        // ends the subscription with the activity so the click stream does not outlive it.
        RxView.clicks(findViewById(R.id.linearLayoutSearch)).throttleFirst(500,TimeUnit.MILLISECONDS).compose(this.<Object>bindToLifecycle()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                AnalyticsUtil.trackEvent("jy369");
                SearchActivity.searchAuthorAndClub(getContextProxy());
            }
        });

        String[] title_array = new String[]{getString(R.string.fragment_comic_club_recruitment_center_tab_comic_club),getString(R.string.fragment_comic_club_recruitment_center_tab_join_request)};
        List<Fragment> fragmentList = new ArrayList<>();
        // Every page uses the same fragment class, so the "index" argument (0 or 1) is what tells
        // each fragment which list it belongs to, matching the tab title at that position.
        for(int i=0;i<title_array.length;i++){
            ComicClubOrJoinRequestFragment fr = ComicClubOrJoinRequestFragment.newInstence();
            Bundle bundle = new Bundle();
            bundle.putInt("index",i);
            fr.setArguments(bundle);
            fragmentList.add(fr);
        }

        vpAdapter = new ViewPagerStateFragmentAdapter(getSupportFragmentManager(), title_array,fragmentList,this);
        vpContent.setAdapter(vpAdapter);
        vpContent.setOffscreenPageLimit(0);
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
             @Override
             public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

             }

             @Override
             public void onPageSelected(int position) {
                 // Only positions 0 and 1 exist, and each selection logs its own event.
                 if (position == 0) {
                     AnalyticsUtil.trackEvent("jy371");
                 } else if (position == 1) {
                     AnalyticsUtil.trackEvent("jy374");
                 }
             }

             @Override
             public void onPageScrollStateChanged(int state) {

             }
         });
        tabStrip.setViewPager(vpContent);
        // Tab clicks log an event only for the join-request position (1).
        tabStrip.setOnItemClickListener(position -> {
            if (position == TYPE_JOIN_REQUEST) {
                AnalyticsUtil.trackEvent("jy370");}
        });

        // TYPE_RECRUIT, the default, opens on page 1 and any other value opens on page 0, so
        // TYPE_JOIN_REQUEST shows the first tab.
        mType = getIntent().getIntExtra(KEY_WORDS,TYPE_RECRUIT);
        vpContent.setCurrentItem(mType ==TYPE_RECRUIT?1:0);
        // The API is given this activity as its callback, so its results arrive in the
        // onComicClubCheckRightToRecruitApi methods below.
        mComicClubCheckRightToRecruitApi = new ComicClubCheckRightToRecruitApi(this,this);
    }

    private void setView() {
        mTitleBarView.setOnBackClickListener(v -> onBack());

        // The action is shown and wired only for logged-in users, and its label follows mType, so
        // it names the kind of request a click will make.
        if (SettingsManagement.isLogin()) {
            mTitleBarView.setActionLabel(mType ==TYPE_RECRUIT?R.string.comic_club_recruitment:R.string.fragment_comic_club_recruitment_center_tab_join_request);
            mTitleBarView.setOnActionClickListener(v -> {
                AnalyticsUtil.trackEvent("jy376");
                switchRecruitOrJoinRequest();
            });
        }
    }

    private void switchRecruitOrJoinRequest() {
        // The dialog opened here is closed in both the success and the error callback. The type
        // sent is mType + 1 as a string: TYPE_RECRUIT gives "1" with the user's club id, and
        // TYPE_JOIN_REQUEST gives "2" with an empty club id.
        showLoadingDialog();
        if (mType == TYPE_RECRUIT) {
            mComicClubCheckRightToRecruitApi.initData(""+(mType +1), SettingsManagement.getComicClubId());
        } else if (mType == TYPE_JOIN_REQUEST) {
            mComicClubCheckRightToRecruitApi.initData(""+(mType +1),"");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a held back key is handled, so the event is posted and finish
        // is called once; repeats fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onBack() {
        // Both the title bar back button and the hardware back key come through here, so the event
        // is posted before every finish from this page.
        EventBus.getDefault().post(new CommonEvent(3));
        finish();
    }

    @Override
    public void onComicClubCheckRightToRecruitApiSucceed(ComicClubSwitchAllowInviteData comicClubSwitchAllowInviteData) {
        dismissLoadingDialog();
        // Only the exact string "true" opens the publish page; any other result just leaves the
        // page with the dialog closed.
        if ("true".equals(comicClubSwitchAllowInviteData.getResult())) {
            if (mType == TYPE_RECRUIT) {
                PublishRecruimentInfoActivity.openRecruiment(new ContextProxy(this), 1);
            } else {
                PublishRecruimentInfoActivity.openRequest(new ContextProxy(this));
            }
        }
    }

    @Override
    public void onComicClubCheckRightToRecruitApiError() {
        dismissLoadingDialog();
    }
}
