// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.scene;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.input.touch.TouchEvent;

/** Root entity; hands touch events to its registered touch areas, then to its scene touch listener. */
public class Scene extends Entity {
    protected final List<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
    private final SparseArray<ITouchArea> mBoundTouchAreas = new SparseArray<ITouchArea>();
    private IOnSceneTouchListener mOnSceneTouchListener;
    private IOnAreaTouchListener mOnAreaTouchListener;
    private IBackground mBackground = new Background(0, 0, 0);
    private boolean mBackgroundEnabled = true;
    private boolean mTouchAreaBindingOnActionDownEnabled;
    private boolean mOnAreaTouchTraversalBackToFront = true;
    private Scene mParentScene, mChildScene;

    public Scene() { }

    public IBackground getBackground() { return mBackground; }
    public void setBackground(IBackground pBackground) { mBackground = pBackground; }
    public boolean isBackgroundEnabled() { return mBackgroundEnabled; }
    public void setBackgroundEnabled(boolean pEnabled) { mBackgroundEnabled = pEnabled; }

    public void registerTouchArea(ITouchArea pTouchArea) { mTouchAreas.add(pTouchArea); }
    public boolean unregisterTouchArea(ITouchArea pTouchArea) { return mTouchAreas.remove(pTouchArea); }
    public void clearTouchAreas() { mTouchAreas.clear(); }
    public List<ITouchArea> getTouchAreas() { return mTouchAreas; }

    public IOnSceneTouchListener getOnSceneTouchListener() { return mOnSceneTouchListener; }
    public void setOnSceneTouchListener(IOnSceneTouchListener pListener) { mOnSceneTouchListener = pListener; }
    public IOnAreaTouchListener getOnAreaTouchListener() { return mOnAreaTouchListener; }
    public void setOnAreaTouchListener(IOnAreaTouchListener pListener) { mOnAreaTouchListener = pListener; }
    public void setTouchAreaBindingOnActionDownEnabled(boolean pEnabled) { mTouchAreaBindingOnActionDownEnabled = pEnabled; if (!pEnabled) mBoundTouchAreas.clear(); }
    public void setOnAreaTouchTraversalBackToFront() { mOnAreaTouchTraversalBackToFront = true; }
    public void setOnAreaTouchTraversalFrontToBack() { mOnAreaTouchTraversalBackToFront = false; }

    public Scene getChildScene() { return mChildScene; }
    public boolean hasChildScene() { return mChildScene != null; }
    public void setChildScene(Scene pChildScene) { mChildScene = pChildScene; pChildScene.mParentScene = this; }
    public void clearChildScene() { mChildScene = null; }
    /**
     * Only detaches this scene from its parent here; AndEngine's back() also clears this scene's
     * own child scene first.
     */
    public void back() { if (mParentScene != null) { mParentScene.clearChildScene(); mParentScene = null; } }

    @Override protected void onManagedUpdate(float pSecondsElapsed) {
        if (mBackground != null) mBackground.onUpdate(pSecondsElapsed);
        super.onManagedUpdate(pSecondsElapsed);
        if (mChildScene != null) mChildScene.onUpdate(pSecondsElapsed);
    }

    public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
        // A child scene that does not handle the event ends dispatch with false in this stub; in
        // AndEngine a child set through setChildScene(Scene) is not touch-modal, so unhandled
        // events fall through to this scene's own touch areas and listener.
        if (mChildScene != null) return mChildScene.onSceneTouchEvent(pSceneTouchEvent);
        int pointer = pSceneTouchEvent.getPointerID();
        float x = pSceneTouchEvent.getX(), y = pSceneTouchEvent.getY();
        if (mTouchAreaBindingOnActionDownEnabled && !pSceneTouchEvent.isActionDown()) {
            ITouchArea bound = mBoundTouchAreas.get(pointer);
            if (bound != null) {
                if (pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel()) mBoundTouchAreas.remove(pointer);
                if (onAreaTouchEvent(pSceneTouchEvent, x, y, bound)) return true;
            }
        }
        List<ITouchArea> areas = new ArrayList<ITouchArea>(mTouchAreas);
        int n = areas.size();
        for (int i = 0; i < n; i++) {
            ITouchArea area = areas.get(mOnAreaTouchTraversalBackToFront ? n - 1 - i : i);
            if (area.contains(x, y) && onAreaTouchEvent(pSceneTouchEvent, x, y, area)) {
                if (mTouchAreaBindingOnActionDownEnabled && pSceneTouchEvent.isActionDown()) mBoundTouchAreas.put(pointer, area);
                return true;
            }
        }
        return mOnSceneTouchListener != null && mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
    }

    private boolean onAreaTouchEvent(TouchEvent pEvent, float pX, float pY, ITouchArea pArea) {
        float[] local = pArea.convertSceneToLocalCoordinates(pX, pY);
        if (pArea.onAreaTouched(pEvent, local[0], local[1])) return true;
        return mOnAreaTouchListener != null && mOnAreaTouchListener.onAreaTouched(pEvent, pArea, local[0], local[1]);
    }
}
