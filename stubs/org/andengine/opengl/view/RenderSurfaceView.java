// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** The engine's drawing surface; here an ordinary SurfaceView that nothing draws on. */
public class RenderSurfaceView extends SurfaceView {
    public RenderSurfaceView(Context pContext) { super(pContext); }
    public RenderSurfaceView(Context pContext, AttributeSet pAttrs) { super(pContext, pAttrs); }
}
