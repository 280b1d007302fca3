/*
 * Gives subclasses shorthand for CreateUtils tracing, tagged with this instance, and for parsing
 * hex-string colours.
 */
package com.evneren.gugu.modules.create;

import com.evneren.gugu.modules.create.game.CreateUtils;

import org.andengine.util.adt.color.Color;

public class BaseHelper {
    public void trace(String value) {
        CreateUtils.trace(this, value, null, -1);
    }

    public Color fromHexString(String s) {
        return CreateUtils.fromHexString(s);
    }
}
