// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.util.adt.color;

public final class ColorUtils {
    private ColorUtils() { }

    public static Color convertARGBPackedIntToColor(int pARGB) {
        return new Color(((pARGB >> 16) & 0xFF) / 255f, ((pARGB >> 8) & 0xFF) / 255f, (pARGB & 0xFF) / 255f, ((pARGB >>> 24) & 0xFF) / 255f);
    }

    /** Opaque colour from the red, green and blue bytes of a packed int; its alpha byte is ignored. */
    public static Color getRGB(int pRGB) {
        return new Color(((pRGB >> 16) & 0xFF) / 255f, ((pRGB >> 8) & 0xFF) / 255f, (pRGB & 0xFF) / 255f, 1);
    }
}
