/*
 * A single tag cell that shows a ChannelTag's name and switches between two background and text
 * color styles based on its select flag. Clicking the name posts a NewSelectEvent with the bound
 * tag to the default EventBus. The cell only reports the click; the subscriber decides whether the
 * flag changes, then rebinds the cell to redraw it.
 */
package com.evneren.gugu.modules.new_select_tag.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.channel.ChannelTag;
import com.evneren.gugu.modules.new_select_tag.api.NewSelectTagApi;
import com.evneren.gugu.modules.new_select_tag.event.NewSelectEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 标签单元格
 */
public class NewSelectTagItem extends LinearLayout {
    private TextView mTvName;
    /**
     * The bound tag; the click event sends this object, and the dialog matches it by id.
     */
    private Object mData;

    public NewSelectTagItem(Context context) {
        super(context);
        inflate(getContext(), R.layout.item_tag_view, this);
        init();
    }

    private void init() {
        mTvName = (TextView) findViewById(R.id.tag_name);
        mTvName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewSelectEvent event = new NewSelectEvent();
                event.type = NewSelectTagApi.CLICK_TAG;
                event.data = mData;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * A null value is stored but leaves the previous text and style on screen.
     */
    public void setData(Object o) {
        mData = o;
        if (o != null) {
            CommitData();
        }
    }

    private void CommitData() {
        ChannelTag bean = (ChannelTag) mData;
        mTvName.setText(bean.getTag_name());
        // Selected tags use the pressed background with white text; others use the normal
        // background with grey text.
        if (bean.isSelect()) {
            mTvName.setBackgroundResource(R.drawable.gugu_bg_tag_pressed);
            mTvName.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ffffff));
        } else {
            mTvName.setBackgroundResource(R.drawable.gugu_bg_tag_normal);
            mTvName.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
        }
    }
}
