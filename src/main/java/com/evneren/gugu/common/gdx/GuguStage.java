/*
 * A scene2d Stage with helpers for moving content, moving the camera and converting screen lengths
 * to world units. render advances actions and then draws. Content moves by moving the root group,
 * either at once or through a moveTo action that only progresses while act runs. The dp and px
 * converters scale by the viewport's world-to-screen ratio. Each helper does nothing, or returns
 * 0, when the root, camera or viewport is null.
 */
package com.evneren.gugu.common.gdx;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;

public class GuguStage extends Stage {
    public GuguStage(Viewport viewport, @NonNull Batch spriteBatch) {
        super(viewport, spriteBatch);
    }

    /**
     * act must run before draw so that actions, including the smooth content moves below, are
     * advanced before the frame is drawn.
     */
    public void render(float delta) {
        act(delta);
        draw();
    }

    public void addActorBefore(Actor actorBefore, Actor actor) {
        if (getRoot() != null) {
            getRoot().addActorBefore(actorBefore, actor);
        }
    }

    public void addActorAfter(Actor actorAfter, Actor actor) {
        if (getRoot() != null) {
            getRoot().addActorAfter(actorAfter, actor);
        }
    }

    /**
     * Children are positioned relative to the root, so moving the root shifts every actor together
     * while the camera stays where it is.
     */
    public void moveContentBy(float offsetX, float offsetY) {
        if (getRoot() != null) {
            getRoot().moveBy(offsetX, offsetY);
        }
    }

    public void moveContentTo(float x, float y) {
        if (getRoot() != null) {
            getRoot().setPosition(x, y);
        }
    }

    /**
     * Uses a fixed 0.5 second duration; the move only advances while act is called, for example
     * through render.
     */
    public void smoothMoveContentTo(float x, float y) {
        if (getRoot() != null) {
            getRoot().addAction(Actions.moveTo(x, y, 0.5f));
        }
    }

    public void smoothMoveContentTo(float x, float y, float duration) {
        if (getRoot() != null) {
            getRoot().addAction(Actions.moveTo(x, y, duration));
        }
    }

    @SuppressWarnings("unused")
    public float getCurrentContentX() {
        return getRoot() != null ? getRoot().getX() : 0;
    }

    @SuppressWarnings("unused")
    public float getCurrentContentY() {
        return getRoot() != null ? getRoot().getY() : 0;
    }

    /**
     * Only the camera position changes here; Stage.draw updates the camera before drawing, so the
     * shift shows on the next draw.
     */
    public void moveCameraBy(float offsetX, float offsetY) {
        if (getCamera() != null) {
            LogUtils.d("camera:" + getCamera().position + ";offset:" + offsetX + "-" + offsetY);
            getCamera().translate(offsetX, offsetY, 0);
        }
    }

    public void moveCameraTo(float x, float y) {
        if (getCamera() != null) {
            getCamera().position.set(x, y, getCamera().position.z);
        }
    }

    public float dpW2WorldSize(float dp) {
        return pxW2WorldSize((DisplayUtils.dp2px(dp)));
    }

    /**
     * Example: world width 480, screen width 1080 px and px 270 gives 480 / 1080 * 270 = 120 world
     * units. A zero screen width returns 0 instead of dividing by zero.
     */
    public float pxW2WorldSize(float px) {
        if (getViewport() != null && getViewport().getScreenWidth() != 0) {
            return (getViewport().getWorldWidth() / getViewport().getScreenWidth()) * px;
        }
        return 0;
    }

    public float dpH2WorldSize(float dp) {
        return pxH2WorldSize((DisplayUtils.dp2px(dp)));
    }

    public float pxH2WorldSize(float px) {
        if (getViewport() != null && getViewport().getScreenHeight() != 0) {
            return (getViewport().getWorldHeight() / getViewport().getScreenHeight()) * px;
        }
        return 0;
    }
}
