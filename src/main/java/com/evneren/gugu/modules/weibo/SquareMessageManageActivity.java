/*
 * Shows the square message tabs in a ViewPager linked to a tab strip.
 * SquareMessageManageActivityPresenter supplies the pager adapter and the red points. The first
 * tab comes from KEY_JUMP_TYPE, and selecting a tab later tells the presenter to hide that tab's
 * red point.
 */
package com.evneren.gugu.modules.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.modules.weibo.contract.SquareMessageManageActivityContract;
import com.evneren.gugu.modules.weibo.presenter.SquareMessageManageActivityPresenter;

/**
 * 悬赏消息: the reward, answer and comment message tabs of the square.
 */
public class SquareMessageManageActivity extends BaseActivity {
    /**
     * The tab to open first: 0 rewards, 1 answers, 2 comments.
     */
    public static final String KEY_JUMP_TYPE = "KEY_JUMP_TYPE";

    private SquareMessageManageActivityContract.Presenter presenter;

    /**
     * jumpType is the index of the tab to show first; see KEY_JUMP_TYPE.
     */
    public static void open(FragmentActivity activity, int jumpType) {
        Intent intent = new Intent(activity, SquareMessageManageActivity.class);
        intent.putExtra(KEY_JUMP_TYPE, jumpType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_club_message);
        presenter = new SquareMessageManageActivityPresenter(this);

        BackTitleBar titleBar = (BackTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.activity_square_message_tab_title));
        titleBar.setOnBackClickListener(v -> onBackPressed());

        MPagerSlidingTabStrip tabStrip = (MPagerSlidingTabStrip) findViewById(R.id.tab_strip);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // A limit of 2 keeps both neighbours of the current page, so once created, all three tabs
        // stay alive and are not rebuilt on switching.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(presenter.getAdapter());
        tabStrip.setViewPager(viewPager);
        // A missing extra opens the first tab. The page listener is set only after this jump, so
        // the jump itself does not run onPageSelected and leaves that tab's red point as it is.
        viewPager.setCurrentItem(getIntent().getIntExtra(KEY_JUMP_TYPE, 0));
        // Selecting a tab clears its red point.
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                presenter.setShowRedPoint(position, 0, false, false);
            }
        });
    }
}
