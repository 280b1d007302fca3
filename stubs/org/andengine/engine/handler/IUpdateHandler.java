// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.engine.handler;

public interface IUpdateHandler {
    void onUpdate(float pSecondsElapsed);
    void reset();
}
