/*
 * Binds ChatSettingVal rows in the settings list. Each row shows its name, a switch only when
 * has_on_off is set, and an arrow only when show_right_arrow is set. Tapping a switch passes the
 * bound row object to the callback supplied by the activity. The row with id 4 opens
 * LiveMessageSettingActivity.
 */
package com.evneren.gugu.module.friend.friend_message_setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.OnOffView;
import com.evneren.gugu.module.friend.live_msg.LiveMessageSettingActivity;
import com.evneren.gugu.modules.im.friend.domain.ChatSettingVal;
import com.evneren.lib.app.ContextProxy;

public class FriendMessageSettingItem extends AbsSingleRecyclerRegister<ChatSettingVal> {

    /**
     * The activity implements this by forwarding the row to the presenter's SetUserSwitch.
     */
    interface FriendMessageSettingSwitch{
        void onSwitch(ChatSettingVal val);
    }

    private FriendMessageSettingSwitch mSwitch;

    public FriendMessageSettingItem(FriendMessageSettingSwitch mSwitch) {
        super(R.layout.home_friend_message_setting_item);
        this.mSwitch = mSwitch;
    }

    @Override
    public Class<? extends ChatSettingVal> getDataClass() {
        return ChatSettingVal.class;
    }

    @Override
    public BaseRecyclerHolder<ChatSettingVal> onCreateHolder(View itemView, int viewType) {
        return new FriendMessageSettingHolder(itemView, viewType);
    }

    private class FriendMessageSettingHolder extends BaseRecyclerHolder<ChatSettingVal>{

        private TextView mTvName;
        private OnOffView mOnOffView;
        private ImageView mIvRightArrow;

        FriendMessageSettingHolder(View itemView, int viewType) {
            super(itemView, viewType);
            mTvName = getTextView(R.id.name);
            mOnOffView = getView(R.id.on_off);
            mIvRightArrow = getView(R.id.iv_right_arrow);
        }

        @Override
        public void setData(ChatSettingVal item) {
            super.setData(item);
            if(item !=null){
                // A null or empty name is shown as an empty label.
                mTvName.setText(TPUtil.isStrEmpty(item.name)?"":item.name);

                mOnOffView.setVisibility(item.has_on_off?View.VISIBLE:View.GONE);
                // The status is set even when the switch is hidden, so a recycled switch never
                // keeps an older row's value.
                mOnOffView.switchStatus(0, item.is_on_off);

                mIvRightArrow.setVisibility(item.show_right_arrow?View.VISIBLE:View.GONE);

                // Id 4 is the presenter's "manage live notifications" row, which has an arrow
                // instead of a switch. The else branch clears the listener because holders are
                // reused, and a reused holder would otherwise keep opening the live settings page.
                if(item.id == 4){
                    itemView.setOnClickListener(v -> LiveMessageSettingActivity.open(new ContextProxy(itemView.getContext())));
                } else {
                    itemView.setOnClickListener(null);
                }

                if(item.has_on_off)
                mOnOffView.setOnClickListener(v -> {
                    if(mSwitch != null) mSwitch.onSwitch(item);
                });
            }
        }
    }
}
