// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.audio.sound;

import android.content.Context;

import java.io.IOException;

public final class SoundFactory {
    private static String sAssetBasePath = "";
    private SoundFactory() { }

    public static void setAssetBasePath(String pAssetBasePath) { sAssetBasePath = pAssetBasePath; }

    /** Fails with IOException when the asset cannot be opened. */
    public static Sound createSoundFromAsset(SoundManager pSoundManager, Context pContext, String pAssetPath) throws IOException {
        pContext.getAssets().open(sAssetBasePath + pAssetPath).close();
        Sound sound = new Sound(pSoundManager);
        pSoundManager.add(sound);
        return sound;
    }
}
