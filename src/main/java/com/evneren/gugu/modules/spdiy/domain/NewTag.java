/*
 * Serializable holder of six int values named head, hair, face, phiz, cloth and featured, each
 * with a plain getter and setter and no checks; any value never set reads as 0.
 */
package com.evneren.gugu.modules.spdiy.domain;

import java.io.Serializable;

public class NewTag implements Serializable {
    /**
     * Fixed rather than computed from the class structure, so instances written earlier stay
     * readable after compatible changes.
     */
    private static final long serialVersionUID = -2068039624823767970L;
    private int head;
    private int hair;
    private int face;
    private int phiz;
    private int cloth;
    private int featured;

    public int getHead() {
        return head;
    }

    public void setHead(int head) {
        this.head = head;
    }

    public int getHair() {
        return hair;
    }

    public void setHair(int hair) {
        this.hair = hair;
    }

    public int getFace() {
        return face;
    }

    public void setFace(int face) {
        this.face = face;
    }

    public int getPhiz() {
        return phiz;
    }

    public void setPhiz(int phiz) {
        this.phiz = phiz;
    }

    public int getCloth() {
        return cloth;
    }

    public void setCloth(int cloth) {
        this.cloth = cloth;
    }

    public int getFeatured() {
        return featured;
    }

    public void setFeatured(int featured) {
        this.featured = featured;
    }

}
