/*
 * One folder of images with its name, path, cover image and image list; equality compares path and
 * name ignoring case.
 */
package com.evneren.gugu.modules.conference.imagepicker.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageFolder implements Serializable {
    public String name; //当前文件夹的名字
    public String path; //当前文件夹的路径
    public ImageItem cover; //当前文件夹需要要显示的缩略图，默认为最近的一次图片
    public ArrayList<ImageItem> images; //当前文件夹下所有图片的集合

    public boolean equals(Object o) {
        try {
            ImageFolder other = (ImageFolder) o;
            return this.path.equalsIgnoreCase(other.path) && this.name.equalsIgnoreCase(other.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // Reached only when the cast fails; Object identity then yields false.
        return super.equals(o);
    }
}
