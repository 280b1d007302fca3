// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.scene.background;

import org.andengine.util.adt.color.Color;

public class Background implements IBackground {
    private final Color mColor = new Color(Color.BLACK);
    private boolean mColorEnabled = true;

    public Background() { }
    public Background(float pRed, float pGreen, float pBlue) { mColor.set(pRed, pGreen, pBlue, 1); }
    public Background(float pRed, float pGreen, float pBlue, float pAlpha) { mColor.set(pRed, pGreen, pBlue, pAlpha); }
    public Background(Color pColor) { mColor.set(pColor); }

    @Override public void setColor(Color pColor) { mColor.set(pColor); }
    @Override public void setColor(float pRed, float pGreen, float pBlue) { mColor.set(pRed, pGreen, pBlue); }
    @Override public void setColor(float pRed, float pGreen, float pBlue, float pAlpha) { mColor.set(pRed, pGreen, pBlue, pAlpha); }
    @Override public Color getColor() { return mColor; }
    @Override public boolean isColorEnabled() { return mColorEnabled; }
    @Override public void setColorEnabled(boolean pColorEnabled) { mColorEnabled = pColorEnabled; }
    @Override public void onUpdate(float pSecondsElapsed) { }
    @Override public void reset() { }
}
