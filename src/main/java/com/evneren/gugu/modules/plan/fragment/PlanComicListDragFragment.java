/*
 * Shows a plan's comics in a pull-to-refresh list backed by a PlanComicListDragAdapter. The
 * adapter starts with an empty list and the plan id read from the fragment's arguments. The
 * fragment registers on the default EventBus once its view exists and unregisters before the view
 * is destroyed, so DragClickEvents reach the adapter only while the list is on screen.
 */
package com.evneren.gugu.modules.plan.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.modules.plan.adapter.PlanComicListDragAdapter;
import com.evneren.gugu.modules.plan.controller.PlanComicListDragActivityController;
import com.evneren.gugu.modules.plan.event.DragClickEvent;
import com.evneren.gugu.modules.plan.model.PlanListComicItem;
import com.evneren.gugu.modules.ptrrv.PullToRefreshRecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The plan's comics in a drag-sortable list. The title action's DragClickEvent switches to drag
 * mode and, pressed again, saves the order.
 */
public class PlanComicListDragFragment extends BaseFragment {

    private PlanComicListDragAdapter mAdapter;

    /**
     * args should hold the plan id under PlanComicListDragActivityController.KEY_PLAN_ID.
     */
    public static PlanComicListDragFragment newInstance(Bundle args) {
        PlanComicListDragFragment fragment = new PlanComicListDragFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root must be a PullToRefreshRecyclerView, because onViewCreated casts the
        // whole view to it.
        return inflater.inflate(R.layout.include_refresh_and_loading_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the arguments or the key are missing, the plan id falls back to 0.
        int planId = getArguments() == null ? 0 : getArguments().getInt(PlanComicListDragActivityController.KEY_PLAN_ID, 0);
        PullToRefreshRecyclerView ptrrView = (PullToRefreshRecyclerView) view;
        ptrrView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new PlanComicListDragAdapter(getActivity(), new ArrayList<PlanListComicItem>(), planId);
        ptrrView.setAdapter(mAdapter);
        // This runs after setAdapter, so the adapter is already attached when it receives the list
        // view.
        mAdapter.setRecyclerView(ptrrView);
        // Registering here pairs with the unregister in onDestroyView. EventBus throws if the same
        // subscriber registers twice, so each onViewCreated must be matched by one onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDragClickEvent(DragClickEvent event) {
        mAdapter.onClickDragActionEvent();
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super stops events from arriving while the view is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
