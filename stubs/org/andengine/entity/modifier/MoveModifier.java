// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class MoveModifier extends EntityModifier {
    private final float mFromX, mFromY, mToX, mToY;

    public MoveModifier(float pDuration, float pFromX, float pFromY, float pToX, float pToY) { this(pDuration, pFromX, pFromY, pToX, pToY, null, null); }
    public MoveModifier(float pDuration, float pFromX, float pFromY, float pToX, float pToY, IEaseFunction pEaseFunction) { this(pDuration, pFromX, pFromY, pToX, pToY, null, pEaseFunction); }
    public MoveModifier(float pDuration, float pFromX, float pFromY, float pToX, float pToY, IEntityModifierListener pListener) { this(pDuration, pFromX, pFromY, pToX, pToY, pListener, null); }
    public MoveModifier(float pDuration, float pFromX, float pFromY, float pToX, float pToY, IEntityModifierListener pListener, IEaseFunction pEaseFunction) {
        super(pDuration, pListener, pEaseFunction);
        mFromX = pFromX; mFromY = pFromY; mToX = pToX; mToY = pToY;
    }

    @Override protected void onSetInitialValues(IEntity pItem) { pItem.setPosition(mFromX, mFromY); }
    @Override protected void onSetValues(IEntity pItem, float p) { pItem.setPosition(mFromX + (mToX - mFromX) * p, mFromY + (mToY - mFromY) * p); }
}
