/*
 * Public-field holder that pairs an entry's id, image, name and texts with a nested
 * TribeMainGotoVal.
 */
package com.evneren.gugu.modules.tribe.val;

public class TribeMainTopItemVal {
    public int id;
    public int img;
    public String name;
    public String desc;
    public String message;

    public TribeMainGotoVal gotoVal;
}
