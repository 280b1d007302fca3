/*
 * Hook that recalculates an entity's state from given x and y coordinates.
 */
package org.andengine.entity;

public interface IIsometricEntity3DSpaceRecalculation {
	void recalculate(IEntity pEntity, float pX, float pY);
}
