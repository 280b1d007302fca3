/*
 * Subtitle variant of narrator dialogue, with JSON type dialogue_p, that adds a text color. The
 * constructor passes its own type through the package-private parent constructor. It then sets a
 * random id, an empty name and thumb, the text and the color, and leaves voice null.
 */
package com.evneren.gugu.module.movie.data.action;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.component.secure.SecureUtil;

/**
 * 字幕 (DialogueN)
 */
public class SubtitlesDialogueNAction extends DialogueNarratorAction {
    private static final long serialVersionUID = 2572652073667472333L;

    public static final String JSON_ACTION_NAME = "dialogue_p";
    //color
    @SerializedName("color")
    public String color;

    public SubtitlesDialogueNAction(@NonNull String text, @NonNull String color) {
        super(JSON_ACTION_NAME);
        this.actionId = SecureUtil.getRandomInt();
        this.name = "";
        this.thumb = "";
        this.text = text;
        this.color = color;
    }
}
