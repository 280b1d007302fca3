/*
 * Renders one entry of the channel reading header menu: a name, a numeric red-dot badge and an
 * icon chosen by id. setData stores the value and, when it is non-null, CommitData casts it to
 * ChannelReadHeaderTaskVal and fills the views. A click posts a ChannelCreateEvent tagged
 * CHANNEL_MAIN_MENU_CLICK with the stored data on the default EventBus.
 */
package com.evneren.gugu.modules.channel.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.channel.domain.ChannelReadHeaderTaskVal;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.lib.core.common.TypeParseUtil;

import org.greenrobot.eventbus.EventBus;

public class ChannelReadHeaderTaskItem extends RelativeLayout {
    public static final String CHANNEL_MAIN_MENU_CLICK = "channel_main_menu_click";
    private TextView mTvName;
    private TextView mTvRedDot;
    private ImageView mIvImg;
    private Object mData;

    public ChannelReadHeaderTaskItem(Context context) {
        super(context);
        RelativeLayout.inflate(getContext(), R.layout.channel_read_header_task_item, this);
        init();
    }

    private void init() {
        mTvName = (TextView) findViewById(R.id.name);
        mTvRedDot = (TextView) findViewById(R.id.red_dot);
        mIvImg = (ImageView) findViewById(R.id.img);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelCreateEvent event = new ChannelCreateEvent();
                event.type = CHANNEL_MAIN_MENU_CLICK;
                event.data = mData;
                EventBus.getDefault().post(event);
            }
        });
    }


    public void setData(Object data) {
        // Null is stored and sent on click but not rendered.
        mData = data;
        if (mData != null) {
            CommitData();
        }
    }

    private void CommitData() {
        ChannelReadHeaderTaskVal val = (ChannelReadHeaderTaskVal)mData;
        mTvName.setText(val.name);
        // The badge text and its visibility test different things. "5" shows 5. "0" leaves the
        // badge visible but blank, because the string itself is not empty. An empty string hides
        // the badge.
        mTvRedDot.setText(TypeParseUtil.parseInt(val.red_dot) != 0? val.red_dot : "");
        mTvRedDot.setVisibility(TPUtil.isStrEmpty(val.red_dot)?GONE:VISIBLE);
        // Ids 0 to 3 each select a menu icon; any other id keeps whatever image the view already
        // had.
        if(val.id == 0){
            mIvImg.setImageResource(R.drawable.btn_nrpd_icon_editor);
        }else if(val.id == 1){
            mIvImg.setImageResource(R.drawable.btn_nrpd_icon_review);
        }else if(val.id == 2){
            mIvImg.setImageResource(R.drawable.btn_nrpd_icon_homepage);
        }else if(val.id == 3){
            mIvImg.setImageResource(R.drawable.btn_nrpd_icon_recommend);
        }
    }
}
