/*
 * Groups a background, an effect and an entities value for one block, with getters and setters
 * only.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class Blocks implements Serializable {
    /**
     * A fixed serialVersionUID stops Java serialization from rejecting stored instances after the
     * class changes. Added or removed fields are then just defaulted or ignored.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 背景
     */
    private Bg bg;
    /**
     * 特效
     */
    private Effect effect;
    /**
     * 角色实体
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
