package com.evneren.lib.gdx.font;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

/**
 * A FreeType generator whose fonts carry {@link FixBitmapFontData}, so a font built through
 * {@link FixFontLoader} remembers the asset key it was loaded under.
 */
public class FixFontGenerator extends FreeTypeFontGenerator {

    public FixFontGenerator(FileHandle fontFile) {
        super(fontFile);
    }

    @Override
    public BitmapFont generateFont(FreeTypeFontParameter parameter) {
        return generateFont(parameter, new FixBitmapFontData());
    }

    public static class FixBitmapFontData extends FreeTypeBitmapFontData {
        /**
         * The asset manager key of the font, set by FixFontLoader; used to unload it.
         */
        public String assetKey;
    }
}
