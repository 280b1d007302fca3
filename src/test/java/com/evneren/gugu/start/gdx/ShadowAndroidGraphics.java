package com.evneren.gugu.start.gdx;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureArray;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The host's stand-in for the GL surface that libGDX's Android graphics renders on (a device's GLSurfaceView, its
 * GL thread and the display's frames). The main looper is its GL thread: while the screen is resumed and its view
 * has a size, the surface is made on {@link HostGL} (which draws nothing), the app listener is created and resized
 * to the view, and a frame is rendered every 16 ms of the looper's clock, as a device's display paces them (only
 * when asked for, if rendering is not continuous). Pausing and disposing run their frame at once on the same looper.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
    private static final long FRAME_MS = 16;

    @RealObject
    private AndroidGraphics graphics;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::frame;
    private boolean resumed;
    private boolean surface;
    private boolean requested;
    private int width;
    private int height;

    /** The stand-in GL is ES 2.0. */
    @Implementation
    protected boolean checkGL20() {
        return true;
    }

    /**
     * As libGDX's, less the device's EGL (the host has none; its buffer format stays libGDX's default): the GL is
     * set up and the managed GL objects are made again on it.
     */
    @Implementation
    protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
        callInstanceMethod(graphics, "setupGL", from(GL10.class, gl));
        Application app = getField(graphics, "app");
        Mesh.invalidateAllMeshes(app);
        Texture.invalidateAllTextures(app);
        Cubemap.invalidateAllCubemaps(app);
        TextureArray.invalidateAllTextureArrays(app);
        ShaderProgram.invalidateAllShaderPrograms(app);
        FrameBuffer.invalidateAllFrameBuffers(app);
    }

    @Implementation
    protected void onResumeGLSurfaceView() {
        resumed = true;
        main.removeCallbacks(frame);
        main.post(frame);
    }

    @Implementation
    protected void onPauseGLSurfaceView() {
        resumed = false;
        main.removeCallbacks(frame);
    }

    @Implementation
    protected void requestRendering() {
        requested = true;
    }

    @Implementation
    protected void pause() {
        if (surface && (boolean) getField(graphics, "running")) {
            setField(graphics, "running", false);
            setField(graphics, "pause", true);
            graphics.onDrawFrame((GL10) HostGL.GL);
        }
    }

    @Implementation
    protected void destroy() {
        setField(graphics, "running", false);
        if (surface) {
            setField(graphics, "destroy", true);
            graphics.onDrawFrame((GL10) HostGL.GL);
        }
        onPauseGLSurfaceView();
    }

    private void frame() {
        View view = graphics.getView();
        GL10 gl = (GL10) HostGL.GL;
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            if (!surface) {
                surface = true;
                graphics.setGL20((GL20) HostGL.GL);
                graphics.onSurfaceCreated(gl, null);
            }
            if (view.getWidth() != width || view.getHeight() != height) {
                width = view.getWidth();
                height = view.getHeight();
                graphics.onSurfaceChanged(gl, width, height);
            }
            if (graphics.isContinuousRendering() || requested) {
                requested = false;
                graphics.onDrawFrame(gl);
            }
        }
        if (resumed) {
            main.postDelayed(frame, FRAME_MS);
        }
    }
}
