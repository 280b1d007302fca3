/*
 * Gson response mapping the "my_list" key onto the Java field named list.
 */
package com.evneren.gugu.data.model.user.module;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class NewUserGetMyList {
    @SerializedName("my_list")
    public List<NewUserClickVal> list;
}
