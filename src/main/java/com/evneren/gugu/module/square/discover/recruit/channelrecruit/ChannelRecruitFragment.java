/*
 * Shows a refreshable list of channels built from ChannelRecruitAdapterItem rows, loaded through
 * ChannelRecruitPresenter when the base class calls fetchData. Tapping a row opens the channel
 * reader. Tapping join sends a logged-out user to the welcome screen; otherwise it fetches the
 * user's identity, then either checks apply permission and opens the apply dialog or opens the
 * assessment home. A ChannelCreateEvent of type add_member_apply with action set marks the
 * matching row as applied, so its button changes without a reload.
 */
package com.evneren.gugu.module.square.discover.recruit.channelrecruit;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.evneren.gugu.data.model.channel.ChannelInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.assessment.home.AssessmentHomeActivity;
import com.evneren.gugu.modules.channel.dialog.ChannelApplyDialog;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChannelRecruitFragment
        extends RvMvpFragment<ChannelRecruitPresenter, ChannelInfo>
        implements ChannelRecruitPresenter.View {
    public static ChannelRecruitFragment newInstance() {
        return new ChannelRecruitFragment();
    }

    @NonNull
    @Override
    protected ChannelRecruitPresenter createPresenter() {
        return new ChannelRecruitPresenter(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_square_discover_recruit_list, parent, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ChuManRefreshLayout refreshLayout = view.findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        ComicLoadingWidget loadingLayout = view.findViewById(R.id.loading_layout);
        recyclerView.addItemDecoration(new SpaceItemDecoration(
                false, DisplayUtils.dp2px(10), 0));

        // Hands the base class the refresh layout, the list, the loading widget and the single row
        // type used for every item.
        bindRefreshLayout(
                refreshLayout,
                recyclerView,
                loadingLayout,
                Collections.singletonList(
                        new ChannelRecruitAdapterItem(item -> {
                            if (!SettingsManagement.isLogin()) {
                                WelcomeActivity.openWelcome(view.getContext(), true);
                                return;
                            }

                            if (item.allowApply == 2 && item.status == 2) {
                                ToastUtils.show("你已经是频道编辑");
                                return;
                            }

                            joinChannel(item);
                        })
                                .itemClick((channelInfo, position) -> {
                                    if (TPUtil.isFastClick500()) {
                                        return;
                                    }
                                    ChannelReadMainActivity.open(getContextProxy(), channelInfo.id);
                                })
                )
        );

        EventBus.getDefault().register(this);
    }

    /**
     * Logs the event, then requests the user identity tied to the fragment's destroy event. An
     * identity with isEditor 1 leads to the permission check for this channel, and any other value
     * opens the assessment home.
     */
    private void joinChannel(@NonNull ChannelInfo item) {
        AnalyticsUtil.trackEvent("gc384");
        RepositoryProvider.providerClub()
                .getUserIdentity()
                .compose(bindLoadingAndLife(null, false, FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userIdentity -> {
                    if (userIdentity.isEditor == 1) {
                        RepositoryProvider.providerChannel()
                                .checkApplyChannelPermiss(item.id)
                                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(b -> ChannelApplyDialog.setView(getActivity(), item.id), error -> {
                                    LogUtils.e(error);
                                    ToastUtils.show(ExceptionUtils.getDescription(error));
                                });
                    } else {
                        AssessmentHomeActivity.open(getContext());
                    }
                }, error -> {
                    LogUtils.e(error);
                    ToastUtils.show(ExceptionUtils.getDescription(error));
                });
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        // Reloads the list from the first page each time the base class asks for data.
        getPresenter().refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public String getPageName() {
        return "2fxzmpd";
    }

    @Subscribe
    public void onResult(ChannelCreateEvent event) {
        // Rows can match either by channel_id or by the string form of data. Only the first
        // matching ChannelInfo is changed, because the loop returns after it.
        if (TextUtils.equals(event.type, "add_member_apply")) {
            if (event.action) {
                for (int i = 0; i < getAdapter().getContents().size(); i++) {
                    Object o = getAdapter().getContents().get(i);
                    if (o instanceof ChannelInfo) {
                        ChannelInfo channelInfo = (ChannelInfo) o;
                        if (TextUtils.equals(channelInfo.id, event.channel_id)
                                || TextUtils.equals(channelInfo.id, String.valueOf(event.data))) {
                            // allowApply 2 with status 1 is the pair that convert renders as the
                            // disabled applied button, and notifyDataSetChanged rebinds it.
                            channelInfo.allowApply = 2;
                            channelInfo.status = 1;// 1已申请
                            getAdapter().notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }
    }
}
