/*
 * A plain View subclass that only forwards the three standard View constructors, adding no drawing
 * or text handling of its own, so it can be inflated from XML.
 */
package com.evneren.gugu.modules.channel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CircleBorderTextView extends View {

    public CircleBorderTextView(Context context) {
        super(context);
    }

    public CircleBorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleBorderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
