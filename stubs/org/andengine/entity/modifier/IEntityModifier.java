// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier<IEntity> {
    @Override IEntityModifier deepCopy() throws DeepCopyNotSupportedException;

    interface IEntityModifierListener extends IModifier.IModifierListener<IEntity> { }
}
