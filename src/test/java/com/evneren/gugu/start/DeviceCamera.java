package com.evneren.gugu.start;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the device's camera app, which the host lacks. HostedApplication installs it, so that the package
 * manager resolves the capture intents (MediaStore.ACTION_IMAGE_CAPTURE, ACTION_VIDEO_CAPTURE) to it, and
 * DeviceActivities hands it each capture that the app starts for a result. Like a person who takes the photo or a
 * short video at once, it writes a plain picture (an 800x600 JPEG of one colour) or a short video (a few bytes that
 * the device's media framework knows as a 5 s video of 480x270, its middle frame within a thumbnail's size) to the
 * EXTRA_OUTPUT it is given, through the content resolver (the app's FileProvider), and answers RESULT_OK with the
 * output's uri.
 */
final class DeviceCamera {
    private static final ComponentName CAMERA = new ComponentName("com.android.camera2", "com.android.camera.CaptureActivity");

    private DeviceCamera() {
    }

    static void install(Context app) {
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(CAMERA);
        for (String action : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            IntentFilter capture = new IntentFilter(action);
            capture.addCategory(Intent.CATEGORY_DEFAULT);
            packages.addIntentFilterForActivity(CAMERA, capture);
        }
    }

    /** Whether the intent is a capture for the camera, with the output it is to write. */
    static boolean answers(Activity caller, Intent intent) {
        return CAMERA.equals(intent.resolveActivity(caller.getPackageManager())) && intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null;
    }

    /** Takes the photo or the video into the intent's output; the result the camera hands back, or null when the output can't be written. */
    static Intent take(Activity caller, Intent intent) {
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        boolean video = MediaStore.ACTION_VIDEO_CAPTURE.equals(intent.getAction());
        try (OutputStream out = caller.getContentResolver().openOutputStream(output)) {
            if (video) {
                out.write("a short video".getBytes(StandardCharsets.UTF_8));
            } else {
                BufferedImage photo = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = photo.getGraphics();
                g.setColor(new Color(0xE9C46A));
                g.fillRect(0, 0, 800, 600);
                g.dispose();
                ImageIO.write(photo, "jpg", out);
            }
        } catch (IOException e) {
            return null;
        }
        if (video) {
            // the media framework reads the recording from its file in the shared storage
            try (Stream<Path> files = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
                String name = output.getLastPathSegment();
                files.filter(p -> p.getFileName().toString().equals(name)).forEach(p -> known(p.toString()));
            } catch (IOException e) {
                return null;
            }
        }
        return new Intent().setData(output);
    }

    /** What the media framework reads of the recording at the path: its length, size, type and middle frame. */
    private static void known(String path) {
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "480");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "270");
        Bitmap frame = Bitmap.createBitmap(480, 270, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF2A9D8F);
        ShadowMediaMetadataRetriever.addFrame(source, 2_500_000L, frame);
    }
}
