package com.evneren.lib.gdx.assets.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

public class GuguMusicLoader {

    public GuguMusicLoader(FileHandleResolver fileHandleResolver) {
        // MANUAL
    }
}
