// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.resolutionpolicy.IResolutionPolicy;

public class EngineOptions {
    private final boolean mFullscreen;
    private final ScreenOrientation mScreenOrientation;
    private final IResolutionPolicy mResolutionPolicy;
    private final Camera mCamera;
    private final TouchOptions mTouchOptions = new TouchOptions();
    private final AudioOptions mAudioOptions = new AudioOptions();
    private final RenderOptions mRenderOptions = new RenderOptions();
    private int mUpdateThreadPriority = android.os.Process.THREAD_PRIORITY_DEFAULT;

    public EngineOptions(boolean pFullscreen, ScreenOrientation pScreenOrientation, IResolutionPolicy pResolutionPolicy, Camera pCamera) {
        mFullscreen = pFullscreen;
        mScreenOrientation = pScreenOrientation;
        mResolutionPolicy = pResolutionPolicy;
        mCamera = pCamera;
    }

    public boolean isFullscreen() { return mFullscreen; }
    public ScreenOrientation getScreenOrientation() { return mScreenOrientation; }
    public IResolutionPolicy getResolutionPolicy() { return mResolutionPolicy; }
    public Camera getCamera() { return mCamera; }
    public TouchOptions getTouchOptions() { return mTouchOptions; }
    public AudioOptions getAudioOptions() { return mAudioOptions; }
    public RenderOptions getRenderOptions() { return mRenderOptions; }
    public int getUpdateThreadPriority() { return mUpdateThreadPriority; }
    public void setUpdateThreadPriority(int pPriority) { mUpdateThreadPriority = pPriority; }
}
