/*
 * Fixed footer for the VIP home list: it only inflates v_vip_home_footer into itself. The shorter
 * constructors pass a null AttributeSet and style 0 to the three-argument one, so the layout is
 * inflated on every construction path.
 */
package com.evneren.gugu.modules.vip.home.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evneren.gugu.R;

public class VipHomeFooterView extends FrameLayout {
    public VipHomeFooterView(@NonNull Context context) {
        this(context, null);
    }

    public VipHomeFooterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VipHomeFooterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.v_vip_home_footer, this);
    }
}
