/*
 * Action of JSON type chat_user that attributes a chat message to a character by id and copy id.
 * The message can hold text, a voice clip, an image and a side string. ImgObjList carries the
 * image URL together with its width and height.
 */
package com.evneren.gugu.module.movie.data.action;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.module.movie.data.MovieVoiceData;

import java.io.Serializable;

public class ChatUserAction extends BaseAction {
    private static final long serialVersionUID = 5567359195712592569L;
    public static final String JSON_ACTION_NAME = "chat_user";
    @SerializedName("character_id")
    public String characterId;//character_id
    @SerializedName("char_copy_id")
    public String charCopyId;//char_copy_id
    @SerializedName("text")
    public String text;
    @SerializedName("voice")
    public MovieVoiceData voice;
    @SerializedName("side")
    public String side;//side
    @SerializedName("img")
    public ImgObjList img;// 图片

    public ChatUserAction() {
        super(JSON_ACTION_NAME);
    }

    /**
     * The nested type must be Serializable so that cloneTo can copy a ChatUserAction that has an
     * image attached.
     */
    public static class ImgObjList implements Serializable {
        private static final long serialVersionUID = -2466747725076109233L;
        public String url;
        public int width;
        public int height;
    }
}
