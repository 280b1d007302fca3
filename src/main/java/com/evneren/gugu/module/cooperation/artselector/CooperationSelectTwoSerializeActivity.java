/*
 * Opens a two-tab picker, comic serials first and plays second, for a result, and hands the chosen
 * ArtInfo back to the caller. Each launcher starts it with REQUEST_CODE and may pass a starting
 * tab index, two optional ID arrays and a false "extra_data" flag. onCreate gives each array to
 * its tab's fragment and selects the requested tab. The picked item comes back as a parcelable
 * under "extra_data", and handleChooseOnResult unpacks it, so callers route their onActivityResult
 * through that method.
 */
package com.evneren.gugu.module.cooperation.artselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.model.cooperation.ArtInfo;

import java.util.ArrayList;
import java.util.List;

public class CooperationSelectTwoSerializeActivity extends BaseActivity {
    /**
     * Shared by every launcher and checked by handleChooseOnResult; a result with any other
     * request code is ignored there.
     */
    private static final int REQUEST_CODE = 101;
    private static final String KEY_COMIC_SERIALIZE_IDS = "key_comic_serialize_ids";
    private static final String KEY_PLAY_SERIALIZE_IDS = "key_play_serialize_ids";

    /**
     * The deprecated variants pass null for both arrays, so neither tab's fragment receives an ID
     * array.
     */
    @Deprecated
    public static void openComicSerializeTab(Context context) {
        open(context, 0, null, null);
    }

    public static void openComicSerializeTab(Context context, String[] chatIds, String[] videoIds) {
        open(context, 0, chatIds, videoIds);
    }

    @Deprecated
    public static void openPlayTab(Context context) {
        open(context, 1, null, null);
    }

    public static void openPlayTab(Context context, String[] chatIds, String[] videoIds) {
        open(context, 1, chatIds, videoIds);
    }

    /**
     * Passes no bundle; with no extras, onCreate selects tab 0 and gives both fragments null
     * arrays.
     */
    public static void open(Context context) {
        IntentUtil.startActivityForResult(context, CooperationSelectTwoSerializeActivity.class, REQUEST_CODE, null);
    }

    /**
     * Tab index 0 is the comic-serial tab and 1 is the plays tab, matching the order of titles and
     * fragments in onCreate.
     */
    private static void open(Context context, int viewPagerPosition, String[] chatIds, String[] videoIds) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", viewPagerPosition);
        bundle.putStringArray(KEY_COMIC_SERIALIZE_IDS, chatIds);
        bundle.putStringArray(KEY_PLAY_SERIALIZE_IDS, videoIds);
        bundle.putBoolean("extra_data", false);
        IntentUtil.startActivityForResult(context, CooperationSelectTwoSerializeActivity.class, REQUEST_CODE, bundle);
    }

    @Deprecated
    public static void openComicSerializeTab(Fragment fragment) {
        open(fragment, 0, null, null);
    }

    public static void openComicSerializeTab(Fragment fragment, String[] chatIds, String[] videoIds) {
        open(fragment, 0, chatIds, videoIds);
    }

    @Deprecated
    public static void openPlayTab(Fragment fragment) {
        open(fragment, 1, null, null);
    }

    public static void openPlayTab(Fragment fragment, String[] chatIds, String[] videoIds) {
        open(fragment, 1, chatIds, videoIds);
    }

    /**
     * Starting through the fragment delivers the result to that fragment's onActivityResult.
     */
    public static void open(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), CooperationSelectTwoSerializeActivity.class), REQUEST_CODE);
    }

    private static void open(Fragment fragment, int viewPagerPosition, String[] chatIds, String[] videoIds) {
        Intent intent = new Intent(fragment.getContext(), CooperationSelectTwoSerializeActivity.class);
        intent.putExtra("extra_type", viewPagerPosition);
        intent.putExtra(KEY_COMIC_SERIALIZE_IDS, chatIds);
        intent.putExtra(KEY_PLAY_SERIALIZE_IDS, videoIds);
        intent.putExtra("extra_data", false);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Returns true only when the listener is set, requestCode is 101, resultCode is RESULT_OK and
     * the data carries an ArtInfo under "extra_data". For example, a RESULT_CANCELED return gives
     * false and the listener is not called.
     */
    public static boolean handleChooseOnResult (int requestCode, int resultCode, Intent data, OnResultCallback<ArtInfo> listener){
        if (listener == null) return false;
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) return false;
            if (data.getParcelableExtra("extra_data") instanceof ArtInfo) {
                listener.onResult(data.getParcelableExtra("extra_data"));
                return true;
            }
        }
        return false;
    }

    private ImageActionTitleBar barView;
    private ViewPager viewPager;
    private MPagerSlidingTabStrip slidingTabStrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation_select_two_serialize);
        barView = (ImageActionTitleBar) findView(R.id.view_title_bar);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        slidingTabStrip = (MPagerSlidingTabStrip) findViewById(R.id.tabStrip);

        // Titles are listed in the same order as the fragments below: comic serials first, plays
        // second.
        final String[] titles = new String[] {
                getString(R.string.serials_comic),
                getString(R.string.movie_tab_drama),
        };

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(CooperationSelectSerializeFragment
                .newComicSerializeInstance(false,
                        getIntent().getStringArrayExtra(KEY_COMIC_SERIALIZE_IDS)));
        fragments.add(CooperationSelectSerializeFragment
                .newPlaysInstance(false,
                        getIntent().getStringArrayExtra(KEY_PLAY_SERIALIZE_IDS)));

        // With only two pages, a limit of 2 keeps the tab that is not shown alive, so its loaded
        // list survives tab switches.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new ViewPagerStateFragmentAdapter(getSupportFragmentManager(), titles, fragments, this));
        slidingTabStrip.setViewPager(viewPager);
        // This runs after the adapter is set, because a ViewPager has no page to select without
        // one; a missing "extra_type" selects tab 0.
        viewPager.setCurrentItem(getIntent().getIntExtra("extra_type", 0));
    }
}
