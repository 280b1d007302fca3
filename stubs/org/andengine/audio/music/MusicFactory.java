// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.audio.music;

import android.content.Context;

import java.io.IOException;

public final class MusicFactory {
    private static String sAssetBasePath = "";
    private MusicFactory() { }

    public static void setAssetBasePath(String pAssetBasePath) { sAssetBasePath = pAssetBasePath; }

    /** Fails with IOException when the asset cannot be opened. */
    public static Music createMusicFromAsset(MusicManager pMusicManager, Context pContext, String pAssetPath) throws IOException {
        pContext.getAssets().open(sAssetBasePath + pAssetPath).close();
        Music music = new Music(pMusicManager);
        pMusicManager.add(music);
        return music;
    }
}
