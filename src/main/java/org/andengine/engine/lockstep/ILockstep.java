/*
 * Callback receiving a lockstep update with that step's elapsed time.
 */
package org.andengine.engine.lockstep;

public interface ILockstep {
	public void onUpdate(float deltaTimeLockstep);
}
