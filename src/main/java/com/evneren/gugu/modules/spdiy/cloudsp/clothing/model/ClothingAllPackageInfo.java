/*
 * Serializable holder for a whole-outfit purchase offer: four item counts (hair, face, phiz,
 * cloth), a price and a tag name, each read and written through a matching getter and setter with
 * no checks.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing.model;

import java.io.Serializable;

public class ClothingAllPackageInfo implements Serializable {
    private int hair_count;
    private int face_count;
    private int phiz_count;
    private int cloth_count;
    /**
     * The price is held as a double, so a fractional price passes through unchanged; this class
     * does no rounding or currency handling.
     */
    private double price;
    private String tag_name;

    public int getHair_count() {
        return hair_count;
    }

    public void setHair_count(int hair_count) {
        this.hair_count = hair_count;
    }

    public int getFace_count() {
        return face_count;
    }

    public void setFace_count(int face_count) {
        this.face_count = face_count;
    }

    public int getPhiz_count() {
        return phiz_count;
    }

    public void setPhiz_count(int phiz_count) {
        this.phiz_count = phiz_count;
    }

    public int getCloth_count() {
        return cloth_count;
    }

    public void setCloth_count(int cloth_count) {
        this.cloth_count = cloth_count;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }
}
