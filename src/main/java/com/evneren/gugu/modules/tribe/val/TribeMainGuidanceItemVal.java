/*
 * Public-field holder for one guidance entry with its ids, title and title image, like data, day
 * and fame value.
 */
package com.evneren.gugu.modules.tribe.val;

public class TribeMainGuidanceItemVal {
    public String author_id;
    public String title_image;
    public String title;

    public int likes;
    public int has_like;
    public String comic_id;
    public String day;
    public int fame_value;
}
