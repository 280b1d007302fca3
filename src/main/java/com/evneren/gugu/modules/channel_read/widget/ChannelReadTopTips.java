/*
 * A header row above the channel list, showing a description and a button.
 * ChannelReadTopTipsVal.id selects the style. For id 1 the type text becomes the button label. For
 * id 2, type is parsed as a number: 1 shows an apply button, 2 shows a pending text with no
 * background, and other values leave the button unchanged. Clicking the button posts a
 * ChannelReadEvent with ON_CLICK_CHANNEL_READ_TIPS_ITEM and the stored value.
 */
package com.evneren.gugu.modules.channel_read.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.channel_read.domain.ChannelReadTopTipsVal;
import com.evneren.gugu.modules.channel_read.event.ChannelReadEvent;
import com.evneren.lib.core.common.TypeParseUtil;

import org.greenrobot.eventbus.EventBus;

public class ChannelReadTopTips extends RelativeLayout {
    public final static String ON_CLICK_CHANNEL_READ_TIPS_ITEM = "on_click_channel_read_tips_item";
    private TextView mTvDesc;
    private TextView mBtn;
    /**
     * The value last given to setData, sent with the button's click event.
     */
    private Object mData;
    public ChannelReadTopTips(Context context) {
        super(context);
        inflate(getContext(), R.layout.channel_read_top_tips, this);
        init();
    }

    private void init() {
        mTvDesc = findViewById(R.id.desc);
        mBtn = findViewById(R.id.btn);
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelReadEvent event = new ChannelReadEvent();
                event.type = ON_CLICK_CHANNEL_READ_TIPS_ITEM;
                event.data = mData;
                EventBus.getDefault().post(event);
            }
        });
    }

    public void setData(Object data) {
        mData = data;
        // Null data keeps the previous text and button style.
        if(mData != null) {
            CommitData();
        }
    }

    private void CommitData() {
        ChannelReadTopTipsVal channelReadTopTipsVal = (ChannelReadTopTipsVal) mData;
        mTvDesc.setText(channelReadTopTipsVal.desc);
        // Id 1 is the value ChannelReadNewListFragment sets for its header.
        if(channelReadTopTipsVal.id == 1) {
            mBtn.getLayoutParams().height = ScreenUtil.dpToPx(25);
            mBtn.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mBtn.setBackgroundResource(R.drawable.btn_bg_fc6970_corners4_15_pre_e25e65);
            mBtn.setText(channelReadTopTipsVal.type);
        } else if(channelReadTopTipsVal.id == 2) {
            int type = TypeParseUtil.parseInt(channelReadTopTipsVal.type);
            switch (type) {
                case 1:
                    mBtn.getLayoutParams().height = ScreenUtil.dpToPx(25);
                    mBtn.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mBtn.setBackgroundResource(R.drawable.btn_bg_fc6970_corners4_15_pre_e25e65);
                    mBtn.setText("申请编辑");
                    mBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    break;
                case 2:
                    // Removing the background turns the button into plain coloured text for the
                    // pending state.
                    mBtn.setBackgroundResource(0);
                    mBtn.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mBtn.setText("已申请，待通过");
                    mBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
                    break;
                // Unlisted values keep the button exactly as it was last styled.
                default:
                    break;
            }
        }
    }
}
