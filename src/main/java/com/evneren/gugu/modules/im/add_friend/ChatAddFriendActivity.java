/*
 * Hosts a three-page pager of friend-adding lists under a search bar that hands off to a separate
 * search screen. The open helpers start the screen, one of them passing a start page index under
 * the page_id key that onCreate reads back. onCreate builds everything in one pass: search taps
 * launch the search screen instead of editing, each tab selection logs an analytics event, one
 * fragment is made per tab, and the tab strip is bound once the adapter and start page are set.
 */
package com.evneren.gugu.modules.im.add_friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.SearchTabView;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.search.friend.ChatSearchFriendActivity;
import com.evneren.gugu.modules.im.add_friend.fragment.ChatAddFriendFragment;

import java.util.ArrayList;
import java.util.List;

public class ChatAddFriendActivity extends BaseActivity {
    private SearchTabView mSearchTabView;
    private ViewPager vpContent;
    private String[] mTitle;
    /**
     * Start page index from the page_id extra; 0 when the extra is absent.
     */
    private int mPosition;
    private List<Fragment> mFragments;

    public static void open(Context context) {
        context.startActivity(new Intent(context, ChatAddFriendActivity.class));
    }

    /**
     * pageId uses the same page_id key onCreate reads; 0, 1 and 2 follow the fragment order built
     * there.
     */
    public static void open(Context context, int pageId) {
        Intent intent = new Intent(context, ChatAddFriendActivity.class);
        intent.putExtra("page_id", pageId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_add_friend);
        mPosition = getIntent().getIntExtra("page_id", 0);
        mSearchTabView = (SearchTabView) findViewById(R.id.search_tab_view);
        mSearchTabView.setFocusable(true);
        mSearchTabView.setFocusableInTouchMode(true);
        mSearchTabView.getTvSearch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatSearchFriendActivity.open(ChatAddFriendActivity.this);
            }
        });
        // Returning true for every event means the edit text never handles touches itself and
        // cannot be typed into by tapping. A confirmed single tap opens the search screen instead,
        // the same as tapping the search text view. onSingleTapConfirmed waits out the double-tap
        // timeout, so a double tap does not open it.
        mSearchTabView.getEtSearch().setOnTouchListener(new View.OnTouchListener() {
            GestureDetectorCompat detector = new GestureDetectorCompat(ChatAddFriendActivity.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    ChatSearchFriendActivity.open(ChatAddFriendActivity.this);
                    return true;
                }
            });

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                detector.onTouchEvent(motionEvent);
                return true;
            }
        });
        MPagerSlidingTabStrip tabStrip = (MPagerSlidingTabStrip) findViewById(R.id.tabStrip);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Indices match the fragment order below; any other index logs nothing, so a new
                // tab needs its own branch here.
                if (i == 0) {
                    AnalyticsUtil.trackEvent("jy306","tab","通讯录");
                } else if (i == 1) {
                    AnalyticsUtil.trackEvent("jy306","tab","QQ");
                } else if (i == 2){
                    AnalyticsUtil.trackEvent("jy306","tab","微信");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        vpContent = (ViewPager) findViewById(R.id.vp_content);

        // Titles, fragments and the analytics branches above share one index order; the type
        // passed to newInstance is that same index.
        mTitle = new String[]{"通讯录好友", "QQ好友", "微信好友"};
        mFragments = new ArrayList<Fragment>();
        mFragments.add(ChatAddFriendFragment.newInstance(0));
        mFragments.add(ChatAddFriendFragment.newInstance(1));
        mFragments.add(ChatAddFriendFragment.newInstance(2));
        ViewPagerStateFragmentAdapter pagerStateFragmentAdapter = new ViewPagerStateFragmentAdapter(getSupportFragmentManager(), mTitle, mFragments, this);
        // A limit equal to the page count (3) keeps all three fragments alive instead of
        // recreating them when switching tabs.
        vpContent.setOffscreenPageLimit(mFragments.size());
        vpContent.setAdapter(pagerStateFragmentAdapter);
        // ViewPager clamps an out-of-range index, so a page_id of 5 opens the last tab.
        vpContent.setCurrentItem(mPosition);
        tabStrip.setViewPager(vpContent);
    }

    @Override
    public String getPageName() {
        return "4txltjhy";
    }
}
