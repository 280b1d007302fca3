/*
 * Hosts two tabs of the user's comic works, a serial list at tab 0 (MySerializeFragment) and a
 * single-works list at tab 1 (WorksSingleFragment), and tells the caller on back whether anything
 * changed. Callers open it through openForResult with a tab index and read the answer with
 * handleCreateOnResult. While registered on EventBus, it listens for CommonEvent, SerialEvent and
 * FollowItemLikeEvent. On these it asks the matching fragments' presenters to refresh, sometimes
 * switches tab, and sets isRefresh, which onBackPressed returns under extra_data.
 */
package com.evneren.gugu.module.works.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.titlebar.BackIconTitleBar;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.modules.conference.event.FollowItemLikeEvent;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的漫剧,列表,
 */
public class MyComicActivity extends BaseActivity {
    /**
     * Request code shared by both openForResult variants and checked in handleCreateOnResult.
     */
    private static final int KEY_REQUEST = 10000;

    private BackIconTitleBar titleBarView;
    private MPagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private List<android.support.v4.app.Fragment> fragmentList;
    private ViewPagerStateFragmentAdapter pageAdapter;

    /**
     * Starts false, and events only ever set it to true, so once set it stays true for the
     * activity's life.
     */
    private boolean isRefresh;//是否是刷新信息状态

    private MySerializeFragment comicSerializeFragment;
    private WorksSingleFragment worksSingleFragment;


    /**
     * The index selects the starting tab (0 serial, 1 single) and is read in onCreate.
     */
    public static void openForResult(Context context, int index) {
        Bundle data = new Bundle();
        data.putInt("extra_type", index);
        IntentUtil.startActivityForResult(context, MyComicActivity.class, KEY_REQUEST, data);
    }

    /**
     * Starts the activity from a Fragment instead, so the result arrives in that fragment's
     * onActivityResult.
     */
    public static void openForResult(Fragment parent, int index) {
        Intent intent = new Intent(parent.getContext(), MyComicActivity.class);
        intent.putExtra("extra_type", index);
        parent.startActivityForResult(intent, KEY_REQUEST);
    }

    /**
     * Meant for the caller's onActivityResult. It returns true and passes the flag only when the
     * request code is KEY_REQUEST, the result is RESULT_OK and extra_data is present. Otherwise,
     * or with no callback, it returns false and does nothing.
     */
    public static boolean handleCreateOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<Boolean> callback) {
        if (callback == null) {
            return false;
        }
        if (requestCode == KEY_REQUEST && resultCode == RESULT_OK && data != null) {
            if (data.hasExtra("extra_data")) {
                callback.onResult(data.getBooleanExtra("extra_data", false));
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comic);
        titleBarView = (BackIconTitleBar) findViewById(R.id.title_bar);
        tabStrip = (MPagerSlidingTabStrip) findViewById(R.id.tabStrip);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Titles and fragments are passed as parallel lists, so getTitles and getFragmentList must
        // keep the same order.
        pageAdapter = new ViewPagerStateFragmentAdapter(getSupportFragmentManager(), getTitles(), getFragmentList(), this);
        // With a limit of 2 and only two pages, both fragments stay alive once they are created.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pageAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        titleBarView.setTitleDrawableLeft(R.drawable.comic_40, getString(R.string.pencil_draw_comic));
        titleBarView.setActionLabel(getString(R.string.create_add_character));
        titleBarView.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View v) {
                //创建漫剧
                CreationPresenter.createComicAutoOpenSerialize(new ContextProxy(MyComicActivity.this));
            }
        });

        //选中对应的标签
        int intExtra = getIntent().getIntExtra("extra_type", 0);
        // Applied after the adapter is set, so the requested tab index exists.
        viewPager.setCurrentItem(intExtra);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The activity registers in onStart but unregisters only in onDestroy, so it keeps
        // receiving events while stopped; the check stops a second onStart from registering twice.
        // Sticky CommonEvents posted earlier are delivered as soon as it registers.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    //按粘性事件类型刷新列表并切换标签
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onActivityResult(CommonEvent data) {
        // This is not the framework onActivityResult; the annotation and parameter type make it an
        // EventBus subscriber.
        try {
            // Types 6 and 7 behave alike, except that 6 sets isRefresh only when message is
            // non-null while 7 sets it regardless. Type 13 always refreshes both lists and shows
            // the serial tab.
            if (data.type == 6) {
                if (data.message != null) {

                    // isAdded skips a fragment that the pager has not attached yet.
                    if (worksSingleFragment != null && worksSingleFragment.isAdded()) {
                        worksSingleFragment.getPresenter().refresh(true);
                    }

                    if (comicSerializeFragment != null && comicSerializeFragment.isAdded()) {
                        comicSerializeFragment.getPresenter().refresh(true);
                    }

                    if (data.getData() instanceof Comics) {
                        Comics comic = (Comics) data.getData();
                        if (comic != null) {
                            // A comic with a group id belongs to a serial and shows tab 0; a comic
                            // without one shows tab 1.
                            if (!StringUtils.isUnsetID(comic.getGroup_id())) {
                                viewPager.setCurrentItem(0);
                            } else {
                                viewPager.setCurrentItem(1);
                            }
                        }
                    }
                    isRefresh = true;
                }
            } else if (data.type == 7) {
                if (data.message != null) {

                    if (worksSingleFragment != null && worksSingleFragment.isAdded()) {
                        worksSingleFragment.getPresenter().refresh(true);
                    }

                    if (comicSerializeFragment != null && comicSerializeFragment.isAdded()) {
                        comicSerializeFragment.getPresenter().refresh(true);
                    }

                    if (data.getData() instanceof Comics) {
                        Comics comic = (Comics) data.getData();
                        if (comic != null) {
                            if (!StringUtils.isUnsetID(comic.getGroup_id())) {
                                viewPager.setCurrentItem(0);
                            } else {
                                viewPager.setCurrentItem(1);
                            }
                        }
                    }
                }
                isRefresh = true;
            } else if (data.type == 13) {
                if (worksSingleFragment != null && worksSingleFragment.isAdded()) {
                    worksSingleFragment.getPresenter().refresh(true);
                }

                if (comicSerializeFragment != null && comicSerializeFragment.isAdded()) {
                    comicSerializeFragment.getPresenter().refresh(true);
                }
                viewPager.setCurrentItem(0);
                isRefresh = true;
            }
            // Removed for every type, handled or not, so the same event is not delivered again on
            // a later registration. An exception earlier in the block skips this removal.
            EventBus.getDefault().removeStickyEvent(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //按系列事件类型刷新对应列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityResult(SerialEvent event) {
        // Event 6 counts only for comic events. It refreshes both lists and then opens the serial
        // list for the serialize fragment's current group id.
        if (event.isComicEvent() && event.event == 6) {
            if (worksSingleFragment != null && worksSingleFragment.isAdded())
                worksSingleFragment.getPresenter().refresh(true);
            if (comicSerializeFragment != null && comicSerializeFragment.isAdded()) {
                comicSerializeFragment.getPresenter().refresh(true);
                comicSerializeFragment.goComicSerials(comicSerializeFragment.getGroupId());
            }
            isRefresh = true;
        } else if (event.event == 3) {
            if (event.isComicEvent()) {
                if (comicSerializeFragment != null && comicSerializeFragment.isAdded())
                    comicSerializeFragment.getPresenter().refresh(true);
            }
        } else if (event.event == 1) {
            if (worksSingleFragment != null && worksSingleFragment.isAdded())
                worksSingleFragment.getPresenter().refresh(true);
            if (event.isComicEvent()) {
                if (comicSerializeFragment != null && comicSerializeFragment.isAdded())
                    comicSerializeFragment.getPresenter().refresh(true);
            }
            isRefresh = true;
        }
    }

    /**
     * 刷新列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateComicLikeEvent(FollowItemLikeEvent event) {
        // Likes affect only the single-works list, and this handler does not set isRefresh.
        if (worksSingleFragment != null && worksSingleFragment.isAdded())
            worksSingleFragment.getPresenter().refresh(true);
    }

    @Override
    public void onBackPressed() {
        // Returns the launching intent with extra_data added, so the result also carries
        // extra_type back.
        setResult(RESULT_OK, getIntent().putExtra("extra_data", isRefresh));
        super.onBackPressed();
    }

    public String[] getTitles() {
        return new String[]{getString(R.string.dynamic_comic_serial), getString(R.string.dynamic_comic_single)};
    }

    /**
     * Builds the list once, so later calls return the same list and fragment instances. The order
     * here fixes the tab indices used elsewhere: 0 is serial and 1 is single.
     */
    public List<android.support.v4.app.Fragment> getFragmentList() {
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
            if (comicSerializeFragment == null) {
                comicSerializeFragment = MySerializeFragment.newComicInstance();
            }
            if (worksSingleFragment == null) {
                worksSingleFragment = WorksSingleFragment.newOnlyComicInstance();
            }
            fragmentList.add(comicSerializeFragment);
            fragmentList.add(worksSingleFragment);
        }
        return fragmentList;
    }

}
