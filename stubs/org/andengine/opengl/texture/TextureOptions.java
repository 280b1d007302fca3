// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.texture;

public class TextureOptions {
    public static final TextureOptions NEAREST = new TextureOptions(false, false, false);
    public static final TextureOptions BILINEAR = new TextureOptions(true, false, false);
    public static final TextureOptions REPEATING_NEAREST = new TextureOptions(false, true, false);
    public static final TextureOptions REPEATING_BILINEAR = new TextureOptions(true, true, false);
    public static final TextureOptions NEAREST_PREMULTIPLYALPHA = new TextureOptions(false, false, true);
    public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions(true, false, true);
    public static final TextureOptions DEFAULT = NEAREST;

    /**
     * Three flags stand in here for the GL filter and wrap modes that AndEngine's TextureOptions
     * carries.
     */
    public final boolean mBilinear, mRepeating, mPreMultiplyAlpha;

    public TextureOptions(boolean pBilinear, boolean pRepeating, boolean pPreMultiplyAlpha) {
        mBilinear = pBilinear; mRepeating = pRepeating; mPreMultiplyAlpha = pPreMultiplyAlpha;
    }
}
