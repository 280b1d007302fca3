/*
 * Hosts a single works-list fragment and keeps it current by asking the fragment's presenter to
 * refresh. A refresh follows a matching activity result, a sticky CommonEvent of a handled type,
 * or a FollowItemLikeEvent. onCreate puts the fragment in place first. The EventBus subscription
 * runs from onStart until onDestroy, and every refresh path checks that the fragment is still
 * attached before touching its presenter.
 */
package com.evneren.gugu.module.works.manage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.modules.conference.event.FollowItemLikeEvent;
import com.evneren.lib.app.widget.titlebar.TitleBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyWorksSingleActivity extends BaseActivity {

    /**
     * Set in onCreate to either the restored fragment or a newly added one.
     */
    private WorksSingleFragment fragment;

    /**
     * Starts this screen through IntentUtil with a plain intent carrying no extras.
     */
    public static void open(Context context) {
        IntentUtil.startActivity(context, new Intent(context, MyWorksSingleActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_single_draft);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.getTitleTextView().setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        // The transaction is committed only when a new fragment has to be added; otherwise it is
        // left unused.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        this.fragment = (WorksSingleFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // Adds the list fragment unless one was restored; every later refresh goes through
        // this reference.
        if (this.fragment == null) {
            this.fragment = WorksSingleFragment.newSingleInstance();
            transaction.add(R.id.fragment_content, fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 triggers a reload; other results go to super and are otherwise
        // ignored.
        if (requestCode == 1) {
            if (fragment != null && fragment.isAdded()) {
                fragment.getPresenter().refresh(true);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The isRegistered check keeps repeated onStart calls from registering twice, since the
        // matching unregister happens only in onDestroy.
        if(!EventBus.getDefault().isRegistered(MyWorksSingleActivity.this)){
            EventBus.getDefault().register(MyWorksSingleActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        if(EventBus.getDefault().isRegistered(MyWorksSingleActivity.this)){
            EventBus.getDefault().unregister(MyWorksSingleActivity.this);
        }
        super.onDestroy();
    }

    /**
     * Sticky, so an event posted while this screen was not registered is delivered on registration
     * in onStart.
     */
    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onActivityResult(CommonEvent event) {
        try {
            // Refresh the works list for the event types this screen cares about
            if (event.type == 6) {
                if (event.message != null) {
                    AnalyticsUtil.trackEvent("xqb230");
                    if (fragment != null && fragment.isAdded()) {
                        fragment.getPresenter().refresh(true);
                    }
                }
            } else if (event.type == 7) {
                if (event.message != null) {
                    if (fragment != null && fragment.isAdded()) {
                        fragment.getPresenter().refresh(true);
                    }
                }
            }else if(event.type == 13){
                if(fragment != null && fragment.isAdded()){
                    fragment.getPresenter().refresh(true);
                }
            }
            // Clearing the sticky event after any type stops it from being redelivered on the next
            // registration; if a step above throws, the catch skips this removal and the event
            // stays sticky.
            EventBus.getDefault().removeStickyEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Refreshes on every FollowItemLikeEvent without inspecting it; it is not sticky, so events
     * posted while unregistered are missed.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateComicLikeEvent(FollowItemLikeEvent event) {
        if (fragment != null && fragment.isAdded()) {
            fragment.getPresenter().refresh(true);
        }
    }
}
