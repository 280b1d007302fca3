/*
 * Public-field holder for one item inside a comic-school column, with its target, order, link,
 * title, image and author.
 */
package com.evneren.gugu.modules.comic_school.val;

public class ComicSchoolColumnContentList {
    public int content_id ;
    public int column_id ;
    public String target_id ;
    public int type ;
    public int sort ;
    public String create_time ;
    public String link_url ;
    public String title ;
    public String title_image;
    public String author_name ;

}
