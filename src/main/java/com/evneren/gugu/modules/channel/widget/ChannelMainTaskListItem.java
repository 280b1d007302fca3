/*
 * Renders one channel task as a clickable row. setData stores the task and, when it is non-null,
 * CommitData fills the description, picks a background image and left icon by task type, and picks
 * a right status icon by completion status. A click posts a ChannelCreateEvent tagged
 * ON_CLICK_MAIN_TASK_ITEM on the default EventBus, carrying whatever setData last received, and
 * listeners decide how to handle it.
 */
package com.evneren.gugu.modules.channel.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.modules.channel.domain.ChannelInnerInfoVal;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;

import org.greenrobot.eventbus.EventBus;

public class ChannelMainTaskListItem extends RelativeLayout {
    /**
     * Event type string that listeners compare against to recognise a click on this row.
     */
    public static final String ON_CLICK_MAIN_TASK_ITEM = "on_click_main_task_item";

    private TextView mTvDesc;
    private SimpleDraweeView mIvBg;
    /**
     * Last object given to setData; it is both rendered and sent with click events, and CommitData
     * casts it to ChannelInnerInfoVal.Task.
     */
    private Object mData;

    public ChannelMainTaskListItem(Context context) {
        super(context);
        // The layout must be inflated into this view before init looks up desc and bg, or
        // findViewById finds nothing.
        RelativeLayout.inflate(getContext(), R.layout.channel_read_main_list_item, this);
        init();
    }

    private void init() {
        mTvDesc = (TextView) findViewById(R.id.desc);
        mIvBg = (SimpleDraweeView) findViewById(R.id.bg);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelCreateEvent event = new ChannelCreateEvent();
                event.type = ON_CLICK_MAIN_TASK_ITEM;
                // mData is read at click time, so the event carries the most recent setData value,
                // which may be null.
                event.data = mData;
                EventBus.getDefault().post(event);
            }
        });
    }

    public void setData(Object data) {
        mData = data;
        // A null value is stored but not rendered, so the row keeps showing the previous task.
        if (mData != null) {
            CommitData();
        }
    }

    private void CommitData() {
        ChannelInnerInfoVal.Task task = (ChannelInnerInfoVal.Task)mData;
        mTvDesc.setText(task.content);
        Drawable iconDrawable = null;
        Drawable drawableStatus;
        // Types 1 to 4 each select a matching background and icon; any other type leaves
        // iconDrawable null.
        if (task.type == 1) {
            mIvBg.setImageURI(UriUtil.getUriForResourceId(R.drawable.blt_1));
            iconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.channel_task_icon_1);
        } else if (task.type == 2) {
            mIvBg.setImageURI(UriUtil.getUriForResourceId(R.drawable.blt_2));
            iconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.channel_task_icon_2);
        } else if (task.type == 3) {
            mIvBg.setImageURI(UriUtil.getUriForResourceId(R.drawable.blt_3));
            iconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.channel_task_icon_3);
        } else if (task.type == 4) {
            mIvBg.setImageURI(UriUtil.getUriForResourceId(R.drawable.blt_4));
            iconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.channel_task_icon_4);
        }
        if (task.status == 1) {
            drawableStatus = ContextCompat.getDrawable(getContext(), R.drawable.icon_tick);
        } else {
            drawableStatus = ContextCompat.getDrawable(getContext(), R.drawable.gugu_item_go);
        }

        // setCompoundDrawables draws nothing without explicit bounds, so the status drawable is
        // given its own minimum size.
        drawableStatus.setBounds(0, 0, drawableStatus.getMinimumWidth(), drawableStatus.getMinimumHeight());
        if (iconDrawable != null) {
            // The type icon is sized to the status drawable's box, so a 40×40 tick makes the icon
            // 40×40 too. When iconDrawable is null, nothing is attached, so the status icon does
            // not appear either.
            iconDrawable.setBounds(0, 0, drawableStatus.getMinimumWidth(), drawableStatus.getMinimumHeight());
            mTvDesc.setCompoundDrawables(iconDrawable, null, drawableStatus, null);
        }
    }
}
