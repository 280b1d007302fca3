/*
 * View that only inflates its layout in the constructor; calling setData wires the refresh button,
 * whose click posts a WeiboEvent typed "weibo_hot_refresh" on the default EventBus.
 */
package com.evneren.gugu.modules.weibo.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;

import org.greenrobot.eventbus.EventBus;

public class WeiboHotRefreshItem extends FrameLayout {
    public WeiboHotRefreshItem(@NonNull Context context) {
        super(context);
        FrameLayout.inflate(getContext(), R.layout.weibo_hot_refresh_item, this);
    }

    /**
     * The listener is attached here rather than in the constructor, so until setData runs the
     * button does nothing when tapped.
     */
    private void init() {
        View btn = findViewById(R.id.hot_refresh);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WeiboEvent event = new WeiboEvent();
                // Subscribers tell events apart by this type string, so it must match what they
                // compare against exactly.
                event.type = "weibo_hot_refresh";
                EventBus.getDefault().post(event);
            }
        });
    }

    public void setData() {
        init();
    }
}
