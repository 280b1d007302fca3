/*
 * Text, image path and link that HomeMoreSpecialItem shows and opens.
 */
package com.evneren.gugu.modules.home_more.val;

public class HomeMoreSpecialVal {

    public String comic_url ;

    public String intro;

    public String tag;

    public String title;
    /**
     * 图片路径
     */
    public String title_image;

    public int web_id;
}
