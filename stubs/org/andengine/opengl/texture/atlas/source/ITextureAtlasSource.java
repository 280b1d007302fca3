// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.texture.atlas.source;

public interface ITextureAtlasSource {
    int getTextureX();
    int getTextureY();
    void setTextureX(int pTextureX);
    void setTextureY(int pTextureY);
    int getTextureWidth();
    int getTextureHeight();
    ITextureAtlasSource deepCopy();
}
