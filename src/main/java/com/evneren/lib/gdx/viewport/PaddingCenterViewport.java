/*
 * Viewport that keeps a fixed centre rectangle, in world units, fully visible inside the screen
 * area left after pixel padding, while the world size grows to cover the whole screen. update
 * picks one world-per-pixel scale from the padded area, sets the world size for the full screen
 * and then applies. apply sets the GL viewport and the camera size. When asked, it also positions
 * the camera with an offset for uneven padding.
 */
package com.evneren.lib.gdx.viewport;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * An {@link Viewport} with fixed center, it is similar to {@link FillViewport}, {@link ExtendViewport}
 * but the image content will contains the center rect.
 */

public class PaddingCenterViewport extends Viewport {
    private float centerWorldWidth;
    private float centerWorldHeight;

    /**
     * Padding in screen pixels. The centre rect is fitted into the screen minus these amounts, and
     * the world still extends across the padded strips.
     */
    private int screenPaddingLeft;
    private int screenPaddingTop;
    private int screenPaddingRight;
    private int screenPaddingBottom;


    public PaddingCenterViewport(float centerWorldWidth, float centerWorldHeight) {
        this(centerWorldWidth, centerWorldHeight, new OrthographicCamera());
    }

    public PaddingCenterViewport(float centerWorldWidth, float centerWorldHeight, Camera camera) {
        setCenterWorldSize(centerWorldWidth, centerWorldHeight);
        setCamera(camera);
    }

    public float getCenterWorldWidth() {
        return centerWorldWidth;
    }

    public void setCenterWorldWidth(float centerWorldWidth) {
        this.centerWorldWidth = centerWorldWidth;
    }

    public float getCenterWorldHeight() {
        return centerWorldHeight;
    }

    public void setCenterWorldHeight(float centerWorldHeight) {
        this.centerWorldHeight = centerWorldHeight;
    }

    public void setCenterWorldSize(float worldWidth, float worldHeight) {
        this.centerWorldWidth = worldWidth;
        this.centerWorldHeight = worldHeight;
    }

    public void setScreenPaddingLeft(int screenPaddingLeft) {
        this.screenPaddingLeft = screenPaddingLeft;
    }

    public void setScreenPaddingTop(int screenPaddingTop) {
        this.screenPaddingTop = screenPaddingTop;
    }

    public void setScreenPaddingRight(int screenPaddingRight) {
        this.screenPaddingRight = screenPaddingRight;
    }

    public void setScreenPaddingBottom(int screenPaddingBottom) {
        this.screenPaddingBottom = screenPaddingBottom;
    }

    public int getScreenPaddingLeft() {
        return screenPaddingLeft;
    }

    public int getScreenPaddingTop() {
        return screenPaddingTop;
    }

    public int getScreenPaddingRight() {
        return screenPaddingRight;
    }

    public int getScreenPaddingBottom() {
        return screenPaddingBottom;
    }

    public void setScreenPadding(int left, int top, int right, int bottom) {
        this.screenPaddingLeft = left;
        this.screenPaddingTop = top;
        this.screenPaddingRight = right;
        this.screenPaddingBottom = bottom;
    }

    @Override
    public void update(int screenWidth, int screenHeight, boolean centerCamera) {
        float calcScreenWidth = screenWidth - screenPaddingLeft - screenPaddingRight;
        float calcScreenHeight = screenHeight - screenPaddingTop - screenPaddingBottom;

        // Both ratios are height over width. A padded area that is taller than the centre rect is
        // limited by width, otherwise by height, so the rect fits either way. Example: screen
        // 1000x2000, left padding 100, right 0, centre 450x450. The padded area is 900x2000 with
        // ratio 2.22 > 1, so scale is 450/900 = 0.5 and the world is 500x1000.
        final float screenAspectRatio = calcScreenHeight / calcScreenWidth;
        final float centerAspectRatio = getCenterWorldHeight() / getCenterWorldWidth();
        final float scale;
        if (screenAspectRatio > centerAspectRatio) {
            scale = getCenterWorldWidth() / calcScreenWidth;
        } else {
            scale = getCenterWorldHeight() / calcScreenHeight;
        }
        // The world size and screen bounds cover the full screen rather than only the padded area,
        // so the padding strips also show world content.
        final int worldWidth = Math.round(screenWidth * scale);
        final int worldHeight = Math.round(screenHeight * scale);

        setWorldSize(worldWidth, worldHeight);
        setScreenBounds(0, 0, screenWidth, screenHeight);

        apply(centerCamera);

    }

    @Override
    public void apply(boolean centerCamera) {
        HdpiUtils.glViewport(getScreenX(), getScreenY(), getScreenWidth(), getScreenHeight());
        getCamera().viewportWidth = getWorldWidth();
        getCamera().viewportHeight = getWorldHeight();

        // World units per pixel, used for both axes because the scale is uniform. Continuing the
        // example: 500/1000 = 0.5, pvx = (0 - 100) * 0.5 = -50 and camera x = (450 - 50) / 2 =
        // 200. The view then spans world x -50 to 450, and the centre rect 0..450 fills pixels
        // 100..1000.
        final float pixToScreenWw = getWorldWidth() / getScreenWidth();
        final float pvx = (getScreenPaddingRight() - getScreenPaddingLeft()) * pixToScreenWw;
        final float pvy = (getScreenPaddingTop() - getScreenPaddingBottom()) * pixToScreenWw;
        // Places the camera so the centre rect, starting at the world origin, sits in the middle
        // of the screen area left inside the padding, converted to world units.
        if (centerCamera) getCamera().position.set(
                (getCenterWorldWidth() + pvx) / 2,
                (getCenterWorldHeight() + pvy) / 2,
                0);
        getCamera().update();
    }

}
