/*
 * Holds a solid RGBA colour as four floats from 0 to 1 on top of the shared entity base, and can
 * stretch itself over another entity as a background. A colour arrives either as floats or as a
 * hex string parsed by setColor(String). Each channel setter stamps a new change time only when
 * its value really changes, so applying the same colour again leaves the entity untouched.
 */
package com.evneren.gugu.modules.creation.data;

import com.evneren.gugu.modules.creation.utils.CreationUtil;

public class ColorEntityData extends MetaData {

    private float red;

    private float green;

    private float blue;

    /**
     * Starts as opaque, so a colour set without an alpha is fully visible.
     */
    private float alpha = 1.0f;

    public ColorEntityData() {
        super(TYPE_COLOR);
    }

    public ColorEntityData(float red, float green, float blue, float alpha) {
        this();
        setColor(red, green, blue, alpha);
    }

    public ColorEntityData(String color) {
        this();
        setColor(color);
    }

    public float getR() {
        return this.red;
    }

    public void setR(float r) {
        if (this.red != r) {
            this.red = r;
            invalidate();
        }
    }

    public float getG() {
        return this.green;
    }

    public void setG(float g) {
        if (this.green != g) {
            this.green = g;
            invalidate();
        }
    }

    public float getB() {
        return this.blue;
    }

    public void setB(float b) {
        if (this.blue != b) {
            this.blue = b;
            invalidate();
        }
    }

    public float getA() {
        return this.alpha;
    }

    public void setA(float a) {
        if (this.alpha != a) {
            this.alpha = a;
            invalidate();
        }
    }

    public void setColor(float red, float green, float blue, float alpha) {
        setR(red);
        setG(green);
        setB(blue);
        setA(alpha);
    }

    /**
     * Accepts "RRGGBB" or "RRGGBBAA" with an optional leading '#'; "#FF8000" gives red 1.0, green
     * 128/255 ≈ 0.502, blue 0 and alpha 1.0.
     */
    public void setColor(String color) {
        try {
            if (color.charAt(0) == '#') {
                color = color.substring(1);
            }
            float red = Integer.valueOf(color.substring(0, 2), 16) / 255f;
            float green = Integer.valueOf(color.substring(2, 4), 16) / 255f;
            float blue = Integer.valueOf(color.substring(4, 6), 16) / 255f;

            int iAlpha = 255;
            // Any length other than 8 keeps alpha at 255.
            if (color.length() == 8) {
                iAlpha = Integer.valueOf(color.substring(6, 8), 16);
            }
            float alpha = iAlpha / 255f;
            setColor(red, green, blue, alpha);
        }
        catch (Exception ignore) {
            // Null, too short or non-hex input lands here and resets the colour to opaque black.
            setColor(0, 0, 0, 1);
        }
    }

    @Override
    public String toString() {
        return CreationUtil.formatToRGBAColor(red, green, blue, alpha);
    }

    /**
     * Puts the colour at 0,0 with the source's size on the background layer; invalidate runs even
     * when nothing changed.
     */
    public void toBgColor(MetaData source) {
        setX(0);
        setY(0);
        setWidth(source.getWidth());
        setHeight(source.getHeight());
        setLayer(LAYER_BG);
        invalidate();
    }
}
