// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.engine.options.resolutionpolicy;

public class FixedResolutionPolicy implements IResolutionPolicy {
    private final int mWidth, mHeight;

    public FixedResolutionPolicy(int pWidth, int pHeight) { mWidth = pWidth; mHeight = pHeight; }

    @Override public int[] onMeasure(int pOfferedWidth, int pOfferedHeight) { return new int[] { mWidth, mHeight }; }
}
