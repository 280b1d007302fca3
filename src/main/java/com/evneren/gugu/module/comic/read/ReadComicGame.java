/*
 * A game that preloads no assets; the fragment sets its screen.
 */
package com.evneren.gugu.module.comic.read;

import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.GuguGame;

public class ReadComicGame extends GuguGame {
    @Override
    protected void preLoad(GuguAssetManager manager) {

    }
}
