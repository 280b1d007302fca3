/*
 * Holds one section's id, title, intro, cover and work count with plain accessors. It holds no
 * SectionGroup entries; the serials in a section are carried separately as SectionGroup objects.
 */
package com.evneren.gugu.modules.home.model;

/**
 * One section (专题) of grouped serials.
 */
public class Section {

    // 专题id
    private String section_id;
    // 专题标题
    private String section_title;
    // 专题简介
    private String intro;
    // 封面
    private String title_image;
    // 作品数
    private int group_count;

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getSection_title() {
        return section_title;
    }

    public void setSection_title(String section_title) {
        this.section_title = section_title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    /**
     * Stored as given rather than counted from a loaded list, so it can differ from the number of
     * SectionGroup rows shown.
     */
    public int getGroup_count() {
        return group_count;
    }

    public void setGroup_count(int group_count) {
        this.group_count = group_count;
    }
}
