// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.util.adt.color;

public class Color {
    public static final Color WHITE = new Color(1, 1, 1, 1);
    public static final Color BLACK = new Color(0, 0, 0, 1);
    public static final Color RED = new Color(1, 0, 0, 1);
    public static final Color GREEN = new Color(0, 1, 0, 1);
    public static final Color BLUE = new Color(0, 0, 1, 1);
    public static final Color TRANSPARENT = new Color(0, 0, 0, 0);
    public static final int WHITE_ARGB_PACKED_INT = 0xFFFFFFFF;
    public static final int WHITE_ABGR_PACKED_INT = 0xFFFFFFFF;

    private float mRed, mGreen, mBlue, mAlpha;

    public Color(Color pColor) { this(pColor.mRed, pColor.mGreen, pColor.mBlue, pColor.mAlpha); }
    public Color(float pRed, float pGreen, float pBlue) { this(pRed, pGreen, pBlue, 1); }
    public Color(float pRed, float pGreen, float pBlue, float pAlpha) { set(pRed, pGreen, pBlue, pAlpha); }

    public float getRed() { return mRed; }
    public float getGreen() { return mGreen; }
    public float getBlue() { return mBlue; }
    public float getAlpha() { return mAlpha; }
    public void setRed(float pRed) { mRed = pRed; }
    public void setGreen(float pGreen) { mGreen = pGreen; }
    public void setBlue(float pBlue) { mBlue = pBlue; }
    public void setAlpha(float pAlpha) { mAlpha = pAlpha; }
    public void set(float pRed, float pGreen, float pBlue) { mRed = pRed; mGreen = pGreen; mBlue = pBlue; }
    public void set(float pRed, float pGreen, float pBlue, float pAlpha) { set(pRed, pGreen, pBlue); mAlpha = pAlpha; }
    public void set(Color pColor) { set(pColor.mRed, pColor.mGreen, pColor.mBlue, pColor.mAlpha); }

    /**
     * Each channel is clamped to 0..1 and rounded here, so 0.5 packs as 128; AndEngine's packing
     * casts the unclamped value times 255 to int, which gives 127.
     */
    private static int channel(float pValue) { return Math.round(Math.max(0, Math.min(1, pValue)) * 255); }
    public int getARGBPackedInt() { return channel(mAlpha) << 24 | channel(mRed) << 16 | channel(mGreen) << 8 | channel(mBlue); }
    public int getABGRPackedInt() { return channel(mAlpha) << 24 | channel(mBlue) << 16 | channel(mGreen) << 8 | channel(mRed); }

    @Override public boolean equals(Object pOther) {
        if (!(pOther instanceof Color)) return false;
        Color c = (Color) pOther;
        return c.mRed == mRed && c.mGreen == mGreen && c.mBlue == mBlue && c.mAlpha == mAlpha;
    }
    @Override public int hashCode() { return getARGBPackedInt(); }
    @Override public String toString() { return "[Red: " + mRed + ", Green: " + mGreen + ", Blue: " + mBlue + ", Alpha: " + mAlpha + "]"; }
}
