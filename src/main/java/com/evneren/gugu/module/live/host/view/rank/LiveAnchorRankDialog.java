/*
 * Bottom sheet dialog that holds two pages of anchor contribution rankings, week at position 0 and
 * month at position 1, plus a tab strip and an intro button. It can be opened for a viewer, with a
 * callback, or for the anchor, without one. A boolean argument records which of the two it is.
 * Rank actions arrive as AnchorRankEvent on the default EventBus, which the dialog subscribes to
 * only while its view exists. It turns those events into callback calls.
 */
package com.evneren.gugu.module.live.host.view.rank;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.dialog.DialogHelper;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.live.host.view.rank.event.AnchorRankEvent;
import com.evneren.lib.core.app.ResourcesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 直播界面的主播贡献排名
 */
public class LiveAnchorRankDialog extends BaseDialogFragment {

    /**
     * Page positions in the pager. The index argument of both show methods is expected to hold one
     * of these values.
     */
    public static final int INDEX_WEEK = 0;
    public static final int INDEX_MONTH = 1;

    public interface ViewerCallback {
        /** “获取” （我要上榜） */
        void onGetRankClick();
        /** 打开指定用户的信息卡 */
        void onOpenUserInfo(String userId);
        /** 转到其他直播间 */
        void onOpenAnother(String anchorId);
    }

    private BottomSheetBehavior mBehavior;
    private FragmentPagerAdapter mPagerAdapter;
    /**
     * Set only by showDialog and kept in this field rather than in the arguments. While it is
     * null, every AnchorRankEvent is ignored.
     */
    private ViewerCallback mViewerCallback;

    /**
     * Viewer entry. extra_boolean is false, so type 2 events reach the callback. index picks the
     * page the dialog opens on.
     */
    public static void showDialog(FragmentManager fragmentManager, String anchorId, int index, ViewerCallback callback) {
        LiveAnchorRankDialog dialog = new LiveAnchorRankDialog();
        dialog.mViewerCallback = callback;
        Bundle bundle = new Bundle();
        bundle.putString("extra_id", anchorId);
        bundle.putInt("extra_type", index);
        bundle.putBoolean("extra_boolean", false);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "LiveAnchorRankDialog");
    }

    /**
     * Anchor entry. No callback is set and extra_boolean is true, so onAnchorRankEvent takes no
     * action for this dialog.
     */
    public static void showByAnchor(FragmentManager fragmentManager, String anchorId, int index) {
        LiveAnchorRankDialog dialog = new LiveAnchorRankDialog();
        Bundle bundle = new Bundle();
        bundle.putString("extra_id", anchorId);
        bundle.putInt("extra_type", index);
        bundle.putBoolean("extra_boolean", true);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "LiveAnchorRankDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated, so each view lifecycle registers exactly
        // once. EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_live_anchor_rank, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        // The click is tracked and the intro dialog opens only when TPUtil.isFastClick500()
        // returns false.
        view.findViewById(R.id.btn_detail).setOnClickListener(v -> {
            if (!TPUtil.isFastClick500()) {
                AnalyticsUtil.trackEvent("ryy527");
                RankIntroDialog.showDialog(getActivity());
            }
        });
        // Both pages are built anew for each view and bound to the same anchor id. getItem hands
        // out these instances, so position 0 is always week and any other position is month.
        LiveAnchorRankFragment liveAnchorRankWeekFragment = LiveAnchorRankFragment.newWeekInstance(getAnchorId());
        LiveAnchorRankFragment liveAnchorRankMonthFragment = LiveAnchorRankFragment.newMonthInstance(getAnchorId());
        mPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return liveAnchorRankWeekFragment;
                } else {
                    return liveAnchorRankMonthFragment;
                }
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return ResourcesUtils.getString(position == 0 ? R.string.live_contribution_tab_week : R.string.live_contribution_tab_month);
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        ViewPager vpContent = view.findViewById(R.id.vp_content);
        vpContent.setAdapter(mPagerAdapter);
        // Only a settled page selection is tracked, with a separate event for week and for month.
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == INDEX_WEEK) {
                    AnalyticsUtil.trackEvent("ryy525");
                } else if (position == INDEX_MONTH) {
                    AnalyticsUtil.trackEvent("ryy526");
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        MPagerSlidingTabStrip tabStrip = view.findViewById(R.id.tab_strip);
        tabStrip.setViewPager(vpContent);
        // Runs after the adapter and tab strip are attached, so the strip follows the jump to the
        // requested page. ViewPager clamps an index outside 0..1 to the nearest valid page.
        vpContent.setCurrentItem(getIndex());
    }

    private String getAnchorId() {
        // Falls back to "-1" only when there are no arguments. A bundle without extra_id yields
        // null.
        return getArguments() == null ? "-1" : getArguments().getString("extra_id");
    }

    private int getIndex() {
        // Opens on the week page when the arguments or the key are missing.
        return getArguments() != null ? getArguments().getInt("extra_type", INDEX_WEEK) : INDEX_WEEK;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog using this fragment's theme, passed to DialogHelper.setOnBottom together
        // with 520.
        return DialogHelper.setOnBottom(new Dialog(getContext(), getTheme()), 520);
    }

    /**
     * Delivered on the main thread, so dismiss and the callbacks run there. Type 1 asks to get
     * onto the rank and closes the dialog. Type 2 is handled only for viewers: a non-empty extraId
     * switches to another room and closes the dialog, otherwise the card for extraUserId opens and
     * the dialog stays. Any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnchorRankEvent(AnchorRankEvent event) {
        if (event.type == 1) {
            if (mViewerCallback != null) {
                mViewerCallback.onGetRankClick();
                dismiss();
            }
        } else if (event.type == 2) {
            if (!isFromAnchor()) {
                if (mViewerCallback != null) {
                    if (!TextUtils.isEmpty(event.extraId)) {
                        mViewerCallback.onOpenAnother(event.extraId);
                        dismiss();
                    } else {
                        mViewerCallback.onOpenUserInfo(event.extraUserId);
                    }
                }
            }
        }
    }

    private boolean isFromAnchor() {
        // Returns false when there are no arguments, which treats the dialog as opened by a
        // viewer.
        return getArguments() != null && getArguments().getBoolean("extra_boolean");
    }
}
