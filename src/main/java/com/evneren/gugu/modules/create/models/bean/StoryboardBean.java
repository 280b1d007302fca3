/*
 * Serializable model for one storyboard resource. It holds package, resource and direction ids,
 * titles and images, a line type and up to three data images. It also carries an isSelect flag for
 * selection state.
 */
package com.evneren.gugu.modules.create.models.bean;

import java.io.Serializable;

public class StoryboardBean implements Serializable {

    /**
     * 无框线
     */
    public static final int LINE_TYPE_NONE = 1;
    /**
     * 单框线
     */
    public static final int LINE_TYPE_LINE = 2;
    /**
     * 模糊
     */
    public static final int LINE_TYPE_BLURRY = 3;
    /**
     * 爆炸框
     */
    public static final int LINE_TYPE_BURST = 4;
    /**
     * 其他
     */
    public static final int LINE_TYPE_OTHER = 5;

    /**
     * Selection state only; it has no matching id or image field, and toString leaves it out.
     */
    private boolean isSelect;

    private String package_id;
    private String name;
    private String title_image;
    private String direction_id;
    private String res_id;
    private String title;
    private String title_thumb;
    /**
     * Expected to hold one of the LINE_TYPE_ constants; the setter accepts any int without
     * checking.
     */
    private int line_type;
    private String data_img1;
    private String data_img2;
    private String data_img3;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getDirection_id() {
        return direction_id;
    }

    public void setDirection_id(String direction_id) {
        this.direction_id = direction_id;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    public String getRes_id() {
        return res_id;
    }

    public void setRes_id(String res_id) {
        this.res_id = res_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_thumb() {
        return title_thumb;
    }

    public void setTitle_thumb(String title_thumb) {
        this.title_thumb = title_thumb;
    }

    public int getLine_type() {
        return line_type;
    }

    public void setLine_type(int line_type) {
        this.line_type = line_type;
    }

    public String getData_img1() {
        return data_img1;
    }

    public void setData_img1(String data_img1) {
        this.data_img1 = data_img1;
    }

    public String getData_img2() {
        return data_img2;
    }

    public void setData_img2(String data_img2) {
        this.data_img2 = data_img2;
    }

    public String getData_img3() {
        return data_img3;
    }

    public void setData_img3(String data_img3) {
        this.data_img3 = data_img3;
    }

    /**
     * Lists the fields in declaration order except isSelect and data_img3. res_id is printed
     * without quotes, and null strings appear as null.
     */
    @Override
    public String toString() {
        return "StoryboardBean{" +
                "package_id='" + package_id + '\'' +
                ", name='" + name + '\'' +
                ", title_image='" + title_image + '\'' +
                ", direction_id='" + direction_id + '\'' +
                ", res_id=" + res_id +
                ", title='" + title + '\'' +
                ", title_thumb='" + title_thumb + '\'' +
                ", line_type=" + line_type +
                ", data_img1='" + data_img1 + '\'' +
                ", data_img2='" + data_img2 + '\'' +
                '}';
    }


}
