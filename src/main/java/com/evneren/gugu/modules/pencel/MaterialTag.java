package com.evneren.gugu.modules.pencel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The corner tag drawn on material cards; the same view as the create guide's MaterialTag.
 */
public class MaterialTag extends com.evneren.gugu.module.global.createguide.view.MaterialTag {

    public MaterialTag(Context context) {
        super(context);
    }

    public MaterialTag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialTag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
