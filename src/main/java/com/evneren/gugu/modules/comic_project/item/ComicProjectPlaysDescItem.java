/*
 * Shows a work's description text and, for admins only, an edit button that announces the edit
 * request over the default EventBus instead of opening a screen itself. setData stores the value
 * and fills the views, while a null value leaves the views as they were last drawn.
 */
package com.evneren.gugu.modules.comic_project.item;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.comic_project.event.ComicProjectEvent;
import com.evneren.gugu.modules.comic_project.val.ComicProjectWorkInfo;
import com.evneren.gugu.modules.create.game.CreateUtils;

import org.greenrobot.eventbus.EventBus;

public class ComicProjectPlaysDescItem extends FrameLayout {


    /**
     * Event type string that a subscriber matches to recognise a summary-edit click coming from
     * this item.
     */
    public static final String ON_CLICK_SUMMARY_EDIT = "on_click_summary_edit";

    public ComicProjectPlaysDescItem(Context context) {
        super(context);
        inflate(context, R.layout.project_plays_desc_item, this);
    }

    private Object mData;

    public void setData(Object val) {
        mData = val;
        if (null != mData) {
            init();
        }
    }

    private void init() {
        // The stored value must be a ComicProjectWorkInfo; any other type throws
        // ClassCastException here.
        ComicProjectWorkInfo val = ((ComicProjectWorkInfo) mData);

        TextView desc = findViewById(R.id.desc);
        desc.setText(val.desc);

        View edit = findViewById(R.id.btn_edit);
        edit.setVisibility(val.is_admin ? View.VISIBLE : View.GONE);
        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (val.is_admin) {
                    // 创作简介编辑事件
                    ComicProjectEvent event = new ComicProjectEvent();
                    event.type = ON_CLICK_SUMMARY_EDIT;
                    // The whole work info goes out as event data, so the receiver gets both the
                    // text and the admin flag.
                    event.data = mData;
                    EventBus.getDefault().post(event);
                } else {
                    CreateUtils.trace(this, "只有【编剧】可以编辑这里哦！", "只有【编剧】可以编辑这里哦！");
                }
            }
        });
    }
}
