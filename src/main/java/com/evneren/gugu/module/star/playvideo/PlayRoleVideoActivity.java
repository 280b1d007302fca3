/*
 * Opens the full-screen video player for a role's video by putting a play status for the url in
 * the intent.
 */
package com.evneren.gugu.module.star.playvideo;

import android.content.Intent;

import com.evneren.gugu.module.post.player.FullScreenVideoPlayerActivity;
import com.evneren.gugu.module.post.player.VideoPlayStatus;
import com.evneren.lib.app.ContextProxy;

/**
 * Plays a role's introduce video full screen, starting right away.
 */
public class PlayRoleVideoActivity extends FullScreenVideoPlayerActivity {

    public static void open(ContextProxy contextProxy, String videoUrl) {
        Intent intent = new Intent(contextProxy.getContext(), PlayRoleVideoActivity.class);
        // The play status goes under the "extra_data" key; apart from the url, this screen passes
        // fixed values.
        intent.putExtra("extra_data", new VideoPlayStatus(videoUrl, null, 0, 0, 0, true, true, 0));
        contextProxy.startActivity(intent);
    }
}
