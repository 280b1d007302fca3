/*
 * Owns the asset manager, sprite batch and shape renderer that all screens share, creating them in
 * create() and releasing them in dispose(). A screen set before create() is held back and applied
 * once those objects exist. An AbsScreen is attached to this game and, on first use, initialised
 * with the shared objects. Each frame clears to the background colour, renders the current screen,
 * then advances queued asset loading.
 */
package com.evneren.lib.gdx;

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

public class GuguGame extends Game {

    protected GuguAssetManager  assetManager;
    private volatile boolean    isCreated;
    private SpriteBatch         spriteBatch;
    private ShapeRenderer       shapeRenderer;
    /**
     * Holds only the most recent screen passed to setScreen before create(); earlier ones are
     * overwritten, and passing null clears it.
     */
    private Screen              cacheScreen;
    private Color               gameBgColor;

    public GuguGame() {
        isCreated = false;
        gameBgColor = CreationUtil.COLOR_SCREEN_BG;
    }

    @Override
    public void create() {
        assetManager = new GuguAssetManager();
        // Lets libGDX reload managed textures through this manager after a GL context loss.
        Texture.setAssetManager(assetManager);
        spriteBatch = new SpriteBatch();
        shapeRenderer = new ShapeRenderer();
        // Colour uses standard alpha blending, while destination alpha is left unchanged (source
        // factor zero, destination factor one).
        spriteBatch.setBlendFunctionSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ZERO, GL20.GL_ONE);

        // Set before preLoad and the cached setScreen call so that call takes the created branch
        // instead of caching the screen again.
        isCreated = true;
        preLoad(assetManager);
        if (cacheScreen != null) {
            setScreen(cacheScreen);
            cacheScreen = null;
        }
    }

    @Override
    public void setScreen(Screen screen) {
        if (isCreated) {
            if (screen instanceof AbsScreen) {
                AbsScreen absScreen = (AbsScreen) screen;
                absScreen.attach(this);
                if (!absScreen.isInit()) {
                    absScreen.init(assetManager, spriteBatch, shapeRenderer);
                }
            }
            // Null is ignored here, and setting the current screen again skips Game.setScreen so
            // it is not hidden and shown again.
            if (screen != null && this.screen != screen) {
                super.setScreen(screen);
            }
        } else {
            cacheScreen = screen;
        }
    }

    @Override
    public void render() {
        try {
            Gdx.gl.glClearColor(getGameBgColor().r, getGameBgColor().g, getGameBgColor().b, getGameBgColor().a);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            super.render();
            //如果isLoading才需要调用此方法。当你使用异步加载时非常有用。
            //调用后返回true, 则加载完成，此时可以调用你之前用来重置游戏世界的方法。
            assetManager.update();
        } catch (Exception e) {
            LogUtils.e(e);
            // Ends any batch the failing frame left open; otherwise the next begin() call would
            // throw.
            if (spriteBatch.isDrawing()) {
                spriteBatch.end();
            }
            if (shapeRenderer.isDrawing()) {
                shapeRenderer.end();
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (screen != null) {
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

    protected void preLoad(GuguAssetManager manager) {
        manager.loadDefaultFont().subscribe();
    }

    public Color getGameBgColor() {
        return gameBgColor;
    }

    public void setGameBgColor(Color gameBgColor) {
        this.gameBgColor = gameBgColor;
    }
}
