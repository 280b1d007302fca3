/*
 * Chat scene model: Gson fills the characters on each side, a style, a title and a background
 * image from the JSON keys named in the annotations, and the constructor tags the scene as
 * "scene_chat".
 */
package com.evneren.gugu.module.movie.data.scene;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.creation.ChatStyle;
import com.evneren.gugu.module.movie.data.ChatCharacter;

import java.util.List;

public class ChatScene extends BaseScene {
    public static final String JSON_SCENE_NAME = "scene_chat";

    public ChatScene() {
        type = JSON_SCENE_NAME;
    }

    private static final long serialVersionUID = -4227308630453954672L;

    @SerializedName("left_characters")
    public List<ChatCharacter> leftCharacters;
    @SerializedName("right_characters")
    public List<ChatCharacter> rightCharacters;
    @SerializedName("style")
    public ChatStyle style;
    /**
     * The JSON key is "name", though the field is called title.
     */
    @SerializedName("name")
    public String title;
    @SerializedName("bg_img")
    public String backgroundImage;
}
