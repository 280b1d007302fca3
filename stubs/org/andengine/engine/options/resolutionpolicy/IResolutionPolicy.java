// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
    /** Surface size in pixels {width, height} for the size the view is offered. */
    int[] onMeasure(int pOfferedWidth, int pOfferedHeight);
}
