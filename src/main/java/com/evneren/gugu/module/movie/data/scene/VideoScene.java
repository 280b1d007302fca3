/*
 * Video scene model with no fields of its own; the constructor sets the inherited type to
 * "scene_video".
 */
package com.evneren.gugu.module.movie.data.scene;

public class VideoScene extends BaseScene {
    public static final String JSON_SCENE_NAME = "scene_video";

    public VideoScene() {
        type = JSON_SCENE_NAME;
    }

    private static final long serialVersionUID = 7579406775129142762L;
}
