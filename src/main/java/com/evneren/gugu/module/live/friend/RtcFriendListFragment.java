/*
 * Shows a paged list of the user's talk friends and starts a mic-link call with one of them.
 * createRequest loads page `next` and maps each TalkFriend to an ItemViewData. It puts in a single
 * EmptyData placeholder when o is null and the page is empty. Two registers draw these item types:
 * the empty state links to the square, and a friend row click goes through a call-state check.
 * That click then fetches the room tokens, shows TalkConfirmDialog, and on confirm opens
 * MatchingActivity with the friend's id and both tokens. The two diff methods decide which rows
 * count as the same.
 */
package com.evneren.gugu.module.live.friend;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.RefreshListFragment;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.talk.RoomTokenEnvelope;
import com.evneren.gugu.data.model.talk.TalkFriend;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.matching.MatchingActivity;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class RtcFriendListFragment extends RefreshListFragment {

    public static RtcFriendListFragment newInstance() {
        return new RtcFriendListFragment();
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        // Registers one view type for the empty-state placeholder and one for friend rows.
        return toList(
                new EmptyStateRegister(v -> onFindFriendClicked()),
                new ItemRegister((itemViewData) -> {
                    queryItemStateAndOpenTalWaitingPage(itemViewData);
                })
        );
    }

    private void queryItemStateAndOpenTalWaitingPage(final ItemViewData data) {
        // While the call state is 1 or 2, a click does nothing and makes no request.
        if (SettingsManagement.user().getCallState() == 1 || SettingsManagement.user().getCallState() == 2) {
            return;
        }
        RepositoryProvider.providerTalkApi()
                .getRoomToken(data.userId)
                .compose(bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RoomTokenEnvelope>() {
                    @Override
                    public void accept(RoomTokenEnvelope roomTokenEnvelope) throws Exception {
                        // The confirm dialog appears only after both room tokens have arrived.
                        showTalkConfirmDialog(data, roomTokenEnvelope);
                    }
                }, new Consumer<Throwable>() {
                    @Override public void accept(Throwable throwable) throws Exception {
                        // A token request failure is shown as a toast, and no dialog opens.
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    private void showTalkConfirmDialog(final ItemViewData data, final RoomTokenEnvelope tokenEnvelope) {
        new TalkConfirmDialog(requireContext(), data.nickName, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener dismisses the dialog itself, because TalkConfirmDialog's confirm
                // button leaves it open.
                dialog.dismiss();
                MatchingActivity.openForFriend(
                        new ContextProxy(RtcFriendListFragment.this),
                        data.userId,
                        tokenEnvelope.callerRoomToken,
                        tokenEnvelope.receiverRoomToken);
            }
        }).show();
    }

    private void onFindFriendClicked() {
        // Logs an analytics event, then opens the square expansion from the home screen so the
        // user can look for people to add.
        AnalyticsUtil.trackEvent("jy383");
        HomeActivity.openSquareExpansion(getContextProxy());
    }

    @Override
    protected Observable<List<Object>> createRequest(@Nullable final Object o, int next) {
        return RepositoryProvider.providerTalkApi()
                .getTalkFriendList(next)
                .map(new Function<List<TalkFriend>, List<Object>>() {
                    @Override
                    public List<Object> apply(List<TalkFriend> talkFriends) throws Exception {
                        List<Object> total = new ArrayList<>();
                        // The placeholder is added only when o is null and the page is empty; an
                        // empty later page adds nothing.
                        if (o == null && talkFriends.isEmpty()) {
                            total.add(new EmptyData());
                        } else {
                            List<ItemViewData> data = new ArrayList<>();
                            for (TalkFriend friend : talkFriends) {
                                ItemViewData d = new ItemViewData();
                                d.avatar = friend.avatar;
                                d.userId = friend.userId;
                                d.nickName = friend.nickname;
                                // The server sends flags as ints; only 1 means true, and any other
                                // value means false.
                                d.isOnLine = friend.isOnlineInt == 1;
                                d.isVip = friend.isVipInt == 1;
                                d.identityDesc = friend.identityDesc;
                                d.identityLevel = friend.identityLevel;
                                data.add(d);
                            }
                            total.addAll(data);
                        }
                        return total;
                    }
                });
    }

    @Override
    protected boolean isDataItemTheSame(Object o, Object n) {
        if (o instanceof EmptyData && n instanceof EmptyData) {
            return true;
        }
        if (o instanceof ItemViewData && n instanceof ItemViewData) {
            return TextUtils.equals(((ItemViewData) o).userId, ((ItemViewData) n).userId);
        }
        return false;
    }

    @Override
    protected boolean isDataItemContentsTheSame(Object o, Object n) {
        if (o instanceof EmptyData && n instanceof EmptyData) {
            return true;
        }
        if (o instanceof ItemViewData && n instanceof ItemViewData) {
            ItemViewData old = (ItemViewData) o;
            ItemViewData nev = (ItemViewData) n;
            // Only the avatar, nickname and online state are compared; isVip and the identity
            // fields are not.
            return TextUtils.equals(old.avatar, nev.avatar) &&
                    TextUtils.equals(old.nickName, nev.nickName) &&
                    old.isOnLine == nev.isOnLine;
        }
        return false;
    }

    /**
     * Marker type for the empty-state row; it carries no data.
     */
    private class EmptyData {}

    private class ItemViewData {
        //头像信息
        String avatar;
        //用户id
        String userId;
        //是否在线
        boolean isOnLine;
        //昵称
        String nickName;
        //是否是vip
        boolean isVip;
        //认证信息
        @SerializedName("identity_desc")
        public String identityDesc;
        @SerializedName("identity_level")
        public int identityLevel;
    }

    private class EmptyStateRegister extends AbsSingleRecyclerRegister<EmptyData> {

        private final OnFindFriend listener;

        EmptyStateRegister(OnFindFriend listener) {
            super(R.layout.recycle_item_rtc_friend_empty);
            this.listener = listener;
        }

        @Override
        public Class<? extends EmptyData> getDataClass() {
            return EmptyData.class;
        }

        @Override
        public BaseRecyclerHolder<EmptyData> onCreateHolder(View itemView, int type) {
            return new ViewHolder(itemView, type);
        }

        private class ViewHolder extends BaseRecyclerHolder<EmptyData> {

            View findFriendBtn;

            ViewHolder(View itemView, int type) {
                super(itemView, type);
                findFriendBtn = itemView.findViewById(R.id.btn_find_friend);
            }

            @Override
            public void setData(EmptyData emptyData) {
                super.setData(emptyData);
                // The click listener is set again on each bind and forwards to the find-friend
                // handler.
                findFriendBtn.setOnClickListener(listener::onClick);
            }
        }
    }

    private class ItemRegister extends AbsSingleRecyclerRegister<ItemViewData> {

        private final OnItemClick mOnItemClick;

        ItemRegister(OnItemClick onItemClick) {
            super(R.layout.recycle_item_rtc_friend_detail);
            mOnItemClick = onItemClick;
        }

        @Override
        public Class<? extends ItemViewData> getDataClass() {
            return ItemViewData.class;
        }

        @Override
        public BaseRecyclerHolder<ItemViewData> onCreateHolder(View itemView, int type) {
            return new ViewHolder(itemView, type);
        }

        private class ViewHolder extends BaseRecyclerHolder<ItemViewData> {

            UserAvatar userAvatar;
            View isOnLine;
            TextView nickName;

            ViewHolder(View itemView, int type) {
                super(itemView, type);
                userAvatar = itemView.findViewById(R.id.user_avatar);
                isOnLine = itemView.findViewById(R.id.on_line_dot);
                nickName = itemView.findViewById(R.id.user_name);
            }

            @Override
            public void setData(final ItemViewData data) {
                super.setData(data);
                // Requests the avatar sized to 50 by 50 through the Qiniu URL helper.
                userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(data.avatar, 50, 50));
                userAvatar.setVip(data.isVip);
                userAvatar.setIdentity(data.identityLevel);
                // The online dot is removed from the layout, not just hidden, when the friend is
                // offline.
                isOnLine.setVisibility(data.isOnLine ? View.VISIBLE : View.GONE);
                nickName.setText(data.nickName);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs the click before handing the row's data to the register's callback.
                        AnalyticsUtil.trackEvent("jy382");
                        mOnItemClick.onItemClick(data);
                    }
                });
            }
        }
    }

    interface OnItemClick {
        void onItemClick(ItemViewData data);
    }

    interface OnFindFriend {
        void onClick(View view);
    }
}
