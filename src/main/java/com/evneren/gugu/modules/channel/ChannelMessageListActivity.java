package com.evneren.gugu.modules.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.model.channel.ChannelMessageType;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.modules.channel.fragment.ChannelMessageListFragment;
import com.evneren.lib.core.common.LogUtils;

import java.util.Arrays;
import java.util.List;

public class ChannelMessageListActivity extends BaseActivity implements ChannelMessageListFragment.OnUnreadChangedListener {
    public static final String EXTRA_ID = "EXTRA_ID";
    public static final String EXTRA_SELECTED_TYPE = "EXTRA_SELECTED_TYPE";

    public static void open(@NonNull Context context, @NonNull String channelId) {
        open(context, channelId, ChannelMessageType.Works);
    }

    public static void open(@NonNull Context context, @NonNull String channelId, @NonNull ChannelMessageType selectedType) {
        Intent intent = new Intent(context, ChannelMessageListActivity.class);
        intent.putExtra(EXTRA_ID, channelId);
        intent.putExtra(EXTRA_SELECTED_TYPE, selectedType);
        context.startActivity(intent);
    }

    private String mChannelId;
    private ChannelMessageType mSelectedType;

    private MPagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPagerStateFragmentAdapter mPageAdapter;
    private List<Fragment> mPagerFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_message_list);
        mChannelId = getIntent().getStringExtra(EXTRA_ID);
        mSelectedType = (ChannelMessageType) getIntent().getSerializableExtra(EXTRA_SELECTED_TYPE);
        initView();
    }

    private void initView() {
        mTabStrip = (MPagerSlidingTabStrip) findViewById(R.id.tabStrip);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mPageAdapter = new ViewPagerStateFragmentAdapter(getSupportFragmentManager(), getTitles(), getFragments(), this);
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setOffscreenPageLimit(getFragments().size());
        mViewPager.setCurrentItem(mSelectedType == ChannelMessageType.Works ? 0 : 1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mPageAdapter.enableUnreadNum(0, 0, false);
                mPageAdapter.enableUnreadNum(1, 0, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabStrip.setViewPager(mViewPager);
    }

    private String[] getTitles() {
        return new String[]{"作品", "通知"};
    }

    private List<Fragment> getFragments() {
        if (mPagerFragments == null) {
            mPagerFragments = Arrays.asList(
                    ChannelMessageListFragment.newInstance(mChannelId, ChannelMessageType.Works),
                    ChannelMessageListFragment.newInstance(mChannelId, ChannelMessageType.Notice));
        }
        return mPagerFragments;
    }

    @Override
    public void onUnreadChanged(ChannelMessageType type, int unreadCount) {
        LogUtils.d("onUnreadChanged " + " type=" + type + "  unreadCount=" + unreadCount);
        mPageAdapter.enableUnreadNum(0, 0, false);
        mPageAdapter.enableUnreadNum(1, 0, false);
        if (unreadCount <= 0) {
            return;
        }
        if (type == ChannelMessageType.Works) {
            mPageAdapter.enableUnreadNum(0, unreadCount, true);
        } else {
            mPageAdapter.enableUnreadNum(1, unreadCount, true);
        }
    }
}
