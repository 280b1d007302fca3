/*
 * Normal entry data; an id of 0 means absent, and the nonzero ids choose the click targets.
 */
package com.evneren.gugu.modules.home_more.val;

public class HomeMoreNormalVal {

    public String comment;
    public String likes;
    public String title;
    /**
     * 图片路径
     */
    public String title_image;
    public String nickname;
    public String club_name;

    public int comic_id = 0;//漫画ID

    public int group_id = 0;//连载ID

    public int work_id = 0;
}
