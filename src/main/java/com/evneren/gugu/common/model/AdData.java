/*
 * Serializable ad entry holding an image URL, a raw type, a redirect URL or id, and a sub-type.
 * getAllType turns the raw type into one of the TYPE_* redirect codes.
 */
package com.evneren.gugu.common.model;

import java.io.Serializable;

public class AdData implements Serializable{

    /**替换的默认类型*/
    public static final int TYPE_DEFULT = 0;
    /**跳转的类型*/
    public static final int TYPE_NEWS = 1;
    /**跳转漫创群*/
    public static final int TYPE_GROUP = 2;
    /**跳转漫创聊天*/
    public static final int TYPE_MATCH = 3;
    /**跳转第三方话题*/
    public static final int TYPE_TOPIC = 4;

    /**redirecting_Url*/
    public static final int TYPE_OUT = 99;

    /**
     * type : 1
     * sp_type : 1
     * redirecting_id : 20
     */

    private String img_url;
    /**
     * Raw type as received, which getAllType translates into a TYPE_* code.
     */
    private int type;
    private String redirecting_url;
    /**
     * Sub-type that getAllType passes through unchanged when type is TYPE_GROUP.
     */
    private int sp_type;
    private String redirecting_id;

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRedirecting_url() {
        return redirecting_url;
    }

    public void setRedirecting_url(String redirecting_url) {
        this.redirecting_url = redirecting_url;
    }

    public int getSp_type() {
        return sp_type;
    }

    public void setSp_type(int sp_type) {
        this.sp_type = sp_type;
    }

    public String getRedirecting_id() {
        return redirecting_id;
    }

    public void setRedirecting_id(String redirecting_id) {
        this.redirecting_id = redirecting_id;
    }

    /**
     * Type 1 maps to TYPE_OUT (99), type 2 returns sp_type as is, and any other value maps to
     * TYPE_DEFULT (0). For example, type 2 with sp_type 3 yields TYPE_MATCH, and type 4 yields 0,
     * not TYPE_TOPIC.
     */
    public int getAllType() {
        if(type == TYPE_NEWS){
            return TYPE_OUT;
        }else if(type == TYPE_GROUP){
            return sp_type;
        }else{
            return TYPE_DEFULT;
        }
    }
}
