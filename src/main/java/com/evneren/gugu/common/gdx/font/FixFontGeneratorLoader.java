/*
 * A synchronous asset loader that lets an AssetManager create FixFontGenerator objects from font
 * files. It declares no dependencies, and its parameter class adds nothing to the base parameters.
 */
package com.evneren.gugu.common.gdx.font;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

@SuppressWarnings("WeakerAccess")
public class FixFontGeneratorLoader extends SynchronousAssetLoader<FixFontGenerator, FixFontGeneratorLoader.FreeTypeFontGeneratorParameters> {

    public FixFontGeneratorLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public FixFontGenerator load(AssetManager assetManager, String fileName, FileHandle file, FreeTypeFontGeneratorParameters parameter) {
        FixFontGenerator generator;
        // A name ending in ".gen" loads the sibling file without that extension, so
        // "fonts/a.ttf.gen" opens "fonts/a.ttf". This lets the same font file be requested under a
        // second asset name.
        if (file.extension().equals("gen")) {
            generator = new FixFontGenerator(file.sibling(file.nameWithoutExtension()));
        } else {
            generator = new FixFontGenerator(file);
        }
        return generator;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, FreeTypeFontGeneratorParameters parameter) {
        // Returning null means no other assets have to be loaded first.
        return null;
    }

    public static class FreeTypeFontGeneratorParameters extends AssetLoaderParameters<FixFontGenerator> {
    }
}
