/*
 * Hosts a two-tab pager of gift lists, with the receiver-controller list as the first page and the
 * given-controller list as the second, on top of ScalingHeaderBaseFragment. onCreateView inflates
 * the layout and onViewCreated marks the fragment prepared and wires the title bar.
 * onActivityCreated then binds the pager, which works because the view already exists and
 * bindPagerFragment finds its widgets through getView(). The base class pulls pages and titles
 * from getFragmentList and getTitleArrays, which list two entries in matching order. Analytics
 * events fire when a page other than the first is selected and when the explain button is tapped.
 */
package com.evneren.gugu.modules.user.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.controllers.GiftListGivenController;
import com.evneren.gugu.modules.user.controllers.GiftListReceiverController;
import com.evneren.gugu.modules.user.dialog.GiftExplainDialog;

import java.util.ArrayList;
import java.util.List;

public class GiftListFragment extends ScalingHeaderBaseFragment {

    private boolean isPrepared;
    private GiftExplainDialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gift_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before initView; lazyLoad requires this flag together with isVisible from
        // BaseFragment.
        isPrepared = true;
        initView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CreateUtils.trace(this, "onActivityCreated()");
        // The child fragment manager nests the page fragments under this fragment, so their
        // lifecycle follows it rather than the activity.
        bindPagerFragment(getChildFragmentManager(), R.id.viewpager, R.id.tabStrip);
        setCurrentItem(0);
    }

    @Override
    public void onPageSelected(int position) {
        // The base call stores the index in the static POSITION before tracking.
        super.onPageSelected(position);
        // Index 0 is the receiver list, so only moving to the given list (index 1) is tracked.
        if (position != 0) {
            AnalyticsUtil.trackEvent("w34");
        }

    }

    public void initView(View view) {
        ImageActionTitleBar titleBarView = (ImageActionTitleBar) view.findViewById(R.id.titleBarView);
        titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View clickView) {
                getActivity().finish();
            }
        });

        titleBarView.addImageButton(R.drawable.icon_tb_shiyi, new ImageActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View clickView) {
                CreateUtils.trace(this, "onClickNext explain()");
                AnalyticsUtil.trackEvent("w35");
                // The dialog is built on the first tap with the activity current at that time and
                // reused on later taps.
                if (dialog == null) {
                    dialog = new GiftExplainDialog(getActivity());
                }
                dialog.show();
            }
        });
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Both flags must be set; otherwise the method returns after the base call without
        // tracing.
        if (!isPrepared || !isVisible) {
            return;
        }
        CreateUtils.trace(this, "lazyLoad()");
    }

    public static GiftListFragment newInstence() {
        return new GiftListFragment();
    }


    /**
     * List order fixes tab order: index 0 receiver controller, index 1 given controller, matching
     * the two titles in getTitleArrays.
     */
    @Override
    public List<Fragment> getFragmentList() {
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(RefreshAndLoadMoreFragment.newInstance(GiftListReceiverController.class));
        fragmentList.add(RefreshAndLoadMoreFragment.newInstance(GiftListGivenController.class));
        return fragmentList;
    }

    @Override
    public String[] getTitleArrays() {
        return new String[]{getResources().getString(R.string.fragment_gift_list_get_header_gift_title_receiver), getResources().getString(R.string.fragment_gift_list_get_header_gift_title_given)};
    }

    /**
     * This fragment binds through bindPagerFragment, which never reads a view list; only
     * bindPagerView calls this.
     */
    @Override
    public ArrayList<View> getViewList() {
        return null;
    }
}
