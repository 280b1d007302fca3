/*
 * Holds a string key and a RectF rectangle as one mutable event object; both are set in the
 * constructor and can be read or replaced later through getters and setters.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing.event;

import android.graphics.RectF;

public class ClothingShopTipEvent {
    private String key;
    private RectF rectF;

    public ClothingShopTipEvent(String key, RectF rectF) {
        this.key = key;
        this.rectF = rectF;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public RectF getRectF() {
        return rectF;
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }
}
