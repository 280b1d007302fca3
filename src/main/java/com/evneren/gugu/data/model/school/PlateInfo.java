/*
 * A group of CourseInfo entries with int sort and type values, which stay 0 when their keys are
 * absent.
 */
package com.evneren.gugu.data.model.school;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class PlateInfo {
    @SerializedName("courses")
    public List<CourseInfo> courses;
    @SerializedName("sort")
    public int sort;
    @SerializedName("type")
    public int type;
}
