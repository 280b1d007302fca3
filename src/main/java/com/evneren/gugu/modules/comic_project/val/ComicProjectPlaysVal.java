/*
 * Data holder for one plays entry, with public fields; its boolean flags start as false, so any
 * flag that is not set reads as off.
 */
package com.evneren.gugu.modules.comic_project.val;

public class ComicProjectPlaysVal {

    public int chapter_id;

    public boolean is_desc = false;

    public boolean is_top = false;

    public boolean is_admin = false;

    public int user_id;

    public String club_id;

    public String title;

    public String title_image;

    public String content;

    public int work_id;

    public String nickname;

    public boolean more_flag = false;

    public boolean is_out = false;

}
