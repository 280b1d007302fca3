/*
 * Base libGDX screen that stores the shared asset manager, batch, shape renderer and owning Game,
 * and tracks its own state. The init, show and hide calls set two flags, which isInit and isShow
 * report. The lifecycle callbacks otherwise do nothing.
 */
package com.evneren.lib.gdx;

import android.support.annotation.CallSuper;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public abstract class AbsScreen implements Screen {
    protected GuguAssetManager assetManager;
    protected Batch batch;
    protected Game attachGame;
    protected ShapeRenderer shapeRenderer;
    /**
     * Both flags are volatile, so a read on another thread sees the latest write.
     */
    private volatile boolean isInit = false;
    private volatile boolean isShown = false;
    /**
     * Overrides must call super, or isInit stays false and isShow can never return true.
     */
    @CallSuper
    public void init(GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer){
        this.assetManager = assetManager;
        this.batch = batch;
        this.shapeRenderer = shapeRenderer;
        isInit = true;
    }

    @CallSuper
    public void attach(Game game){
        attachGame = game;
    }

    @Override
    public void render(float delta) {

    }

    @CallSuper
    @Override
    public void show() {
        isShown = true;
    }

    @CallSuper
    @Override
    public void hide() {
        // Only isShown is cleared, so a hidden screen still reports isInit as true.
        isShown = false;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {

    }

    public boolean isInit(){
        return isInit;
    }

    public boolean isShow(){
        // isShow returns true only after both init and show have run, in either order, and hide
        // has not run since.
        return isInit && isShown;
    }
}
