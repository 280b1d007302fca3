/*
 * Shows one topic page: reads the topic id and name from the launching intent, builds a title bar,
 * a publish fragment and a two-tab pager of post lists, then asks WeiboModel for the topic's info.
 * Results come back as WeiboEvent posts on EventBus, which the activity receives only between
 * onStart and onStop. The topic-info event fills the header and stops the pull-to-refresh spinner.
 * Pull-to-refresh waits 500 ms, then reloads the visible tab and fetches the topic info again.
 * Other events hide the publish view or close the screen.
 */
package com.evneren.gugu.modules.weibo;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.databinding.ActivityWeiboTopicBinding;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.weibo.fragment.WeiboInfoPublishFragment;
import com.evneren.gugu.modules.weibo.fragment.WeiboInfoViewFragment;
import com.evneren.gugu.modules.weibo.val.WeiboTopicInfoVal;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WeiboTopicActivity extends BaseActivity {

    /**
     * Intent extra keys; open() writes and onCreate() reads under these same strings, so both must
     * keep using the fields rather than literals.
     */
    public static String TOPIC_ID = "topic_id";
    public static String TOPIC_NAME = "topic_name";

    private String mTopicId;

    private ActivityWeiboTopicBinding mActivityWeiboTopicBinding;

    /**
     * Kept as fields so onReload can reach the tabs directly; pager page 0 is mFragmentNew and
     * page 1 is mFragmentHot, matching the order they are added to fragmentList below.
     */
    private WeiboInfoViewFragment mFragmentNew;
    private WeiboInfoViewFragment mFragmentHot;

    public static void open(final Context context, final String topic_id, final String topic_name) {
        Intent intent = new Intent(context, WeiboTopicActivity.class);
        intent.putExtra(TOPIC_ID, topic_id);
        intent.putExtra(TOPIC_NAME, topic_name);
        // With CLEAR_TOP, an instance already in the task is brought forward and the activities
        // above it are cleared, instead of stacking another topic page on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private WeiboModel mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mTopicId = getIntent().getStringExtra(TOPIC_ID);
        final String topic_name = getIntent().getStringExtra(TOPIC_NAME);

        mActivityWeiboTopicBinding = DataBindingUtil.setContentView(this, R.layout.activity_weibo_topic);

        mActivityWeiboTopicBinding.titleBar.setTitle(topic_name);
        mActivityWeiboTopicBinding.titleBar.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Both tabs use the same fragment class and differ only in the first argument; they are
        // created anew on every onCreate, including after recreation.
        mFragmentNew = WeiboInfoViewFragment.newInstance(4, false);
        mFragmentHot = WeiboInfoViewFragment.newInstance(5, false);

        FragmentManager mFragmentManager = getSupportFragmentManager();
        // Added only on a fresh start; after recreation the fragment manager restores the publish
        // fragment itself, and adding it again would stack a second copy in publish_view.
        if (savedInstanceState == null) {
            mFragmentManager.beginTransaction().add(
                    R.id.publish_view, WeiboInfoPublishFragment.newInstance(topic_name))
                    .commit();
        }

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(mFragmentNew);
        fragmentList.add(mFragmentHot);
        String[] strTitleList = {"最新", "热门"};
        mActivityWeiboTopicBinding.viewPager.setAdapter(new ViewPagerStateFragmentAdapter(mFragmentManager, strTitleList, fragmentList, this));
        // A limit equal to the page count (2) keeps the other tab alive while one is shown, so
        // switching tabs does not destroy it or drop its loaded list.
        mActivityWeiboTopicBinding.viewPager.setOffscreenPageLimit(fragmentList.size());
        mActivityWeiboTopicBinding.tabStrip.setViewPager(mActivityWeiboTopicBinding.viewPager);
        mActivityWeiboTopicBinding.viewPager.setCurrentItem(0);

        mActivityWeiboTopicBinding.swipeRefresh.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The Handler binds to the main looper because onCreate runs on the main thread.
                // The spinner is cleared only when the GET_TOPIC_INFO event arrives, not when this
                // delay ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onReload();
                    }
                }, 500);
            }
        });

        mModel = new WeiboModel(this);
        mModel.GetTopicInfoRequest(mTopicId);

    }

    /**
     * Only one tab is reloaded. A null next key restarts it from the first page. If the new tab is
     * not the selected page of the pager, the hot tab is reloaded. The topic info is fetched
     * again as well.
     */
    public void onReload() {
        if (mActivityWeiboTopicBinding.viewPager.getCurrentItem() == 0) {
            mFragmentNew.onSetNextKey(null);
            mFragmentNew.onRequest();
        } else {
            mFragmentHot.onSetNextKey(null);
            mFragmentHot.onRequest();
        }
        // This response is the only place the refresh spinner is turned off, so every reload path
        // must end with this request.
        mModel.GetTopicInfoRequest(mTopicId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events posted while the screen
        // is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With the default EventBus thread mode the handler runs on the posting thread, so the view
     * updates below need the events to be posted on the main thread. Each event type is compared
     * with equals, so event.type must not be null.
     */
    @Subscribe
    public void onResult(WeiboEvent event) {
        if (event.type.equals("is_item_last")) {
            boolean val = (boolean) event.data;
            // The data for this type must be a Boolean: true hides the publish view and false
            // shows it.
            mActivityWeiboTopicBinding.publishView.setVisibility(val ? View.GONE : View.VISIBLE);
        }
        if (event.type.equals(WeiboModel.GET_TOPIC_INFO)) {
            mActivityWeiboTopicBinding.swipeRefresh.setRefreshing(false);
            WeiboTopicInfoVal val = (WeiboTopicInfoVal) event.data;
            // For example, a name of "abc" is shown as "#abc#".
            mActivityWeiboTopicBinding.topicTitle.setText("#" + val.name + "#");
            mActivityWeiboTopicBinding.topicReadNum.setText(String.valueOf(val.read_count));
            mActivityWeiboTopicBinding.topicWeiboNum.setText(String.valueOf(val.weibo_count));
            mActivityWeiboTopicBinding.topicDesc.setText(val.desc);
            // desc must be non-null here; an empty string hides the description row instead of
            // leaving a blank line.
            mActivityWeiboTopicBinding.topicDesc.setVisibility(!val.desc.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (event.type.equals("weibo_none_club")) {
            finish();
        }
    }
}
