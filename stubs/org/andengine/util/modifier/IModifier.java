// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.util.modifier;

public interface IModifier<T> {
    void reset();
    boolean isFinished();
    boolean isAutoUnregisterWhenFinished();
    void setAutoUnregisterWhenFinished(boolean pAutoUnregisterWhenFinished);
    float getSecondsElapsed();
    float getDuration();
    float onUpdate(float pSecondsElapsed, T pItem);
    void addModifierListener(IModifierListener<T> pModifierListener);
    boolean removeModifierListener(IModifierListener<T> pModifierListener);
    IModifier<T> deepCopy() throws DeepCopyNotSupportedException;

    interface IModifierListener<T> {
        void onModifierStarted(IModifier<T> pModifier, T pItem);
        void onModifierFinished(IModifier<T> pModifier, T pItem);
    }

    class DeepCopyNotSupportedException extends RuntimeException {
        public DeepCopyNotSupportedException() { }
    }
}
