/*
 * Keeps a fixed-size centre world area fully visible inside a padded part of the screen, while the
 * world itself spans the whole screen, padding included. update derives one world-units-per-pixel
 * scale from the padded content area, sizes the world to the full screen at that scale, and calls
 * apply. apply sets the GL viewport and camera size and, when asked, places the camera using the
 * padding and the centre size. Padding is in screen pixels and takes effect only on the next
 * update or apply.
 */
package com.evneren.gugu.common.gdx.viewport;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.utils.viewport.Viewport;

public class PaddingCenterViewport extends Viewport {
	/**
	 * World size that must fit inside the screen area left after padding.
	 */
	private float centerWorldWidth;
	private float centerWorldHeight;
	/**
	 * Padding in screen pixels, turned into world units by the same scale on both axes.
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

	public void setCenterWorldSize(float centerWorldWidth, float centerWorldHeight) {
		this.centerWorldWidth = centerWorldWidth;
		this.centerWorldHeight = centerWorldHeight;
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
		float screenContentWidth = screenWidth - screenPaddingLeft - screenPaddingRight;
		float screenContentHeight = screenHeight - screenPaddingTop - screenPaddingBottom;
		float centerWorldWidth = getCenterWorldWidth();
		float centerWorldHeight = getCenterWorldHeight();
		// A single scale is used for both axes, so world units stay square.
		float xScale = 0;
		// Picks the limiting axis. Example: content 1000x2000 (ratio 2) and centre 500x800 (ratio
		// 1.6) give a larger screen ratio, so scale = 500/1000 = 0.5 and the 800-unit height uses
		// 1600 of the 2000 pixels.
		float screenRatio = screenContentHeight / screenContentWidth;
		float worldRatio = centerWorldHeight / centerWorldWidth;
		if (screenRatio > worldRatio) {
			xScale = centerWorldWidth / screenContentWidth;
		} else {
			xScale = centerWorldHeight / screenContentHeight;
		}
		// The world covers the full screen, padding included, rounded to whole units; scale 0.5 on
		// a 1080x2200 screen gives 540x1100.
		float worldWidth = Math.round(xScale * screenWidth);
		float worldHeight = Math.round(xScale * screenHeight);
		setWorldSize(worldWidth, worldHeight);
		// The GL viewport covers the whole screen, and padding is applied only through the camera
		// position.
		setScreenBounds(0, 0, screenWidth, screenHeight);
		apply(centerCamera);
	}

	@Override
	public void apply(boolean centerCamera) {
		HdpiUtils.glViewport(getScreenX(), getScreenY(), getScreenWidth(), getScreenHeight());
		getCamera().viewportWidth = getWorldWidth();
		getCamera().viewportHeight = getWorldHeight();
		// Recomputes world-per-pixel from the stored sizes, so it relies on update having set the
		// world and screen sizes first.
		float xScale = getWorldWidth() / getScreenWidth();
		float screenPaddingLeft = xScale * getScreenPaddingLeft();
		float screenPaddingTop = xScale * getScreenPaddingTop();
		// The camera moves only when centerCamera is true. With world width 540, centre width 500
		// and left padding 20 px at scale 0.5, x = 10 + 20 + 270 = 300.
		if (centerCamera)
			getCamera().position.set(
					screenPaddingLeft + (getWorldWidth() - getCenterWorldWidth()) / 2 + getWorldWidth() / 2,
					screenPaddingTop + (getWorldHeight() - getCenterWorldHeight()) / 2 + getWorldHeight() / 2, 0);
		// Rebuilds the camera matrices so the new viewport size and position take effect.
		getCamera().update();
	}
}
