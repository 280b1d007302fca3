/*
 * Row view for one selectable column type in channel creation: it inflates its own layout and
 * binds a ChannelCreateColumnTypeVal passed to setData. On tap it toggles that object's is_check
 * flag in place and posts a click_column_type event on the default EventBus. The checkbox icon is
 * refreshed directly in the listener rather than by binding again.
 */
package com.evneren.gugu.modules.channel_create.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.modules.channel.domain.ChannelCreateColumnTypeVal;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;

import org.greenrobot.eventbus.EventBus;

public class ChannelCreateColumnItem extends RelativeLayout {
    private ImageView mIvImg;
    private ImageView mIvCheckBox;
    private TextView mTvName;
    private View vNewTag;
    private Object mData;

    public ChannelCreateColumnItem(Context context) {
        super(context);
        inflate(getContext(), R.layout.channel_create_column_item, this);
        init();
    }

    private void init() {
        mIvImg = (ImageView) findViewById(R.id.img);
        mIvCheckBox = (ImageView) findViewById(R.id.checkbox);
        mTvName = (TextView) findViewById(R.id.name);
        vNewTag = findViewById(R.id.fl_new_tag);
    }

    public void setData(Object data) {
        this.mData = data;
        if (this.mData != null) {
            CommitData();
        }
    }

    private void CommitData() {
        final ChannelCreateColumnTypeVal currentData = (ChannelCreateColumnTypeVal) this.mData;
        mIvImg.setImageResource(currentData.img_drawable);
        // The checkbox shows when the item can be toggled or is already checked, so a checked but
        // locked column still shows its tick.
        mIvCheckBox.setVisibility(currentData.can_check || currentData.is_check ? VISIBLE : GONE);
        mIvCheckBox.setImageResource(currentData.is_check ? R.drawable.btn_xz_pre : R.drawable.btn_wxz_nor);
        mTvName.setText(currentData.name);
        // The new badge appears only on the column with id 3, for users who are not fresh and
        // while the setting for it is still on.
        vNewTag.setVisibility(currentData.id == 3 && !BeginnerSettings.isFreshUser() && BeginnerSettings.isShowChannelColumnMovieNew() ? VISIBLE : GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelCreateColumnTypeVal clickedData = (ChannelCreateColumnTypeVal) mData;
                // Items with can_check false ignore taps entirely: no toggle and no event.
                if (clickedData.can_check) {
                    clickedData.is_check = !clickedData.is_check;
                    mIvCheckBox.setImageResource(clickedData.is_check ? R.drawable.btn_xz_pre : R.drawable.btn_wxz_nor);

                    // Tapping column 3 turns off its new badge setting; the badge already shown on
                    // this view stays until the data is bound again.
                    if (3 == clickedData.id) {
                        BeginnerSettings.notShowChannelColumnMovieNew();
                    }

                    ChannelCreateEvent event = new ChannelCreateEvent();
                    event.type = "click_column_type";
                    event.data = clickedData;
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

}
