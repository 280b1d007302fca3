/*
 * Draws the header row of a script list: a title, an add button, a more/expand arrow and a
 * divider, with their visibility driven by is_top, is_out and more_flag. Tapping the more area
 * posts a PLAYS_LIST_CLICK_MORE event carrying the whole value on the default EventBus. Tapping
 * add opens the editor for admins, or shows the message for block 2 otherwise.
 */
package com.evneren.gugu.modules.comic_project.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.comic_project.ComicProjectPlaysEditActivity;
import com.evneren.gugu.modules.comic_project.event.ComicProjectEvent;
import com.evneren.gugu.modules.comic_project.val.ComicProjectPlaysVal;
import com.evneren.gugu.modules.create.game.CreateUtils;

import org.greenrobot.eventbus.EventBus;

public class ComicProjectPlaysListTitleItem extends LinearLayout {

    public static final String PLAYS_LIST_CLICK_MORE = "plays_list_click_more";

    public ComicProjectPlaysListTitleItem(Context context) {
        super(context);
        inflate(context, R.layout.project_plays_list_title_item, this);
    }

    private Object mData;

    public void setData(Object val) {
        mData = val;
        if (null != mData) {
            init();
        }
    }

    private void init() {
        final ComicProjectPlaysVal val = (ComicProjectPlaysVal) mData;

        TextView tv_title = findViewById(R.id.title);
        tv_title.setText(val.title);

        View add = findViewById(R.id.add);
        // Add appears only on the top header of a work that is not out.
        add.setVisibility(val.is_top && !val.is_out ? VISIBLE : GONE);

        ImageView more = findViewById(R.id.more);
        more.setVisibility(val.is_top ? VISIBLE : GONE);

        View line = findViewById(R.id.line);

        View more_layout = findViewById(R.id.more_layout);

        // more_flag picks the down arrow, otherwise the up arrow. Tracing the divider: is_top true
        // with is_out false gives INVISIBLE either way, and is_top true with is_out true gives
        // VISIBLE either way. When is_top is false, the divider is VISIBLE only if more_flag is
        // set. INVISIBLE still keeps its space in the layout.
        if (val.more_flag) {
            more.setImageDrawable(getResources().getDrawable(R.drawable.project_plays_down));
            line.setVisibility(val.is_top && !val.is_out ? INVISIBLE : VISIBLE);
        } else {
            more.setImageDrawable(getResources().getDrawable(R.drawable.project_plays_up));
            line.setVisibility(val.is_top && val.is_out ? VISIBLE : INVISIBLE);
        }
        more_layout.setOnClickListener(v -> {
            // 观看更多[编剧]事件
            ComicProjectEvent event = new ComicProjectEvent();
            event.type = PLAYS_LIST_CLICK_MORE;
            event.data = mData;
            EventBus.getDefault().post(event);
        });

        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (val.is_admin) {
                    // Only work_id is passed here, unlike the list rows, which also pass chapter,
                    // title, text and image.
                    ComicProjectPlaysEditActivity.open((Activity) getContext(), val.work_id);
                } else {
                    // Block id 2 selects the screenwriter message from the helper in
                    // ComicProjectUserManageItem.
                    String trace_str = ComicProjectUserManageItem.onGetIsAdminStr(2);
                    CreateUtils.trace(this, trace_str, trace_str);
                }
            }
        });
    }

}
