/*
 * Builds FixFontGenerator assets synchronously from a font file handle, so the AssetManager can
 * hold a generator as its own asset that font loaders can depend on.
 */
package com.evneren.lib.gdx.font;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public class FixFontGeneratorLoader extends SynchronousAssetLoader<FixFontGenerator, FixFontGeneratorLoader.FreeTypeFontGeneratorParameters> {

    public FixFontGeneratorLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public FixFontGenerator load (AssetManager assetManager, String fileName, FileHandle file, FreeTypeFontGeneratorParameters parameter) {
        // A name ending in .gen points at the real font file beside it, so Arial.ttf.gen loads
        // Arial.ttf; the generator is registered under a key distinct from the font file's own
        // name.
        if (file.extension().equals("gen")) {
            return new FixFontGenerator(file.sibling(file.nameWithoutExtension()));
        } else {
            return new FixFontGenerator(file);
        }
    }

    @Override
    public Array<AssetDescriptor> getDependencies (String fileName, FileHandle file, FreeTypeFontGeneratorParameters parameter) {
        // No other assets need to be loaded before a generator.
        return null;
    }

    static public class FreeTypeFontGeneratorParameters extends AssetLoaderParameters<FixFontGenerator> {

    }
}
