/*
 * Subclasses the grid view of the same name in the other package without adding behaviour; both
 * constructors only forward their arguments to the matching superclass constructors.
 */
package com.evneren.gugu.common.widget.supergrid;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The shared-base name of {@link com.evneren.gugu.widget.supergrid.SuperGridView}.
 */
public class SuperGridView extends com.evneren.gugu.widget.supergrid.SuperGridView {

    public SuperGridView(Context context) {
        super(context);
    }

    public SuperGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
