/*
 * Gson maps a JSON object with art_id, art_type, author, image and title keys onto these public
 * fields, with author nested as a User.
 */
package com.evneren.gugu.data.model.assessment;

import com.evneren.gugu.data.model.user.User;
import com.google.gson.annotations.SerializedName;

public class CommentArt {
    @SerializedName("art_id")
    public String artId;
    @SerializedName("art_type")
    public int artType;
    @SerializedName("author")
    public User author;
    @SerializedName("image")
    public String image;
    @SerializedName("title")
    public String title;
}
