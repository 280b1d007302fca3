/*
 * Joins the drawing and actor contracts. It adds flipping, touchable bounds, selection, click
 * testing, disposal, and notifications that tell a parent when a child's size, rotation, scale or
 * position changed.
 */
package com.evneren.lib.gdx.scene2d;

public interface IEntity extends IDraw, IActor {

    /**
     * Flip state is passed and returned as an int, not a boolean.
     */
    void setFlipX(int flipped);

    int isFlipX();

    void setFlipY(int flipped);

    int isFlipY();

    float getTouchableHeight();

    float getTouchableWidth();

    float getTouchableX(int alignment);

    float getTouchableX();

    float getTouchableY(int alignment);

    float getTouchableY();

    boolean isDisposed();

    void onDispose();

    boolean isEnable();

    void setSelected(boolean selected);

    boolean isSelected();

    boolean isClick(float x, float y);

    void reportSizeChangedToParent(IEntity child);

    void reportRotationChangedToParent(IEntity child);

    void reportScaleChangedToParent(IEntity child);

    void reportPositionChangedToParent(IEntity child);

    void scaleChanged();

    boolean isClickable();

}
