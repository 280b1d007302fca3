/*
 * A rectangle node for an AndEngine scene that draws optional solid or dashed border lines taken
 * from the shared GraphicLinePoolManager pool, finds the deepest touched nodes in its subtree, and
 * reorders its DrawEntity children by z-index. The single-property border setters only clear
 * _invalidated, and onManagedUpdate then rebuilds the lines on the next frame through invalidate
 * and updateBorders. Border lines live on _baseLayer and in _borders, both created by initialize,
 * so a node built with nonInitialize set, or one that has been reset, draws no borders. reset
 * returns every pooled line before dropping the lists.
 */
package com.evneren.gugu.create.game;

import com.evneren.gugu.create.manager.GraphicLinePoolManager;
import com.evneren.gugu.utils.Constants;

import java.util.ArrayList;
import java.util.Iterator;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;
import org.andengine.util.adt.list.SmartList;

public class BaseNode extends Rectangle {

	public enum Border {
		NONE,
		SOLID,
		DASHED
	}



	/**
	 * Container the border lines are attached to; created in addChildren and emptied and dropped
	 * by reset.
	 */
	protected Entity _baseLayer;
	/**
	 * Pooled lines currently drawn as borders, kept so each can be detached and returned to the
	 * pool before the next rebuild.
	 */
	protected ArrayList<Line> _borders;
	protected float _borderWidth = Constants.TP_DRAW_BORDER;
	protected Border _borderType = Border.NONE;
	/**
	 * Divides the dash length, so a larger scale gives shorter dashes and gaps.
	 */
	protected float _borderScale = 1.0F;
	protected Boolean _topBorder = false;
	protected Boolean _bottomBorder = false;
	protected Boolean _leftBorder = false;
	protected Boolean _rightBorder = false;
	protected Color _borderColor = Color.BLACK;
	protected Color _bgColor = Color.TRANSPARENT;

	protected Boolean _userInteractionEnabled = false;
	/**
	 * True when the border lines match the settings; false schedules a rebuild on the next
	 * onManagedUpdate.
	 */
	protected Boolean _invalidated = true;
	/**
	 * When true, findTouchedNodes tests only this node and does not search its children.
	 */
	protected Boolean _mouseChildren = false;

	public BaseNode(float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pWidth, pHeight, pVertexBufferObjectManager, false);
	}

	/**
	 * With nonInitialize true, initialize is skipped, leaving _borders and _baseLayer null until
	 * it is called, so no borders are drawn before then.
	 */
	public BaseNode(float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager pVertexBufferObjectManager, Boolean nonInitialize) {
		super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager);

		if (!nonInitialize)
			initialize();
	}

	/**
	 * Half the width: the center in the node's own coordinates, not a scene position.
	 */
	public float getCenterX() {
		return getWidth() * 0.5f;
	}

	public float getCenterY() {
		return getHeight() *0.5f;
	}

	public Boolean getUserInteractionEnabled() {
		return _userInteractionEnabled;
	}



	public void setUserInteractionEnabled(Boolean u) {
		_userInteractionEnabled = u;
	}



	public boolean isMouseChildren() {
		return _mouseChildren;
	}

	public void setMouseChildren(Boolean e) {
		_mouseChildren = e;
	}

	/**
	 * Returns the live child list, not a copy, so changes made through it alter this node's
	 * children.
	 */
	public SmartList<IEntity> getChildren() {
		return mChildren;
	}

	
//////////////////////////////////////////////////////////////////////////////////////////
// Border Attr
////////////////////////////////////////////////////////////////////////////////////////

	public void setBorder(Boolean top, Boolean right, Boolean bottom, Boolean left) {
		// Changes only which edges are drawn, reusing the current type, color and width.
		setBorder(top, right, bottom, left, _borderType, _borderColor, _borderWidth);
	}



	public float getBorderWidth() {
		return _borderWidth;
	}

	/**
	 * Like the other single-property setters, this defers the redraw to the next frame instead of
	 * rebuilding now.
	 */
	public void setBorderWidth(float b) {
		_borderWidth = b;
		_invalidated = false;
	}



	public Border getBorderType() {
		return _borderType;
	}

	public void setBorderType(Border b) {
		_borderType = b;
		_invalidated = false;
	}



	public Color getBorderColor() {
		return _borderColor;
	}

	public void setBorderColor(Color b) {
		_borderColor = b;
		_invalidated = false;
	}



	public void setBorder(Boolean top, Boolean right, Boolean bottom, Boolean left, Border type, Color color, float width, float borderScale) {
		_borderScale = borderScale;
		setBorder(top, right, bottom, left, type, color, width);
	}

	/**
	 * Stores every border setting and rebuilds the lines at once through invalidate, unlike the
	 * single-property setters that wait for the next frame.
	 */
	public void setBorder(Boolean top, Boolean right, Boolean bottom, Boolean left, Border type, Color color, float width) {
		_borderColor = color;
		_borderType = type;
		_borderWidth = width;
		_topBorder = top;
		_bottomBorder = bottom;
		_leftBorder = left;
		_rightBorder = right;
		invalidate();
	}

	public void setBorderScale(float pScale) {
		_borderScale = pScale;
		_invalidated = false;
	}


	@Override
	public void setAlpha(float alpha) {
		super.setAlpha(alpha);
		setColor(_bgColor);
	}

	public void setBGColor(Color color) {
		_bgColor = color;
		setColor(_bgColor);
	}

	public void needsInvalidate() {
		_invalidated = false;
	}

	/**
	 * Runs each frame; a cleared _invalidated flag triggers one rebuild, since invalidate sets it
	 * back to true.
	 */
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if (!_invalidated)
			invalidate();
	}

	/**
	 * Must run before borders can be drawn: it creates the _borders list and the _baseLayer that
	 * the lines are attached to.
	 */
	public void initialize() {
		_borders = new ArrayList<>();
		setBGColor(_bgColor);
		addChildren();
	}

	protected void addChildren() {
		_baseLayer = new Entity();
		attachChild(_baseLayer);
	}

	/**
	 * Rebuilds the lines first, then marks them current.
	 */
	protected void invalidate() {
		updateBorders();
		_invalidated = true;
	}


	public BaseNode createBaseNode() {
		return createBaseNode(getWidth(), getHeight());
	}

	/**
	 * Creates a node at the origin with the given size, sharing this node's vertex buffer manager.
	 */
	public BaseNode createBaseNode(float pW, float pH) {
		return CreateUtils.createBaseNode(0, 0, pW, pH, getVertexBufferObjectManager());
	}

	/**
	 * Collects into result the deepest interactive BaseNodes under the touch point and reports
	 * whether any was found. Children are searched last to first, so the last attached child is
	 * checked first; the recursive call sits before the || found, so every child is searched even
	 * after a hit and several siblings can be added. Only if nothing below matched is this node
	 * itself tested against the touch coordinates.
	 */
	public Boolean findTouchedNodes(Scene scene, TouchEvent touchEvent, SmartList<BaseNode> result) {
		Boolean found = false;
		Class c;
		IEntity entity;
		if (getUserInteractionEnabled()) {
			SmartList<IEntity> children = mChildren;
			if (children != null && !isMouseChildren()) {
				int childrenCount = children.size();
				if (childrenCount > 0) {
					for (int i = childrenCount - 1; i >= 0; i--) {
						c = BaseNode.class;
						entity = children.get(i);
						if(c.isInstance(entity)) {
							BaseNode de = (BaseNode)entity;
							found = de.findTouchedNodes(scene, touchEvent, result) || found;
						}
					}
				}
			}
			if (!found) {
				float sceneTouchEventX = touchEvent.getX();
				float sceneTouchEventY = touchEvent.getY();
				Boolean isBaseNode = BaseNode.class.isInstance(this);
				Boolean isCollided = containsSceneCoords(sceneTouchEventX, sceneTouchEventY);
				if (isBaseNode && isCollided) {
					result.add(this);
					found = true;
				}
			}
		}
		return found;
	}

	/**
	 * Hit-test hook used by findTouchedNodes; the default checks this rectangle's own bounds.
	 */
	public boolean containsSceneCoords(float pX, float pY){
		return contains(pX, pY);
	}

	public void destroy(){
		reset();
	}

    public Boolean hasEntityModifiers() {
        if(getEntityModifierCount() > 0){
            return true;
        }
        return false;
    }

	/**
	 * Clears the border layer, returns each border line to the pool and drops both _baseLayer and
	 * _borders, so later updateBorders calls draw nothing; a failing recycle is printed and the
	 * loop goes on. All remaining children are detached last.
	 */
	@Override
	public void reset() {
		if (_baseLayer != null) {
			_baseLayer.detachChildren();
			_baseLayer = null;
		}
		if (_borders!=null) {
			for (Line line : _borders) {
				line.detachSelf();
				try {
					GraphicLinePoolManager.getInstance().recycle(line);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			_borders.clear();
			_borders = null;
		}
		detachChildren();
	}

	/**
	 * Returns all current lines to the pool, then, if a border type is set and _borders exists,
	 * draws the enabled edges. Top lines lie at y equal to the height and bottom lines at y = 0; a
	 * null line from the pool leaves that segment undrawn.
	 */
	protected void updateBorders() {
		if(_borders!=null) {
			for (Line line : _borders) {
				line.detachSelf();
				try {
					GraphicLinePoolManager.getInstance().recycle(line);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			_borders.clear();
		}
		Line line;
		if (_borderType != Border.NONE && _borders != null) {
			try {
				if (_borderType == Border.SOLID) {
					if (_topBorder) {
						line = GraphicLinePoolManager.getInstance().getLine();
						if(line != null) {
							line.setPosition(0, getHeight(), getWidth(), getHeight());
							_baseLayer.attachChild(line);
							line.setColor(_borderColor);
							line.setBlendFunction(770, 771);
							_borders.add(line);
						}
					}
					if (_bottomBorder) {
						line = GraphicLinePoolManager.getInstance().getLine();
						if(line != null) {
							line.setPosition(0, 0, getWidth(), 0);
							_baseLayer.attachChild(line);
							line.setColor(_borderColor);
							line.setBlendFunction(770, 771);
							_borders.add(line);
						}
					}
					if (_leftBorder) {
						line = GraphicLinePoolManager.getInstance().getLine();
						if(line != null) {
							line.setPosition(0, 0, 0, getHeight());
							_baseLayer.attachChild(line);
							line.setColor(_borderColor);
							line.setBlendFunction(770, 771);
							_borders.add(line);
						}
					}
					if (_rightBorder) {
						line = GraphicLinePoolManager.getInstance().getLine();
						if(line != null) {
							line.setPosition(getWidth(), 0, getWidth(), getHeight());
							_baseLayer.attachChild(line);
							line.setColor(_borderColor);
							line.setBlendFunction(770, 771);
							_borders.add(line);
						}
					}
				}
				else
				if (_borderType == Border.DASHED) {
					// dash length; each dash is followed by a gap of the same length
					float d = Constants.TP_DRAW_PADDING * 2.0f / _borderScale;
					// Example: if d works out to 10 and the width is 85, dashes start at p = 0,
					// 20, 40, 60 and 80; the last would end at 90, past 85, so its length is cut
					// to 5 and the border ends flush at 85.
					float p = 0.0f;
					if (_topBorder) {
						p = 0.0f;
						float e, l;
						while (p < getWidth()) {
							line = GraphicLinePoolManager.getInstance().getLine();
							if(line != null) {
								e = p + d;
								if (e > getWidth())
									l = getWidth() - p;
								else
									l = d;
								line.setPosition(p, getHeight(), p + l, getHeight());
								_baseLayer.attachChild(line);
								line.setColor(_borderColor);
								line.setBlendFunction(770, 771);
								_borders.add(line);
							}
							// p advances even when the pool gave no line, so a miss leaves a wider
							// gap instead of shifting the later dashes.
							p += d * 2.0f;
						}
					}
					if (_bottomBorder) {
						p = 0.0f;
						float e, l;
						while (p < getWidth()) {
							line = GraphicLinePoolManager.getInstance().getLine();
							if(line != null) {
								e = p + d;
								if (e > getWidth())
									l = getWidth() - p;
								else
									l = d;
								line.setPosition(p, 0, p + l, 0);
								_baseLayer.attachChild(line);
								line.setColor(_borderColor);
								line.setBlendFunction(770, 771);
								_borders.add(line);
							}
							p += d * 2.0f;
						}
					}
					if (_leftBorder) {
						p = 0.0f;
						float e, l;
						while (p < getHeight()) {
							line = GraphicLinePoolManager.getInstance().getLine();
							if(line != null) {
								e = p + d;
								if (e > getHeight())
									l = getHeight() - p;
								else
									l = d;
								line.setPosition(0, p, 0, p + l);
								_baseLayer.attachChild(line);
								line.setColor(_borderColor);
								line.setBlendFunction(770, 771);
								_borders.add(line);
							}
							p += d * 2.0f;
						}
					}
					if (_rightBorder) {
						p = 0.0f;
						float e, l;
						while (p < getHeight()) {
							line = GraphicLinePoolManager.getInstance().getLine();
							if(line != null) {
								e = p + d;
								if (e > getHeight())
									l = getHeight() - p;
								else
									l = d;
								line.setPosition(getWidth(), p, getWidth(), p + l);
								_baseLayer.attachChild(line);
								line.setColor(_borderColor);
								line.setBlendFunction(770, 771);
								_borders.add(line);
							}
							p += d * 2.0f;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Moves selectedEntity one step back: it trades z-index with the nearest lower DrawEntity
	 * child and swaps the two in mChildren, so draw order changes without a full sort. Returns
	 * false when there are no children or nothing lies below. Both entities must be direct
	 * children, since their list positions come from indexOf.
	 */
	public Boolean shiftBackward(DrawEntity selectedEntity) {
		Boolean b;
		if (mChildren == null) {
			b = false;
		}
		else {
			int selectedZIndex = selectedEntity.getZIndex();
			CreateUtils.trace(this, "shiftBackward() " + selectedZIndex);
			DrawEntity entity = findChildBelow(selectedZIndex);
			if (entity != null) {
				selectedEntity.setZIndexWithoutSort(entity.getZIndex());
				entity.setZIndexWithoutSort(selectedZIndex);
				int foundIndex = mChildren.indexOf(entity);
				int selectedIndex = mChildren.indexOf(selectedEntity);
				mChildren.set(foundIndex, selectedEntity);
				mChildren.set(selectedIndex, entity);
				selectedEntity.fadeInOut();
				b = true;
			}
			else {
				b = false;
			}
		}
		return b;
	}

	/**
	 * Finds the DrawEntity whose z-index is closest below the given value. Example: selected 5
	 * among 1, 3 and 7 gives d = -4, -2 and 2, and 3 wins because -2 > -4. zDiff = 0 means none
	 * found yet, which works since only negative d are kept; equal z-indexes are skipped.
	 */
	private DrawEntity findChildBelow(int selectedIndex) {
		Iterator<IEntity> it = mChildren.iterator();
		DrawEntity foundEntity = null;
		IEntity entity;
		Class c;
		int d;
		int zDiff = 0;
		while (it.hasNext()) {
			c = DrawEntity.class;
			entity = it.next();
			if(c.isInstance(entity)) {
				d = entity.getZIndex() - selectedIndex;
				if (d < 0 && (d > zDiff || zDiff == 0)) {
					zDiff = d;
					foundEntity = (DrawEntity)entity;
				}
			}
		}
		if (foundEntity != null)
			CreateUtils.trace(this, "findChildBelow() found " + foundEntity.getZIndex() + ", diff " + zDiff);
		else
			CreateUtils.trace(this, "findChildBelow() not found " + zDiff);
		return foundEntity;
	}

	/**
	 * Mirror of shiftBackward, trading places with the nearest higher z-index instead.
	 */
	public Boolean shiftForward(DrawEntity selectedEntity) {
		Boolean b;
		if (mChildren == null) {
			b = false;
		}
		else {
			int selectedZIndex = selectedEntity.getZIndex();
			CreateUtils.trace(this, "shiftForward() " + selectedZIndex);
			DrawEntity entity = findChildAbove(selectedZIndex);
			if (entity != null) {
				selectedEntity.setZIndexWithoutSort(entity.getZIndex());
				entity.setZIndexWithoutSort(selectedZIndex);
                int foundIndex = mChildren.indexOf(entity);
                int selectedIndex = mChildren.indexOf(selectedEntity);
                mChildren.set(foundIndex, selectedEntity);
                mChildren.set(selectedIndex, entity);
                selectedEntity.fadeInOut();
				b = true;
			}
			else {
				b = false;
			}
	    }
	    return b;
	}

	/**
	 * Mirror of findChildBelow: keeps the smallest positive difference, so 7 is chosen above 5
	 * among 1, 3 and 7.
	 */
	private DrawEntity findChildAbove(int selectedIndex) {
		Iterator<IEntity> it = mChildren.iterator();
		DrawEntity foundEntity = null;
		IEntity entity;
		Class c;
		int d;
		int zDiff = 0;
		while (it.hasNext()) {
			c = DrawEntity.class;
			entity = it.next();
			if(c.isInstance(entity)) {
				d = entity.getZIndex() - selectedIndex;
				if (d > 0 && (d < zDiff || zDiff == 0)) {
					zDiff = d;
					foundEntity = (DrawEntity)entity;
				}
			}
		}
		if (foundEntity != null)
			CreateUtils.trace(this, "findChildAbove() found " + foundEntity.getZIndex() + ", diff " + zDiff);
		else
			CreateUtils.trace(this, "findChildAbove() not found " + zDiff);
		return foundEntity;
	}
	
}
