// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.scene.background;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.util.adt.color.Color;

public interface IBackground extends IUpdateHandler {
    void setColor(Color pColor);
    void setColor(float pRed, float pGreen, float pBlue);
    void setColor(float pRed, float pGreen, float pBlue, float pAlpha);
    Color getColor();
    boolean isColorEnabled();
    void setColorEnabled(boolean pColorEnabled);
}
