/*
 * Gson model holding only the is_editor flag, sent as an int.
 */
package com.evneren.gugu.data.model.user;

import com.google.gson.annotations.SerializedName;

public class UserIdentity {
    @SerializedName("is_editor")
    public int isEditor;
}
