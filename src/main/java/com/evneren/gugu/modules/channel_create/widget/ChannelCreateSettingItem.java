/*
 * Row view for one on/off channel setting bound from a ChannelCreateSettingVal. Tapping the switch
 * either flips the setting's flag in place and posts a click_create_on_off event, or, for settings
 * 2, 3 and 4 that are already on, opens the column dialog instead of turning them off.
 */
package com.evneren.gugu.modules.channel_create.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.OnOffView;
import com.evneren.gugu.modules.channel.dialog.ChannelCreateColumnDialog;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.channel_create.domain.ChannelCreateSettingVal;

import org.greenrobot.eventbus.EventBus;

public class ChannelCreateSettingItem extends RelativeLayout{
    private TextView mTvName;
    private TextView mTvDesc;
    private OnOffView mOnOffView;
    private Object mData;
    public ChannelCreateSettingItem(Context context) {
        super(context);
        inflate(getContext(), R.layout.channel_creat_setting_item, this);
        init();
    }

    private void init() {
        mTvName = (TextView) findViewById(R.id.name);
        mTvDesc = (TextView) findViewById(R.id.desc);
        mOnOffView = (OnOffView) findViewById(R.id.on_off);
        mOnOffView.setViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires setData to have bound a ChannelCreateSettingVal before the first tap.
                final ChannelCreateSettingVal data = (ChannelCreateSettingVal) mData;

                // Toggles when the setting is off, or when it is on and its id is outside 2 to 4;
                // e.g. id 2 with flag true goes to the dialog branch and stays on.
                if(!data.flag || (data.id != 2 && data.id != 3 && data.id != 4)) {
                    data.flag = !data.flag;
                    ChannelCreateEvent event = new ChannelCreateEvent();
                    event.type = "click_create_on_off";
                    event.data = data;
                    EventBus.getDefault().post(event);
                }else{
                    // Ids 2, 3 and 4 map to dialog view codes 1, 2 and 3.
                    switch (data.id){
                        case 2:
                            ChannelCreateColumnDialog.setView(getContext(), 1);
                            break;
                        case 3:
                            ChannelCreateColumnDialog.setView(getContext(), 2);
                            break;
                        case 4:
                            ChannelCreateColumnDialog.setView(getContext(), 3);
                            break;
                    }
                }
            }
        });
    }
    public void setData(Object data){
        this.mData = data;
        if(this.mData != null){
            CommitData();
        }
    }
    private void CommitData(){
        ChannelCreateSettingVal currentData = (ChannelCreateSettingVal) mData;
        mTvName.setText(currentData.name);
        mTvDesc.setText(currentData.desc);
        // Maps the flag to switch status 1 when on and 0 when off.
        mOnOffView.switchStatus(0, currentData.flag ? 1 : 0);
    }
}
