// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.font;

import java.util.ArrayList;
import java.util.List;

public class FontManager {
    private final List<IFont> mFontsManaged = new ArrayList<IFont>();

    public synchronized void loadFont(IFont pFont) { if (!mFontsManaged.contains(pFont)) mFontsManaged.add(pFont); }
    public synchronized void unloadFont(IFont pFont) { mFontsManaged.remove(pFont); }
    public synchronized int getFontCount() { return mFontsManaged.size(); }
    public synchronized void onDestroy() { mFontsManaged.clear(); }
}
