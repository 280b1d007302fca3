/*
 * Queues the creation editor's textures, such as the page-label background and menu buttons, on
 * the asset manager before the base game's own preloading runs.
 */
package com.evneren.gugu.modules.creation.gdx;

import com.badlogic.gdx.graphics.Texture;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.GuguGame;

public class CreationGame extends GuguGame {

    /**
     * Each path must match one an actor loads by name, such as the four list menus and page label
     * in the list editor.
     */
    @Override
    protected void preLoad(GuguAssetManager assetManager) {
        assetManager.load("Images/Create/pic_yema.png", Texture.class);
        assetManager.load("Images/Create/btn_flip_50.png", Texture.class);
        assetManager.load("Images/Create/delete_red.png", Texture.class);
        assetManager.load("Images/Create/xz.png", Texture.class);
        assetManager.load("Images/Create/zs.png", Texture.class);
        assetManager.load("Images/Create/icon_qiehuan.png", Texture.class);
        assetManager.load("Images/Create/more.png", Texture.class);
        assetManager.load("Images/Create/btn_zoom_50.png", Texture.class);
        assetManager.load("Images/Create/btn_jiachang.png", Texture.class);
        assetManager.load("Images/Create/btn_jiaye.png", Texture.class);
        assetManager.load("Images/Create/btn_jiachang2.png", Texture.class);
        assetManager.load("Images/Create/btn_bjqj.png", Texture.class);
        assetManager.load("Images/Create/pangbai.9.png", Texture.class);
        assetManager.load("Images/Create/btn_bianjigezi.png", Texture.class);
        super.preLoad(assetManager);
    }
}
