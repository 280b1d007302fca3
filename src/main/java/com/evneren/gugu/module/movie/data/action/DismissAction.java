/*
 * Action of JSON type dismiss. Its dismissType holds a raw type string such as "music", which
 * ActionType.getActionOrDismissType resolves.
 */
package com.evneren.gugu.module.movie.data.action;

import com.google.gson.annotations.SerializedName;

/**
 * 消失
 */
public class DismissAction extends BaseAction {
    public static final String JSON_ACTION_NAME = "dismiss";
    //dismiss_type
    @SerializedName("dismiss_type")
    public String dismissType;

    public DismissAction() {
        super(JSON_ACTION_NAME);
    }
}
