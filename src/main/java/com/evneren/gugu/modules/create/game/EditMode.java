/*
 * Enumerates two edit modes, NORMAL_640X400 and LONG_640X800, carrying no data.
 */
package com.evneren.gugu.modules.create.game;

public enum EditMode {
    NORMAL_640X400, LONG_640X800
}
