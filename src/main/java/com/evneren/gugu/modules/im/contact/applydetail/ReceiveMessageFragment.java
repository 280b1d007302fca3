/*
 * Shows the thread of a friend application the user received, with at most three messages, a reply
 * button and one action button whose job depends on the application's status. The host pushes an
 * ApplyDetail through setData after onViewCreated has bound the views. A status of 1 makes the
 * action button call the accept endpoint and then open a single chat. Any other status makes the
 * button open the chat directly. The reply button opens ReplayMessageDialog, whose success
 * callback appends a locally built message to the list.
 */
package com.evneren.gugu.modules.im.contact.applydetail;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.im.contact.applydetail.data.ApplyDetail;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ReceiveMessageFragment extends BaseFragment {
    private ApplyMessageAdapter mAdapter;
    /**
     * Last detail from setData. The click handlers read it when they fire, not when they are set.
     */
    private ApplyDetail mApplyDetail;
    private View replay;
    /**
     * The same view serves as the accept button or the open-chat button; setData swaps its text
     * and listener.
     */
    private TextView mAcceptedButton;

    public static ReceiveMessageFragment newInstance() {
        return new ReceiveMessageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apply_message_receive, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        // Every row except the last gets a 1-pixel bottom offset as a divider. The last row keeps
        // the default zero offsets.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                int lastIndex = parent.getAdapter().getItemCount() - 1;
                if (position != lastIndex) {
                    outRect.set(0, 0, 0, 1);
                } else {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        });
        mAdapter = new ApplyMessageAdapter();
        recyclerView.setAdapter(mAdapter);
        replay = view.findViewById(R.id.replay_btn);
        replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReplayDialog();
            }
        });
        mAcceptedButton = view.findViewById(R.id.apply_message_add);
    }

    /**
     * Needs the views assigned in onViewCreated. Calling it again replaces the action button's
     * listener instead of adding another one.
     */
    public void setData(@NonNull ApplyDetail detail) {
        mApplyDetail = detail;
        if (detail.chatList != null && detail.chatList.size() > 0) {
            ApplyDetail.Chat lastMessage = detail.chatList.get(detail.chatList.size() - 1);
            // Shown only when the newest message came from the sender, so the user cannot post
            // twice in a row. With a null or empty chatList, the visibility is unchanged.
            replay.setVisibility(lastMessage.isMe == 1 ? View.INVISIBLE : View.VISIBLE);
        }
        // Status 1 means the application is still pending, so the button accepts it. Any other
        // status is treated as already accepted.
        if (mApplyDetail.status == 1) {
            mAcceptedButton.setText(getString(R.string.apply_message_add));
            mAcceptedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addUserAsFriend();
                }
            });
        } else {
            mAcceptedButton.setText(getString(R.string.apply_message_has_add));
            mAcceptedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time because a detail without userInfo has no userId to
                    // open a chat with.
                    if (mApplyDetail.userInfo != null) {
                        goToChatPage(mApplyDetail.userInfo.userId);
                    }
                }
            });
        }
        mAdapter.setData(detail.chatList);
    }

    /**
     * Does nothing without a detail or userInfo, because the success path needs userInfo.userId.
     */
    private void addUserAsFriend() {
        if (mApplyDetail == null || mApplyDetail.userInfo == null) return;
        // The loading dialog stays up until doAfterTerminate runs, which happens after success or
        // failure.
        showLoadingDialog();
        UmengTrackUtils.track("UM_20170814_03");
        // Sends the greet id to the accept endpoint. bindToLifecycle ties the request to this
        // fragment's lifecycle, and observeOn moves the callbacks to the main thread so they can
        // touch views.
        Request.build("?m=Api&c=Chat&a=accept_friend")
                .setMethod(1)
                .addBodyParams("greet_id", mApplyDetail.greetId)
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoadingDialog();
                    }
                })
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult apiResult) throws Exception {
                        UmengTrackUtils.track("UM_20170814_04");
                        // Opens the chat right after acceptance and shows the server's message.
                        // The fragment does not refresh its own status.
                        goToChatPage(mApplyDetail.userInfo.userId);
                        ToastUtil.makeToast(apiResult.getMessage().getMessage());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors only show the throwable's message; the button keeps its accept
                        // handler, so the user can try again.
                        ToastUtil.makeToast(throwable.getMessage());
                    }
                });
    }

    private void goToChatPage(@NonNull String userId) {
        ChatActivity.openSingleChat(getContext(), userId);
    }

    private void showReplayDialog() {
        // Needs userInfo for the nickname. The cast requires a BaseActivity host.
        if (mApplyDetail == null || mApplyDetail.userInfo == null) return;
        ReplayMessageDialog dialog = new ReplayMessageDialog((BaseActivity) getActivity(), new ReplayMessageDialog.OnSendSuccessListener() {
            @Override
            public void onSuccess(@NonNull ApplyDetail.Chat fakeChat) {
                mAdapter.appendData(fakeChat);
                // The user's reply is now the newest message, so the button is hidden, as setData
                // would do.
                replay.setVisibility(View.INVISIBLE);
            }
        });
        dialog.setData(mApplyDetail.userInfo.nickname, mApplyDetail.greetId);
        dialog.show();
    }

    private class ApplyMessageAdapter extends RecyclerView.Adapter<ApplyMessageAdapter.ViewHolder> {
        private List<ApplyDetail.Chat> chatList = new ArrayList<>();

        void setData(@Nullable List<ApplyDetail.Chat> chatList) {
            if (chatList == null) this.chatList.clear();
            else this.chatList = chatList.size() > 3 ? chatList.subList(0, 3) : chatList;
            notifyDataSetChanged();
        }

        /**
         * Adds one message at the end and redraws all rows.
         */
        void appendData(@NonNull ApplyDetail.Chat fakeChat) {
            chatList.add(fakeChat);
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_apply_chat, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ApplyDetail.Chat chat = chatList.get(position);
            String content;
            // The first message of the application is checked before isMe, so it is always shown
            // in quotation marks, whoever sent it.
            if (chat.isFirst == 1) {
                content = "“" + chat.message + "”";
            } else if (chat.isMe == 1) {
                content = "我：" + chat.message;
            } else {
                content = "回复：" + chat.message;
            }
            holder.textView.setText(content);
        }

        @Override
        public int getItemCount() {
            return chatList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            public ViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView;
            }
        }
    }

}
