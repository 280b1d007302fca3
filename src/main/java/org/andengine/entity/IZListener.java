/*
 * Listener notified of a Z change, receiving the previous Z value.
 */
package org.andengine.entity;

public interface IZListener {
	public void ZChanged(int prevZ);
}
