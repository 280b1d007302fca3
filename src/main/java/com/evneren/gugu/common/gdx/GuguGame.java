/*
 * Game base that creates the shared asset manager, sprite batch and shape renderer in create() and
 * hands them to AbsScreen instances when they are set. It calls assetManager.update() every frame,
 * which advances the queued loads that the manager's observables poll for. A screen set before
 * create() is held and shown once create() runs.
 */
package com.evneren.gugu.common.gdx;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.common.LogUtils;

public class GuguGame extends Game{
    private volatile boolean isCreated = false;
    private Screen cacheScreen;
    protected GuguAssetManager assetManager;
    private SpriteBatch spriteBatch;
    private ShapeRenderer shapeRenderer;
    private Color gameBgColor = CreationUtil.COLOR_SCREEN_BG;

    @Override
    public void create() {
        assetManager = new GuguAssetManager();
        // Registers the manager with Texture so that managed textures can be reloaded through it
        // after a GL context loss.
        Texture.setAssetManager(assetManager);
        spriteBatch = new SpriteBatch();
        shapeRenderer = new ShapeRenderer();
        // Colour blends by source alpha, while the framebuffer's alpha stays unchanged (source
        // factor zero, destination factor one).
        spriteBatch.setBlendFunctionSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ZERO, GL20.GL_ONE);
        isCreated = true;
        preLoad(assetManager);
        if(cacheScreen != null){
            setScreen(cacheScreen);
            cacheScreen = null;
        }
    }

    @Override
    public void setScreen(Screen screen) {
        // Before create(), only the last screen passed is kept. After it, an AbsScreen is attached
        // each time and initialised only once.
        if(isCreated){
            if(screen instanceof AbsScreen){
                ((AbsScreen) screen).attach(this);
                if(!((AbsScreen) screen).isInit()){
                    ((AbsScreen) screen).init(assetManager, spriteBatch, shapeRenderer);
                }
            }
            // A null screen, or the one already shown, is not passed on, so hide and show are not
            // repeated.
            if(screen != null && this.screen != screen){
                super.setScreen(screen);
            }
        }else{
            cacheScreen = screen;
        }
    }


    @Override
    public void render() {
        try {
            Gdx.gl.glClearColor(getGameBgColor().r, getGameBgColor().g, getGameBgColor().b, getGameBgColor().a);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            super.render();
            // Runs after drawing each frame; without it no queued asset ever finishes loading.
            assetManager.update();
        }catch (Exception e){
            LogUtils.e(e);
            // A throw mid-frame can leave the batch or the renderer open; ending them lets the
            // next frame's begin() work.
            if(spriteBatch.isDrawing()){
                spriteBatch.end();
            }
            if(shapeRenderer.isDrawing()){
                shapeRenderer.end();
            }
        }
    }

    @Override
    public void dispose() {
        // super.dispose hides the current screen, which is then disposed here before the shared
        // resources.
        super.dispose();
        if(screen != null){
            screen.dispose();
        }
        shapeRenderer.dispose();
        spriteBatch.dispose();
        assetManager.dispose();
        isCreated = false;
    }

    public boolean isCreated() {
        return isCreated;
    }

    public Color getGameBgColor() {
        return gameBgColor;
    }

    public void setGameBgColor(Color gameBgColor) {
        this.gameBgColor = gameBgColor;
    }

    protected void preLoad(GuguAssetManager assetManager){
        // Starts the default font load without using the result; the loaded font stays in the
        // manager for later gets.
        assetManager.loadDefaultFont().subscribe();
    }
}
