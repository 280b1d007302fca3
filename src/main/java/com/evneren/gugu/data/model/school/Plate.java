/*
 * One plate: an id and a title with a list of PlateInfo groups, which nest down to CourseInfo
 * entries.
 */
package com.evneren.gugu.data.model.school;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class Plate {
    @SerializedName("id")
    public String id;
    @SerializedName("plate_infos")
    public List<PlateInfo> plateInfos;
    @SerializedName("title")
    public String title;
}
