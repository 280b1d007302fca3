package com.evneren.lib.gdx.font;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

public class FixFontGenerator {

    public FixFontGenerator(FileHandle fileHandle) {
        // MANUAL
    }

    public BitmapFont generateFont(FreeTypeFontGenerator.FreeTypeFontParameter freeTypeFontParameter) {
        // MANUAL
    }

    public static class FixBitmapFontData {
        public String assetKey;
    }
}
