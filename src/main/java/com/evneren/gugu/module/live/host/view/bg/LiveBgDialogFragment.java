/*
 * Shows a bottom-sheet dialog with two pages, backgrounds at index 0 and effects at index 1, each
 * a LiveBgPagerFragment, switched by two tab labels or by swiping. The pages report a pick through
 * a SelectedItemViewModel scoped to this dialog. The observer here sends type 1 picks to
 * onSelectedBg and type 2 picks to onSelectedEffect, then dismisses. When the host is
 * LiveHostActivity, the page index is kept in its LiveHostViewModel so the dialog reopens on the
 * same page. After each page change, the visible page's view is handed to the sheet's behavior
 * after a delay.
 */
package com.evneren.gugu.module.live.host.view.bg;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.live.LiveBgInfo;
import com.evneren.gugu.module.live.host.LiveHostActivity;
import com.evneren.gugu.module.live.host.LiveHostViewModel;
import com.evneren.gugu.module.live.host.view.bg.model.SelectedItemViewModel;
import com.evneren.gugu.module.live.host.view.bg.widget.SwitchBottomSheetBehaviorHelper;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class LiveBgDialogFragment extends BaseDialogFragment {

    private ViewPager mPager;
    private TextView mTabBg;
    private TextView mTabEffect;
    private FragmentPagerAdapter mPagerAdapter;

    private Fragment mBgFrag;
    private Fragment mEffectFrag;

    /**
     * Called from the selection observer only while a callback is set, and each call is followed
     * by dismiss().
     */
    public interface OnItemSelectedCallback {
        void onSelectedBg(LiveBgInfo item);
        void onSelectedEffect(LiveBgInfo item);
    }

    private OnItemSelectedCallback mCallback;
    private LiveHostViewModel mHostViewModel;

    /**
     * The live id goes into the arguments under "extra_id", where getLiveId reads it back. The
     * callback lives only in a field, and while it is null the observer neither forwards a pick
     * nor dismisses.
     */
    public static void showDialog(FragmentManager fm, String liveId, OnItemSelectedCallback callback) {
        final LiveBgDialogFragment fragment = new LiveBgDialogFragment();
        Bundle args = new Bundle();
        args.putString("extra_id", liveId);
        fragment.setArguments(args);
        fragment.setOnItemSelectedListener(callback);
        fragment.show(fm, "live_bg");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is created, because onCreateDialog builds the
        // BottomSheetDialog from getTheme(), which returns this style.
        setStyle(STYLE_NORMAL, R.style.BottomSheetNoBgDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root params are ignored and the sheet height
        // is set in onStart instead.
        return inflater.inflate(R.layout.dialog_live_bg, null);
    }

    /**
     * Assigned inside a post() in onStart, so it is null until the sheet has been laid out;
     * switchScrollingChild passes it on as it is.
     */
    private BottomSheetBehavior mBehavior;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // design_bottom_sheet is the container that BottomSheetDialog creates. Its height is
            // fixed at 440dp in pixels, and the post() waits for layout so that getMeasuredHeight
            // reflects that height. Using that height as the peek height makes the sheet open at
            // full height.
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
            params.height = DisplayUtils.dp2px(440f);
            bottomSheet.post(() -> {
                mBehavior = (BottomSheetBehavior) ((CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams()).getBehavior();
                mBehavior.setPeekHeight(bottomSheet.getMeasuredHeight());
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to this fragment, so both pages get the same instance through
        // getParentFragment(). Picks whose type is neither 1 nor 2 are ignored.
        SelectedItemViewModel viewModel = ViewModelProviders.of(this).get(SelectedItemViewModel.class);
        viewModel.getSelectedItem().observe(this, selectedItem -> {
            if (selectedItem.type == 1) {
                if (mCallback != null) {
                    mCallback.onSelectedBg(selectedItem);
                    dismiss();
                }
            } else if (selectedItem.type == 2) {
                if (mCallback != null) {
                    mCallback.onSelectedEffect(selectedItem);
                    dismiss();
                }
            }
        });

        // The pages read this id when they send a background change.
        viewModel.liveId = getLiveId();

        // The instanceof check also rules out null. In any other host mHostViewModel stays null
        // and the start page defaults to 0.
        if (getActivity() != null && getActivity() instanceof LiveHostActivity) {
            mHostViewModel = ViewModelProviders.of(getActivity()).get(LiveHostViewModel.class);
        }

        mTabBg = view.findViewById(R.id.tv_tab_bg);
        mTabEffect = view.findViewById(R.id.tv_tab_effect);
        mPager = view.findViewById(R.id.vp_content);

        // throttleFirst drops repeat taps within 500 ms of the first one, and bindToLifecycle ends
        // the stream together with the fragment.
        RxView.clicks(mTabBg)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> mPager.setCurrentItem(0, true));
        RxView.clicks(mTabEffect)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> mPager.setCurrentItem(1, true));

        mTabBg.setTextColor(ResourcesUtils.getColor(R.color.color_fc6970));
        mTabEffect.setTextColor(ResourcesUtils.getColor(R.color.color_bdbdbd));

        // The adapter's getItem returns these fields instead of new instances, which lets
        // switchScrollingChild call getItem to reach a page's view.
        mBgFrag = LiveBgPagerFragment.newBgFrag();
        mEffectFrag = LiveBgPagerFragment.newEffectFrag();

        // Registered before setAdapter, so the setCurrentItem call at the end of this method fires
        // onPageSelected when it restores page 1.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    AnalyticsUtil.trackEvent("w312");
                } else if (position == 1) {
                    AnalyticsUtil.trackEvent("w313");
                }
                changeTab(position);
                switchScrollingChild(position);
                if (mHostViewModel != null) {
                    mHostViewModel.lastBgIndex = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return mBgFrag;
                } else {
                    return mEffectFrag;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        mPager.setAdapter(mPagerAdapter);

        // If the saved index is 1, setCurrentItem(1) triggers onPageSelected(1), which recolours
        // the tabs, rebinds the scrolling child and stores 1 again. If it is 0 the pager is
        // already there and no event fires, so the tab colours are set directly.
        int lastBgIndex = mHostViewModel != null ? mHostViewModel.lastBgIndex : 0;
        if (lastBgIndex == 0) {
            changeTab(0);
        } else {
            mPager.setCurrentItem(lastBgIndex);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedCallback callback) {
        this.mCallback = callback;
    }

    private String getLiveId() {
        // Expects the arguments set by showDialog.
        return getArguments().getString("extra_id");
    }

    /**
     * Waits 200 ms on the main thread, then takes the page's view. If that view has not been
     * created yet, it schedules itself again, repeating every 200 ms until the view exists or
     * bindToLifecycle ends the chain. The cast holds because both pages are LiveBgPagerFragment.
     * The method is public because the pages call it after their data loads.
     */
    public void switchScrollingChild(int position) {
        Observable.timer(200, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> {
                    View view = ((BaseFragment)mPagerAdapter.getItem(position)).getView();
                    if (view != null) {
                        SwitchBottomSheetBehaviorHelper.switchChildView(mBehavior, view);
                    } else {
                        switchScrollingChild(position);
                    }
                });
    }

    /**
     * Only changes colours: position 0 highlights the background tab, and any other value
     * highlights the effect tab.
     */
    private void changeTab(int position) {
        if (position == 0) {
            mTabBg.setTextColor(ResourcesUtils.getColor(R.color.color_fc6970));
            mTabEffect.setTextColor(ResourcesUtils.getColor(R.color.color_bdbdbd));
        } else {
            mTabEffect.setTextColor(ResourcesUtils.getColor(R.color.color_fc6970));
            mTabBg.setTextColor(ResourcesUtils.getColor(R.color.color_bdbdbd));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(getContext(), getTheme());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
