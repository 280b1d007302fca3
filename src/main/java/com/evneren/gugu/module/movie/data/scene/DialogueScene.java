/*
 * Dialogue scene model with no fields of its own; the constructor sets the inherited type to
 * "scene_dialogue", not to the alias.
 */
package com.evneren.gugu.module.movie.data.scene;

public class DialogueScene extends BaseScene {
    public static final String JSON_SCENE_NAME = "scene_dialogue";
    public static final String JSON_SCENE_NAME_ALIAS = "scene_free";

    public DialogueScene() {
        type = JSON_SCENE_NAME;
    }

    private static final long serialVersionUID = 2310590453304714676L;
}
