package com.evneren.gugu.modules.create.views.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid the create menus' resource grids are built on.
 */
public class HeaderGridView extends GridView {

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Header views above the cells; the create menus' grids add none.
     */
    public int getHeaderViewCount() {
        return 0;
    }
}
