/*
 * Narrator dialogue of JSON type dialogue_n, holding text and a voice clip.
 */
package com.evneren.gugu.module.movie.data.action;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.module.movie.data.MovieVoiceData;

public class DialogueNarratorAction extends BaseAction {
    private static final long serialVersionUID = -6156059118195323556L;
    public static final String JSON_ACTION_NAME = "dialogue_n";
    @SerializedName("text")
    public String text;//text
    @SerializedName("voice")
    public MovieVoiceData voice;//voice

    public DialogueNarratorAction() {
        super(JSON_ACTION_NAME);
    }

    /**
     * This package-private constructor lets subclasses such as SubtitlesDialogueNAction reuse
     * these fields under another type string.
     */
    DialogueNarratorAction(String actionName) {
        super(actionName);
    }
}
