/*
 * Hosts a pull-to-refresh RecyclerView and hands its data, rows and paging to a controller whose
 * class travels in the fragment arguments. newInstance stores the controller class. onCreateView
 * builds the controller through ControllerBuilder, gives it a view handler and registers it as a
 * fragment-life listener. onActivityCreated then sets up the list from the controller: its layout
 * manager, divider, load-more count, and an adapter that forwards every question to it. Pull,
 * load-more, retry and visibility all call back into the controller, which reports results through
 * IViewHandler to stop the spinners or switch the empty view's state. The controller must exist
 * before onActivityCreated, which is why it is built in onCreateView.
 */
package com.evneren.gugu.modules.club.fragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.IFragmentLife;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.manager.AbsFragmentLife;
import com.evneren.gugu.common.utils.AnimationUtil;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.modules.club.widget.RecyclerViewLoadMoreView;
import com.evneren.gugu.modules.ptrrv.PullToRefreshRecyclerView;
import com.trello.rxlifecycle2.LifecycleTransformer;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class RefreshAndLoadMoreFragment extends BaseFragment {

    /**
     * Set by a cast in onAttach, so a host that is not a FragmentActivity fails there with
     * ClassCastException.
     */
    public FragmentActivity mActivity;
    /**
     * Null until onCreateView; the listeners and fetchData dereference it without a check.
     */
    private IRefreshAndLoadMoreController mController;

    /**
     * Attaches no controller class, so the caller's bundle must already carry one for onCreateView
     * to build from.
     */
    public static RefreshAndLoadMoreFragment newInstance(Bundle arguments) {
        RefreshAndLoadMoreFragment fragment = new RefreshAndLoadMoreFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static RefreshAndLoadMoreFragment newInstance(Class<? extends IRefreshAndLoadMoreController> controllerCls) {
        return newInstance(controllerCls, new Bundle());
    }

    /**
     * Records controllerCls in the arguments through ControllerBuilder, so it is rebuilt from the
     * same arguments whenever the view is created.
     */
    public static RefreshAndLoadMoreFragment newInstance(Class<? extends IRefreshAndLoadMoreController> controllerCls, Bundle arguments) {
        RefreshAndLoadMoreFragment fragment = new RefreshAndLoadMoreFragment();
        ControllerBuilder.attachControllerToArgument(arguments, controllerCls);
        fragment.setArguments(arguments);
        return fragment;
    }

    public IRefreshAndLoadMoreController getController() {
        return mController;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
    }

    /**
     * A full-size loading widget shown by the list when it has no rows. Its state codes are set
     * only through the view handler.
     */
    private ComicLoadingWidget emptyView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ptrrView = (PullToRefreshRecyclerView) inflater.inflate(R.layout.include_refresh_and_loading_recycler_view, container, false);
        emptyView = new ComicLoadingWidget(getActivity());
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts in state 0 with no drawable or text, the same call that setEmptyViewLoading(0, 0)
        // makes.
        emptyView.setComicLoading(0, 0, 0);
        // Builds the controller named in the arguments and hands it this fragment.
        // AbsRefreshAndLoadMoreController takes that fragment in its constructor.
        mController = (IRefreshAndLoadMoreController) ControllerBuilder.create(getArguments(), Fragment.class).build(this);
        // The handler is set here, before onActivityCreated calls getDivider, which in the base
        // controller reads mViewHandler.
        mController.setViewHandler(new RefreshAndLoadMoreViewHolder(mActivity));
        // Guarded so a controller already registered for fragment-life callbacks is not added a
        // second time.
        if (!isContainsFragmentLife(mController)) {
            addFragmentLife(mController);
        }
        return ptrrView;
    }

    public PullToRefreshRecyclerView getPtrrView() {
        return ptrrView;
    }

    public PullToRefreshRecyclerView ptrrView;

    /**
     * Runs after onCreateView, so both ptrrView and mController are ready.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ptrrView.setLayoutManager(mController.getLayoutManager());
        if (mController.getDivider() != null) {
            ptrrView.getRecyclerView().addItemDecoration(mController.getDivider());
        }
        ptrrView.setEmptyView(emptyView);

        final RecyclerViewLoadMoreView loadMoreListener = new RecyclerViewLoadMoreView(getActivity(), ptrrView.getRecyclerView());
        ptrrView.setLoadMoreFooter(loadMoreListener);
        ptrrView.setSwipeEnable(true);
        // The base controller returns 10 here.
        ptrrView.setLoadMoreCount(mController.getLimitSizeToGetMoreData());

        ptrrView.setPagingableListener(new PullToRefreshRecyclerView.PagingableListener() {
            @Override
            public void onLoadMoreItems() {
            }
        });

        ptrrView.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull starts the refresh only after a 500 ms delay on a Handler created on
                // the calling thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mController.onRefresh();
                    }
                }, 500L);
            }
        });

        ptrrView.setLodeMoreListener(new ChuManRefreshLayout.ILodeMoreListener() {
            @Override
            public void onLodeMore() {
                mController.onLoadMore();
            }
        });
        // The adapter's constructor passes itself to the controller through
        // setRecyclerViewAdapter, so the controller can notify it of data changes.
        ptrrView.setAdapter(new RefreshAndLoadMoreAdapter(mController));
        // The first argument is the load-more switch, as setLoadMoreEnable shows, so load-more
        // starts out enabled.
        ptrrView.onFinishLoading(true, false);

        ptrrView.getRecyclerView().addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Always returns false, so the controller only watches touches and the list still
                // scrolls and receives them.
                mController.onInterceptTouchEvent(rv, e);
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

        // Retrying from the empty view reloads from the start through onRefresh.
        emptyView.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                mController.onRefresh();
            }
        });
        // load right away when the fragment is already visible
        if (getUserVisibleHint()) {
            mController.onRefresh();
        }
    }

    /**
     * Restarts from a refresh, not from the next page.
     */
    @Override
    protected void fetchData() {
        super.fetchData();
        mController.onRefresh();
    }

    /**
     * The contract a controller fulfils. It supplies list setup, item count, view types and data,
     * builds item holders, and answers refresh and load-more. T is the item type returned by
     * getItemData.
     */
    public interface IRefreshAndLoadMoreController<T> extends IFragmentLife {

        RecyclerView.LayoutManager getLayoutManager();

        RecyclerView.ItemDecoration getDivider();

        int getLimitSizeToGetMoreData();

        void onRefresh();

        void onLoadMore();

        int getItemCount();

        int getItemViewType(int position);

        T getItemData(int position);

        /**
         * Returning 0 makes the adapter call getItemHolder with a null view, so the holder must
         * create its own.
         */
        int getItemLayoutRes(int viewType);

        AbsRefreshAndLoadMoreItemHolder getItemHolder(View itemView, int viewType);

        void setViewHandler(IViewHandler mViewHandler);

        void setRecyclerViewAdapter(RecyclerView.Adapter adapter);

        void onInterceptTouchEvent(RecyclerView rv, MotionEvent e);
    }

    /**
     * The UI operations a controller may call: the host, the list views, the loading dialog, the
     * empty-view states, and the refresh or load-more switches.
     */
    public interface IViewHandler {

        FragmentActivity getActivity();

        FragmentManager getFragmentManager();

        <T> LifecycleTransformer<T> bindToLifecycle();

        RecyclerView getRecyclerView();

        PullToRefreshRecyclerView getPullToRefreshRecyclerView();

        void showLoadingDialog();

        void dismissLoadingDialog();

        void refreshDataFail();

        void emptyData(int drawableRes, int textRes);

        void finishRefreshData();

        void finishLoadMoreData();

        void setEmptyViewLoading(int drawableRes, int textRes);

        void setEmptyViewBgColor(int color);

        void setEmptyViewCenter(int height);

        void setEmptyViewScrollEnable(boolean enable);

        void setRefreshEnable(boolean enable);

        void setLoadMoreEnable(boolean enable);

        void setLoadMoreCount(int count);

        AnimationUtil getAnimationUtil();
    }

    /**
     * setData is called on every bind with the controller's item for that position. The base class
     * never assigns mData.
     */
    public abstract static class AbsRefreshAndLoadMoreItemHolder<T> extends RecyclerView.ViewHolder {

        protected T mData;

        public AbsRefreshAndLoadMoreItemHolder(View itemView) {
            super(itemView);
        }

        public abstract void setData(T data);
    }

    /**
     * A base controller backed by mDataList. The count and item data come from that list, every
     * row has view type 0, and load-more is set to 10.
     */
    public abstract static class AbsRefreshAndLoadMoreController<T> extends AbsFragmentLife implements IRefreshAndLoadMoreController {

        protected List<T> mDataList = new ArrayList<>();
        protected IViewHandler mViewHandler;
        protected RecyclerView.Adapter mAdapter;
        protected Fragment fragment;

        public AbsRefreshAndLoadMoreController(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public RecyclerView.LayoutManager getLayoutManager() {
            return new LinearLayoutManager(fragment.getActivity());
        }

        /**
         * Uses mViewHandler, so it must not run before setViewHandler. The line drawable uses the
         * same color for fill and stroke, with 0.5 dp for both thickness and size.
         */
        @Override
        public RecyclerView.ItemDecoration getDivider() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.LINE);
            drawable.setColor(mViewHandler.getActivity().getResources().getColor(R.color.color_f2f2f2));
            drawable.setStroke(ScreenUtil.dpToPx(0.5f), mViewHandler.getActivity().getResources().getColor(R.color.color_f2f2f2));//divider color
            drawable.setSize(ScreenUtil.dpToPx(0.5f), ScreenUtil.dpToPx(0.5f));//divider distance
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(fragment.getActivity(), DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(drawable);
            return dividerItemDecoration;
        }

        @Override
        public void setViewHandler(IViewHandler mViewHandler) {
            this.mViewHandler = mViewHandler;
        }

        @Override
        public Fragment getFragment() {
            return fragment;
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public T getItemData(int position) {
            // Throws IndexOutOfBoundsException outside 0 to size minus 1. The adapter only asks
            // for positions below getItemCount.
            return mDataList.get(position);
        }

        @Override
        public void setRecyclerViewAdapter(RecyclerView.Adapter adapter) {
            this.mAdapter = adapter;
        }

        @Override
        public int getLimitSizeToGetMoreData() {
            return 10;
        }

        @Override
        public void onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        }
    }

    /**
     * Holds no state of its own. Every count, type, layout, holder and bind question is forwarded
     * to the controller.
     */
    private static class RefreshAndLoadMoreAdapter extends RecyclerView.Adapter<AbsRefreshAndLoadMoreItemHolder> {

        private IRefreshAndLoadMoreController mController;

        public RefreshAndLoadMoreAdapter(IRefreshAndLoadMoreController controller) {
            this.mController = controller;
            controller.setRecyclerViewAdapter(this);
        }


        @Override
        public int getItemViewType(int position) {
            return mController.getItemViewType(position);
        }

        @Override
        public AbsRefreshAndLoadMoreItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A layout resource of 0 means the controller builds the row view itself; otherwise
            // the row is inflated into the parent without being attached.
            if (mController.getItemLayoutRes(viewType) == 0) {
                return mController.getItemHolder(null, viewType);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(mController.getItemLayoutRes(viewType), parent, false);
                return mController.getItemHolder(view, viewType);
            }
        }

        @Override
        public void onBindViewHolder(AbsRefreshAndLoadMoreItemHolder holder, int position) {
            holder.setData(mController.getItemData(position));
        }

        @Override
        public int getItemCount() {
            return mController.getItemCount();
        }
    }

    /**
     * An inner, non-static class, so it reaches the fragment's ptrrView, emptyView and child
     * fragment manager.
     */
    private class RefreshAndLoadMoreViewHolder implements IViewHandler {

        private FragmentActivity mActivity;
        private AnimationUtil mAnimationUtil;

        public RefreshAndLoadMoreViewHolder(FragmentActivity activity) {
            this.mActivity = activity;
        }

        @Override
        public AnimationUtil getAnimationUtil() {
            // Created on first request and reused after that.
            if (mAnimationUtil == null) {
                mAnimationUtil = new AnimationUtil(mActivity);
            }
            return mAnimationUtil;
        }

        @Override
        public FragmentActivity getActivity() {
            return mActivity;
        }

        @Override
        public FragmentManager getFragmentManager() {
            return RefreshAndLoadMoreFragment.this.getChildFragmentManager();
        }

        @Override
        public <T> LifecycleTransformer<T> bindToLifecycle() {
            return RefreshAndLoadMoreFragment.this.bindToLifecycle();
        }

        @Override
        public RecyclerView getRecyclerView() {
            return RefreshAndLoadMoreFragment.this.ptrrView.getRecyclerView();
        }

        @Override
        public PullToRefreshRecyclerView getPullToRefreshRecyclerView() {
            return RefreshAndLoadMoreFragment.this.ptrrView;
        }

        @Override
        public void showLoadingDialog() {
            // Does nothing unless the host is a BaseActivity.
            if (mActivity instanceof BaseActivity) {
                ((BaseActivity) mActivity).showLoadingDialog();
            }
        }

        @Override
        public void dismissLoadingDialog() {
            if (mActivity instanceof BaseActivity) {
                ((BaseActivity) mActivity).dismissLoadingDialog();
            }
        }

        @Override
        public void refreshDataFail() {
            // State 1 takes no drawable or text; emptyData uses state 2 with the given resources.
            emptyView.setComicLoading(1, 0, 0);
        }

        @Override
        public void emptyData(int drawableRes, int textRes) {
            emptyView.setComicLoading(2, drawableRes, textRes);
        }

        @Override
        public void finishRefreshData() {
            // Stops the pull indicator, then turns load-more back on.
            RefreshAndLoadMoreFragment.this.ptrrView.setOnRefreshComplete();
            RefreshAndLoadMoreFragment.this.ptrrView.onFinishLoading(true, false);
        }

        @Override
        public void finishLoadMoreData() {
            // Turns load-more back on, then redraws every row so appended items show. The null
            // checks stop the notify step if the list or its adapter is missing.
            RefreshAndLoadMoreFragment.this.ptrrView.onFinishLoading(true, false);

            if (ptrrView != null) {
                if (ptrrView.getRecyclerView() != null) {
                    if (ptrrView.getRecyclerView().getAdapter() != null) {
                        ptrrView.getRecyclerView().getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void setEmptyViewLoading(int drawableRes, int textRes) {

            // Both resources at 0 fall back to the initial state 0; anything else uses state 3
            // with them.
            if (drawableRes == 0 && textRes == 0) {
                emptyView.setComicLoading(0, 0, 0);
            } else {
                emptyView.setComicLoading(3, drawableRes, textRes);
            }
        }

        @Override
        public void setEmptyViewBgColor(int color) {
            // A color of 0 is ignored and leaves the current background in place.
            if (color != 0) {
                emptyView.setBgViewColor(color);
            }
        }

        @Override
        public void setEmptyViewCenter(int height) {
            // A height of 0 is ignored; otherwise the empty view's layout height is set directly.
            if (height != 0) {
                emptyView.getLayoutParams().height = height;
            }
        }

        @Override
        public void setEmptyViewScrollEnable(boolean enable) {
            emptyView.setNestedScrollingEnabled(enable);
        }

        @Override
        public void setRefreshEnable(boolean enable) {
            RefreshAndLoadMoreFragment.this.ptrrView.setSwipeEnable(enable);
        }

        @Override
        public void setLoadMoreEnable(boolean enable) {
            // Turns load-more on or off through the first argument of onFinishLoading.
            RefreshAndLoadMoreFragment.this.ptrrView.onFinishLoading(enable, false);
        }

        @Override
        public void setLoadMoreCount(int count) {
            RefreshAndLoadMoreFragment.this.ptrrView.setLoadMoreCount(count);
        }
    }
}
