/*
 * Entity typed by the metadata it renders, with a hook to call after that data changes.
 */
package com.evneren.gugu.modules.creation.gdx.entity;

import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.lib.gdx.scene2d.IEntity;

public interface IMetaEntity<T extends MetaData> extends IEntity {

    T getData();

    void onMetaDataChanged();

}
