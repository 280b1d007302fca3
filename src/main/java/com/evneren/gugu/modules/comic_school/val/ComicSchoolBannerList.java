/*
 * Public-field holder for one comic-school banner entry, with its target, display order, status,
 * link and title image.
 */
package com.evneren.gugu.modules.comic_school.val;

public class ComicSchoolBannerList {
    public int subject_id;
    public int banner_id;
    public int type;
    public String target_id;
    public int sort;
    public int status;
    public String create_time;
    public String link_url;
    public String title;
    public String title_image;



}
