/*
 * Hosts a movie tab and a drama tab in one container and switches between them from the tab bar.
 * The entry points put the starting tab index in the intent, and onCreate reads it from saved
 * state first, then from the intent, falling back to the movie tab. showTab adds the chosen
 * fragment under its tag, or shows it if it already exists, and hides the other one. curIndex
 * records the tab on screen and is what onSaveInstanceState stores. After recreation the fragment
 * manager restores the fragments by tag, so showTab finds them again instead of adding second
 * copies.
 */
package com.evneren.gugu.module.movie.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.module.movie.home.drama.DramaHomeFragment;
import com.evneren.gugu.module.movie.home.featured.MovieFeaturedFragment;
import com.evneren.gugu.module.movie.home.widget.MovieHomeTabView;
import com.evneren.lib.app.ContextProxy;

/**
 * 动态漫首页: a movie tab and a drama tab, switched by the tab bar at the top.
 */
public class MovieHomeActivity extends BaseActivity {
    private static final String EXTRA_INDEX = "extra_index";
    private static final int INDEX_MOVIE = 0;
    private static final int INDEX_DRAMA = 1;
    private static final String[] TAGS = {"movie", "drama"};

    private MovieHomeTabView tabView;
    private int curIndex = -1;

    public static void start(Context context) {
        Intent intent = new Intent(context, MovieHomeActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity, such as the application context.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openIndexMovie(ContextProxy contextProxy) {
        open(contextProxy, INDEX_MOVIE);
    }

    public static void openIndexDrama(ContextProxy contextProxy) {
        open(contextProxy, INDEX_DRAMA);
    }

    /**
     * Adds no task flag, unlike start; the proxy's startActivity does the actual launch.
     */
    private static void open(ContextProxy contextProxy, int index) {
        Intent intent = new Intent(contextProxy.getContext(), MovieHomeActivity.class);
        intent.putExtra(EXTRA_INDEX, index);
        contextProxy.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_home);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        tabView = (MovieHomeTabView) findViewById(R.id.movie_home_tab);
        tabView.setOnTabSelectedLinstener(this::showTab);
        // Saved state wins over the intent so that after recreation the tab the user last chose
        // comes back rather than the launch tab.
        int index = savedInstanceState != null ? savedInstanceState.getInt(EXTRA_INDEX, INDEX_MOVIE)
                : getIntent().getIntExtra(EXTRA_INDEX, INDEX_MOVIE);
        // The tab bar's highlight is set here and showTab is also called directly; if onSelectTab
        // fires the listener too, the second showTab returns at the curIndex check.
        tabView.onSelectTab(index);
        showTab(index);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_INDEX, curIndex);
    }

    /**
     * Shows the fragment of the tab, creating it on first use; the other tab's fragment is kept
     * but hidden.
     */
    private void showTab(int index) {
        // Prevents an empty transaction when the tab already on screen is selected again; curIndex
        // starts at -1, so the first call always passes.
        if (index == curIndex) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // TAGS is ordered by index, so TAGS[0] ("movie") is INDEX_MOVIE and TAGS[1] ("drama") is
        // INDEX_DRAMA.
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = fm.findFragmentByTag(TAGS[i]);
            if (i == index) {
                if (fragment == null) {
                    fragment = i == INDEX_MOVIE ? new MovieFeaturedFragment() : new DramaHomeFragment();
                    transaction.add(R.id.fl_movie_home_content, fragment, TAGS[i]);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                // The other tab is hidden rather than removed, so its views and state survive
                // until it is shown again.
                transaction.hide(fragment);
            }
        }
        // Allowing state loss keeps a switch made after the state was saved from throwing; the
        // switch may then be missing after a restore.
        transaction.commitAllowingStateLoss();
        // Set after the commit; this is the index saved in onSaveInstanceState.
        curIndex = index;
    }
}
