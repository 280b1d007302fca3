/*
 * Produces BitmapFonts through the AssetManager by rendering them from a FixFontGenerator asset.
 * getDependencies names the generator as fontFileName plus ".gen", and the manager loads it first.
 * loadSync then fetches that generator, generates the font with the given parameters and tags the
 * font data with an asset key. The parameter object is required, and the file handle passed in is
 * not read.
 */
package com.evneren.lib.gdx.font;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.Array;

public class FixFontLoader  extends AsynchronousAssetLoader<BitmapFont, FixFontLoader.FixFontLoaderParameter> {

    public FixFontLoader (FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync (AssetManager manager, String fileName, FileHandle file, FixFontLoaderParameter parameter) {
        // Only validates here; the font is generated later in loadSync, which libGDX runs on the
        // rendering thread.
        if (parameter == null) throw new RuntimeException("FreetypeFontParameter must be set in AssetManager#load to point at a TTF file!");
    }

    @Override
    public BitmapFont loadSync (AssetManager manager, String fileName, FileHandle f, FixFontLoaderParameter param) {
        if (param == null) throw new RuntimeException("FreetypeFontParameter must be set in AssetManager#load to point at a TTF file!");

        FixFontGenerator generator = manager.get(param.fontFileName + ".gen", FixFontGenerator.class);
        BitmapFont font = generator.generateFont(param.fontParameters);
        // The cast throws ClassCastException unless the generator returned FixBitmapFontData,
        // which is where the key is stored.
        FixFontGenerator.FixBitmapFontData fontData = (FixFontGenerator.FixBitmapFontData) font.getData();
        fontData.assetKey = param.assetKey;
        return font;
    }

    @Override
    public Array<AssetDescriptor> getDependencies (String fileName, FileHandle file, FixFontLoaderParameter parameter) {
        Array<AssetDescriptor> deps = new Array<AssetDescriptor>();
        // This key must match the one fetched in loadSync, or the manager's get call fails.
        deps.add(new AssetDescriptor(parameter.fontFileName + ".gen", FixFontGenerator.class));
        return deps;
    }

    static public class FixFontLoaderParameter extends AssetLoaderParameters<BitmapFont> {
        /** The name of the TTF file to use as font, e.g. Arial.ttf **/
        public String fontFileName;
        /** The various parameters for the font **/
        public FreeTypeFontGenerator.FreeTypeFontParameter fontParameters = new FreeTypeFontGenerator.FreeTypeFontParameter();
        /**
         * Copied onto the generated font's data in loadSync.
         */
        public String assetKey;
    }
}
