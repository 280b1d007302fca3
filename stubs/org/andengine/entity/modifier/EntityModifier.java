// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.modifier;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

/** Time-based modifier: over getDuration() seconds it moves a value from its start to its end through an ease function. */
public abstract class EntityModifier implements IEntityModifier {
    protected final float mDuration;
    protected final IEaseFunction mEaseFunction;
    protected float mSecondsElapsed;
    protected boolean mFinished;
    private boolean mStarted;
    private boolean mAutoUnregisterWhenFinished = true;
    private final List<IModifier.IModifierListener<IEntity>> mListeners = new ArrayList<IModifier.IModifierListener<IEntity>>(2);

    protected EntityModifier(float pDuration, IEntityModifierListener pListener, IEaseFunction pEaseFunction) {
        mDuration = pDuration;
        mEaseFunction = pEaseFunction == null ? EaseLinear.getInstance() : pEaseFunction;
        if (pListener != null) mListeners.add(pListener);
    }

    protected abstract void onSetInitialValues(IEntity pItem);
    protected abstract void onSetValues(IEntity pItem, float pPercentageDone);

    @Override public float onUpdate(float pSecondsElapsed, IEntity pItem) {
        if (mFinished) return 0;
        if (!mStarted) {
            mStarted = true;
            onSetInitialValues(pItem);
            onModifierStarted(pItem);
        }
        float used = Math.min(pSecondsElapsed, Math.max(0, mDuration - mSecondsElapsed));
        mSecondsElapsed += used;
        onSetValues(pItem, mDuration <= 0 ? 1 : mEaseFunction.getPercentage(mSecondsElapsed, mDuration));
        if (mSecondsElapsed >= mDuration) {
            mFinished = true;
            onModifierFinished(pItem);
        }
        return used;
    }

    protected void onModifierStarted(IEntity pItem) {
        for (IModifier.IModifierListener<IEntity> l : new ArrayList<IModifier.IModifierListener<IEntity>>(mListeners)) l.onModifierStarted(this, pItem);
    }

    protected void onModifierFinished(IEntity pItem) {
        for (IModifier.IModifierListener<IEntity> l : new ArrayList<IModifier.IModifierListener<IEntity>>(mListeners)) l.onModifierFinished(this, pItem);
    }

    @Override public void reset() { mSecondsElapsed = 0; mFinished = false; mStarted = false; }
    @Override public boolean isFinished() { return mFinished; }
    @Override public boolean isAutoUnregisterWhenFinished() { return mAutoUnregisterWhenFinished; }
    @Override public void setAutoUnregisterWhenFinished(boolean pAutoUnregisterWhenFinished) { mAutoUnregisterWhenFinished = pAutoUnregisterWhenFinished; }
    @Override public float getSecondsElapsed() { return mSecondsElapsed; }
    @Override public float getDuration() { return mDuration; }
    @Override public void addModifierListener(IModifier.IModifierListener<IEntity> pListener) { if (pListener != null) mListeners.add(pListener); }
    @Override public boolean removeModifierListener(IModifier.IModifierListener<IEntity> pListener) { return mListeners.remove(pListener); }
    /**
     * Every subclass inherits this throw, so copying an AlphaModifier, MoveModifier or
     * ScaleModifier fails in this stub, unlike AndEngine, where each of these classes overrides
     * deepCopy to return a new copy of itself.
     */
    @Override public IEntityModifier deepCopy() throws DeepCopyNotSupportedException { throw new DeepCopyNotSupportedException(); }
}
