package com.evneren.gugu.modules.weibo.val;

/**
 * A shared news item as shown in the square: its title and its image path.
 */
public class WeiboInfoNewsVal {

    private String title;
    private String img;

    public WeiboInfoNewsVal(String title, String img) {
        this.title = title;
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }
}
