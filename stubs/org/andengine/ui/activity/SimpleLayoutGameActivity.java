// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.ui.activity;

import android.view.View;

import org.andengine.opengl.view.RenderSurfaceView;

/** Game activity whose layout (getLayoutID) holds the render surface (getRenderSurfaceViewID). */
public abstract class SimpleLayoutGameActivity extends BaseGameActivity {
    protected abstract int getLayoutID();
    protected abstract int getRenderSurfaceViewID();

    /** Without a RenderSurfaceView under that id, a detached one stands in for it. */
    @Override protected void onSetContentView() {
        setContentView(getLayoutID());
        View view = findViewById(getRenderSurfaceViewID());
        mRenderSurfaceView = view instanceof RenderSurfaceView ? (RenderSurfaceView) view : new RenderSurfaceView(this);
    }
}
