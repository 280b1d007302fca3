/*
 * Shows another user's home tab as a RecyclerView of mixed section types, with a loading widget
 * above it. The fragment reads the UserInfo passed through newInstance and hands it to
 * AnotherHomePresenter. It then builds a MultipleTypeRecyclerAdapter with one AdapterItem per
 * section kind and calls refresh, which asks the presenter to load. The presenter drives the
 * screen through showLoading, showContent, hideLoading and showLoadFailed. If the arguments or the
 * profile are missing, the screen ends with a toast before any presenter call.
 */
package com.evneren.gugu.modules.another.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.user.UserInfo;
import com.evneren.gugu.data.model.user.home.UserHomeTabInfo;
import com.evneren.gugu.module.global.MaterialViewerActivity;
import com.evneren.gugu.module.store.clothing.ClothingStoreActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.another.IRefreshFragment;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import java.util.List;

public class AnotherHomeFragment extends MvpFragment<AnotherHomePresenter> implements AnotherHomePresenter.AnotherHomeView, IRefreshFragment {

    /**
     * Key under which newInstance stores the UserInfo and onViewCreated reads it back.
     */
    private static final String EXTRA_USER = "EXTRA_USER";

    private ComicLoadingWidget loadingWidget;
    private MultipleTypeRecyclerAdapter adapter;
    private UserInfo userInfo;
    private RecyclerView recyclerView;

    /**
     * The UserInfo goes into the arguments bundle, so the fragment framework restores it with the
     * fragment; putSerializable requires it to be Serializable.
     */
    public static AnotherHomeFragment newInstance(UserInfo userInfo) {
        AnotherHomeFragment fragment = new AnotherHomeFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(EXTRA_USER, userInfo);
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    @Override
    protected AnotherHomePresenter createPresenter() {
        return new AnotherHomePresenter(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_another_home, container, false);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userInfo = getArguments() != null ? ((UserInfo) getArguments().getSerializable(EXTRA_USER)) : null;
        // A missing bundle, a missing user and a user without a profile all lead to the same toast
        // and finish. The early return leaves the presenter uninitialized and the adapter unbuilt,
        // so this method never reaches refresh.
        if (userInfo == null || userInfo.profile == null) {
            ToastUtils.show(getString(R.string.data_parse_error));
            finish();
            return;
        }
        // init must come before the refresh at the end of this method, because the presenter's
        // refresh does nothing while it has no user.
        getPresenter().init(userInfo);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(false, DisplayUtils.dp2px(10), 0));
        // The adapter picks one of the registered items to render each element of the list given
        // to showContent. The join, spdiy and like items receive the profile's userId.
        adapter = MultipleTypeRecyclerAdapter.create(view.getContext())
                .register(new JoinListAdapterItem(userInfo.profile.userId))
                .register(new WorksListAdapterItem(() -> {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof AnotherNewActivity) {
                        ((AnotherNewActivity) activity).showWorksTab();
                    }
                }))
                .register(new SpdiyListAdapterItem(userInfo.profile.userId, new SpdiyAdapterItem.Listener() {

                    @Override
                    public void gotoLogin() {
                        WelcomeActivity.openWelcome(getContextProxy(), false);
                    }

                    @Override
                    public void openMusicMaterial(@NonNull String id) {
                        AnalyticsUtil.trackEvent("ryy586");
                        MaterialViewerActivity.openMusicMaterial(getActivity(), id, 20);
                    }

                    @Override
                    public void openMaterialViewer(@NonNull String category, @NonNull String id, int s_id) {
                        AnalyticsUtil.trackEvent("ryy586");
                        MaterialViewerActivity.openMaterialViewer(getActivity(), category, id, 1);
                    }

                    @Override
                    public void openClothingShop(@NonNull String id, @Nullable String l_id, @Nullable String s_id) {
                        AnalyticsUtil.trackEvent("ryy586");
                        ClothingStoreActivity.open(getContextProxy(), "2", 0, l_id, s_id, id);
                    }
                }))
                .register(new ShopListAdapterItem())
                .register(new SorrowSolverAdapterItem())
                .register(new LikeListAdapterItem(userInfo.profile.userId));
        recyclerView.setAdapter(adapter);

        loadingWidget = view.findViewById(R.id.loading_widget);
        loadingWidget.setNestedScrollingEnabled(false);

        // The first load starts only after the adapter and the loading widget exist, because the
        // presenter's callbacks use both.
        refresh();
    }

    @Override
    public void refresh() {
        getPresenter().refresh();
    }

    @SuppressWarnings("all")
    @Override
    public void showContent(@NonNull List<UserHomeTabInfo.UserHomeTabData> data) {
        // Clears and refills the adapter's list in place and then redraws it, so each refresh
        // replaces the old sections instead of appending to them.
        adapter.getContents().clear();
        adapter.getContents().addAll(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * One widget shows both loading and failure: the state is set before the widget is made
     * visible, and hideLoading only hides it.
     */
    @Override
    public void showLoading() {
        loadingWidget.setComicLoading(0, 0, 0);
        loadingWidget.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void showLoadFailed() {
        loadingWidget.setComicLoading(1, 0, 0);
        loadingWidget.setVisibility(View.VISIBLE);
    }
}
