// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class ScaleModifier extends EntityModifier {
    private final float mFrom, mTo;

    public ScaleModifier(float pDuration, float pFromScale, float pToScale) { this(pDuration, pFromScale, pToScale, null, null); }
    public ScaleModifier(float pDuration, float pFromScale, float pToScale, IEaseFunction pEaseFunction) { this(pDuration, pFromScale, pToScale, null, pEaseFunction); }
    public ScaleModifier(float pDuration, float pFromScale, float pToScale, IEntityModifierListener pListener) { this(pDuration, pFromScale, pToScale, pListener, null); }
    public ScaleModifier(float pDuration, float pFromScale, float pToScale, IEntityModifierListener pListener, IEaseFunction pEaseFunction) {
        super(pDuration, pListener, pEaseFunction);
        mFrom = pFromScale; mTo = pToScale;
    }

    @Override protected void onSetInitialValues(IEntity pItem) { pItem.setScale(mFrom); }
    @Override protected void onSetValues(IEntity pItem, float p) { pItem.setScale(mFrom + (mTo - mFrom) * p); }
}
