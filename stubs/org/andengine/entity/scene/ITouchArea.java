// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.scene;

import org.andengine.input.touch.TouchEvent;

public interface ITouchArea {
    boolean contains(float pX, float pY);
    float[] convertSceneToLocalCoordinates(float pX, float pY);
    float[] convertLocalToSceneCoordinates(float pX, float pY);
    boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
}
