/*
 * Wraps the comments list from JSON; it stays null when the key is absent.
 */
package com.evneren.gugu.data.model.circle_of_concern;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class BlogListComment {
    @SerializedName("comments")
    public List<BlogComment> comments;
}
