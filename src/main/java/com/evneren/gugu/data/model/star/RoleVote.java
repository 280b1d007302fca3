/*
 * Holds only the img string of a role vote reply.
 */
package com.evneren.gugu.data.model.star;

import com.google.gson.annotations.SerializedName;

public class RoleVote {
    @SerializedName("img")
    public String img;
}
