/*
 * Shows the home screen for one serial whose id arrives as an intent extra. It fetches the
 * serial's info, then builds a pager whose pages and child fragments depend on the serial's type,
 * with either a tab strip or a plain title above it. While data loads, and after a failure, a
 * loading widget covers the content; its retry click reruns loadData. The title bar fades in
 * according to a header offset reported by the current child fragment. Its share button asks that
 * fragment, through ChildFragmentListener, to show a share dialog.
 */
package com.evneren.gugu.module.star;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.movie.MovieSerial;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.star.followed.FollowedUpdateForMenTeamFragment;
import com.evneren.gugu.module.star.followed.FollowedUpdateForProducedFragment;
import com.evneren.gugu.module.star.followed.FollowedUpdateFragment;
import com.evneren.gugu.module.star.produced.ProducedFragment;
import com.evneren.gugu.module.star.rank.ClubRankForMensTeamFragment;
import com.evneren.gugu.module.star.rank.ClubRankFragment;
import com.evneren.gugu.module.star.views.SlideTabView;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.app.widget.StatusInsetFrameLayout;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.List;

/**
 * 剧集主页
 */

public class SerialHomeActivity extends BaseActivity {
    /**
     * Intent key for the serial id; open writes it and onCreate reads it.
     */
    private static final String EXTRA_ID = "EXTRA_ID";
    /**
     * Values of MovieSerial.getIsRoleVote that choose the page set, the indicator drawable and the
     * child fragments. Any other value falls back to a single follow page.
     */
    public static final int TYPE_ROLE_VOTE = 1;
    public static final int TYPE_PRODUCED = 2;
    public static final int TYPE_MEN_TEAM = 3;
    ImageActionTitleBar titleBar;
    ViewPager viewPager;
    private StatusInsetFrameLayout statusInsetFrameLayout;
    private TextView tvTitle;
    MyPageAdapter myPageAdapter;
    private String serialId;
    private SlideTabView tabView;
    /**
     * Key returned by addImageButton for the share button, kept so the button can be removed when
     * the page changes.
     */
    String rightActionKey;
    private ComicLoadingWidget loadingWidget;

    public static void open(Context context, String serialId) {
        Intent intent = new Intent(context, SerialHomeActivity.class);
        intent.putExtra(EXTRA_ID, serialId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serial_home);
        serialId = getIntent().getStringExtra(EXTRA_ID);
        // A missing or empty id ends the activity before any view is bound or any data is
        // requested.
        if (TextUtils.isEmpty(serialId)) {
            ToastUtils.show(R.string.movie_data_error);
            finish();
            return;
        }
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        viewPager = findViewById(R.id.view_pager);
        titleBar = findViewById(R.id.title_bar);
        tvTitle = findViewById(R.id.tv_title);
        statusInsetFrameLayout = findViewById(R.id.status_parent);
        tabView = findViewById(R.id.slideTab);
        loadingWidget = findViewById(R.id.loadingWidget);
        // Retry simply reruns loadData, which builds a fresh adapter on success.
        loadingWidget.setOnLoadingAgainClickListener(view -> loadData());
        titleBar.setOnBackClickListener(v -> finish());
        // The share button exists before data arrives, and its click does nothing until the
        // adapter is set. After that it forwards to the fragment on the visible page, if that
        // fragment implements ChildFragmentListener.
        rightActionKey = titleBar.addImageButton(R.drawable.icon_tb_light_share, ContextCompat.getColor(this, R.color.color_222222), v -> {
            if (myPageAdapter == null) {
                return;
            }
            Fragment fragment = myPageAdapter.getItem(viewPager.getCurrentItem());
            if (fragment instanceof ChildFragmentListener) {
                ((ChildFragmentListener) fragment).showShareDialog();
            }
        });
        titleBar.setAllImageActionBackground(R.drawable.bg_000000_circle);
        // Starts with a fully transparent title bar, status area and title text.
        updateTitleBar(0f);

        loadData();

        AnalyticsUtil.trackEvent("ryy532");
    }

    private void loadData() {
        // Results arrive on the main thread and are dropped once the activity is destroyed.
        // Subscribing shows the loading widget before the request runs.
        RepositoryProvider.getMovieRepository()
                .getMovieSerialInfo(serialId)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoading())
                .subscribe(movieSerial -> {
                    hideLoading();
                    // Each successful load creates a new adapter, using the fetched serial to
                    // choose the pages.
                    myPageAdapter = new MyPageAdapter(serialId, movieSerial, getSupportFragmentManager());
                    viewPager.setAdapter(myPageAdapter);
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // getItem returns the instance the pager attached, because
                            // instantiateItem writes it back into the list.
                            Fragment fragment = myPageAdapter.getItem(position);
                            // The share button is removed on every page change and re-added only
                            // for pages that are not a ProducedFragment, so the produced page has
                            // no share action.
                            titleBar.removeImageButton(rightActionKey);
                            if (!(fragment instanceof ProducedFragment)) {
                                rightActionKey = titleBar.addImageButton(R.drawable.icon_tb_light_share, ContextCompat.getColor(SerialHomeActivity.this, R.color.color_222222), v -> {
                                    if (myPageAdapter == null) {
                                        return;
                                    }
                                    Fragment current = myPageAdapter.getItem(viewPager.getCurrentItem());
                                    if (current instanceof ChildFragmentListener) {
                                        ((ChildFragmentListener) current).showShareDialog();
                                    }
                                });
                                titleBar.setAllImageActionBackground(R.drawable.bg_000000_circle);
                            }
                            if (fragment instanceof ChildFragmentListener) {
                                // Re-syncs the title bar fade with the newly shown page's header
                                // offset, since each page scrolls its own header.
                                float currentHeaderOffset = ((ChildFragmentListener) fragment).getCurrentHeaderOffset();
                                updateTitleBar(currentHeaderOffset);
                            }

                            // Records an analytics event for the follow pages or the rank page.
                            if (fragment instanceof FollowedUpdateFragment || fragment instanceof FollowedUpdateForProducedFragment) {
                                AnalyticsUtil.trackEvent("oxqh4");
                            } else if (fragment instanceof ClubRankFragment) {
                                AnalyticsUtil.trackEvent("oxqh12");
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    tabView.bindViewPager(viewPager);
                    // The role-vote type and unknown types use the same indicator drawable.
                    switch (movieSerial.getIsRoleVote()) {
                        case TYPE_ROLE_VOTE:
                            tabView.setIndicatorDrawable(R.drawable.colorfour_select_bg);
                            break;
                        case TYPE_PRODUCED:
                            tabView.setIndicatorDrawable(R.drawable.bg_fc6970_corner_25_border_fc6970);
                            break;
                        case TYPE_MEN_TEAM:
                            tabView.setIndicatorDrawable(R.drawable.bg_men_team_top_tab);
                            break;
                        default:
                            tabView.setIndicatorDrawable(R.drawable.colorfour_select_bg);
                    }
                    // With only one page there is nothing to switch between, so the serial title
                    // replaces the tab strip. This happens for the default type and for a produced
                    // serial whose extra tab is hidden.
                    if (myPageAdapter.titles.length <= 1) {
                        tabView.setVisibility(View.GONE);
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(movieSerial.getTitle());
                    } else {
                        tabView.setVisibility(View.VISIBLE);
                        tvTitle.setVisibility(View.GONE);
                    }
                }, throwable -> {
                    // On failure the error is logged and shown as a toast, and the loading widget
                    // switches to its error state.
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    showError();
                });
    }

    private void showLoading() {
        loadingWidget.setComicLoading(0, 0, 0);
        loadingWidget.setBackgroundResource(R.color.color_f2f2f2);
        loadingWidget.setVisibility(View.VISIBLE);
    }

    private void showError() {
        loadingWidget.setComicLoading(1, 0, 0);
        loadingWidget.setBgViewColor(R.color.color_f2f2f2);
        loadingWidget.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingWidget.setVisibility(View.GONE);
    }

    /**
     * Scales progress to an alpha from 0 to 255 for the status area and title bar, and uses it
     * directly for the title text. For example, 0.5 gives (int) 127.5 = 127 and 1 gives 255. Does
     * nothing until titleBar and statusInsetFrameLayout are bound.
     */
    public void updateTitleBar(float progress) {
        if (titleBar != null && statusInsetFrameLayout != null) {
            int value = (int) (progress * 255);
            statusInsetFrameLayout.setStatusColorAlpha(value);
            titleBar.setBackgroundAlpha(value);
            tvTitle.setAlpha(progress);
        }
    }

    /**
     * Fragments are created once in the constructor and replaced by the instances the pager actually
     * attaches, so getItem returns the same instances the activity later queries.
     */
    static class MyPageAdapter extends FragmentPagerAdapter {
        /**
         * Each constructor branch fills titles and fragments together, so getCount, which is based
         * on titles, matches the size of the fragment list.
         */
        private final String[] titles;
        /**
         * Arrays.asList gives a fixed-size list that still supports set, which instantiateItem
         * needs.
         */
        private final List<BaseFragment> fragments;

        MyPageAdapter(String serialId, MovieSerial movieSerial, FragmentManager fm) {
            super(fm);

            switch (movieSerial.getIsRoleVote()) {
                case TYPE_ROLE_VOTE:
                    titles = new String[]{"追更", "偶像榜"};
                    fragments = Arrays.asList(
                            FollowedUpdateFragment.newInstance(serialId, movieSerial),
                            ClubRankFragment.newInstance(serialId)
                    );
                    break;
                case TYPE_PRODUCED:
                    // A produced serial gets its second page only when isShowTab is 1. That page's
                    // title falls back to "-" when tabTitle is empty.
                    if (movieSerial.getProducedInfo().isShowTab == 1) {
                        titles = new String[]{"追更", !TextUtils.isEmpty(movieSerial.getProducedInfo().tabTitle) ? movieSerial.getProducedInfo().tabTitle : "-"};
                        fragments = Arrays.asList(
                                FollowedUpdateForProducedFragment.newInstance(serialId, movieSerial),
                                ProducedFragment.newInstance(serialId, movieSerial)
                        );
                    } else {
                        titles = new String[]{"追更"};
                        fragments = Arrays.asList(FollowedUpdateForProducedFragment.newInstance(serialId, movieSerial));
                    }
                    break;
                case TYPE_MEN_TEAM:
                    titles = new String[]{"追更", "偶像榜"};
                    fragments = Arrays.asList(
                            FollowedUpdateForMenTeamFragment.newInstance(serialId, movieSerial),
                            ClubRankForMensTeamFragment.newInstance(serialId)
                    );
                    break;
                default:
                    titles = new String[]{"追更"};
                    fragments = Arrays.asList(FollowedUpdateFragment.newInstance(serialId, movieSerial));
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment the FragmentManager already holds, such as one restored
            // after recreation, rather than the original list instance. The cast below requires
            // that fragment to be a BaseFragment.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, (BaseFragment) fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * Implemented by child fragments that drive the title bar: getCurrentHeaderOffset supplies the
     * progress passed to updateTitleBar, and showShareDialog handles the share button.
     */
    public interface ChildFragmentListener {
        float getCurrentHeaderOffset();

        void showShareDialog();
    }

}
