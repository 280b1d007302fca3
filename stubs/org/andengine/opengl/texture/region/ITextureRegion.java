// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public interface ITextureRegion {
    ITexture getTexture();
    float getTextureX();
    float getTextureY();
    float getWidth();
    float getHeight();
    void setTexturePosition(float pTextureX, float pTextureY);
    void setTextureSize(float pTextureWidth, float pTextureHeight);
    ITextureRegion deepCopy();
}
