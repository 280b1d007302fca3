/*
 * Plates of course modules plus a locationCourseId string. Each Plate holds its own PlateInfo
 * list.
 */
package com.evneren.gugu.data.model.school;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ModuleCourseEnvelop {
    @SerializedName("location_course_id")
    public String locationCourseId;
    @SerializedName("plate_list")
    public List<Plate> plateList;
}
