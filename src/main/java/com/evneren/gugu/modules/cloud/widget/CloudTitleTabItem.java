/*
 * Inflates a vertical tab header with a divider, a title and an underline, and shows or hides them
 * from the values it receives.
 */
package com.evneren.gugu.modules.cloud.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;

public class CloudTitleTabItem extends LinearLayout {

    private View dividerView, line;
    private TextView titleView;

    public CloudTitleTabItem(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.listview_cloud_titie_tab_item, this);
        setOrientation(VERTICAL);
        dividerView = findViewById(R.id.dividers);
        titleView = (TextView) findViewById(R.id.title);
        line = findViewById(R.id.line);
    }

    public void setDiverView(int number) {
        // Any nonzero number shows the divider; only 0 hides it.
        if (number == 0) {
            dividerView.setVisibility(GONE);
        } else {
            dividerView.setVisibility(VISIBLE);
        }
    }

    public void setTitleView(String title) {
        // An empty title hides both the title and its underline; a non-empty title only sets the
        // text and does not make either view visible again.
        if (!TPUtil.isStrEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(GONE);
            line.setVisibility(GONE);
        }
    }
}
