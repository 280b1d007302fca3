/*
 * Declares a subset of the scene2d Actor API: position, size, scale, rotation, origin, hit
 * testing, hierarchy and coordinate conversion. Its signatures match Actor's own, so an Actor
 * subclass fulfils them through inheritance. Code can then use entities through this interface
 * without depending on a concrete class.
 */
package com.evneren.gugu.common.gdx.scene2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public interface IActor {
    float getX();

    /**
     * The alignment forms take libGDX Align flags and return the coordinate of that point of the
     * bounds.
     */
    float getX(int alignment);

    void setX(float x);

    float getY();

    float getY(int alignment);

    void setY(float y);

    void setPosition(float x, float y);

    void setPosition(float x, float y, int alignment);

    void moveBy(float x, float y);

    float getWidth();

    float getHeight();

    float getScaleX();

    void setScaleX(float scaleX);

    float getScaleY();

    void setScaleY(float scaleY);

    void setScale(float scale);

    float getRotation();

    void setRotation(float degrees);

    void rotateBy(float amountInDegrees);

    float getOriginX();

    float getOriginY();

    /**
     * Mirrors Actor.hit: local coordinates in, the actor that was hit or null out, with the flag
     * deciding whether touchability is respected.
     */
    Actor hit(float x, float y, boolean touchable);

    Stage getStage();

    boolean hasParent();

    Group getParent();

    /**
     * Conversion methods take and return a Vector2, following Actor's contract of writing the
     * result into the given point.
     */
    Vector2 localToStageCoordinates(Vector2 point);

    Vector2 localToParentCoordinates(Vector2 point);

    Vector2 localToStageRootCoordinates(Vector2 point);

    Vector2 parentToLocalCoordinates(Vector2 point);

    Vector2 localToAscendantCoordinates(Actor ascendant, Vector2 point);

    Vector2 stageToLocalCoordinates(Vector2 point);

    Vector2 screenToLocalCoordinates(Vector2 point);

    void setTouchable(Touchable touchable);
}
