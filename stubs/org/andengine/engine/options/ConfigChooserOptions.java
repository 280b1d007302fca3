// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.engine.options;

public class ConfigChooserOptions {
    private int mRed = 5, mGreen = 6, mBlue = 5, mAlpha, mDepth = 16;
    private boolean mMultiSampling;

    public int getRequestedRedSize() { return mRed; }
    public int getRequestedGreenSize() { return mGreen; }
    public int getRequestedBlueSize() { return mBlue; }
    public int getRequestedAlphaSize() { return mAlpha; }
    public int getRequestedDepthSize() { return mDepth; }
    public boolean isRequestedMultiSampling() { return mMultiSampling; }
    public void setRequestedRedSize(int pSize) { mRed = pSize; }
    public void setRequestedGreenSize(int pSize) { mGreen = pSize; }
    public void setRequestedBlueSize(int pSize) { mBlue = pSize; }
    public void setRequestedAlphaSize(int pSize) { mAlpha = pSize; }
    public void setRequestedDepthSize(int pSize) { mDepth = pSize; }
    public void setRequestedMultiSampling(boolean pMultiSampling) { mMultiSampling = pMultiSampling; }
}
