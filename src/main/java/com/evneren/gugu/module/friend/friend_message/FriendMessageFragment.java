/*
 * Shows the user's conversations through a FriendMessageAdapter whose callbacks open official
 * messages, one-to-one chats, group chats or the greeting list. The presenter is asked for data by
 * onRequest from fetchData, the retry button and onReload, and answers with commitData, the three
 * loading-widget methods and showFindFriend. There is no paging: each commitData replaces the
 * whole list. Visibility drives the work: resuming or unhiding calls prepareFetchData, while
 * pausing or hiding calls onDispose on the presenter and clears the initiated flag.
 */
package com.evneren.gugu.module.friend.friend_message;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.component.im.core.conversation.IMConversation;
import com.evneren.gugu.module.cooperation.home.CooperationHomeActivity;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.im.message.ChatGreetListActivity;
import com.evneren.gugu.modules.message.MessageInfoListActivity;

import java.util.List;

public class FriendMessageFragment extends MvpFragment<FriendMessagePresenter> implements FriendMessagePresenter.View {
    private RecyclerView mRecyclerView;
    private FriendMessageAdapter mAdapter;
    private ComicLoadingWidget mLoadingWidget;
    /**
     * Container around the find-friend button; starts hidden, and its visibility is later set only
     * by showFindFriend.
     */
    private View mBtnFindFriend;

    public static FriendMessageFragment newInstance() {
        return new FriendMessageFragment();
    }

    @NonNull
    @Override
    protected FriendMessagePresenter createPresenter() {
        return new FriendMessagePresenter(FriendMessageFragment.this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_friend_message, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        mRecyclerView.setHasFixedSize(true);
        // Visible from the start; the loading widget, shown at the end of onViewCreated, is what
        // signals that data is pending.
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.addItemDecoration(
                new ColorDividerItemDecoration(
                        LinearLayoutManager.VERTICAL,
                        ScreenUtil.dpToPx(0.5f),
                        R.color.color_f2f2f2
                )
        );
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new FriendMessageAdapter(getContext(), new FriendMessageAdapter.FriendClickListener() {
            @Override
            public void onClickOfficial() {
                UmengTrackUtils.track(UMActionId.UM_201710_15);
                // Passes the title string and the number 7 unchanged to the message list screen.
                MessageInfoListActivity.open(getContext(), "官方消息", 7);
            }

            @Override
            public void onClickUserChat(String user_id) {
                // User and group chats each log their own analytics event before opening the chat
                // with the tapped id.
                UmengTrackUtils.track(UMActionId.UM_201710_17);
                ChatActivity.openSingleChat(getContext(), user_id);
            }

            @Override
            public void onClickGroupChat(String group_id) {
                UmengTrackUtils.track(UMActionId.UM_201710_18);
                ChatActivity.openGroupChat(getContext(), group_id);
            }

            @Override
            public void onClickGreet() {
                // The greeting list opens without an analytics event.
                ChatGreetListActivity.open(getContext());
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mLoadingWidget = (ComicLoadingWidget) view.findViewById(R.id.loading_layout);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                // Switches the widget back to its loading state before re-requesting, so the error
                // view does not stay up during the retry.
                showReloading();
                getPresenter().onRequest();
            }
        });

        mBtnFindFriend = view.findViewById(R.id.add_friend_layout);
        mBtnFindFriend.setVisibility(View.GONE);
        // The tap target sits inside mBtnFindFriend, so it can be tapped only while showFindFriend
        // has made that container visible.
        View btn = view.findViewById(R.id.btn_find_friend);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackUtils.track(UMActionId.UM_20171227_16);
                CooperationHomeActivity.open(getContext());
            }
        });
        // The widget covers the list until the presenter's first response calls hideReloading or
        // showReloadError.
        showReloading();
    }

    /**
     * Public hook for a host to request the conversation list directly, bypassing
     * prepareFetchData.
     */
    public void onReload() {
        getPresenter().onRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        prepareFetchData(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        onInVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onInVisible();
        } else {
            prepareFetchData(false);
        }
    }

    @Override
    protected void fetchData() {
        // mRecyclerView is assigned only in onViewCreated, so a fetch triggered before the view
        // exists sends no request.
        if (mRecyclerView != null) {
            getPresenter().onRequest();
        }
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        // Lets the presenter release its pending work before the flag is cleared, so each return
        // to view starts a new request through prepareFetchData.
        getPresenter().onDispose();
        setDataInitiated(false);
    }

    @Override
    public void commitData(List<IMConversation> lst) {
        // Hands the adapter the full list each time, replacing the previous conversations.
        mAdapter.setData(lst);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showReloading() {
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideReloading() {
        mLoadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void showReloadError(String message) {
        // Same widget as showReloading, but with 1 as the first argument; the message text is not
        // shown.
        mLoadingWidget.setComicLoading(1, 0, 0);
        mLoadingWidget.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFindFriend(boolean show) {
        mBtnFindFriend.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
