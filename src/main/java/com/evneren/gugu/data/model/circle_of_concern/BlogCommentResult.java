/*
 * Reads only an id string from JSON; Gson ignores any other keys.
 */
package com.evneren.gugu.data.model.circle_of_concern;

import com.google.gson.annotations.SerializedName;

public class BlogCommentResult {
    @SerializedName("id")
    public String id;
}
