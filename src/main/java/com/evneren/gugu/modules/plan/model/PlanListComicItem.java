/*
 * One comic entry in a plan's list. It mixes data fields (id, sort, title, cover image, author,
 * publish text, comment count, status, nickname, user id, comic count) with view-state flags for
 * check boxes, selection, tools, drag, list order and delete state. Accessors pass values through
 * unchanged, but several are named unlike the fields they touch.
 */
package com.evneren.gugu.modules.plan.model;

import com.evneren.gugu.modules.comic_project.val.ComicProjectUserListVal;

import java.io.Serializable;

public class PlanListComicItem implements Serializable {
    private int comic_id;
    private int sort;
    private String title;
    private String title_image;
    private String author;
    private String published;
    private int comment_num;
    private int status;

    private String nickname;
    private String user_id;
    /**
     * This comic_count is a separate int from the one in PlanListComic, and nothing here keeps the
     * two equal.
     */
    private int comic_count;

    /**
     * The booleans from here down default to false, and toolsDeleteState defaults to 0, until
     * their setters are called.
     */
    private boolean isOpenH5Comic;
    private boolean isComicNull;

    private boolean isShowCheckBox;

    private boolean isSelect;
    private boolean isTools;
    private boolean isDrag;
    private boolean isComicListReveresed;
    /**
     * This object-typed field sits in a Serializable class. Java serialization of an item whose
     * comicProjectUserListVal is non-null therefore fails unless ComicProjectUserListVal is itself
     * serializable.
     */
    private ComicProjectUserListVal comicProjectUserListVal;
    private int toolsDeleteState;
    private boolean isAuthor;

    public int getComic_count() {
        return comic_count;
    }

    public void setComic_count(int comic_count) {
        this.comic_count = comic_count;
    }

    public ComicProjectUserListVal getComicProjectUserListVal() {
        return comicProjectUserListVal;
    }

    public void setComicProjectUserListVal(ComicProjectUserListVal comicProjectUserListVal) {
        this.comicProjectUserListVal = comicProjectUserListVal;
    }

    public boolean isDrag() {
        return isDrag;
    }

    public void setDrag(boolean drag) {
        isDrag = drag;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public boolean isOpenH5Comic() {
        return isOpenH5Comic;
    }

    public void setOpenH5Comic(boolean openH5Comic) {
        isOpenH5Comic = openH5Comic;
    }

    public boolean isComicNull() {
        return isComicNull;
    }

    public void setComicNull(boolean comicNull) {
        isComicNull = comicNull;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * getImg and setImg read and write title_image, so the cover image is reached under a name
     * that differs from its field.
     */
    public String getImg() {
        return title_image;
    }

    public void setImg(String title_image) {
        this.title_image = title_image;
    }

    public int getComic_id() {
        return comic_id;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setComic_id(int comic_id) {
        this.comic_id = comic_id;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    /**
     * getComment and setComment work on comment_num, a count, not on comment text.
     */
    public int getComment() {
        return comment_num;
    }

    public void setComment(int comment_num) {
        this.comment_num = comment_num;
    }

    /**
     * setAuthor is overloaded. The String version sets the author name, and the boolean version
     * further down sets isAuthor, which is read back through isAuthor(). The argument's type
     * decides which field changes.
     */
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isShowCheckBox() {
        return isShowCheckBox;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        isShowCheckBox = showCheckBox;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isComicListReveresed() {
        return isComicListReveresed;
    }

    public void setComicListReveresed(boolean comicListReveresed) {
        isComicListReveresed = comicListReveresed;
    }

    /**
     * toolsDeleteState is a plain int, and nothing in this class gives meaning to its values.
     */
    public int getToolsDeleteState() {
        return toolsDeleteState;
    }

    public void setToolsDeleteState(int toolsDeleteState) {
        this.toolsDeleteState = toolsDeleteState;
    }

    public boolean isAuthor() {
        return isAuthor;
    }

    /**
     * Boolean overload of setAuthor. It changes only isAuthor and leaves the author string as it
     * was.
     */
    public void setAuthor(boolean author) {
        isAuthor = author;
    }

    public boolean isTools() {
        return isTools;
    }

    public void setTools(boolean tools) {
        isTools = tools;
    }
}
