// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class Shape extends Entity {
    public static final int BLENDFUNCTION_SOURCE_DEFAULT = 0x0302;
    public static final int BLENDFUNCTION_DESTINATION_DEFAULT = 0x0303;

    protected final VertexBufferObjectManager mVertexBufferObjectManager;
    protected int mBlendFunctionSource = BLENDFUNCTION_SOURCE_DEFAULT;
    protected int mBlendFunctionDestination = BLENDFUNCTION_DESTINATION_DEFAULT;
    protected boolean mBlendingEnabled;

    public Shape(float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pWidth, pHeight);
        mVertexBufferObjectManager = pVertexBufferObjectManager;
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() { return mVertexBufferObjectManager; }
    public boolean isBlendingEnabled() { return mBlendingEnabled; }
    public void setBlendingEnabled(boolean pBlendingEnabled) { mBlendingEnabled = pBlendingEnabled; }
    public int getBlendFunctionSource() { return mBlendFunctionSource; }
    public int getBlendFunctionDestination() { return mBlendFunctionDestination; }
    public void setBlendFunction(int pBlendFunctionSource, int pBlendFunctionDestination) {
        mBlendFunctionSource = pBlendFunctionSource;
        mBlendFunctionDestination = pBlendFunctionDestination;
    }
}
