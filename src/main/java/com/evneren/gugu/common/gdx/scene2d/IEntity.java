/*
 * Combines the drawing and actor contracts with selection, touch bounds, flip state, disposal and
 * callbacks that report transform changes to a parent entity.
 */
package com.evneren.gugu.common.gdx.scene2d;

public interface IEntity extends IDraw, IActor {

    boolean isSelected();

    void setSelected(boolean selected);

    /**
     * Touch bounds are declared separately from the actor's own position and size.
     */
    float getTouchableX();

    float getTouchableX(int alignment);

    float getTouchableY();

    float getTouchableY(int alignment);

    float getTouchableWidth();

    float getTouchableHeight();

    boolean isEnable();

    boolean isDisposed();

    /**
     * Flip state is an int rather than a boolean, the same as FileActor's flipped value.
     */
    int isFlipX();

    int isFlipY();

    void setFlipX(int flipX);

    void setFlipY(int flipY);

    void reportRotationChangedToParent(IEntity parent);

    void reportSizeChangedToParent(IEntity parent);

    void reportPositionChangedToParent(IEntity parent);

    void reportScaleChangedToParent(IEntity parent);

    boolean isClick(float touchX, float touchY);

    boolean isClickable();

    void scaleChanged();

    void onDispose();
}
