/*
 * Serializable plain holder for one banner: id, name, URL, image and two integer type codes.
 */
package com.evneren.gugu.data.model.pencil;

import java.io.Serializable;

public class BannerData implements Serializable {
    public String obj_id;
    public String obj_name;
    public String obj_url;
    public int obj_type;
    public int obj_jump_type;
    public String obj_img;
}
