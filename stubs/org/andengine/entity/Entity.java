// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.adt.color.Color;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.adt.transformation.Transformation;

/** Scene-graph node. Children stay ordered by z-index (attach inserts in order, setZIndex re-sorts). Coordinates are y-up; the position is where the anchor centre (default the middle) sits in the parent. */
public class Entity implements IEntity {
    protected SmartList<IEntity> mChildren;
    protected IEntity mParent;
    protected boolean mDisposed;
    protected boolean mVisible = true;
    protected boolean mCullingEnabled;
    protected boolean mIgnoreUpdate;
    protected boolean mChildrenVisible = true;
    protected boolean mChildrenIgnoreUpdate;
    protected int mZIndex;
    protected int mTag = TAG_INVALID;
    protected Object mUserData;
    protected Rect mMask;
    protected float mX, mY, mWidth, mHeight;
    protected float mRotation;
    protected float mScaleX = 1, mScaleY = 1;
    protected float mRotationCenterX = 0.5f, mRotationCenterY = 0.5f;
    protected float mScaleCenterX = 0.5f, mScaleCenterY = 0.5f;
    protected float mAnchorCenterX = 0.5f, mAnchorCenterY = 0.5f;
    protected final Color mColor = new Color(Color.WHITE);
    private final float mInitialX, mInitialY;
    private List<IEntityModifier> mEntityModifiers;
    private List<IUpdateHandler> mUpdateHandlers;

    public Entity() { this(0, 0); }
    public Entity(float pX, float pY) { this(pX, pY, 0, 0); }
    public Entity(float pX, float pY, float pWidth, float pHeight) {
        mX = mInitialX = pX; mY = mInitialY = pY; mWidth = pWidth; mHeight = pHeight;
    }

    // --- position, size, rotation, scale ---
    @Override public float getX() { return mX; }
    @Override public float getY() { return mY; }
    @Override public void setX(float pX) { mX = pX; }
    @Override public void setY(float pY) { mY = pY; }
    @Override public void setPosition(float pX, float pY) { mX = pX; mY = pY; }
    @Override public void setPosition(IEntity pOther) { setPosition(pOther.getX(), pOther.getY()); }
    @Override public float getWidth() { return mWidth; }
    @Override public float getHeight() { return mHeight; }
    @Override public void setWidth(float pWidth) { mWidth = pWidth; }
    @Override public void setHeight(float pHeight) { mHeight = pHeight; }
    @Override public void setSize(float pWidth, float pHeight) { setWidth(pWidth); setHeight(pHeight); }
    @Override public float getWidthScaled() { return getWidth() * mScaleX; }
    @Override public float getHeightScaled() { return getHeight() * mScaleY; }
    @Override public float getRotation() { return mRotation; }
    @Override public void setRotation(float pRotation) { mRotation = pRotation; }
    @Override public float getRotationCenterX() { return mRotationCenterX; }
    @Override public float getRotationCenterY() { return mRotationCenterY; }
    @Override public void setRotationCenter(float pX, float pY) { mRotationCenterX = pX; mRotationCenterY = pY; }
    @Override public boolean isScaled() { return mScaleX != 1 || mScaleY != 1; }
    @Override public float getScaleX() { return mScaleX; }
    @Override public float getScaleY() { return mScaleY; }
    @Override public void setScale(float pScale) { mScaleX = pScale; mScaleY = pScale; }
    @Override public void setScale(float pScaleX, float pScaleY) { mScaleX = pScaleX; mScaleY = pScaleY; }
    @Override public void setScaleX(float pScaleX) { mScaleX = pScaleX; }
    @Override public void setScaleY(float pScaleY) { mScaleY = pScaleY; }
    @Override public float getScaleCenterX() { return mScaleCenterX; }
    @Override public float getScaleCenterY() { return mScaleCenterY; }
    @Override public void setScaleCenter(float pX, float pY) { mScaleCenterX = pX; mScaleCenterY = pY; }
    @Override public float getAnchorCenterX() { return mAnchorCenterX; }
    @Override public float getAnchorCenterY() { return mAnchorCenterY; }
    @Override public void setAnchorCenter(float pX, float pY) { mAnchorCenterX = pX; mAnchorCenterY = pY; }

    // --- colour and flags ---
    @Override public Color getColor() { return mColor; }
    @Override public void setColor(Color pColor) { mColor.set(pColor); }
    @Override public void setColor(float pRed, float pGreen, float pBlue) { mColor.set(pRed, pGreen, pBlue); }
    @Override public void setColor(float pRed, float pGreen, float pBlue, float pAlpha) { mColor.set(pRed, pGreen, pBlue, pAlpha); }
    @Override public float getRed() { return mColor.getRed(); }
    @Override public float getGreen() { return mColor.getGreen(); }
    @Override public float getBlue() { return mColor.getBlue(); }
    @Override public float getAlpha() { return mColor.getAlpha(); }
    @Override public void setRed(float pRed) { mColor.setRed(pRed); }
    @Override public void setGreen(float pGreen) { mColor.setGreen(pGreen); }
    @Override public void setBlue(float pBlue) { mColor.setBlue(pBlue); }
    @Override public void setAlpha(float pAlpha) { mColor.setAlpha(pAlpha); }
    @Override public boolean isVisible() { return mVisible; }
    @Override public void setVisible(boolean pVisible) { mVisible = pVisible; }
    @Override public boolean isCullingEnabled() { return mCullingEnabled; }
    @Override public void setCullingEnabled(boolean pCullingEnabled) { mCullingEnabled = pCullingEnabled; }
    @Override public boolean isChildrenVisible() { return mChildrenVisible; }
    @Override public void setChildrenVisible(boolean pChildrenVisible) { mChildrenVisible = pChildrenVisible; }
    @Override public boolean isIgnoreUpdate() { return mIgnoreUpdate; }
    @Override public void setIgnoreUpdate(boolean pIgnoreUpdate) { mIgnoreUpdate = pIgnoreUpdate; }
    @Override public boolean isChildrenIgnoreUpdate() { return mChildrenIgnoreUpdate; }
    @Override public void setChildrenIgnoreUpdate(boolean pChildrenIgnoreUpdate) { mChildrenIgnoreUpdate = pChildrenIgnoreUpdate; }
    @Override public int getTag() { return mTag; }
    @Override public void setTag(int pTag) { mTag = pTag; }
    @Override public Object getUserData() { return mUserData; }
    @Override public void setUserData(Object pUserData) { mUserData = pUserData; }
    /** Clipping area for drawing; kept only, as nothing is drawn. */
    @Override public Rect getMask() { return mMask; }
    @Override public void setMask(Rect pMask) { mMask = pMask; }
    @Override public int getZIndex() { return mZIndex; }
    /** Also re-sorts the parent's children by z-index (stable). */
    @Override public void setZIndex(int pZIndex) {
        mZIndex = pZIndex;
        // AndEngine's setZIndex only stores the value and leaves the reordering to a later
        // sortChildren call.
        if (mParent != null) mParent.sortChildren();
    }
    @Override public void setZIndexWithoutSort(int pZIndex) { mZIndex = pZIndex; }
    @Override public boolean isDisposed() { return mDisposed; }
    /**
     * A second call passes silently here, while AndEngine throws AlreadyDisposedException when an
     * entity is disposed twice.
     */
    @Override public void dispose() { mDisposed = true; }

    // --- hierarchy ---
    @Override public boolean hasParent() { return mParent != null; }
    @Override public IEntity getParent() { return mParent; }
    @Override public void setParent(IEntity pParent) { mParent = pParent; }
    @Override public int getChildCount() { return mChildren == null ? 0 : mChildren.size(); }
    @Override public IEntity getChildByIndex(int pIndex) { return mChildren == null ? null : mChildren.get(pIndex); }
    @Override public IEntity getFirstChild() { return mChildren == null ? null : mChildren.getFirst(); }
    @Override public IEntity getLastChild() { return mChildren == null ? null : mChildren.getLast(); }
    @Override public IEntity getChildByTag(int pTag) {
        if (mChildren != null) for (IEntity child : mChildren) if (child.getTag() == pTag) return child;
        return null;
    }

    @Override public void attachChild(IEntity pEntity) {
        if (pEntity.hasParent()) throw new IllegalStateException("pEntity '" + pEntity.getClass().getSimpleName() + "' already has a parent");
        if (mChildren == null) mChildren = new SmartList<IEntity>(4);
        int i = mChildren.size();
        while (i > 0 && mChildren.get(i - 1).getZIndex() > pEntity.getZIndex()) i--;
        mChildren.add(i, pEntity);
        pEntity.setParent(this);
        pEntity.onAttached();
    }

    @Override public boolean detachChild(IEntity pEntity) {
        if (mChildren == null || !mChildren.remove(pEntity)) return false;
        pEntity.setParent(null);
        pEntity.onDetached();
        return true;
    }

    @Override public void detachChildren() {
        if (mChildren == null) return;
        List<IEntity> old = new ArrayList<IEntity>(mChildren);
        mChildren.clear();
        for (IEntity child : old) { child.setParent(null); child.onDetached(); }
    }

    @Override public boolean detachSelf() { return mParent != null && mParent.detachChild(this); }
    @Override public void onAttached() { }
    @Override public void onDetached() { }
    @Override public void sortChildren() { sortChildren(true); }
    /** Stable insertion sort by z-index through set(), so iterations over the children are not invalidated. */
    @Override public void sortChildren(boolean pImmediate) {
        // pImmediate is ignored and the sort always happens now; AndEngine with false only marks
        // the sort as pending until the next draw.
        if (mChildren == null) return;
        for (int i = 1; i < mChildren.size(); i++) {
            IEntity e = mChildren.get(i);
            int j = i;
            while (j > 0 && mChildren.get(j - 1).getZIndex() > e.getZIndex()) { mChildren.set(j, mChildren.get(j - 1)); j--; }
            if (j != i) mChildren.set(j, e);
        }
    }

    // --- modifiers and update handlers ---
    @Override public void registerEntityModifier(IEntityModifier pEntityModifier) {
        if (mEntityModifiers == null) mEntityModifiers = new ArrayList<IEntityModifier>(4);
        mEntityModifiers.add(pEntityModifier);
    }
    @Override public boolean unregisterEntityModifier(IEntityModifier pEntityModifier) { return mEntityModifiers != null && mEntityModifiers.remove(pEntityModifier); }
    @Override public void clearEntityModifiers() { if (mEntityModifiers != null) mEntityModifiers.clear(); }
    @Override public int getEntityModifierCount() { return mEntityModifiers == null ? 0 : mEntityModifiers.size(); }
    @Override public void registerUpdateHandler(IUpdateHandler pUpdateHandler) {
        if (mUpdateHandlers == null) mUpdateHandlers = new ArrayList<IUpdateHandler>(4);
        mUpdateHandlers.add(pUpdateHandler);
    }
    @Override public boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler) { return mUpdateHandlers != null && mUpdateHandlers.remove(pUpdateHandler); }
    @Override public void clearUpdateHandlers() { if (mUpdateHandlers != null) mUpdateHandlers.clear(); }
    @Override public int getUpdateHandlerCount() { return mUpdateHandlers == null ? 0 : mUpdateHandlers.size(); }

    @Override public void onUpdate(float pSecondsElapsed) { if (!mIgnoreUpdate) onManagedUpdate(pSecondsElapsed); }

    /** Runs the entity modifiers, then the update handlers, then the children. */
    protected void onManagedUpdate(float pSecondsElapsed) {
        if (mEntityModifiers != null && !mEntityModifiers.isEmpty()) {
            for (IEntityModifier m : new ArrayList<IEntityModifier>(mEntityModifiers)) {
                m.onUpdate(pSecondsElapsed, this);
                if (m.isFinished() && m.isAutoUnregisterWhenFinished()) mEntityModifiers.remove(m);
            }
        }
        if (mUpdateHandlers != null && !mUpdateHandlers.isEmpty()) {
            for (IUpdateHandler h : new ArrayList<IUpdateHandler>(mUpdateHandlers)) h.onUpdate(pSecondsElapsed);
        }
        if (mChildren != null && !mChildrenIgnoreUpdate && !mChildren.isEmpty()) {
            for (IEntity child : new ArrayList<IEntity>(mChildren)) child.onUpdate(pSecondsElapsed);
        }
    }

    /** Back to the constructed position with no rotation, unit scale, white colour and default flags; modifiers and children are reset too. */
    @Override public void reset() {
        mVisible = true; mCullingEnabled = false; mIgnoreUpdate = false; mChildrenVisible = true; mChildrenIgnoreUpdate = false;
        mX = mInitialX; mY = mInitialY; mRotation = 0; mScaleX = 1; mScaleY = 1;
        mColor.set(Color.WHITE);
        if (mEntityModifiers != null) for (IEntityModifier m : mEntityModifiers) m.reset();
        if (mChildren != null) for (IEntity child : new ArrayList<IEntity>(mChildren)) child.reset();
    }

    // --- transformations and touch ---
    @Override public Transformation getLocalToParentTransformation() {
        float w = getWidth(), h = getHeight();
        Transformation t = new Transformation();
        t.postTranslate(-mScaleCenterX * w, -mScaleCenterY * h).postScale(mScaleX, mScaleY).postTranslate(mScaleCenterX * w, mScaleCenterY * h);
        t.postTranslate(-mRotationCenterX * w, -mRotationCenterY * h).postRotate(mRotation).postTranslate(mRotationCenterX * w, mRotationCenterY * h);
        return t.postTranslate(mX - mAnchorCenterX * w, mY - mAnchorCenterY * h);
    }
    @Override public Transformation getParentToLocalTransformation() { return getLocalToParentTransformation().invert(); }
    @Override public Transformation getLocalToSceneTransformation() {
        Transformation t = getLocalToParentTransformation();
        return mParent == null ? t : t.postConcat(mParent.getLocalToSceneTransformation());
    }
    @Override public Transformation getSceneToLocalTransformation() { return getLocalToSceneTransformation().invert(); }

    @Override public float[] convertLocalToSceneCoordinates(float pX, float pY) {
        // A fresh array on each call; AndEngine fills one shared array, so there the result has to
        // be copied before the next conversion.
        float[] p = { pX, pY };
        getLocalToSceneTransformation().transform(p);
        return p;
    }
    @Override public float[] convertSceneToLocalCoordinates(float pX, float pY) {
        // Also a fresh array each time, unlike AndEngine's shared one.
        float[] p = { pX, pY };
        getSceneToLocalTransformation().transform(p);
        return p;
    }
    @Override public float[] convertLocalCoordinatesToSceneCoordinates(float pX, float pY) { return convertLocalToSceneCoordinates(pX, pY); }
    @Override public float[] convertSceneCoordinatesToLocalCoordinates(float pX, float pY) { return convertSceneToLocalCoordinates(pX, pY); }
    @Override public float[] getSceneCenterCoordinates() { return convertLocalToSceneCoordinates(getWidth() * 0.5f, getHeight() * 0.5f); }

    /** Whether the scene point lies on this entity's (transformed) rectangle. */
    @Override public boolean contains(float pX, float pY) {
        float[] p = convertSceneToLocalCoordinates(pX, pY);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= getWidth() && p[1] <= getHeight();
    }
    @Override public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) { return false; }
}
