// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Runs the update loop on the main looper while started: queued runnables, update handlers, the
 * camera and the scene are updated each tick under the engine lock. Nothing is drawn. Touches given
 * to onTouch are turned into y-up camera coordinates and passed to the scene.
 */
public class Engine implements View.OnTouchListener {
    private static final long TICK_MILLIS_DEFAULT = 16;

    protected final EngineOptions mEngineOptions;
    protected final Camera mCamera;
    protected Scene mScene;
    private final EngineLock mEngineLock = new EngineLock(false);
    private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
    private final TextureManager mTextureManager = new TextureManager();
    private final FontManager mFontManager = new FontManager();
    private final SoundManager mSoundManager = new SoundManager();
    private final MusicManager mMusicManager = new MusicManager();
    private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
    private final List<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
    /**
     * Ticks run on the main thread through this handler; AndEngine runs its updates on a separate
     * update thread instead.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mRunning;
    private long mLastTickMillis;
    private float mSecondsElapsedTotal;

    private final Runnable mTicker = new Runnable() {
        @Override public void run() {
            if (!mRunning) return;
            long now = SystemClock.uptimeMillis();
            long elapsed = now - mLastTickMillis;
            mLastTickMillis = now;
            onUpdate(elapsed * 1000000L);
            if (mRunning) mHandler.postDelayed(this, getTickIntervalMillis());
        }
    };

    public Engine(EngineOptions pEngineOptions) {
        mEngineOptions = pEngineOptions;
        mCamera = pEngineOptions.getCamera();
    }

    protected long getTickIntervalMillis() { return TICK_MILLIS_DEFAULT; }

    public synchronized void start() {
        if (mRunning) return;
        mRunning = true;
        mLastTickMillis = SystemClock.uptimeMillis();
        mHandler.postDelayed(mTicker, getTickIntervalMillis());
    }

    public synchronized void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mTicker);
    }

    public boolean isRunning() { return mRunning; }
    public void onDestroy() {
        stop();
        mSoundManager.releaseAll();
        mMusicManager.releaseAll();
        mTextureManager.onDestroy();
        mFontManager.onDestroy();
    }

    public EngineOptions getEngineOptions() { return mEngineOptions; }
    public Camera getCamera() { return mCamera; }
    public Scene getScene() { return mScene; }
    public void setScene(Scene pScene) { mScene = pScene; }
    public EngineLock getEngineLock() { return mEngineLock; }
    public VertexBufferObjectManager getVertexBufferObjectManager() { return mVertexBufferObjectManager; }
    public TextureManager getTextureManager() { return mTextureManager; }
    public FontManager getFontManager() { return mFontManager; }
    public SoundManager getSoundManager() { return mSoundManager; }
    public MusicManager getMusicManager() { return mMusicManager; }
    public float getSecondsElapsedTotal() { return mSecondsElapsedTotal; }

    public void registerUpdateHandler(IUpdateHandler pUpdateHandler) { synchronized (mUpdateHandlers) { mUpdateHandlers.add(pUpdateHandler); } }
    public void unregisterUpdateHandler(IUpdateHandler pUpdateHandler) { synchronized (mUpdateHandlers) { mUpdateHandlers.remove(pUpdateHandler); } }
    public void clearUpdateHandlers() { synchronized (mUpdateHandlers) { mUpdateHandlers.clear(); } }

    /** Queued; runs at the start of the next update. */
    public void runOnUpdateThread(Runnable pRunnable) { synchronized (mUpdateThreadRunnables) { mUpdateThreadRunnables.add(pRunnable); } }

    public void onUpdate(long pNanosecondsElapsed) {
        mEngineLock.lock();
        try {
            onUpdateScene(pNanosecondsElapsed / 1000000000f);
        } finally {
            mEngineLock.unlock();
        }
    }

    protected void onUpdateScene(float pSecondsElapsed) {
        mSecondsElapsedTotal += pSecondsElapsed;
        List<Runnable> runnables;
        synchronized (mUpdateThreadRunnables) {
            runnables = new ArrayList<Runnable>(mUpdateThreadRunnables);
            mUpdateThreadRunnables.clear();
        }
        for (Runnable r : runnables) r.run();
        List<IUpdateHandler> handlers;
        synchronized (mUpdateHandlers) { handlers = new ArrayList<IUpdateHandler>(mUpdateHandlers); }
        for (IUpdateHandler h : handlers) h.onUpdate(pSecondsElapsed);
        if (mCamera != null) mCamera.onUpdate(pSecondsElapsed);
        if (mScene != null) mScene.onUpdate(pSecondsElapsed);
    }

    @Override public boolean onTouch(View pView, MotionEvent pEvent) {
        if (mScene == null) return false;
        int masked = pEvent.getActionMasked();
        int action = masked == MotionEvent.ACTION_POINTER_DOWN ? TouchEvent.ACTION_DOWN
                : masked == MotionEvent.ACTION_POINTER_UP ? TouchEvent.ACTION_UP : masked;
        boolean multi = mEngineOptions.getTouchOptions().needsMultiTouch();
        int from = masked == MotionEvent.ACTION_MOVE && multi ? 0 : pEvent.getActionIndex();
        int to = masked == MotionEvent.ACTION_MOVE && multi ? pEvent.getPointerCount() - 1 : from;
        if (!multi && pEvent.getPointerId(from) != 0) return true;
        boolean handled = false;
        for (int i = from; i <= to; i++) {
            float x = pEvent.getX(i), y = pEvent.getY(i);
            if (mCamera != null) {
                float w = pView.getWidth(), h = pView.getHeight();
                x = mCamera.getXMin() + (w > 0 ? x / w * mCamera.getWidth() : x);
                y = mCamera.getYMax() - (h > 0 ? y / h * mCamera.getHeight() : y);
            }
            TouchEvent touchEvent = TouchEvent.obtain(x, y, action, pEvent.getPointerId(i), pEvent);
            mEngineLock.lock();
            try {
                handled |= mScene.onSceneTouchEvent(touchEvent);
            } finally {
                mEngineLock.unlock();
            }
        }
        return handled;
    }

    /**
     * A plain reentrant lock here, whereas AndEngine's EngineLock also hands turns between
     * updating and drawing.
     */
    public static class EngineLock extends ReentrantLock {
        public EngineLock(boolean pFair) { super(pFair); }
    }
}
