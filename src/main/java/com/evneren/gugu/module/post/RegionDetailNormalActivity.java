/*
 * Shows one region's posts in a single RegionDetailPostFragment, with a title bar that other code
 * can fade in and retitle. A floating button sends the user either to the welcome screen or to the
 * post publisher, depending on login state. When a publish result returns, the fragment is told to
 * reload.
 */
package com.evneren.gugu.module.post;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.post.fragment.RegionDetailPostFragment;
import com.evneren.gugu.module.post.publish.PublishPostActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.app.widget.StatusInsetFrameLayout;
import com.evneren.lib.app.widget.titlebar.TitleBar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class RegionDetailNormalActivity extends BaseActivity {
    /**
     * Read from the "region_id" extra and passed unchanged to both the fragment and the publish
     * screen.
     */
    private String mRegionId;

    private TitleBar mTitleBarView;
    private StatusInsetFrameLayout statusInsetFrameLayout;

    /**
     * Puts the region id under the same "region_id" key that onCreate reads back.
     */
    public static void open(ContextProxy contextProxy, String regionId) {
        Intent intent = new Intent(contextProxy.getContext(), RegionDetailNormalActivity.class);
        intent.putExtra("region_id", regionId);
        contextProxy.startActivity(intent);
    }

    public static void openForPublish(ContextProxy contextProxy, String regionId) {
        Intent intent = new Intent(contextProxy.getContext(), RegionDetailNormalActivity.class);
        // Standard Android CLEAR_TOP behaviour applies: if an instance is already in the task,
        // every activity above it is removed. With the standard launch mode, that instance is also
        // recreated with this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("region_id", regionId);
        contextProxy.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_detail_new);
        mRegionId = getIntent().getStringExtra("region_id");
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        mTitleBarView = findViewById(R.id.title_bar);
        // The bar starts hidden and stays hidden until updateTitleBar gets a percent above zero.
        mTitleBarView.setVisibility(View.GONE);
        statusInsetFrameLayout = findViewById(R.id.status_parent);
        RegionDetailPostFragment regionDetailPostFragment = RegionDetailPostFragment.newInstance(mRegionId);
        // The fragment goes into the R.id.fragment container, so the layout must provide that
        // view.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment, regionDetailPostFragment).commit();
        updateTitleBar(0);

        // throttleFirst lets only the first click in each one-second window through, so a double
        // tap cannot open two screens. bindToLifecycle ends the subscription with the activity.
        RxView.clicks(findViewById(R.id.fab))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        AnalyticsUtil.trackEvent("gc362");
                        // A user who is not logged in goes to the welcome screen instead of the
                        // publisher, and the click does nothing else.
                        if (!SettingsManagement.isLogin()) {
                            WelcomeActivity.openWelcome(getContextProxy(), true);
                        } else {
                            PublishPostActivity.openForNormalComicPostBar(getContextProxy(), mRegionId, "gc363");
                        }
                    }
                });
    }

    /**
     * percent is expected in 0..1 and maps to an alpha of 0..255, for example 0.5 gives (int)
     * 127.5 = 127. Only an exact 0 hides the bar; any positive value shows it. The null check
     * covers calls made before onCreate has found the views.
     */
    public void updateTitleBar(float percent) {
        if (mTitleBarView != null && statusInsetFrameLayout != null) {
            int alpha = (int) (255 * percent);
            statusInsetFrameLayout.setStatusColorAlpha(alpha);
            mTitleBarView.setBackgroundAlpha(alpha);
            mTitleBarView.setVisibility(percent == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Wrapping the title in an Observable observed on the main thread means a caller on another
     * thread still updates the view on the main thread.
     */
    public void setTitleBar(final String title) {
        Observable.just(title)
                .compose(this.<String>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (mTitleBarView != null) {
                            mTitleBarView.setTitle(title);
                        }
                    }
                });
    }

    @Override
    public String getPageName() {
        return "4hystzyzq";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When handleOnResult calls back with a post, only the first RegionDetailPostFragment
        // found is refreshed, so the new post shows up.
        PublishPostActivity.handleOnResult(requestCode, resultCode, data, post -> {
            // getFragments() is null-checked before iterating.
            if (getSupportFragmentManager().getFragments() != null) {
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof RegionDetailPostFragment) {
                        ((RegionDetailPostFragment) fragment).onRefresh();
                        break;
                    }
                }
            }
        });
    }
}
