// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.particle.emitter;

import org.andengine.engine.handler.IUpdateHandler;

public interface IParticleEmitter extends IUpdateHandler {
    /** Writes a spawn position (x, y) into pOffset. */
    void getPositionOffset(float[] pOffset);
}
