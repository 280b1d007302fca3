/*
 * Exposes an integer time modifier for updates that are scaled by it.
 */
package org.andengine.engine;

public interface ITimeModifiedUpdater {
    int getTimeModifier();
}
