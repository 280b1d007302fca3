/*
 * Recycler register that draws ChatSettingVal rows with a name, an optional description, and
 * either an on/off switch or a go indicator. Each tap posts a CHAT_SETTING event with the row's
 * data on the default EventBus. Switch rows react only to a tap on the switch, and other rows to a
 * tap anywhere on the row.
 */
package com.evneren.gugu.modules.im.setting.widget;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.OnOffView;
import com.evneren.gugu.modules.im.friend.domain.ChatSettingVal;
import com.evneren.gugu.modules.im.setting.event.ChatSettingEvent;

import org.greenrobot.eventbus.EventBus;

public class ChatSettingItem extends AbsSingleRecyclerRegister<ChatSettingVal> {

    public ChatSettingItem() {
        super(R.layout.chat_group_setting_item);
    }

    @Override
    public Class<? extends ChatSettingVal> getDataClass() {
        return ChatSettingVal.class;
    }

    @Override
    public BaseRecyclerHolder<ChatSettingVal> onCreateHolder(View v, int layoutId) {
        return new ChatSettingHolder(v, layoutId);
    }

    /**
     * Looks up the row's views once per holder, so setData can rebind them each time the holder is
     * reused for another item.
     */
    private class ChatSettingHolder extends BaseRecyclerHolder<ChatSettingVal> {

        private TextView mTvName;
        private TextView mTvDesc;
        private OnOffView mOnOffView;
        private View mVGo;
        private View mItem;

        ChatSettingHolder(View itemView, int layoutId) {
            super(itemView, layoutId);
            mTvName = getTextView(R.id.name);
            mTvDesc = getTextView(R.id.desc);
            mOnOffView = (OnOffView) getView(R.id.on_off);
            mVGo = getView(R.id.go);
            this.mItem = itemView;

        }

        @Override
        public void setData(final ChatSettingVal data) {
            super.setData(data);
            // A null item returns before any view is touched, so the views keep whatever the
            // previous binding left on them.
            if (data == null) {
                return;
            }

            // Whatever TPUtil.isStrEmpty treats as empty is shown as blank text.
            mTvName.setText(TPUtil.isStrEmpty(data.name) ? "" : data.name);
            mTvDesc.setText(TPUtil.isStrEmpty(data.desc) ? "" : data.desc);
            // By default the switch and the go indicator exclude each other: a row with has_on_off
            // shows only the switch, and any other row shows only the indicator.
            mOnOffView.setVisibility(data.has_on_off ? View.VISIBLE : View.GONE);
            mOnOffView.switchStatus(0, data.is_on_off);
            mVGo.setVisibility(data.has_on_off ? View.GONE : View.VISIBLE);
            // A description hides the indicator in every case, so a non-switch row with a
            // description shows its name and description and no indicator.
            if(!TPUtil.isStrEmpty(data.desc)){
                mVGo.setVisibility(View.GONE);
            }
            // Switch rows clear any row listener left from an earlier binding, so only the switch
            // reacts to taps.
            if(data.has_on_off){
                mItem.setOnClickListener(null);
                mOnOffView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getData() is read at click time, so the event carries the item bound to
                        // the holder when it is tapped.
                        EventBus.getDefault().post(new ChatSettingEvent(ChatSettingEvent.CHAT_SETTING,getData()));
                    }
                });
            }else {
                mItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getDefault().post(new ChatSettingEvent(ChatSettingEvent.CHAT_SETTING,getData()));
                    }
                });
            }
        }
    }
}
