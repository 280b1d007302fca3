// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** Steps through its tiles on update, at the frame durations given to animate. */
public class AnimatedSprite extends TiledSprite {
    public static final int LOOP_CONTINUOUS = -1;

    private long[] mFrameDurations;
    private int mLoopsLeft;
    private int mFrame;
    private long mFrameElapsed;
    private boolean mRunning;
    private IAnimationListener mListener;

    public AnimatedSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
    }

    public AnimatedSprite(float pX, float pY, float pWidth, float pHeight, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager);
    }

    public boolean isAnimationRunning() { return mRunning; }
    public void animate(long pFrameDurationEach) { animate(pFrameDurationEach, true); }
    public void animate(long pFrameDurationEach, boolean pLoop) { animate(pFrameDurationEach, pLoop, null); }
    public void animate(long pFrameDurationEach, boolean pLoop, IAnimationListener pListener) {
        long[] d = new long[getTileCount()];
        java.util.Arrays.fill(d, pFrameDurationEach);
        animate(d, pLoop ? LOOP_CONTINUOUS : 0, pListener);
    }
    public void animate(long[] pFrameDurations) { animate(pFrameDurations, LOOP_CONTINUOUS, null); }
    public void animate(long[] pFrameDurations, boolean pLoop) { animate(pFrameDurations, pLoop ? LOOP_CONTINUOUS : 0, null); }

    public void animate(long[] pFrameDurations, int pLoopCount, IAnimationListener pListener) {
        mFrameDurations = pFrameDurations;
        mLoopsLeft = pLoopCount;
        mListener = pListener;
        mFrame = 0;
        mFrameElapsed = 0;
        mRunning = pFrameDurations.length > 0;
        setCurrentTileIndex(0);
        if (mListener != null) mListener.onAnimationStarted(this, pLoopCount);
    }

    public void stopAnimation() { mRunning = false; }
    public void stopAnimation(int pTileIndex) { mRunning = false; setCurrentTileIndex(pTileIndex); }

    @Override protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        if (!mRunning) return;
        mFrameElapsed += (long) (pSecondsElapsed * 1000);
        while (mRunning && mFrameElapsed >= mFrameDurations[mFrame]) {
            mFrameElapsed -= Math.max(1, mFrameDurations[mFrame]);
            int old = mFrame;
            mFrame++;
            if (mFrame >= mFrameDurations.length) {
                if (mLoopsLeft == 0) {
                    mFrame = mFrameDurations.length - 1;
                    mRunning = false;
                    if (mListener != null) mListener.onAnimationFinished(this);
                    return;
                }
                mFrame = 0;
                if (mLoopsLeft > 0) mLoopsLeft--;
                // Passes LOOP_CONTINUOUS as the initial loop count whatever count animate
                // received, whereas AndEngine passes the loop count the animation was started
                // with.
                if (mListener != null) mListener.onAnimationLoopFinished(this, mLoopsLeft, LOOP_CONTINUOUS);
            }
            setCurrentTileIndex(mFrame);
            if (mListener != null) mListener.onAnimationFrameChanged(this, old, mFrame);
        }
    }

    public interface IAnimationListener {
        void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);
        void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex);
        void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount);
        void onAnimationFinished(AnimatedSprite pAnimatedSprite);
    }
}
