/*
 * Exposes a drama id, title image, title, description and drama address as public fields with no
 * accessors.
 */
package com.evneren.gugu.common.model.home;

/**
 * 首页小戏剧的更多URL信息
 */
@Deprecated
public class HomeComicPlaysMore {

    public int drama_id;
    public String title_image;//手机标题海报
    public String title;
    public String desc;
    public String drama_url;
}
