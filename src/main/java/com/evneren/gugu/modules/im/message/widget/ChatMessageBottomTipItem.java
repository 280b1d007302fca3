/*
 * Registers a recycler row type for ChatMessageBottomTipVal: the base register inflates
 * chat_message_bottom_tip_item, and the holder shows the tip text and makes the whole row
 * clickable. A click posts a ChatMessageEvent with code 4 and the row's data on the default
 * EventBus, so subscribers elsewhere decide what the tip does.
 */
package com.evneren.gugu.modules.im.message.widget;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.im.message.domain.ChatMessageBottomTipVal;
import com.evneren.gugu.modules.im.message.event.ChatMessageEvent;

import org.greenrobot.eventbus.EventBus;

public class ChatMessageBottomTipItem extends AbsSingleRecyclerRegister<ChatMessageBottomTipVal> {

    public ChatMessageBottomTipItem() {
        super(R.layout.chat_message_bottom_tip_item);
    }

    @Override
    public Class<? extends ChatMessageBottomTipVal> getDataClass() {
        return ChatMessageBottomTipVal.class;
    }

    @Override
    public BaseRecyclerHolder<ChatMessageBottomTipVal> onCreateHolder(View view, int layoutResource) {
        return new ChatMessageBottomTipHolder(view, layoutResource);
    }

    private class ChatMessageBottomTipHolder extends BaseRecyclerHolder<ChatMessageBottomTipVal> {

        private View mItem;

        private TextView mTvDesc;

        ChatMessageBottomTipHolder(View itemView, int layoutResource) {
            super(itemView, layoutResource);
            // The text view is looked up once per holder and reused on every later bind.
            mTvDesc = getTextView(R.id.tv_text);
            mItem = itemView;
        }

        @Override
        public void setData(ChatMessageBottomTipVal data) {
            super.setData(data);
            if (data != null) {
                // str_id is an int, so TextView.setText treats it as a string resource id rather
                // than as literal text.
                mTvDesc.setText(data.str_id);

                // Each bind sets a new listener in place of the old one, and getData() is read
                // when the click happens, so a recycled row posts the item it currently shows.
                mItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new ChatMessageEvent(4, getData()));
                    }
                });
            }
        }
    }
}
