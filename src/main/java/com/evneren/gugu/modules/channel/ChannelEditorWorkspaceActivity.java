/*
 * Opens a channel's editor workspace as four tabbed pages in a ViewPager, each built for the
 * channel id passed in the intent. The caller may name the tab to show first. The tab titles and
 * the fragments are matched by index.
 */
package com.evneren.gugu.modules.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.modules.channel.fragment.ChannelInviteWorksFragment;
import com.evneren.gugu.modules.channel.fragment.ChannelInviteWorksRecordFragment;
import com.evneren.gugu.modules.channel.fragment.ChannelReviewWorksFragment;
import com.evneren.gugu.modules.channel.fragment.ChannelReviewWorksRecordFragment;

import java.util.Arrays;
import java.util.List;

/**
 * Editor's workspace of a channel: submissions to review, the review record, works to invite and
 * the invite record, whose entries carry the authors' approval status (tab 3).
 */
public class ChannelEditorWorkspaceActivity extends BaseActivity {
    private static final String EXTRA_ID = "extra_id";
    private static final String EXTRA_SELECTED_TAB = "extra_selected_tab";

    /**
     * Opens on the first tab, the review list.
     */
    public static void open(@NonNull Context context, @NonNull String channelId) {
        open(context, channelId, 0);
    }

    public static void open(@NonNull Context context, @NonNull String channelId, int selectedTab) {
        Intent intent = new Intent(context, ChannelEditorWorkspaceActivity.class);
        intent.putExtra(EXTRA_ID, channelId);
        intent.putExtra(EXTRA_SELECTED_TAB, selectedTab);
        context.startActivity(intent);
    }

    private String mChannelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_editor_workspace);
        // The id must be read before getFragments runs, because every page is created with it.
        mChannelId = getIntent().getStringExtra(EXTRA_ID);
        MPagerSlidingTabStrip tabStrip = (MPagerSlidingTabStrip) findViewById(R.id.tabStrip);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        List<Fragment> fragments = getFragments();
        viewPager.setAdapter(new ViewPagerStateFragmentAdapter(getSupportFragmentManager(), getTitles(), fragments, this));
        // The limit equals the page count (4), so every page stays alive once created and is not
        // rebuilt when the user switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        // An index outside the tabs opens the first one.
        int selectedTab = getIntent().getIntExtra(EXTRA_SELECTED_TAB, 0);
        viewPager.setCurrentItem(selectedTab >= 0 && selectedTab < fragments.size() ? selectedTab : 0);
        // The tab strip is attached after the adapter and the current item are set, so it reads
        // both.
        tabStrip.setViewPager(viewPager);
    }

    /**
     * The order must match getFragments: tab 0 is review, 1 the review record, 2 invite and 3 the
     * invite record.
     */
    private String[] getTitles() {
        return new String[]{"审稿", "审稿记录", "邀稿", "邀稿记录"};
    }

    private List<Fragment> getFragments() {
        return Arrays.<Fragment>asList(
                ChannelReviewWorksFragment.newInstance(mChannelId),
                ChannelReviewWorksRecordFragment.newInstance(mChannelId),
                ChannelInviteWorksFragment.newInstance(mChannelId),
                ChannelInviteWorksRecordFragment.newInstance(mChannelId));
    }
}
