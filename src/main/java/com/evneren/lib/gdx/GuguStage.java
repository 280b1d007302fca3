/*
 * Extends the scene2d stage with helpers that pan all content by moving the root group, reposition
 * the camera, and convert dp or pixel lengths into world units using the viewport's
 * world-to-screen ratio. Every helper first checks the root, camera or viewport for null, doing
 * nothing or returning 0 when it is missing.
 */
package com.evneren.lib.gdx;

import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;

public class GuguStage extends Stage {

    public GuguStage(Viewport viewport, @NonNull Batch batch) {
        super(viewport, batch);
    }

    /**
     * Runs act before draw, so actions such as smoothMoveContentTo advance before the frame is
     * drawn.
     */
    public void render(float delta) {
        act(delta);
        draw();
    }

    public void addActorBefore(Actor actorBefore, Actor actor) {
        if (getRoot() != null) {
            getRoot().addActorBefore(actorBefore,actor);
        }
    }

    public void addActorAfter(Actor actorAfter, Actor actor) {
        if (getRoot() != null) {
            getRoot().addActorAfter(actorAfter,actor);
        }
    }

    /**
     * Moving the root shifts every actor together in stage coordinates; positive x moves content
     * right on screen, the opposite of moving the camera by the same amount.
     */
    public void moveContentBy(float x, float y) {
        if (getRoot() != null) {
            getRoot().moveBy(x, y);
        }
    }

    public void moveContentTo(float x, float y) {
        if (getRoot() != null) {
            getRoot().setPosition(x, y);
        }
    }

    /**
     * Uses a fixed duration of half a second.
     */
    public void smoothMoveContentTo(float x, float y) {
        if (getRoot() != null) {
            getRoot().addAction(Actions.moveTo(x, y, 0.5f));
        }
    }

    /**
     * Adds a moveTo action to the root; it only progresses as act is called and reaches x,y after
     * duration seconds of deltas.
     */
    public void smoothMoveContentTo(float x, float y, float duration) {
        if (getRoot() != null) {
            getRoot().addAction(Actions.moveTo(x, y, duration));
        }
    }

    public float getCurrentContentX() {
        float result = 0;
        if (getRoot() != null) {
            result = getRoot().getX();
        }
        return result;
    }

    public float getCurrentContentY() {
        float result = 0;
        if (getRoot() != null) {
            result = getRoot().getY();
        }
        return result;
    }

    /**
     * Stage.draw updates the camera, so the translation shows up from the next draw.
     */
    public void moveCameraBy(float x, float y) {
        if (getCamera() != null) {
            LogUtils.d("camera:" + getCamera().position + ";offset:" + x + "-" + y);
            getCamera().translate(x, y, 0);
        }
    }

    public void moveCameraTo(float x, float y) {
        if (getCamera() != null) {
            getCamera().position.set(x, y, getCamera().position.z);
        }
    }

    public float dpW2WorldSize(float dp) {
        return pxW2WorldSize(DisplayUtils.dp2px(dp));
    }

    /**
     * Scales a screen-pixel width by world width over screen width; for example, world 720 and
     * screen 1080 give 0.667, so 30 px becomes 20 units. Returns 0 while the screen width is still
     * 0.
     */
    public float pxW2WorldSize(float px) {
        float worldSize = 0;
        if (getViewport() != null && getViewport().getScreenWidth() != 0) {
            float scale = getViewport().getWorldWidth() / getViewport().getScreenWidth();
            worldSize = scale * px;
        }
        return worldSize;
    }

    public float dpH2WorldSize(float dp) {
        return pxH2WorldSize(DisplayUtils.dp2px(dp));
    }

    public float pxH2WorldSize(float px) {
        float worldSize = 0;
        if (getViewport() != null && getViewport().getScreenHeight() != 0) {
            float scale = getViewport().getWorldHeight() / getViewport().getScreenHeight();
            worldSize = scale * px;
        }
        return worldSize;
    }
}
