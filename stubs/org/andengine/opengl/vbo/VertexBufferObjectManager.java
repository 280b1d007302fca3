// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
    public void onCreate() { }
    public void onDestroy() { }
    public void onReload() { }
}
