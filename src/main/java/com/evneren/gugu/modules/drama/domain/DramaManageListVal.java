/*
 * Plain holder of one drama's management-list values, with fields named exactly as the keys are.
 */
package com.evneren.gugu.modules.drama.domain;

public class DramaManageListVal {

    public String drama_id;
    public String title_image;
    public String title;
    public String mtime;
    public int state;
    public int is_release;
    public int word_num;

}
