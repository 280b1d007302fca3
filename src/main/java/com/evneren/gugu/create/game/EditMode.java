/*
 * Two canvas edit layouts, named by their pixel sizes.
 */
package com.evneren.gugu.create.game;

public enum EditMode {
	NORMAL_640X400,
	LONG_640X800
}
