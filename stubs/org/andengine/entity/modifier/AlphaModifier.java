// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class AlphaModifier extends EntityModifier {
    private final float mFrom, mTo;

    public AlphaModifier(float pDuration, float pFromAlpha, float pToAlpha) { this(pDuration, pFromAlpha, pToAlpha, null, null); }
    public AlphaModifier(float pDuration, float pFromAlpha, float pToAlpha, IEaseFunction pEaseFunction) { this(pDuration, pFromAlpha, pToAlpha, null, pEaseFunction); }
    public AlphaModifier(float pDuration, float pFromAlpha, float pToAlpha, IEntityModifierListener pListener) { this(pDuration, pFromAlpha, pToAlpha, pListener, null); }
    public AlphaModifier(float pDuration, float pFromAlpha, float pToAlpha, IEntityModifierListener pListener, IEaseFunction pEaseFunction) {
        super(pDuration, pListener, pEaseFunction);
        mFrom = pFromAlpha; mTo = pToAlpha;
    }

    @Override protected void onSetInitialValues(IEntity pItem) { pItem.setAlpha(mFrom); }
    @Override protected void onSetValues(IEntity pItem, float p) { pItem.setAlpha(mFrom + (mTo - mFrom) * p); }
}
