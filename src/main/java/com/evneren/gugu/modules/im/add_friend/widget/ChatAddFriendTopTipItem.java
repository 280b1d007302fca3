/*
 * Shows one header row in the add-friend list, taking its text from an HtmlStringBuilder item. It
 * uses the chat_add_friend_top_tip_item layout and a holder that caches its description TextView.
 */
package com.evneren.gugu.modules.im.add_friend.widget;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.lib.core.common.HtmlStringBuilder;

public class ChatAddFriendTopTipItem extends AbsSingleRecyclerRegister<HtmlStringBuilder> {

    public ChatAddFriendTopTipItem() {
        super(R.layout.chat_add_friend_top_tip_item);
    }

    @Override
    public Class<? extends HtmlStringBuilder> getDataClass() {
        return HtmlStringBuilder.class;
    }

    @Override
    public BaseRecyclerHolder<HtmlStringBuilder> onCreateHolder(View itemView, int type) {
        return new ChatAddFriendTopTipHolder(itemView, type);
    }

    private class ChatAddFriendTopTipHolder extends BaseRecyclerHolder<HtmlStringBuilder> {
        private TextView mTvDesc;

        ChatAddFriendTopTipHolder(View itemView, int type) {
            super(itemView, type);
            mTvDesc = getTextView(R.id.desc);
        }

        @Override
        public void setData(HtmlStringBuilder val) {
            super.setData(val);
            // The builder is built again on every bind, so the row shows the builder's content as
            // it is at bind time.
            mTvDesc.setText(val.build());
        }
    }
}
