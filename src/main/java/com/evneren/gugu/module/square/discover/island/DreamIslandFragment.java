/*
 * Shows an entry card for a web page: it loads entry info from the square repository, feeds the
 * mood strings to the auto-scrolling text view, shows a formatted mood count and stores the URL
 * that the background and entry button open. jumpUrl is the state shared between loading and
 * clicking, so taps before a successful load do nothing. The first load shows a loading dialog and
 * then the guide, while pull-to-refresh reuses the same request but ends the refresh indicator
 * instead. The entry button pulses forever from onViewCreated until onDestroyView clears the
 * animation.
 */
package com.evneren.gugu.module.square.discover.island;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.widget.beginner.OpenDreamIslandGuide;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.square.DreamIslandEntranceInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.square.discover.island.view.AutoScrollTextView;
import com.evneren.gugu.modules.web_h5.WebHelper;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DreamIslandFragment extends BaseFragment {

    private TextView            mMessageCount;
    private AutoScrollTextView  mScrollTextView;
    private View                mBtnEntrance;
    private ChuManRefreshLayout mRefreshLayout;
    private View                mViewBg;

    /**
     * Set from the latest successful response; while it is null or empty, taps on the background
     * or button are ignored.
     */
    private String jumpUrl;

    public static DreamIslandFragment newInstance() {
        return new DreamIslandFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dream_island, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mScrollTextView = view.findViewById(R.id.scroll_text);
        mMessageCount = view.findViewById(R.id.tv_message_count);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        mViewBg = view.findViewById(R.id.iv_bg);
        // Unlike the entry button, background taps are not throttled.
        mViewBg.setOnClickListener(v -> enterDreamIsland());
        mRefreshLayout.setRefreshListener(() -> fetchData(true));
        mBtnEntrance = view.findViewById(R.id.btn_enter_island);
        // throttleFirst passes the first click and drops any others within the next second, so a
        // quick double tap opens the page once.
        RxView.clicks(mBtnEntrance)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> enterDreamIsland());

        // Scales from 1x to 1.1x around the view's center; with REVERSE and INFINITE it grows for
        // 1.5 s, shrinks for 1.5 s, and repeats without end.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.1f, 1, 1.1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1500);
        scaleAnimation.setRepeatMode(ScaleAnimation.REVERSE);
        scaleAnimation.setRepeatCount(ScaleAnimation.INFINITE);

        // Uses the same 1.5 s reversing cycle as the scale, so the fade to 0.8 and the growth peak
        // together.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.8f);
        alphaAnimation.setDuration(1500);
        alphaAnimation.setRepeatMode(ScaleAnimation.REVERSE);
        alphaAnimation.setRepeatCount(ScaleAnimation.INFINITE);

        // Passing true makes both children share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        mBtnEntrance.startAnimation(animationSet);
    }

    private void enterDreamIsland() {
        if (!TextUtils.isEmpty(jumpUrl)) {
            AnalyticsUtil.trackEvent("gc385");
            WebHelper.openDreamIsland(new ContextProxy(this), jumpUrl, "2fxjrmyd");
        }
    }

    @Override
    protected void fetchData() {
        // The base class's no-argument load counts as a first load, so it uses the loading dialog
        // rather than the pull-to-refresh indicator.
        fetchData(false);
    }

    /**
     * refresh is true only for pull-to-refresh; it chooses which progress indicator is shown and
     * ended, and whether the guide may appear.
     */
    protected void fetchData(final boolean refresh) {
        RepositoryProvider.providerSquareRepository().getIslandInfo()
                .compose(this.<DreamIslandEntranceInfo>bindToLifecycle())
                .doOnSubscribe(disposable -> {
                    // Runs when the request is subscribed, so the dialog appears before any result
                    // arrives.
                    if (!refresh) {
                        showLoadingDialog();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(islandInfo -> {
                    // Success and error each end exactly the indicator that was started, dialog
                    // for a first load and refresh layout for a pull.
                    if (!refresh) {
                        dismissLoadingDialog();
                    } else {
                        mRefreshLayout.finishRefreshing();
                    }
                    // A null or empty mood list leaves the previous scrolling lines in place
                    // instead of clearing them.
                    if (islandInfo.moodList != null && islandInfo.moodList.size() > 0) {
                        final List<String> moodList = new ArrayList<>();
                        for (DreamIslandEntranceInfo.Mood mood : islandInfo.moodList) {
                            moodList.add(mood.mood);
                        }
                        mScrollTextView.setTextList(moodList);
                    }
                    jumpUrl = islandInfo.url;
                    // moodNum is formatted into a string resource and parsed as HTML, so markup in
                    // the resource styles the count.
                    mMessageCount.setText(Html.fromHtml(ResourcesUtils.getString(R.string.square_dream_island_mood_count, islandInfo.moodNum)));
                    // The guide follows only a first load, so pulling to refresh never shows it
                    // again.
                    if (!refresh) {
                        checkShowGuide();
                    }
                }, throwable -> {
                    if (!refresh) {
                        dismissLoadingDialog();
                    } else {
                        mRefreshLayout.finishRefreshing();
                    }
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    LogUtils.e(throwable.toString());
                });
    }

    private void checkShowGuide() {
        // The guide is anchored to mBtnEntrance, so it is skipped while the base class reports the
        // view as not yet initiated.
        if (!isViewInitiated) {
            return;
        }
        OpenDreamIslandGuide.show(mBtnEntrance);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the endless pulse so it does not keep running on a view that is being torn down.
        if (mBtnEntrance != null) {
            mBtnEntrance.clearAnimation();
        }
    }

    @Nullable
    @Override
    public String getPageName() {
        return "2fxmyd";
    }
}
