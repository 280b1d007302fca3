/*
 * Shows handle buttons around a selected entity and turns touch gestures on this layer into moves,
 * resizes, scales and rotations of that entity. attachToTarget stores the entity, its Block and
 * the ascendant actor, and invalidate then places or hides the buttons according to the entity's
 * type and selection. touchDown takes a snapshot of the starting scale, rotation, press point and
 * pivot, which pan, zoom and pinch share. pan either moves the entity through the Block or, when
 * the press began on the scale button, scales or rotates it. Taps on the other buttons go to a
 * KnobActionListener. A fling only stores its velocity, and checkChangedInternal must be called
 * every frame to turn that velocity into a fading glide.
 */
package com.evneren.gugu.module.cover.editor.game;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.evneren.gugu.modules.creation.gdx.entity.Block;
import com.evneren.gugu.modules.creation.gdx.entity.CharacterEntity;
import com.evneren.gugu.modules.creation.gdx.entity.IMetaEntity;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.scene2d.AssetActor;
import com.evneren.lib.gdx.scene2d.IActorGestureListenerProxy;
import com.evneren.lib.gdx.scene2d.Layer;

public class KnobMenuLayer extends Layer implements IActorGestureListenerProxy {
    private final AssetActor flipMenuActor;
    private final AssetActor deleteMenuActor;
    private final AssetActor scaleMenuActor;
    private final AssetActor turnAroundMenuActor;
    private final AssetActor switchMenuActor;
    private final AssetActor moreMenuActor;
    /**
     * Null while detached; each gesture handler returns early in that case.
     */
    @Nullable
    private IMetaEntity targetEntity;
    /**
     * initScale and initRotation are snapshots taken at attach and at first-pointer touch down;
     * gestures apply their ratio or angle to these, so repeated callbacks do not compound.
     */
    private float initScale = 1;
    private float initRotation = 1;
    /**
     * Entity pivot in the ascendant's coordinates, captured at touch down as the centre for
     * scale-button distance and angle.
     */
    private float originX;
    private float originY;
    private Actor ascendant;
    /**
     * Press point on the scale button, the reference for the drag's distance ratio and angle.
     */
    private float downX;
    private float downY;
    private Block currentEditBlock;
    /**
     * True only from a first-pointer press on the scale button until touch up or any new touch
     * down; it switches pan from moving to scaling/rotating and blocks fling movement.
     */
    private boolean isDragScaleMenu = false;
    @Nullable
    private KnobActionListener mKnobActionListener;
    private boolean isFling = false;
    private float velX;
    private float velY;
    /**
     * Per-frame velocity decay: 1000 becomes 850, then 722.5, and so on; it takes about 71 frames
     * to drop under the 0.01 stop threshold.
     */
    private static final float FLING_RATE = 0.85f;

    /**
     * All six buttons start hidden and stay hidden until invalidate positions them for a selected
     * target.
     */
    KnobMenuLayer(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer, int zIndex) {
        super(assetManager, batch, shapeRenderer, zIndex);
        flipMenuActor = new AssetActor(assetManager, shapeRenderer, "Images/Create/btn_flip_50.png", 48);
        deleteMenuActor = new AssetActor(assetManager, shapeRenderer, "Images/Create/delete_red.png", 48);
        scaleMenuActor = new AssetActor(assetManager, shapeRenderer, "Images/Create/xz.png", 48);
        turnAroundMenuActor = new AssetActor(assetManager, shapeRenderer, "Images/Create/zs.png", 48);
        switchMenuActor = new AssetActor(assetManager, shapeRenderer, "Images/Create/icon_qiehuan.png", 48);
        moreMenuActor = new AssetActor(assetManager, shapeRenderer, "Images/Create/more.png", 48);

        // Registers a second texture under status 98; invalidate sets the scale button to status
        // 100.
        scaleMenuActor.setStatusTexture(98, "Images/Create/btn_zoom_50.png");

        flipMenuActor.setVisible(false);
        deleteMenuActor.setVisible(false);
        scaleMenuActor.setVisible(false);
        turnAroundMenuActor.setVisible(false);
        switchMenuActor.setVisible(false);
        moreMenuActor.setVisible(false);

        addActor(flipMenuActor);
        addActor(deleteMenuActor);
        addActor(scaleMenuActor);
        addActor(turnAroundMenuActor);
        addActor(switchMenuActor);
        addActor(moreMenuActor);
    }

    public void setKnobActionListener(KnobActionListener knobActionListener) {
        mKnobActionListener = knobActionListener;
    }

    public void setKnobScale(float scale) {
        flipMenuActor.setScale(scale);
        deleteMenuActor.setScale(scale);
        scaleMenuActor.setScale(scale);
        turnAroundMenuActor.setScale(scale);
        switchMenuActor.setScale(scale);
        moreMenuActor.setScale(scale);
    }

    /**
     * Lets a caller tell a hit on any of the six buttons from a hit elsewhere.
     */
    public boolean isTapConsumed(Actor actor) {
        return actor == flipMenuActor || actor == deleteMenuActor || actor == scaleMenuActor || actor == turnAroundMenuActor
                || actor == switchMenuActor || actor == moreMenuActor;
    }

    /**
     * Returning false leaves long presses unhandled here.
     */
    @Override
    public boolean longPress(ActorGestureListener listener, Actor actor, float stageX, float stageY) {
        return false;
    }

    /**
     * Both flags are cleared for every pointer before filtering, so a second finger ends a scale
     * drag and any running fling.
     */
    @Override
    public void touchDown(ActorGestureListener listener, InputEvent event, float x, float y, int pointer, int button) {
        isDragScaleMenu = false;
        isFling = false;
        // only the first pointer starts a drag
        if (pointer != 0) {
            return;
        }
        if (targetEntity == null) {
            return;
        }

        if (!targetEntity.isSelected()) {
            return;
        }

        // Snapshot used by pan, zoom and pinch, which all compute relative to the state at press
        // time.
        initScale = targetEntity.getScaleX();
        initRotation = targetEntity.getRotation();
        // The pivot is local to the entity, so it is converted into the ascendant's space; the
        // pooled vector is returned right after.
        if (listener.getTouchDownTarget() == scaleMenuActor) {
            isDragScaleMenu = true;
            downX = x;
            downY = y;
            Vector2 p = Pools.obtain(Vector2.class);
            float ox = targetEntity.getOriginX();
            float oy = targetEntity.getOriginY();
            p.set(ox, oy);
            targetEntity.localToAscendantCoordinates(ascendant, p);
            originX = p.x;
            originY = p.y;
            Pools.free(p);
        }
    }

    /**
     * Only the scale-drag flag is cleared; a fling recorded before release keeps gliding.
     */
    @Override
    public void touchUp(ActorGestureListener listener, InputEvent event, float x, float y, int pointer, int button) {
        isDragScaleMenu = false;
    }

    /**
     * The button is chosen by the actor that received the touch down, not by the tap position, and
     * the listener is called only when one is set. A tap on the scale button or on anything else
     * reports nothing.
     */
    @Override
    public void tap(ActorGestureListener listener, InputEvent event, float x, float y, int count, int button) {
        if (targetEntity == null) {
            return;
        }

        if (listener.getTouchDownTarget() == deleteMenuActor) {
            if (mKnobActionListener != null) {
                mKnobActionListener.onKnobClicked(KnobAction.DELETE, targetEntity);
            }
        } else if (listener.getTouchDownTarget() == flipMenuActor) {
            if (mKnobActionListener != null) {
                mKnobActionListener.onKnobClicked(KnobAction.FLIP, targetEntity);
            }
        } else if (listener.getTouchDownTarget() == turnAroundMenuActor) {
            if (mKnobActionListener != null) {
                mKnobActionListener.onKnobClicked(KnobAction.TURN, targetEntity);
            }
        } else if (listener.getTouchDownTarget() == moreMenuActor) {
            if (mKnobActionListener != null) {
                mKnobActionListener.onKnobClicked(KnobAction.MORE, targetEntity);
            }
        } else if (listener.getTouchDownTarget() == switchMenuActor) {
            if (mKnobActionListener != null) {
                mKnobActionListener.onKnobClicked(KnobAction.SWITCH, targetEntity);
            }
        }
    }

    /**
     * Only records the velocity; the movement happens frame by frame in checkChangedInternal.
     */
    @Override
    public void fling(ActorGestureListener listener, InputEvent event, float velocityX, float velocityY, int button) {
        isFling = true;
        velX = velocityX;
        velY = velocityY;
    }

    /**
     * Does nothing without a Block. After any change invalidate runs so the buttons follow the
     * entity.
     */
    @Override
    public void pan(ActorGestureListener listener, InputEvent event, float x, float y, float deltaX, float deltaY) {
        if (targetEntity == null) {
            return;
        }
        if (getCurrentEditBlock() != null) {
            if (isDragScaleMenu) {
                // Text entities are resized instead of scaled.
                if (targetEntity instanceof CoverTextEntity) {
                    float txtWidth = targetEntity.getWidth();
                    float txtHeight = targetEntity.getHeight();
                    // The size grows by twice the delta and the entity is then moved back by half
                    // the growth, so it grows on both sides. Example: width 200 and deltaX 10 give
                    // 220, with a move of -10, widening by 10 on each side. The size never goes
                    // below 116 by 96.
                    float newW = txtWidth + deltaX * 2;
                    float newH = txtHeight + deltaY * 2;
                    if (newW < 116) {
                        newW = 116;
                    }
                    if (newH < 96) {
                        newH = 96;
                    }
                    ((CoverTextEntity) targetEntity).setSize(newW, newH);
                    getCurrentEditBlock().moveSelectedEntity(targetEntity, (txtWidth - newW) / 2f, (txtHeight - newH) / 2f);

                    // 计算旋转角度
                    float initAngle = MathUtils.atan2(downY - originY, downX - originX);
                    float currAngle = MathUtils.atan2(y - originY, x - originX);
                    float s = currAngle - initAngle;
                    float degree = s * MathUtils.radiansToDegrees;
                    targetEntity.setRotation(CreationUtil.fixRotation(initRotation + degree));
                } else {
                    // Other entities scale by the ratio of current to initial distance from the
                    // pivot. A press 50 away dragged to 75 gives 1.5, so an initial scale of 2
                    // becomes 3.
                    float scale = Vector2.dst(x, y, originX, originY);
                    float initialDistance = Vector2.dst(downX, downY, originX, originY);
                    float d = scale / initialDistance;
                    targetEntity.setScale(initScale * d);
                    // 计算旋转角度
                    float initAngle = MathUtils.atan2(downY - originY, downX - originX);
                    float currAngle = MathUtils.atan2(y - originY, x - originX);
                    float s = currAngle - initAngle;
                    float degree = s * MathUtils.radiansToDegrees;
                    targetEntity.setRotation(CreationUtil.fixRotation(initRotation + degree));
                }
            } else {
                // A plain drag moves the entity by the pan delta through the Block.
                getCurrentEditBlock().moveSelectedEntity(targetEntity, deltaX, deltaY);
            }
            invalidate();
        }
    }

    /**
     * Two-finger scale relative to the touch-down snapshot; text entities change only when
     * isFreeType is true.
     */
    @Override
    public void zoom(ActorGestureListener listener, InputEvent event, float initialDistance, float distance) {
        if (targetEntity == null) {
            return;
        }
        if (targetEntity instanceof CoverTextEntity) {
            if (!((CoverTextEntity) targetEntity).isFreeType()) {
                return;
            }
        }
        float d = distance / initialDistance;
        targetEntity.setScale(initScale * d);
        invalidate();
    }

    /**
     * Rotation follows the change in angle of the line between the two fingers and applies to
     * every entity type, unlike zoom.
     */
    @Override
    public void pinch(ActorGestureListener listener, InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        if (targetEntity == null) {
            return;
        }
        float initAngle = MathUtils.atan2(initialPointer2.y - initialPointer1.y, initialPointer2.x - initialPointer1.x);
        float currAngle = MathUtils.atan2(pointer2.y - pointer1.y, pointer2.x - pointer1.x);
        float s = currAngle - initAngle;
        float degree = s * MathUtils.radiansToDegrees;
        targetEntity.setRotation(CreationUtil.fixRotation(initRotation + degree));
        invalidate();
    }

    /**
     * Must run once per frame. The velocity decays before it is applied, so the first frame
     * already moves at 0.85 of the fling speed. Example: velX 1000 at a 1/60 s frame moves about
     * 14.2 units.
     */
    public void checkChangedInternal() {
        if (!isFling) return;
        float deltaTime = Gdx.graphics.getDeltaTime();
        velX *= FLING_RATE;
        velY *= FLING_RATE;
        // Each axis snaps to zero below 0.01, and the glide ends once both axes are zero.
        if (Math.abs(velX) < 0.01f) velX = 0;
        if (Math.abs(velY) < 0.01f) velY = 0;
        if (velX == 0 && velY == 0) {
            isFling = false;
            return;
        }
        onFlingDistance(velX * deltaTime, velY * deltaTime);
    }

    /**
     * Movement is skipped during a scale drag; since touchDown clears isFling, a new press stops
     * the glide.
     */
    private void onFlingDistance(float deltaX, float deltaY) {
        if (targetEntity == null) {
            return;
        }
        if (isDragScaleMenu) {
            return;
        }
        if (getCurrentEditBlock() != null) {
            getCurrentEditBlock().moveSelectedEntity(targetEntity, deltaX, deltaY);
            invalidate();
        }
    }

    /**
     * The ascendant given here is the space used for every later pivot and button-position
     * conversion.
     */
    public void attachToTarget(@NonNull IMetaEntity target, @NonNull Block block, @NonNull Actor ascendent) {
        targetEntity = target;
        currentEditBlock = block;
        ascendant = ascendent;
        initScale = targetEntity.getScaleX();
        initRotation = targetEntity.getRotation();
        invalidate();
    }

    /**
     * Block and ascendant are kept; invalidate hides every button because the target is now null.
     */
    public void detachFromTarget() {
        targetEntity = null;
        invalidate();
    }

    /**
     * One pooled vector is reused for every placement and freed at the end. With a selected target
     * the scale button always sits top-right. A character also gets delete top-left, turn
     * bottom-left and more bottom-right. A free-type text gets delete bottom-right and flip
     * bottom-left, while other text gets only delete bottom-left. Any other entity gets delete
     * bottom-right and flip bottom-left.
     */
    private void invalidate() {
        Vector2 p = Pools.obtain(Vector2.class);
        if (targetEntity == null || !targetEntity.isSelected()) {
            scaleMenuActor.setVisible(false);
            deleteMenuActor.setVisible(false);
            turnAroundMenuActor.setVisible(false);
            flipMenuActor.setVisible(false);
            switchMenuActor.setVisible(false);
            moreMenuActor.setVisible(false);
        } else {
            // 缩放菜单按钮总是出现在右上角
            setMenuActorPosition(p, scaleMenuActor, Align.topRight);
            scaleMenuActor.setStatus(100);

            if (targetEntity instanceof CharacterEntity) {
                setMenuActorPosition(p, deleteMenuActor, Align.topLeft);
                setMenuActorPosition(p, turnAroundMenuActor, Align.bottomLeft);
                setMenuActorPosition(p, moreMenuActor, Align.bottomRight);
                flipMenuActor.setVisible(false);
                switchMenuActor.setVisible(false);
            } else if (targetEntity instanceof CoverTextEntity) {
                if (((CoverTextEntity) targetEntity).isFreeType()) {
                    setMenuActorPosition(p, deleteMenuActor, Align.bottomRight);
                    setMenuActorPosition(p, flipMenuActor, Align.bottomLeft);
                    turnAroundMenuActor.setVisible(false);
                    switchMenuActor.setVisible(false);
                    moreMenuActor.setVisible(false);
                } else {
                    setMenuActorPosition(p, deleteMenuActor, Align.bottomLeft);
                    moreMenuActor.setVisible(false);
                    turnAroundMenuActor.setVisible(false);
                    flipMenuActor.setVisible(false);
                    switchMenuActor.setVisible(false);
                }
            } else {
                setMenuActorPosition(p, deleteMenuActor, Align.bottomRight);
                setMenuActorPosition(p, flipMenuActor, Align.bottomLeft);
                turnAroundMenuActor.setVisible(false);
                switchMenuActor.setVisible(false);
                moreMenuActor.setVisible(false);
            }
        }
        Pools.free(p);
    }

    /**
     * Converts the entity's touchable corner for the given alignment into ascendant space, shifts
     * it by the button's origin, and clamps it. x is clamped to 0 through block width minus button
     * width, and y to the block's Y through its top minus button height. Example: with block width
     * 720, button width 48 and origin x 24, a corner at 710 gives 686, clamped to 672.
     */
    private void setMenuActorPosition(Vector2 p, Actor actor, int align) {
        if (targetEntity != null && targetEntity.isSelected() && getCurrentEditBlock() != null) {
            targetEntity.localToAscendantCoordinates(ascendant, p.set(targetEntity.getTouchableX(align), targetEntity.getTouchableY(align)));
            p.x -= actor.getOriginX();
            p.y -= actor.getOriginY();
            if (p.x < 0) {
                p.x = 0;
            }
            if (p.x > getCurrentEditBlock().getWidth() - actor.getWidth()) {
                p.x = getCurrentEditBlock().getWidth() - actor.getWidth();
            }
            if (p.y < getCurrentEditBlock().getY()) {
                p.y = getCurrentEditBlock().getY();
            }
            if (p.y > getCurrentEditBlock().getY() + getCurrentEditBlock().getHeight() - actor.getHeight()) {
                p.y = getCurrentEditBlock().getY() + getCurrentEditBlock().getHeight() - actor.getHeight();
            }
            actor.setPosition(p.x, p.y);
            actor.setVisible(true);
        } else {
            actor.setVisible(false);
        }
    }

    private Block getCurrentEditBlock() {
        return currentEditBlock;
    }

    /**
     * Actions reported to KnobActionListener from button taps.
     */
    public enum KnobAction {
        FLIP, DELETE, SCALE, TURN, SWITCH, MORE
    }

    public interface KnobActionListener {
        void onKnobClicked(KnobAction knobAction, @NonNull IMetaEntity target);
    }
}
