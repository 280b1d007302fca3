/*
 * Gson model of an expression package entry: its id, title and thumbnail string.
 */
package com.evneren.gugu.data.model.talk.expression;

import com.google.gson.annotations.SerializedName;

public class SpExpressionPackage {
    @SerializedName("id")
    public String id;
    @SerializedName("thumb")
    public String thumb;
    @SerializedName("title")
    public String title;
}
