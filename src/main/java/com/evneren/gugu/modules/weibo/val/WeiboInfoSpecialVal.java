package com.evneren.gugu.modules.weibo.val;

/**
 * A shared special item as shown in the square: title, author, type name and image path.
 */
public class WeiboInfoSpecialVal {

    private String title;
    private String author;
    private String type;
    private String img;

    public WeiboInfoSpecialVal(String title, String author, String type, String img) {
        this.title = title;
        this.author = author;
        this.type = type;
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getType() {
        return type;
    }

    public String getImg() {
        return img;
    }
}
