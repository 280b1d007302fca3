/*
 * Registers a recycler row type for ChatSettingBottomTipVal items, inflated from
 * chat_setting_bottom_tip_item. Its holder binds no data of its own, and tapping the row only
 * posts a new ChatSettingBottomTipEvent on the default EventBus, so whichever screen subscribes
 * decides what the tap does.
 */
package com.evneren.gugu.modules.im.group.widget;

import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.im.group.domain.ChatSettingBottomTipVal;
import com.evneren.gugu.modules.im.group.event.ChatSettingBottomTipEvent;

import org.greenrobot.eventbus.EventBus;

public class ChatSettingBottomTipItem extends AbsSingleRecyclerRegister<ChatSettingBottomTipVal> {

    public ChatSettingBottomTipItem() {
        super(R.layout.chat_setting_bottom_tip_item);
    }

    @Override
    public Class<? extends ChatSettingBottomTipVal> getDataClass() {
        return ChatSettingBottomTipVal.class;
    }

    @Override
    public BaseRecyclerHolder<ChatSettingBottomTipVal> onCreateHolder(View itemView, int type) {
        return new ChatSettingTopTipHolder(itemView, type);
    }

    private class ChatSettingTopTipHolder extends BaseRecyclerHolder<ChatSettingBottomTipVal> {

        ChatSettingTopTipHolder(View itemView, int type) {
            super(itemView, type);
            // The click listener is attached once per holder rather than on each bind, and the
            // posted event carries no data, so subscribers cannot tell which row was tapped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ChatSettingBottomTipEvent());
                }
            });
        }
    }
}
