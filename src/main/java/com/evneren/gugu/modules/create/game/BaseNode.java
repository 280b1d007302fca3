/*
 * Provides a rectangle node for an AndEngine scene that can draw solid or dashed borders on any of
 * its four edges, hit-test touches down its child tree, and swap the drawing order of DrawEntity
 * children. Border lines are borrowed from GraphicLinePoolManager, attached to an inner _baseLayer
 * entity, and returned to the pool whenever borders are rebuilt or the node is reset. The
 * single-value border setters only clear the _invalidated flag, and onManagedUpdate rebuilds the
 * lines on the next engine update, so several changes cost one rebuild. initialize must run before
 * any border is drawn, either from the constructor or later by the caller when delayInitialize is
 * true.
 */
package com.evneren.gugu.modules.create.game;

import android.opengl.GLES20;

import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.modules.create.manager.GraphicLinePoolManager;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;
import org.andengine.util.adt.list.SmartList;

/**
 * A Rectangle whose own colour acts as the background and whose children include a layer of pooled
 * border lines.
 */
public class BaseNode extends Rectangle
{

    /**
     * Selects how updateBorders draws each enabled edge; NONE draws nothing even when edges are
     * enabled.
     */
    public enum Border
    {
        NONE, SOLID, DASHED
    }

    /**
     * Holds the border lines; created in addChildren and set to null by reset.
     */
    protected Entity _baseLayer;
    /**
     * Pooled lines currently drawn as borders; null until initialize runs and again after reset,
     * which makes updateBorders do nothing.
     */
    protected ArrayList<Line> _borders;
    /**
     * Stroke thickness passed to Line.setLineWidth, not the length of a dash.
     */
    protected float _borderWidth = Constants.TP_DRAW_BORDER;
    protected Border _borderType = Border.NONE;
    /**
     * Divisor for the dash length, so a larger scale gives shorter dashes and gaps; expected to be
     * positive.
     */
    protected float _borderScale = 1;
    protected boolean _topBorder = false;
    protected boolean _bottomBorder = false;
    protected boolean _leftBorder = false;
    protected boolean _rightBorder = false;
    protected Color _borderColor = Color.BLACK;
    protected Color _bgColor = Color.TRANSPARENT;

    /**
     * Must be true for findTouchedNodes to report this node or search below it.
     */
    protected boolean _userInteractionEnabled = false;

    /**
     * True when the drawn borders match the current settings; needsInvalidate clears it and
     * invalidate sets it again.
     */
    private boolean _invalidated = true;

    /**
     * When true, findTouchedNodes treats the node as one target and does not search its children.
     */
    protected boolean isAtomEntity = false;

    public boolean getUserInteractionEnabled()
    {
        return _userInteractionEnabled;
    }

    public void setUserInteractionEnabled(boolean userInteractionEnabled)
    {
        _userInteractionEnabled = userInteractionEnabled;
    }

    public boolean isAtomEntity()
    {
        return isAtomEntity;
    }

    public void setAtomEntity(boolean atomEntity)
    {
        isAtomEntity = atomEntity;
    }

    /**
     * Returns the live child list, not a copy, so changes through it affect drawing order; it can
     * be null, which the null checks in this class allow for.
     */
    public SmartList<IEntity> getChildren()
    {
        return this.mChildren;
    }

    /**
     * Centre in the node's own coordinates: a width of 200 gives 100.
     */
    public float getCenterX()
    {
        return getWidth() * 0.5f;
    }

    public float getCenterY()
    {
        return getHeight() * 0.5f;
    }

    /**
     * With delayInitialize true the caller must call initialize later; until then _borders and
     * _baseLayer are null, so border updates are skipped.
     */
    public BaseNode(float pX, float pY, float width, float height, VertexBufferObjectManager pRectangleVertexBufferObjectManager, boolean delayInitialize)
    {
        super(pX, pY, width, height, pRectangleVertexBufferObjectManager);

        if (!delayInitialize)
        {
            initialize();
        }
    }

    public BaseNode(float pX, float pY, float width, float height, VertexBufferObjectManager pRectangleVertexBufferObjectManager)
    {
        this(pX, pY, width, height, pRectangleVertexBufferObjectManager, false);
    }

    public float getBorderWidth()
    {
        return _borderWidth;
    }

    public void setBorderWidth(float borderWidth)
    {
        this._borderWidth = borderWidth;
        // Only marks the borders stale; the lines are rebuilt in the next onManagedUpdate.
        this.needsInvalidate();
    }

    public Border getBorderType()
    {
        return _borderType;
    }

    public void setBorderType(Border borderType)
    {
        this._borderType = borderType;
        this.needsInvalidate();
    }

    public Color getBorderColor()
    {
        return _borderColor;
    }

    public void setBorderColor(Color color)
    {
        this._borderColor = color;
        this.needsInvalidate();
    }

    /**
     * Keeps the current type, colour and width and only changes which edges are drawn.
     */
    public void setBorder(boolean topBorder, boolean rightBorder, boolean bottomBorder, boolean leftBorder)
    {
        this.setBorder(topBorder, rightBorder, bottomBorder, leftBorder, _borderType, _borderColor, _borderWidth);
    }

    public void setBorder(boolean topBorder, boolean rightBorder, boolean bottomBorder, boolean leftBorder, Border borderType, Color borderColor, float borderWidth, float scale)
    {
        this._borderScale = scale;
        this.setBorder(topBorder, rightBorder, bottomBorder, leftBorder, borderType, borderColor, borderWidth);
    }

    /**
     * Unlike the single-value setters, rebuilds the border lines at once instead of waiting for
     * the next update.
     */
    public void setBorder(boolean topBorder, boolean rightBorder, boolean bottomBorder, boolean leftBorder, Border borderType, Color borderColor, float borderWidth)
    {
        this._borderColor = borderColor;
        this._borderType = borderType;
        this._borderWidth = borderWidth;

        this._topBorder = topBorder;
        this._bottomBorder = bottomBorder;
        this._leftBorder = leftBorder;
        this._rightBorder = rightBorder;

        this.invalidate();
    }

    public void setBorderScale(float borderScale)
    {
        this._borderScale = borderScale;
        this.needsInvalidate();
    }

    /**
     * Re-applies the stored background colour right after the alpha change.
     */
    @Override
    public void setAlpha(float alpha)
    {
        super.setAlpha(alpha);
        setColor(_bgColor);
    }

    public void setBGColor(Color color)
    {
        this._bgColor = color;
        setColor(_bgColor);
    }

    /**
     * Clearing the flag defers the rebuild, so several setter calls in one frame cause one
     * updateBorders call.
     */
    public void needsInvalidate()
    {
        this._invalidated = false;
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed)
    {
        super.onManagedUpdate(pSecondsElapsed);

        // Rebuilds after the base update, so size changes made by entity modifiers during it are
        // picked up in the same frame.
        if (!this._invalidated)
        {
            invalidate();
        }
    }

    /**
     * Creates the border list first; addChildren then attaches _baseLayer, which updateBorders
     * needs to hold the lines.
     */
    public void initialize()
    {
        this._borders = new ArrayList<Line>();

        setBGColor(_bgColor);

        addChildren();
    }

    /**
     * Overrides that add other children keep _baseLayer only if they call this method; without it
     * updateBorders fails on a null layer and logs the error.
     */
    protected void addChildren()
    {
        this._baseLayer = new Entity();

        this.attachChild(_baseLayer);
    }

    /**
     * Rebuilds immediately and marks the borders current, whether or not they were stale.
     */
    protected void invalidate()
    {
        updateBorders();

        this._invalidated = true;
    }

    /**
     * Returns a new, unattached, transparent node the same size as this one, sharing its vertex
     * buffer manager.
     */
    public BaseNode createBaseNode()
    {
        return createBaseNode(this.getWidth(), this.getHeight());
    }

    public BaseNode createBaseNode(float width, float height)
    {
        BaseNode node = new BaseNode(0, 0, width, height, this.getVertexBufferObjectManager());
        node.setColor(new Color(Color.TRANSPARENT));

        return node;
    }

    /**
     * Adds to touchedEntities the deepest enabled nodes under the touch and returns true if any
     * was found. A node with interaction disabled returns false without searching its children.
     * Children are searched from last to first, the order in which they are drawn on top, and the
     * node adds itself only if no child claimed the touch.
     */
    public boolean findTouchedNodes(final Scene scene, final TouchEvent touchEvent, SmartList<BaseNode> touchedEntities)
    {
        if (getUserInteractionEnabled())
        {
            boolean result = false;

            if (this.mChildren != null && !this.isAtomEntity())
            {
                int size = this.mChildren.size();

                if (size > 0)
                {
                    for (int i = size - 1; i >= 0; i--)
                    {
                        IEntity entity = this.mChildren.get(i);

                        if (entity instanceof BaseNode)
                        {
                            // The recursive call is placed before || so every child is still
                            // searched after one matches; several overlapping nodes can be added
                            // for one touch.
                            result = ((BaseNode) entity).findTouchedNodes(scene, touchEvent, touchedEntities) || result;
                        }
                    }
                }
            }

            if (!result)
            {
                final float touchX = touchEvent.getX();
                final float touchY = touchEvent.getY();

                // For example, a touch inside both a parent and one of its enabled child nodes
                // adds only the child.
                if (this instanceof BaseNode && this.containsSceneCoords(touchX, touchY))
                {
                    touchedEntities.add(this);
                    result = true;
                }
            }

            return result;
        }
        else
        {
            return false;
        }
    }

    /**
     * Uses Entity.contains, which takes scene coordinates; findTouchedNodes calls only this method
     * for its hit test.
     */
    public boolean containsSceneCoords(float pX, float pY)
    {
        return this.contains(pX, pY);
    }

    /**
     * Frees children and border lines through reset, then removes the node from its parent;
     * afterwards borders stay empty because _borders is null.
     */
    public void destroy()
    {
        this.reset();

        if (this.hasParent())
        {
            this.detachSelf();
        }

        CreateUtils.trace(this, "destroy:" + this.hashCode());
    }

    /**
     * True when any entity modifier is still registered on this node.
     */
    public boolean hasEntityModifiers()
    {
        return (getEntityModifierCount() > 0);
    }

    /**
     * Also clears the pooled border lines and all children; because _borders becomes null, later
     * border changes draw nothing until initialize is called again.
     */
    @Override
    public void reset()
    {
        if (_baseLayer != null)
        {
            _baseLayer.detachChildren();
            _baseLayer = null;
        }

        if (_borders != null)
        {
            for (Line line : _borders)
            {
                // Each line is detached before it goes back to the pool; a recycle failure is
                // logged and the loop moves on to the next line.
                line.detachSelf();
                try
                {
                    GraphicLinePoolManager.getInstance().recycle(line);
                }
                catch (Exception e)
                {
                    CreateUtils.traceError(this, "recycle line fail.", e);
                }
            }

            _borders.clear();
            _borders = null;
        }

        // Detaches every remaining child of this node.
        this.detachChildren();
    }

    /**
     * 画边框
     */
    protected void updateBorders()
    {
        // Returns early before initialize and after reset.
        if (_borders == null)
        {
            return;
        }

        // Every old line is returned to the pool before new ones are taken, so repeated rebuilds
        // do not grow the number of lines in use.
        for (Line line : _borders)
        {
            line.detachSelf();

            try
            {
                GraphicLinePoolManager.getInstance().recycle(line);
            }
            catch (Exception e)
            {
                CreateUtils.traceError(this, "recycle line fail", e);
            }
        }

        _borders.clear();

        // With NONE the old lines are gone and nothing replaces them.
        if (_borderType == Border.NONE || _borders == null)
        {
            return;
        }

        // One try block covers all edges, so a failure partway leaves the edges drawn so far in
        // place and logs the error.
        try
        {
            if (_borderType == Border.SOLID)
            {
                // top
                if (_topBorder)
                {
                    // The pool may return null, in which case that edge is skipped. A pooled line
                    // may still have a parent from earlier use, and AndEngine refuses to attach an
                    // entity that already has one.
                    Line line = GraphicLinePoolManager.getInstance().getLine();
                    if (line != null)
                    {
                        if (line.hasParent())
                        {
                            line.detachSelf();
                        }

                        line.setLineWidth(_borderWidth);
                        // The top edge sits at y = height and the bottom at y = 0, so local y
                        // grows upward here.
                        line.setPosition(0, getHeight(), getWidth(), getHeight());
                        _baseLayer.attachChild(line);
                        line.setColor(_borderColor);
                        // Standard alpha blending, so translucent border colours mix with what
                        // lies beneath.
                        line.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                        _borders.add(line);
                    }
                }

                // bottom
                if (_bottomBorder)
                {
                    Line line = GraphicLinePoolManager.getInstance().getLine();
                    if (line != null)
                    {
                        if (line.hasParent())
                        {
                            line.detachSelf();
                        }

                        line.setLineWidth(_borderWidth);
                        line.setPosition(0, 0, getWidth(), 0);
                        _baseLayer.attachChild(line);
                        line.setColor(_borderColor);
                        line.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                        _borders.add(line);
                    }
                }

                // left
                if (_leftBorder)
                {
                    Line line = GraphicLinePoolManager.getInstance().getLine();
                    if (line != null)
                    {
                        if (line.hasParent())
                        {
                            line.detachSelf();
                        }

                        line.setLineWidth(_borderWidth);
                        line.setPosition(0, 0, 0, getHeight());
                        _baseLayer.attachChild(line);
                        line.setColor(_borderColor);
                        line.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                        _borders.add(line);
                    }
                }

                // right
                if (_rightBorder)
                {
                    Line line = GraphicLinePoolManager.getInstance().getLine();
                    if (line != null)
                    {
                        if (line.hasParent())
                        {
                            line.detachSelf();
                        }

                        line.setLineWidth(_borderWidth);
                        line.setPosition(getWidth(), 0, getWidth(), getHeight());
                        _baseLayer.attachChild(line);
                        line.setColor(_borderColor);
                        line.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                        _borders.add(line);
                    }
                }
            }
            else if (_borderType == Border.DASHED)
            {
                // Dashes and gaps have the same length dashW, so each step advances two dash
                // lengths. For example, if dashW came to 4 and the width were 10, dashes would
                // cover 0 to 4 and 8 to 10, the last cut short.
                float dashW = Constants.TP_DRAW_DASH_PADDING * 2 / _borderScale;

                // top
                if (_topBorder)
                {
                    for (float step = 0; step < this.getWidth(); step = step + 2 * dashW)
                    {
                        Line line = GraphicLinePoolManager.getInstance().getLine();
                        if (line != null)
                        {
                            if (line.hasParent())
                            {
                                line.detachSelf();
                            }

                            // Here lineWidth is the dash length along the edge; the stroke
                            // thickness stays _borderWidth.
                            float lineWidth = dashW;
                            // Clips the final dash so it does not run past the edge.
                            if (step + dashW > this.getWidth())
                            {
                                lineWidth = this.getWidth() - step;
                            }

                            line.setLineWidth(_borderWidth);
                            line.setPosition(step, getHeight(), lineWidth + step, getHeight());
                            _baseLayer.attachChild(line);
                            line.setColor(_borderColor);
                            line.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                            _borders.add(line);
                        }
                    }
                }

                // bottom
                if (_bottomBorder)
                {
                    for (float step = 0; step < this.getWidth(); step = step + 2 * dashW)
                    {
                        Line line = GraphicLinePoolManager.getInstance().getLine();
                        if (line != null)
                        {
                            if (line.hasParent())
                            {
                                line.detachSelf();
                            }

                            float lineWidth = dashW;
                            if (step + dashW > this.getWidth())
                            {
                                lineWidth = this.getWidth() - step;
                            }

                            line.setLineWidth(_borderWidth);
                            line.setPosition(step, 0, lineWidth + step, 0);
                            _baseLayer.attachChild(line);
                            line.setColor(_borderColor);
                            line.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                            _borders.add(line);
                        }
                    }
                }

                // left
                if (_leftBorder)
                {
                    // Vertical edges step along the height instead of the width, with the same
                    // clipping.
                    for (float step = 0; step < this.getHeight(); step = step + 2 * dashW)
                    {
                        Line line = GraphicLinePoolManager.getInstance().getLine();
                        if (line != null)
                        {
                            if (line.hasParent())
                            {
                                line.detachSelf();
                            }

                            float lineWidth = dashW;
                            if (step + dashW > this.getHeight())
                            {
                                lineWidth = this.getHeight() - step;
                            }

                            line.setLineWidth(_borderWidth);
                            line.setPosition(0, step, 0, lineWidth + step);
                            _baseLayer.attachChild(line);
                            line.setColor(_borderColor);
                            line.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                            _borders.add(line);
                        }
                    }
                }

                // right
                if (_rightBorder)
                {
                    for (float step = 0; step < this.getHeight(); step = step + 2 * dashW)
                    {
                        Line line = GraphicLinePoolManager.getInstance().getLine();
                        if (line != null)
                        {
                            if (line.hasParent())
                            {
                                line.detachSelf();
                            }

                            float lineWidth = dashW;
                            if (step + dashW > this.getHeight())
                            {
                                lineWidth = this.getHeight() - step;
                            }

                            line.setLineWidth(_borderWidth);
                            line.setPosition(getWidth(), step, getWidth(), lineWidth + step);
                            _baseLayer.attachChild(line);
                            line.setColor(_borderColor);
                            line.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                            _borders.add(line);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            CreateUtils.traceError(this, "update border lines fail.", e);
        }
    }

    /**
     * Moves entity one step back: swaps its z-index with the nearest lower DrawEntity child and
     * swaps their slots in mChildren, so the draw order changes without a full sort. Returns false
     * when there are no children or nothing lies below.
     */
    public boolean shiftBackward(DrawEntity entity)
    {
        if (this.mChildren == null)
        {
            return false;
        }

        // For example, with entity at z 5 and a child at z 4, entity becomes 4 and the child 5.
        int currZIndex = entity.getZIndex();
        CreateUtils.trace(this, "shiftBackward() " + currZIndex);
        DrawEntity nextEntity = this.findChildBelow(currZIndex);

        if (nextEntity != null)
        {
            entity.setZIndexWithoutSort(nextEntity.getZIndex());
            nextEntity.setZIndexWithoutSort(currZIndex);

            // Both indices are read before either set call; each set then puts one entity in the
            // other's former slot.
            int oldIndex = this.mChildren.indexOf(nextEntity);
            int newIndex = this.mChildren.indexOf(entity);

            this.mChildren.set(oldIndex, entity);
            this.mChildren.set(newIndex, nextEntity);

            // Visual feedback on the moved entity, given only after a successful swap.
            entity.fadeInOut();

            return true;
        }

        return false;
    }

    /**
     * Finds the DrawEntity child with the highest z-index below zIndex. diffIndex 0 means none
     * found yet, which works because only negative differences are kept; a child with equal
     * z-index, such as the entity itself, is skipped. With zIndex 5 and children at 2, 4 and 7,
     * the diffs are -3, -1 and 2: -3 is taken first, -1 replaces it, 7 is skipped, so the child at
     * 4 is returned.
     */
    private DrawEntity findChildBelow(int zIndex)
    {
        DrawEntity result = null;

        int diffIndex = 0;

        for (IEntity entity : mChildren)
        {
            if (entity instanceof DrawEntity)
            {
                int diff = entity.getZIndex() - zIndex;

                if (diff < 0)
                {
                    if (diff > diffIndex || diffIndex == 0)
                    {
                        result = (DrawEntity) entity;
                        diffIndex = diff;
                    }
                }
            }
        }

        if (result != null)
        {
            CreateUtils.trace(this, "findChildBelow() found " + result.getZIndex() + ", diff " + diffIndex);
        }
        else
        {
            CreateUtils.trace(this, "findChildBelow() not found " + diffIndex);
        }

        return result;
    }

    /**
     * Mirror of shiftBackward toward higher z-index; returns a boxed Boolean, so the literal
     * results are autoboxed.
     */
    public Boolean shiftForward(DrawEntity entity)
    {
        if (this.mChildren == null)
        {
            return false;
        }

        int currZIndex = entity.getZIndex();
        CreateUtils.trace(this, "shiftForward() " + currZIndex);
        DrawEntity nextEntity = this.findChildAbove(currZIndex);

        if (nextEntity != null)
        {
            entity.setZIndexWithoutSort(nextEntity.getZIndex());
            nextEntity.setZIndexWithoutSort(currZIndex);

            int oldIndex = this.mChildren.indexOf(nextEntity);
            int newIndex = this.mChildren.indexOf(entity);

            this.mChildren.set(oldIndex, entity);
            this.mChildren.set(newIndex, nextEntity);

            entity.fadeInOut();

            return true;
        }

        return false;
    }

    /**
     * Mirror of findChildBelow that keeps the smallest positive difference. With zIndex 5 and
     * children at 9, 6 and 3, diff 4 is taken first, 1 replaces it and 3 is skipped, so the child
     * at 6 is returned.
     */
    private DrawEntity findChildAbove(int zIndex)
    {
        DrawEntity result = null;

        int diffIndex = 0;

        for (IEntity entity : mChildren)
        {
            if (entity instanceof DrawEntity)
            {
                int diff = entity.getZIndex() - zIndex;

                if (diff > 0)
                {
                    if (diff < diffIndex || diffIndex == 0)
                    {
                        result = (DrawEntity) entity;
                        diffIndex = diff;
                    }
                }
            }
        }

        if (result != null)
        {
            CreateUtils.trace(this, "findChildAbove() found " + result.getZIndex() + ", diff " + diffIndex);
        }
        else
        {
            CreateUtils.trace(this, "findChildAbove() not found " + diffIndex);
        }

        return result;
    }
}
