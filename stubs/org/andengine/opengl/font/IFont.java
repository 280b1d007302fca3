// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.font;

import org.andengine.opengl.texture.ITexture;

public interface IFont {
    ITexture getTexture();
    float getLineHeight();
    float measureText(CharSequence pText);
    void load();
    void unload();
}
