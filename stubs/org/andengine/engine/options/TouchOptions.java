// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.engine.options;

public class TouchOptions {
    private boolean mNeedsMultiTouch;

    public boolean needsMultiTouch() { return mNeedsMultiTouch; }
    public TouchOptions setNeedsMultiTouch(boolean pNeedsMultiTouch) { mNeedsMultiTouch = pNeedsMultiTouch; return this; }
}
