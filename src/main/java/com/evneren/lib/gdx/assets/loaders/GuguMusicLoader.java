/*
 * Loads music for the libGDX AssetManager in two steps. loadAsync runs off the render thread: it
 * points a MediaPlayer at the file, prepares it, and parks the wrapped result in the music field.
 * loadSync then hands that result over and clears the field. Because there is only one field, it
 * carries a single load at a time from the async step to the sync step.
 */
package com.evneren.lib.gdx.assets.loaders;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.android.AndroidFileHandle;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.evneren.lib.gdx.backends.android.GuguAndroidMusic;

/**
 * Loads {@link Music} assets as {@link GuguAndroidMusic}: a prepared MediaPlayer over the file,
 * keyed by the asset name. Internal files are read from the app's assets, others from their path.
 */
public class GuguMusicLoader extends AsynchronousAssetLoader<Music, GuguMusicLoader.MusicParameter> {
    private GuguAndroidMusic music;

    public GuguMusicLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, MusicParameter parameter) {
        MediaPlayer player = new MediaPlayer();
        try {
            // Internal files are packed in the app's assets and have no file path. The player
            // therefore reads them through the asset descriptor's offset and length.
            if (file.type() == Files.FileType.Internal && file instanceof AndroidFileHandle) {
                AssetFileDescriptor descriptor = ((AndroidFileHandle) file).getAssetFileDescriptor();
                try {
                    player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                } finally {
                    // MediaPlayer allows the descriptor to be closed once setDataSource returns.
                    // The finally block closes it even when setDataSource throws.
                    descriptor.close();
                }
            } else {
                player.setDataSource(file.file().getPath());
            }
            // The synchronous prepare blocks only this loading thread, so the player is ready to
            // start when the asset is handed over.
            player.prepare();
        } catch (Exception e) {
            // Any failure releases the native player before rethrowing, so no prepared or half-set
            // player is left behind. The AssetManager then sees the load fail.
            player.release();
            throw new GdxRuntimeException("Error loading audio file: " + file, e);
        }
        music = new GuguAndroidMusic(player);
        // The asset file name becomes the music key, the same name the manager stores the asset
        // under.
        music.setMusicKey(fileName);
    }

    @Override
    public Music loadSync(AssetManager manager, String fileName, FileHandle file, MusicParameter parameter) {
        GuguAndroidMusic music = this.music;
        // Clearing the field means the loader no longer holds the player after the handover.
        this.music = null;
        return music;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, MusicParameter parameter) {
        // Music has no dependent assets, and null tells the manager there are none.
        return null;
    }

    public static class MusicParameter extends AssetLoaderParameters<Music> {
    }
}
