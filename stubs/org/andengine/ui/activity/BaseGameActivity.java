// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Game activity. onCreate builds the engine (onCreateEngineOptions, onCreateEngine) and the views
 * (onSetContentView). On the first onResume the game is created: onCreateResources,
 * onCreateScene, onPopulateScene, then onGameCreated; each onResume then runs onResumeGame (which
 * starts the engine) and each onPause runs onPauseGame (which stops it).
 */
public abstract class BaseGameActivity extends FragmentActivity {
    protected Engine mEngine;
    protected RenderSurfaceView mRenderSurfaceView;
    private boolean mGameCreated;
    private boolean mGamePaused = true;

    @Override protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        mEngine = onCreateEngine(onCreateEngineOptions());
        onSetContentView();
        if (mRenderSurfaceView != null) mRenderSurfaceView.setOnTouchListener(mEngine);
    }

    public abstract EngineOptions onCreateEngineOptions();
    public Engine onCreateEngine(EngineOptions pEngineOptions) { return new Engine(pEngineOptions); }

    protected void onSetContentView() {
        // No renderer is set on the view here, unlike AndEngine, which hands it the engine to draw
        // with.
        mRenderSurfaceView = new RenderSurfaceView(this);
        setContentView(mRenderSurfaceView);
    }

    protected abstract void onCreateResources() throws Exception;
    protected abstract Scene onCreateScene() throws Exception;
    protected void onPopulateScene(Scene pScene) throws Exception { }

    public void onGameCreated() { }
    public void onReloadResources() { }
    public void onGameDestroyed() { }

    public synchronized void onResumeGame() {
        mEngine.start();
        mGamePaused = false;
    }

    public synchronized void onPauseGame() {
        mGamePaused = true;
        mEngine.stop();
    }

    public boolean isGameLoaded() { return mGameCreated; }
    public boolean isGamePaused() { return mGamePaused; }
    public boolean isGameRunning() { return !mGamePaused; }

    @Override protected synchronized void onResume() {
        super.onResume();
        // Creates the game on the first onResume in this stub; AndEngine creates it once the
        // render surface has been created.
        if (!mGameCreated) {
            try {
                onCreateResources();
                Scene scene = onCreateScene();
                mEngine.setScene(scene);
                onPopulateScene(scene);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            mGameCreated = true;
            onGameCreated();
        }
        if (mGamePaused) onResumeGame();
    }

    @Override protected void onPause() {
        super.onPause();
        if (!mGamePaused) onPauseGame();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (mGameCreated) onGameDestroyed();
        mEngine.onDestroy();
    }

    public Engine getEngine() { return mEngine; }
    public VertexBufferObjectManager getVertexBufferObjectManager() { return mEngine.getVertexBufferObjectManager(); }
    public TextureManager getTextureManager() { return mEngine.getTextureManager(); }
    public FontManager getFontManager() { return mEngine.getFontManager(); }
    public SoundManager getSoundManager() { return mEngine.getSoundManager(); }
    public MusicManager getMusicManager() { return mEngine.getMusicManager(); }
    public void runOnUpdateThread(Runnable pRunnable) { mEngine.runOnUpdateThread(pRunnable); }
}
