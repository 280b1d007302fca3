/*
 * Shows the chat thread of a friend application the user sent, with at most three messages, a
 * status line and a reply button. onViewCreated binds the list, the divider decoration and the
 * button, and the host then pushes an ApplyDetail through setData, so setData must come after the
 * view exists. The reply button opens ReplayMessageDialog; on a successful send the dialog hands
 * back a locally built message, which is appended to the list and hides the button.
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
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.modules.im.contact.applydetail.data.ApplyDetail;

import java.util.ArrayList;
import java.util.List;

public class ApplyMessageFragment extends BaseFragment {
    private ApplyMessageAdapter mAdapter;
    /**
     * Last detail passed to setData; the reply dialog reads the nickname and greetId from it when
     * it opens.
     */
    private ApplyDetail mApplyDetail;
    private View replay;
    private TextView stateTextView;

    public static ApplyMessageFragment newInstance() {
        return new ApplyMessageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apply_message, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        // Gives every row except the last a 1-pixel bottom offset, which leaves a thin gap between
        // rows. With three rows, positions 0 and 1 get the gap and position 2, the last, gets
        // none.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                int lastIndex = parent.getAdapter().getItemCount() - 1;
                if (position != lastIndex) {
                    outRect.set(0, 0, 0, 1);
                } else {
                    // The default ItemDecoration offsets are all zero, so the last row gets no
                    // gap.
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
        stateTextView = view.findViewById(R.id.state_text);
    }

    /**
     * Fills the views from one detail, so it needs replay and stateTextView, which are only
     * assigned in onViewCreated.
     */
    public void setData(@NonNull ApplyDetail detail) {
        mApplyDetail = detail;
        if (detail.chatList != null && detail.chatList.size() > 0) {
            ApplyDetail.Chat lastMessage = detail.chatList.get(detail.chatList.size() - 1);
            // The button is shown only when the newest message came from the other side, so the
            // user cannot reply twice in a row. INVISIBLE keeps the button's layout space. With a
            // null or empty chatList, the visibility is left as it was.
            replay.setVisibility(lastMessage.isMe == 1 ? View.INVISIBLE : View.VISIBLE);
        }
        // A status of 1 shows the waiting-for-acceptance text. Any other value shows the fixed
        // text given inline.
        stateTextView.setText(mApplyDetail.status == 1 ?
                getString(R.string.apply_wait_for_accept) : "已添加好友");
        mAdapter.setData(detail.chatList);
    }

    private void showReplayDialog() {
        // Without a detail, or with one that has no userInfo, there is no nickname to show, so
        // nothing opens. The cast below requires the host activity to be a BaseActivity.
        if (mApplyDetail == null || mApplyDetail.userInfo == null) return;
        ReplayMessageDialog dialog = new ReplayMessageDialog((BaseActivity) getActivity(), new ReplayMessageDialog.OnSendSuccessListener() {
            @Override
            public void onSuccess(@NonNull ApplyDetail.Chat fakeChat) {
                mAdapter.appendData(fakeChat);
                // Hiding the button here follows the same rule as setData: the newest message is
                // now the user's own.
                replay.setVisibility(View.INVISIBLE);
            }
        });
        dialog.setData(mApplyDetail.userInfo.nickname, mApplyDetail.greetId);
        dialog.show();
    }

    private class ApplyMessageAdapter extends RecyclerView.Adapter<ApplyMessageAdapter.ViewHolder> {
        private List<ApplyDetail.Chat> chatList = new ArrayList<>();

        /**
         * Null clears the rows. Otherwise only the first three messages are kept. For example,
         * five chats show indices 0 to 2, while setData judges the reply button from index 4.
         */
        void setData(@Nullable List<ApplyDetail.Chat> chatList) {
            if (chatList == null) this.chatList.clear();
            else this.chatList = chatList.size() > 3 ? chatList.subList(0, 3) : chatList;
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
            // An isMe value of 1 gives one sender prefix. Every other value is treated as a reply
            // and gets the other prefix.
            if (chat.isMe == 1) {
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

        /**
         * Adds the message at the end and redraws the whole list.
         */
        void appendData(@NonNull ApplyDetail.Chat fakeChat) {
            chatList.add(fakeChat);
            notifyDataSetChanged();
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
