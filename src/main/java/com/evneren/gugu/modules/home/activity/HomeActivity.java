/*
 * Hosts five tab fragments in home_content. Each is created on first selection and then only shown
 * or hidden, with tags "home_tab_N" so fragments restored by the fragment manager are reused.
 * Static builders make intents carrying a tab index and jump extras; onCreate (on a fresh start
 * only) and onNewIntent pass them to handleJumpExtras, which acts on them and then strips them.
 * Sync data from HomeApi feeds a HomeDialogHelper, which follows resume, pause and destroy and is
 * reset when the user changes. Back first returns to the home tab, then needs a double press to
 * leave.
 */
package com.evneren.gugu.modules.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.model.SyncBean;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.global.createguide.PencilFragment;
import com.evneren.gugu.module.friend.LinkFragment;
import com.evneren.gugu.module.live.audience.LiveAudienceActivity;
import com.evneren.gugu.module.square.fragment.SquareFragment;
import com.evneren.gugu.module.store.clothing.ClothingStoreActivity;
import com.evneren.gugu.modules.home.api.HomeApi;
import com.evneren.gugu.modules.home.dialog.HomeDialogHelper;
import com.evneren.gugu.modules.home.fragment.ProductionFragment;
import com.evneren.gugu.modules.new_user.NewUserFragment;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面. Hosts the five bottom tabs (home, square, link, create, me) as fragments that are
 * shown and hidden, never recreated while the activity lives. The tab to open comes from
 * extra_index; the other extras ask for a page to open on top once home is up.
 */
public class HomeActivity extends BaseActivity {

    /**
     * These indexes address TAB_IDS, mFragments and mTabViews, so all of them must keep the same
     * order.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_SQUARE = 1;
    public static final int TAB_LINK = 2;
    public static final int TAB_CREATE = 3;
    public static final int TAB_ME = 4;
    private static final int TAB_COUNT = 5;

    private static final String EXTRA_JUMP_LIVE_HOME = "extra_jump_live_home";
    private static final String EXTRA_OPEN_CLOTH_SHOP = "extra_open_cloth_shop";
    private static final String EXTRA_LIVE_ROOM_ID = "extra_live_room_id";
    private static final String EXTRA_LIVE_FROM = "extra_live_from";
    private static final String STATE_CURRENT_TAB = "state_current_tab";

    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_square, R.id.tab_link,
            R.id.tab_create, R.id.tab_me};

    private final List<OnTabChangeListener> mTabChangeListeners = new ArrayList<>();
    private final Fragment[] mFragments = new Fragment[TAB_COUNT];
    private View[] mTabViews = new View[TAB_COUNT];
    /**
     * Stays -1 until the selectTab call in onCreate.
     */
    private int mCurrentTab = -1;
    /**
     * Time of the last exit hint. It starts at 0, so the first back press on the home tab always
     * shows the hint.
     */
    private long mExitTime;
    private HomeDialogHelper mDialogHelper;

    public interface OnTabChangeListener {
        void onTabChanged(int tab);
    }

    public static void openLiveHome(@NonNull ContextProxy contextProxy) {
        Intent intent = getHomeIntent(contextProxy, TAB_HOME);
        intent.putExtra(EXTRA_JUMP_LIVE_HOME, true);
        contextProxy.startActivity(intent);
    }

    public static void openSquareExpansion(@NonNull ContextProxy contextProxy) {
        contextProxy.startActivity(getSquareExpansionIntent(contextProxy));
    }

    public static Intent getSquareExpansionIntent(@NonNull ContextProxy contextProxy) {
        Intent intent = getHomeIntent(contextProxy, TAB_SQUARE);
        intent.putExtra(IntentUtil.EXTRA_JUMP_SQUARE_EXPANSION, true);
        return intent;
    }

    /**
     * Opens the create tab. handleJumpExtras then opens the clothing store, or the welcome page
     * when nobody is logged in.
     */
    public static Intent getClothShopIntent(@NonNull ContextProxy contextProxy) {
        Intent intent = getHomeIntent(contextProxy, TAB_CREATE);
        intent.putExtra(EXTRA_OPEN_CLOTH_SHOP, true);
        return intent;
    }

    /**
     * liveId opens the audience page on top of home; from is passed through unchanged.
     */
    public static Intent getLiveRoomIntent(@NonNull ContextProxy contextProxy, String liveId, int from) {
        Intent intent = getHomeIntent(contextProxy, TAB_HOME);
        intent.putExtra(EXTRA_LIVE_ROOM_ID, liveId);
        intent.putExtra(EXTRA_LIVE_FROM, from);
        return intent;
    }

    /**
     * An existing home screen is brought back to the front and gets the extras in onNewIntent.
     */
    private static Intent getHomeIntent(@NonNull ContextProxy contextProxy, int tab) {
        Intent intent = new Intent(contextProxy.getContext(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(IntentUtil.EXTRA_INDEX, tab);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_main);
        // A final copy of the index for the click lambda.
        for (int i = 0; i < TAB_COUNT; i++) {
            final int tab = i;
            mTabViews[i] = findViewById(TAB_IDS[i]);
            mTabViews[i].setOnClickListener(v -> selectTab(tab));
        }

        // Fragments restored by the fragment manager are picked up again instead of added twice.
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < TAB_COUNT; i++) {
            // Null for tabs that were never added before recreation.
            mFragments[i] = fm.findFragmentByTag(tagOf(i));
        }
        // After recreation, the saved tab wins over the launch intent's index.
        int tab = savedInstanceState != null ? savedInstanceState.getInt(STATE_CURRENT_TAB, TAB_HOME)
                : getIntent().getIntExtra(IntentUtil.EXTRA_INDEX, TAB_HOME);
        selectTab(tab);

        mDialogHelper = new HomeDialogHelper(this, getIntent());
        // Bound to the lifecycle. Errors are only logged, and the null check covers a result
        // arriving after onDestroy has cleared the helper.
        HomeApi.sync()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<SyncBean>bindToLifecycle())
                .subscribe(syncBean -> {
                    if (mDialogHelper != null) {
                        mDialogHelper.setSyncBean(syncBean);
                    }
                }, LogUtils::e);
        // A recreated activity gets its original intent back with the jump extras, so skipping
        // here stops the jumps from running a second time.
        if (savedInstanceState == null) {
            handleJumpExtras(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls, such as the register flag read in onUserChanged, see the newest
        // intent.
        setIntent(intent);
        // An intent without an index keeps the current tab.
        if (intent.hasExtra(IntentUtil.EXTRA_INDEX)) {
            selectTab(intent.getIntExtra(IntentUtil.EXTRA_INDEX, TAB_HOME));
        }
        handleJumpExtras(intent);
    }

    private void handleJumpExtras(Intent intent) {
        if (intent.getBooleanExtra(EXTRA_JUMP_LIVE_HOME, false)) {
            selectTab(TAB_HOME);
            // The child pages of the home tab exist only after its view is created.
            getWindow().getDecorView().post(() -> {
                if (mFragments[TAB_HOME] instanceof ProductionFragment && mFragments[TAB_HOME].getView() != null) {
                    ((ProductionFragment) mFragments[TAB_HOME]).jumpToLiveHome();
                }
            });
        }
        if (intent.getBooleanExtra(IntentUtil.EXTRA_JUMP_SQUARE_EXPANSION, false)) {
            // selectTab has just committed synchronously, so mFragments[TAB_SQUARE] is set by now.
            selectTab(TAB_SQUARE);
            ((SquareFragment) mFragments[TAB_SQUARE]).jumpExpansion();
        }
        if (intent.getBooleanExtra(EXTRA_OPEN_CLOTH_SHOP, false)) {
            if (SettingsManagement.isLogin()) {
                ClothingStoreActivity.open(getContextProxy(), "2", 0);
            } else {
                WelcomeActivity.openWelcome(getContextProxy(), false);
            }
        }
        // A null id means no live room was requested.
        String liveId = intent.getStringExtra(EXTRA_LIVE_ROOM_ID);
        if (liveId != null) {
            LiveAudienceActivity.open(getContextProxy(), liveId, intent.getIntExtra(EXTRA_LIVE_FROM, 0));
        }
        // Handled once: a recreation or a later onNewIntent must not open the page again.
        intent.removeExtra(EXTRA_JUMP_LIVE_HOME);
        intent.removeExtra(IntentUtil.EXTRA_JUMP_SQUARE_EXPANSION);
        intent.removeExtra(EXTRA_OPEN_CLOTH_SHOP);
        intent.removeExtra(EXTRA_LIVE_ROOM_ID);
    }

    private static String tagOf(int tab) {
        return "home_tab_" + tab;
    }

    /**
     * Any other index, including TAB_HOME, falls to the home fragment.
     */
    private Fragment createFragment(int tab) {
        switch (tab) {
            case TAB_SQUARE:
                return SquareFragment.newInstance();
            case TAB_LINK:
                return new LinkFragment();
            case TAB_CREATE:
                return PencilFragment.newInstance();
            case TAB_ME:
                return NewUserFragment.newInstance();
            default:
                return ProductionFragment.newInstance();
        }
    }

    /**
     * Out-of-range indexes open the home tab. Listeners hear every selection, also a repeated
     * one, so a tab can refresh when tapped again.
     */
    public void selectTab(int tab) {
        if (tab < 0 || tab >= TAB_COUNT) {
            tab = TAB_HOME;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Created lazily; it is added only on its first selection.
        if (mFragments[tab] == null) {
            mFragments[tab] = createFragment(tab);
            ft.add(R.id.home_content, mFragments[tab], tagOf(tab));
        }
        for (int i = 0; i < TAB_COUNT; i++) {
            if (mFragments[i] == null) {
                continue;
            }
            if (i == tab) {
                ft.show(mFragments[i]);
            } else {
                ft.hide(mFragments[i]);
            }
            // Only tabs that already have a fragment get their selected state updated here.
            mTabViews[i].setSelected(i == tab);
        }
        // Applied synchronously, so callers can use mFragments right away. It does not throw when
        // state has already been saved, as it can be during onNewIntent.
        ft.commitNowAllowingStateLoss();
        mCurrentTab = tab;
        // A copy, so a listener can unregister itself while the callbacks run.
        for (OnTabChangeListener listener : new ArrayList<>(mTabChangeListeners)) {
            listener.onTabChanged(tab);
        }
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public void addOnTabChangeListener(OnTabChangeListener listener) {
        // A listener that is already registered is not added twice.
        if (!mTabChangeListeners.contains(listener)) {
            mTabChangeListeners.add(listener);
        }
    }

    public void removeOnTabChangeListener(OnTabChangeListener listener) {
        mTabChangeListeners.remove(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mDialogHelper != null) {
            mDialogHelper.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mDialogHelper != null) {
            mDialogHelper.stop();
        }
    }

    @Override
    protected void onDestroy() {
        if (mDialogHelper != null) {
            mDialogHelper.release();
            mDialogHelper = null;
        }
        // Drops the listeners the activity was holding.
        mTabChangeListeners.clear();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to reopen the same tab.
        outState.putInt(STATE_CURRENT_TAB, mCurrentTab);
    }

    @Override
    public void onUserChanged(boolean isLogin) {
        super.onUserChanged(isLogin);
        if (mDialogHelper == null) {
            return;
        }
        boolean isRegister = getIntent().getBooleanExtra(HomeDialogHelper.EXTRA_REGISTER, false);
        // Logging out resets the helper without waiting for sync data.
        if (!isLogin) {
            mDialogHelper.onUserChange(false, isRegister, null);
            return;
        }
        // A new login brings its own sync data, which rebuilds the dialog queue for that user.
        HomeApi.sync()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<SyncBean>bindToLifecycle())
                .subscribe(syncBean -> {
                    if (mDialogHelper != null) {
                        mDialogHelper.onUserChange(true, isRegister, syncBean);
                    }
                }, LogUtils::e);
    }

    /**
     * Back on another tab returns to the home tab. Leaving takes two back presses within 2000 ms;
     * the first only shows the hint.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCurrentTab != TAB_HOME) {
                selectTab(TAB_HOME);
            } else if (System.currentTimeMillis() - mExitTime > 2000) {
                ToastUtils.show(R.string.ma_exit);
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Back is always consumed here, so the activity never takes the default back action.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
