package com.evneren.gugu.utils;

import org.andengine.util.adt.color.Color;

/**
 * Turns a packed Android colour (0xAARRGGBB) into the editor's colour, channels from 0 to 1.
 */
public class ColorUtils {

    public static Color getRGB(int color) {
        float red = ((color >> 16) & 0xff) / 255f;
        float green = ((color >> 8) & 0xff) / 255f;
        float blue = (color & 0xff) / 255f;
        return new Color(red, green, blue);
    }
}
