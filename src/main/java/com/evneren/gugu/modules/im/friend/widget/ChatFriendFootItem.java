/*
 * Registers a list row type for plain String items. Such items render with the bottom-tip layout
 * and show the string as their text, which is how ChatGroupListActivity displays its count footer.
 */
package com.evneren.gugu.modules.im.friend.widget;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;

public class ChatFriendFootItem extends AbsSingleRecyclerRegister<String> {

    public ChatFriendFootItem() {
        super(R.layout.chat_message_bottom_tip_item);
    }

    @Override
    public Class<? extends String> getDataClass() {
        return String.class;
    }

    @Override
    public BaseRecyclerHolder<String> onCreateHolder(View itemView, int viewType) {
        return new ChatMessageBottomTipHolder(itemView, viewType);
    }

    private class ChatMessageBottomTipHolder extends BaseRecyclerHolder<String> {

        private TextView mTvDesc;

        ChatMessageBottomTipHolder(View itemView, int viewType) {
            super(itemView, viewType);
            mTvDesc = getTextView(R.id.tv_text);
        }

        @Override
        public void setData(String data) {
            super.setData(data);
            // A null item leaves the old text in place. This matters because RecyclerView reuses
            // holders, so a reused row could still show another row's string.
            if (data != null) {
                mTvDesc.setText(data);
            }
        }
    }
}
