/*
 * Hosts one of two publish forms in a single container, a recruitment post or a request to join a
 * club, selected by the "extra_type" intent extra. The title and the fragment both follow
 * getType(), and a missing extra counts as recruitment. openRecruiment also stores the caller's
 * origin, which from() returns; openRequest stores none, so from() gives 0 there. Both open
 * methods record the same analytics event.
 */
package com.evneren.gugu.modules.club.activity;

import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.modules.club.fragment.PublishJoinRequestFragment;
import com.evneren.gugu.modules.club.fragment.PublishRecruimentFragment;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.app.widget.titlebar.TitleBar;

public class PublishRecruimentInfoActivity extends BaseActivity{
    /** 来自个人中心 **/
    public static final int FROM_CENTER = 1;
    /** 来自招募广场 **/
    public static final int FROM_SQUARE = 2;
    /** 来自社团 **/
    public static final int FROM_CLUB = 3;

    /**
     * Values stored under "extra_type".
     */
    private static final int TYPE_RECRUIMENT = 1;
    private static final int TYPE_REQUEST = 2;

    public static void openRecruiment(ContextProxy contextProxy, int from){
        Intent intent = new Intent(contextProxy.getContext(), PublishRecruimentInfoActivity.class);
        intent.putExtra("extra_type", TYPE_RECRUIMENT);
        intent.putExtra("extra_from", from);
        contextProxy.startActivity(intent);
        AnalyticsUtil.trackEvent("jy355");
    }

    public static void openRequest(ContextProxy contextProxy){
        Intent intent = new Intent(contextProxy.getContext(), PublishRecruimentInfoActivity.class);
        intent.putExtra("extra_type", TYPE_REQUEST);
        contextProxy.startActivity(intent);
        AnalyticsUtil.trackEvent("jy355");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_recruiment);
        StatusBarUtil.appOverlayStatusBar(this, false, true);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        if(getType() == TYPE_RECRUIMENT){
            titleBar.setTitle(R.string.fragment_comic_club_recruitment_center_send_recruit);
        }else{
            titleBar.setTitle(R.string.fragment_comic_club_recruitment_center_join_club_title);
        }

        // A fragment is built on every create but added only on a fresh start; after recreation
        // the fragment manager restores the earlier fragment and this instance goes unused.
        BaseFragment fragment = getType() == TYPE_RECRUIMENT ? PublishRecruimentFragment.newInstance() : PublishJoinRequestFragment.newInstance();
        if(savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
        }
    }

    @Override
    public String getPageName() {
        return "qdzfb";
    }

    private int getType() {
        return getIntent().getIntExtra("extra_type", TYPE_RECRUIMENT);
    }

    /**
     * Returns one of the FROM_ constants when opened through openRecruiment with one of them, and
     * 0 when no origin was stored.
     */
    public int from() {
        return getIntent().getIntExtra("extra_from",0);
    }
}
