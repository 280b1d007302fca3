/*
 * Shows a bottom-sheet dialog with two pages: a contribution ranking and a user list. The static
 * show methods put the live id, the anchor flag and the starting page into the arguments, and hand
 * over the callback. In onViewCreated one LiveContributionViewModel, scoped to this dialog, is
 * filled from those arguments and then observed. The child fragments reach the same instance
 * through their parent fragment and post clicks into its LiveData. The dialog turns those clicks
 * into ActionCallback calls and, for gift and fan-club clicks, closes itself.
 */
package com.evneren.gugu.module.live.host.view.contribution;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.dialog.DialogHelper;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.live.host.view.contribution.model.LiveContributionViewModel;
import com.evneren.lib.core.app.ResourcesUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class LiveContributionListDialog extends BaseDialogFragment {

    /**
     * Holds exactly two pages, filled in onViewCreated. Index 0 is the contribution list and index
     * 1 is the user list, which matches getPageTitle and the tab analytics split.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();

    /**
     * Set directly by showDialog instead of through the arguments, so every observer below checks
     * it for null before using it.
     */
    private ActionCallback mCallback;
    private FragmentPagerAdapter mPagerAdapter;
    private LiveContributionViewModel mViewModel;

    public interface ActionCallback {
        /**
         * 显示个人信息卡片
         *
         * @param userId
         */
        void onOpenInfoCard(String userId);

        /**
         * 打开送礼
         */
        void onOpenGift();

        /**
         * 点击粉丝团
         */
        void onClickFansClub();
    }

    public static void showByAnchor(@NonNull FragmentManager fm, boolean isOpenRank, String liveId, ActionCallback callback) {
        showDialog(fm, isOpenRank, liveId, true, callback);
    }

    public static void showByViewer(@NonNull FragmentManager fm, boolean isOpenRank, String liveId, ActionCallback callback) {
        showDialog(fm, isOpenRank, liveId, false, callback);
    }

    /**
     * Keys written here are read back in onViewCreated ("extra_id", "extra_boolean") and in
     * isOpenRank ("extra_current_page"). showByAnchor passes true for the anchor flag and
     * showByViewer passes false.
     */
    private static void showDialog(FragmentManager fm, boolean isOpenRank, String liveId, boolean isAnchor, ActionCallback callback) {
        LiveContributionListDialog dialog = new LiveContributionListDialog();
        Bundle arguments = new Bundle();
        arguments.putString("extra_id", liveId);
        arguments.putBoolean("extra_boolean", isAnchor);
        arguments.putBoolean("extra_current_page", isOpenRank);
        dialog.setArguments(arguments);
        dialog.mCallback = callback;
        dialog.show(fm, "live_contribution");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomSheetNoBgDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_live_contribution_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RxView.clicks(view.findViewById(R.id.btn_close))
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    dismiss();
                });

        // Scoped to this dialog fragment. Children calling
        // ViewModelProviders.of(getParentFragment()) receive this same instance, which is how
        // their posted clicks reach the observers registered here.
        mViewModel = ViewModelProviders.of(this).get(LiveContributionViewModel.class);

        mViewModel.getItemClickObserver().observe(this, userId -> {
            if (mCallback != null) {
                AnalyticsUtil.trackEvent("ryy364");
                mCallback.onOpenInfoCard(userId);
            }
        });
        // Fired by the child's "get rank" button. It opens the gift panel and then dismisses, so
        // the callback runs before the dialog goes away.
        mViewModel.getEmptyClickObserver().observe(this, aBoolean -> {
            if (mCallback != null) {
                AnalyticsUtil.trackEvent("ryy365");
                mCallback.onOpenGift();
                dismiss();
            }
        });
        // Opens the fan club through the callback and then closes the dialog, the same as the gift
        // path.
        mViewModel.getFansClickObserver().observe(this, aBoolean -> {
            if (mCallback != null) {
                mCallback.onClickFansClub();
                dismiss();
            }
        });

        // Must be assigned before setAdapter below. The pages read liveId and copy isAnchor when
        // their own views are created, which happens only after the pager gets its adapter.
        mViewModel.liveId = getArguments().getString("extra_id");
        mViewModel.isAnchor = getArguments().getBoolean("extra_boolean");

        ViewPager vpContent = view.findViewById(R.id.vp_content);
        MPagerSlidingTabStrip tabStrip = view.findViewById(R.id.tab_strip);
        // Position 0 is the contribution tab; any other position is the user tab.
        tabStrip.setOnItemClickListener(position -> {
            if (position == 0) {
                AnalyticsUtil.trackEvent("ryy498");
            } else {
                AnalyticsUtil.trackEvent("ryy499");
            }
        });
        mFragmentList.add(new LiveContributionListFragment());
        mFragmentList.add(new LiveUserListFragment());
        // Both pages stay held in mFragmentList, and getItem returns those instances rather than
        // creating new ones.
        mPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return ResourcesUtils.getString(position == 0 ? R.string.live_contribution_title : R.string.live_contribution_user_title);
            }
        };
        vpContent.setAdapter(mPagerAdapter);
        tabStrip.setViewPager(vpContent);
        // isOpenRank is also false when the flag or the arguments are absent, so the pager then
        // starts on index 1.
        if (!isOpenRank()) {
            //默认打开用户列表
            vpContent.setCurrentItem(1);
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built with the no-animation style and returned as whatever the full-screen
        // helper gives back.
        final Dialog dialog = new Dialog(requireContext(), R.style.DialogNoAnim);
        return DialogHelper.setFullScreen2(dialog);
    }

    /**
     * Guards against null arguments; in that case it returns false, which selects the user-list
     * page.
     */
    private boolean isOpenRank() {
        return getArguments() != null && getArguments().getBoolean("extra_current_page");
    }

}
