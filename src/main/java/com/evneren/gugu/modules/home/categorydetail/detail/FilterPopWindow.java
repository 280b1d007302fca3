/*
 * PopupWindow subclass whose setContentView override only forwards to the base implementation.
 */
package com.evneren.gugu.modules.home.categorydetail.detail;

import android.view.View;
import android.widget.PopupWindow;

public class FilterPopWindow extends PopupWindow {
    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
    }
}
