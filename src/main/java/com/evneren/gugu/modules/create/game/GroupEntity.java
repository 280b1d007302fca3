/*
 * Treats a list of drawing entities as one selectable, rotatable unit. The constructor keeps the
 * caller's list, and loadEntity attaches every member to the shared sprite holder, so turning that
 * holder turns the whole group. Alpha, fades and export preparation are passed on to each member,
 * while the group writes its own size and rotation into its GroupData. dissemble detaches the
 * members and returns them with group-relative positions made absolute. destroy queues them for
 * removal and sets the list to null, so the member loops need destroy not to have run yet.
 */
package com.evneren.gugu.modules.create.game;

import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.controllers.EditorController;
import com.evneren.gugu.modules.create.game.data.GroupData;
import com.evneren.gugu.modules.create.game.data.ResData;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.modifier.ease.EaseCubicIn;
import org.andengine.util.modifier.ease.EaseCubicOut;

public class GroupEntity extends DrawEntity {

    /**
     * Held by reference: the constructor does not copy the list, so the clearing done by dissemble
     * and destroy is seen by anyone else holding it.
     */
    private SmartList<DrawEntity> _entityList;

    public GroupEntity(SmartList<DrawEntity> list, GroupData pGroupData, float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager, true);
        _entityList = list;
        _entityData = pGroupData;
        _bounds = new Size(pWidth, pHeight);
        setAtomEntity(true);
        setUserInteractionEnabled(true);

        // Runs last, so the list, data and bounds assigned above are already set.
        initialize();
    }

    @Override public void setAlpha(float pAlpha) {
        super.setAlpha(pAlpha);

        // Members take the group's alpha so that fading the group also fades its contents.
        for (int i = 0; i < _entityList.size(); i++) {
            _entityList.get(i).setAlpha(pAlpha);
        }
    }

    public SmartList<DrawEntity> getEntityList() {
        return _entityList;
    }

    @Override public void prepareForExport() {
        super.prepareForExport();

        // Members are prepared first. The group then stores its size in world units, dividing by
        // WORLD_SCALE and rounding; for example, a width of 300 at a scale of 1.5 gives 200.
        for (int i = 0; i < _entityList.size(); i++) {
            _entityList.get(i).prepareForExport();
        }

        if (_entityData != null) {
            // Bound and frame get the same values, because the group's frame is its own box.
            _entityData.setBoundW(Math.round(getWidth() / WORLD_SCALE));
            _entityData.setBoundH(Math.round(getHeight() / WORLD_SCALE));
            _entityData.setFrameW(Math.round(getWidth() / WORLD_SCALE));
            _entityData.setFrameH(Math.round(getHeight() / WORLD_SCALE));
        }
    }

    @Override public void initialize() {
        super.initialize();
    }

    @Override public void destroy() {
        CreateUtils.trace(this, "destroy() " + _entityList.size());

        // Members are handed to the removal queue rather than detached here. The list is then
        // emptied and nulled before the base destroy runs.
        for (int i = 0; i < _entityList.size(); i++) {
            _removeQueue.add(_entityList.get(i));
        }

        _entityList.clear();
        _entityList = null;

        super.destroy();
    }

    @Override protected void invalidate() {
        super.invalidate();
    }

    @Override public void updateHighlight() {
        if (_selected) {
            if (_boundsLight == null) {
                // The bounds are recomputed from the current size and the holder's rotation on
                // each call, so the dashed box follows the rotated group.
                _bounds = CreateUtils.getMeasuredBounds(getWidth(), getHeight(),
                        _spriteHolder.getRotation());
                // Created on the first selected update. Later calls only resize, clear the fill
                // and rescale the border of the existing node.
                _boundsLight = createBaseNode(_bounds.getWidth(), _bounds.getHeight());
                _baseLayer.attachChild(_boundsLight);
                _boundsLight.setColor(Color.TRANSPARENT);
                Color c = CreateUtils.fromHexString(Constants.TP_HIGHLIGHT_COLOR);
                _boundsLight.setBorder(true, true, true, true, BaseNode.Border.DASHED, c,
                        Constants.TP_DRAW_BORDER, getScaleY());
            } else {
                _bounds = CreateUtils.getMeasuredBounds(getWidth(), getHeight(),
                        _spriteHolder.getRotation());
                _boundsLight.setSize(_bounds.getWidth(), _bounds.getHeight());
                _boundsLight.setColor(Color.TRANSPARENT);
                _boundsLight.setBorderScale(getScaleY());
            }

            // Re-centred on the group whichever branch ran.
            _boundsLight.setPosition(getCenterX(), getCenterY());
        }
    }

    @Override public void fadeIn(boolean instant) {
        // Only members fade; the group node's own alpha is left alone. The animated fade runs from
        // 0 to 1 over twice FADE_IN_DURATION.
        for (int i = 0; i < _entityList.size(); i++) {
            DrawEntity entity = _entityList.get(i);
            if (entity != null) {
                if (instant) {
                    entity.setAlpha(1.0f);
                } else {
                    AlphaModifier modifier = new AlphaModifier(
                            Constants.FADE_IN_DURATION * 2.0f, 0.0f, 1.0f,
                            EaseCubicOut.getInstance());
                    entity.registerEntityModifier(modifier);
                }
            }
        }
    }

    @Override public void fadeInOut() {
        for (int i = 0; i < _entityList.size(); i++) {
            DrawEntity entity = _entityList.get(i);
            // Running modifiers are cleared first so an earlier fade cannot compete. Each member
            // drops from its current alpha to 0, and the finish callback then registers a rise
            // from 0 to 1, each step lasting TP_DRAW_FAST_TRANSITION.
            entity.clearEntityModifiers();
            final float currentAlpha = entity.getAlpha();
            AlphaModifier modifier = new AlphaModifier(Constants.TP_DRAW_FAST_TRANSITION,
                    currentAlpha, 0.0f, EaseCubicOut.getInstance()) {
                @Override public void onModifierFinished(IEntity pItem) {
                    super.onModifierFinished(pItem);
                    AlphaModifier modifier = new AlphaModifier(Constants.TP_DRAW_FAST_TRANSITION,
                            0.0f, 1.0f, EaseCubicIn.getInstance());
                    pItem.registerEntityModifier(modifier);
                }
            };
            entity.registerEntityModifier(modifier);
        }
    }

    @Override protected void loadEntity() {
        // The loop runs in reverse, so the first list entry is attached last and is drawn above
        // the others unless z-order is changed.
        for (int i = _entityList.size() - 1; i >= 0; i--) {
            DrawEntity entity = _entityList.get(i);
            _spriteHolder.attachChild(entity);
        }
    }

    @Override public void rotateEntity(float rotation) {
        // Snapping and the border colour change apply only with clamping on. With it off, the raw
        // angle is used unchanged.
        if (EditorController.isClampEnabled()) {
            // The offset from the nearest multiple of 90 is checked. For example, 92 and 88 leave
            // 2 and -2, which are below the deviation, so the angle snaps to 90 and the border
            // takes the clamp colour.
            float snapped = Math.round(rotation / 90.0) * 90.0f;
            float deviation = rotation - snapped;
            if (Math.abs(deviation) < Constants.TP_ANGLE_CLAMP_DEVIATION) {
                rotation = snapped;
                Color clampColor = CreateUtils.fromHexString(Constants.TP_HIGHLIGHT_CLAMP_COLOR);
                if (_boundsLight != null) {
                    _boundsLight.setBorderColor(clampColor);
                }
            } else {
                Color clampColor = CreateUtils.fromHexString(Constants.TP_HIGHLIGHT_COLOR);
                if (_boundsLight != null) {
                    _boundsLight.setBorderColor(clampColor);
                }
            }
        }

        // The holder and highlight both turn. The angle stored in the data is the snapped one when
        // snapping happened.
        if (_spriteHolder != null) {
            _spriteHolder.setRotation(rotation);
        }
        if (_highlight != null) {
            _highlight.setRotation(rotation);
        }
        needsInvalidate();
        _entityData.setRotation(rotation);
    }

    /**
     * Returns the members as free entities and leaves the group with an empty list, without
     * destroying it. Each position is converted by adding the group's X and Y; for example, a
     * member at (10, 20) in a group at (100, 50) ends at (110, 70). Its data bounds are then set
     * in world units.
     */
    public SmartList<DrawEntity> dissemble() {
        SmartList<DrawEntity> newList = new SmartList<DrawEntity>();

        for (int i = 0; i < _entityList.size(); i++) {
            DrawEntity entity = _entityList.get(i);

            entity.detachSelf();
            entity.setPosition(getX() + entity.getX(), getY() + entity.getY());

            ResData data = entity.getEntityData();
            data.setBoundX(Math.round(entity.getX() / WORLD_SCALE));
            data.setBoundY(Math.round(entity.getY() / WORLD_SCALE));
            newList.add(entity);
        }

        CreateUtils.trace(this, "dissemble() " + newList.size());
        _entityList.clear();

        return newList;
    }
}
