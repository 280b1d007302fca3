/*
 * Plain holder of sex, resource id and direct values, all set through its single constructor.
 */
package com.evneren.gugu.module.live.talk.models;

public class FaceParams {

    public FaceParams(int sex, String resId, int direct) {
        this.sex = sex;
        this.resId = resId;
        this.direct = direct;
    }

    public int sex;
    public String resId;
    public int direct;

}
