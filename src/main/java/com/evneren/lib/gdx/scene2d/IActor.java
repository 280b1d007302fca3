/*
 * Lists the position, size, scale, rotation, origin, hierarchy, hit-test and coordinate-conversion
 * methods of a scene2d actor. Callers can therefore work with an entity through an interface
 * instead of the Actor class.
 */
package com.evneren.lib.gdx.scene2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public interface IActor {

    /**
     * The alignment argument takes libGDX Align flags and selects which point of the bounds the
     * coordinate refers to.
     */
    float getX(int alignment);

    float getX();

    float getY(int alignment);

    float getY();

    float getWidth();

    float getHeight();

    float getScaleX();

    float getScaleY();

    float getRotation();

    float getOriginX();

    float getOriginY();

    Stage getStage();

    boolean hasParent();

    Group getParent();

    void setPosition(float x, float y, int alignment);

    void setPosition(float x, float y);

    void setX(float x);

    void setY(float y);

    void moveBy(float x, float y);

    void setTouchable(Touchable touchable);

    void setScaleX(float scaleX);

    void setScaleY(float scaleY);

    void setScale(float scale);

    void setRotation(float degrees);

    void rotateBy(float amountInDegrees);

    /**
     * With touchable set to true, libGDX's hit ignores actors that cannot be touched and returns
     * null when nothing is hit.
     */
    Actor hit (float x, float y, boolean touchable);

    Vector2 localToParentCoordinates (Vector2 localCoords);

    Vector2 localToStageCoordinates (Vector2 localCoords);

    Vector2 localToAscendantCoordinates (Actor ascendant, Vector2 localCoords);

    Vector2 localToStageRootCoordinates (Vector2 actorCoords);

    Vector2 parentToLocalCoordinates (Vector2 parentCoords);

    Vector2 stageToLocalCoordinates (Vector2 stageCoords);

    Vector2 screenToLocalCoordinates (Vector2 screenCoords);

}
