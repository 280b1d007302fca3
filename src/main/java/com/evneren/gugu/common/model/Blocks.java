/*
 * Groups a background value with two layers, named effect and entities, in a serializable bean;
 * both layers use the same Effect type.
 */
package com.evneren.gugu.common.model;

import java.io.Serializable;

public class Blocks implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * No defaults are set, so getBg, getEffect and getEntities return null until their setters
     * run.
     */
    private Bg bg;
    /**
     * 异形图层
     */
    private Effect effect;

    /**
     * 矩阵图层
     */
    private Effect entities;

    public Bg getBg() {
        return bg;
    }

    public void setBg(Bg bg) {
        this.bg = bg;
    }

    public Effect getEffect() {
        return effect;
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
    }

    public Effect getEntities() {
        return entities;
    }

    public void setEntities(Effect entities) {
        this.entities = entities;
    }

}
