/*
 * Shows a topic list with an optional horizontal category column above a pull-to-refresh list,
 * driven by ChildTopicPresenter. The newInstance arguments set fromType and whether follow buttons
 * appear. Loading starts with refreshTypes, which covers the page with a full-screen loading
 * widget while the types load. The presenter then shows or hides the column and refreshes the
 * list. Picking a category stores its id as regionType and reloads the list. Follow toggles call
 * the repository and flip isFollow locally on success. Topic taps go to the parent fragment or,
 * failing that, to the activity if it implements OnClickTopicListener.
 */
package com.evneren.gugu.module.square.discover.topic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.RvMvpFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.post.topic.TopicInfo;
import com.evneren.gugu.data.model.post.topic.TopicType;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.List;

public class TopicListFragment extends RvMvpFragment<ChildTopicPresenter, TopicInfo> implements ChildTopicPresenter.View {

    public static final String EXTRA_FROM_TYPE = "EXTRA_FROM_TYPE";
    public static final String EXTRA_SHOW_FOLLOW = "EXTRA_SHOW_FOLLOW";

    private ChuManRefreshLayout refreshLayout;
    private RecyclerView rvContent;
    private ComicLoadingWidget loadingWidget;
    private ComicLoadingWidget loadingWidgetFull;

    private RecyclerView rvColumn;
    private MultipleTypeRecyclerAdapter adapterColumn;
    private ColumnAdapterItem columnAdapterItem;

    public static TopicListFragment newInstance(int fromType, boolean showFollow) {
        TopicListFragment fragment = new TopicListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_FROM_TYPE, fromType);
        bundle.putBoolean(EXTRA_SHOW_FOLLOW, showFollow);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    protected ChildTopicPresenter createPresenter() {
        return new ChildTopicPresenter(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topic_list, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        rvColumn = (RecyclerView) rootView.findViewById(R.id.rv_column);
        rvContent = (RecyclerView) rootView.findViewById(R.id.rv_content);

        Bundle bundle = getArguments();
        // Falls back to 2 when there are no arguments or the key is absent, the same default the
        // presenter holds.
        final int fromType = bundle != null ? bundle.getInt(EXTRA_FROM_TYPE, 2) : 2;
        getPresenter().setFromType(fromType);
        // Without arguments or this key, follow buttons stay hidden.
        final boolean showFollow = getArguments() != null && getArguments().getBoolean(EXTRA_SHOW_FOLLOW);

        columnAdapterItem = new ColumnAdapterItem();
        columnAdapterItem.itemClick((data, position) -> {
            // Taps that TPUtil.isFastClick500 flags are dropped, so the selection and the request
            // stay unchanged.
            if (TPUtil.isFastClick500()) {
                return;
            }
            columnAdapterItem.setSelectPosition(position);
            // Rebinds the whole column so the old and new highlight and their dividers both
            // update.
            adapterColumn.notifyDataSetChanged();
            // regionType must be set before refresh, so that loadData queries the newly chosen
            // category.
            getPresenter().setRegionType(data.id);
            getPresenter().refresh();
        });
        adapterColumn = MultipleTypeRecyclerAdapter.create(rootView.getContext())
                .register(columnAdapterItem);
        rvColumn.setAdapter(adapterColumn);

        refreshLayout = (ChuManRefreshLayout)rootView.findViewById(R.id.refreshLayout);
        rvContent = (RecyclerView)rootView.findViewById(R.id.rv_content);
        loadingWidget = (ComicLoadingWidget)rootView.findViewById(R.id.loading_layout);

        TopicAdapterItem topicAdapterItem = new TopicAdapterItem(showFollow, item -> {
            // Logged-out users are sent to the welcome screen, and no request is made.
            if (!SettingsManagement.isLogin()) {
                WelcomeActivity.openWelcome(getContextProxy(), false);
                return;
            }
            // A followed item is unfollowed, and anything else is followed. isFollow changes only
            // after the request succeeds, while a failure shows a toast and leaves the row as it
            // was.
            if (item.isFollow == 1) {
                RepositoryProvider.providerPost().unfollowTopic(item.id)
                        .compose(bindLoadingAndLife(null, false, FragmentEvent.DESTROY))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(value -> {
                            item.isFollow = 0;
                            // A full rebind is needed because TopicAdapterItem reads isFollow only
                            // in convert.
                            getAdapter().notifyDataSetChanged();
                        }, e -> {
                            LogUtils.e(e);
                            ToastUtils.show(ExceptionUtils.getDescription(e));
                        });
            } else {
                // Only follow actions are tracked, with the topic title as the value.
                AnalyticsUtil.trackEvent("gc359", "topic", item.title);
                RepositoryProvider.providerPost().followTopic(item.id)
                        .compose(bindLoadingAndLife(null, false, FragmentEvent.DESTROY))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(value -> {
                            item.isFollow = 1;
                            getAdapter().notifyDataSetChanged();
                        }, e -> {
                            LogUtils.e(e);
                            ToastUtils.show(ExceptionUtils.getDescription(e));
                        });
            }
        });
        topicAdapterItem.itemClick((data, position) -> {
            // Looks for a listener on the parent fragment first, then on the activity. If neither
            // implements the interface, the tap does nothing.
            OnClickTopicListener listener = null;
            Fragment fragment = getParentFragment();
            if (fragment instanceof OnClickTopicListener) {
                listener = (OnClickTopicListener) fragment;
            } else {
                FragmentActivity activity = getActivity();
                if (activity instanceof OnClickTopicListener) {
                    listener = (OnClickTopicListener) activity;
                }
            }
            if (listener != null) {
                listener.onClickTopic(data);
            }
        });
        bindRefreshLayout(refreshLayout, rvContent, loadingWidget, Collections.singletonList(topicAdapterItem));

        loadingWidgetFull = (ComicLoadingWidget)rootView.findViewById(R.id.loading_layout_full);
        // Retry reruns the whole chain: types first, then the topic list.
        loadingWidgetFull.setOnLoadingAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().refreshTypes();
            }
        });
    }

    @Override
    public boolean prepareFetchData(boolean forceUpdate) {
        // Loads only once the view exists, and then only the first time or when forceUpdate is
        // true. The flag is set right after the request starts, so a later failure still counts as
        // initiated and needs a forced call or retry.
        if (isViewInitiated && (!isDataInitiated || forceUpdate)) {
            fetchData();
            // 标记已经初始化完成
            isDataInitiated = true;
            return true;
        }
        return false;
    }

    @Override
    protected void fetchData() {
        getPresenter().refreshTypes();
    }

    @Override
    public void showTypes(List<TopicType> types) {
        // A newly arrived type list always highlights its first entry.
        columnAdapterItem.setSelectPosition(0);
        adapterColumn.getContents().setAll(types);
        adapterColumn.notifyDataSetChanged();
        rvColumn.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTypes() {
        rvColumn.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingTypes() {
        if (loadingWidgetFull != null) {
            // The first argument is 0 for the loading state and 1 for the error state in
            // showLoadingTypesError.
            loadingWidgetFull.setComicLoading(0, 0, 0);
            loadingWidgetFull.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoadingTypes() {
        if (loadingWidgetFull != null) {
            loadingWidgetFull.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoadingTypesError() {
        if (loadingWidgetFull != null) {
            loadingWidgetFull.setComicLoading(1, 0, 0);
            loadingWidgetFull.setVisibility(View.VISIBLE);
        }
    }

    public interface OnClickTopicListener {
        void onClickTopic(TopicInfo info);
    }
}
