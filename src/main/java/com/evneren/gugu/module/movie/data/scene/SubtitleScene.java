/*
 * Subtitle scene model with no fields of its own; the constructor sets the inherited type to
 * "scene_subtitle".
 */
package com.evneren.gugu.module.movie.data.scene;

public class SubtitleScene extends BaseScene {
    public static final String JSON_SCENE_NAME = "scene_subtitle";

    public SubtitleScene() {
        type = JSON_SCENE_NAME;
    }

    private static final long serialVersionUID = 1021671916330079897L;
}
