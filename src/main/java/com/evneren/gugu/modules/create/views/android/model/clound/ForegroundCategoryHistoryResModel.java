/*
 * History list for foreground resources, keyed in the base class by the cache key passed in. A
 * click on the back item posts an EditorEvent. A click on an entry converts it to ResData and
 * posts it, with this model as the event source.
 */
package com.evneren.gugu.modules.create.views.android.model.clound;

import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.data.ResData;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.AbsCategoryHistoryResModel;

import org.greenrobot.eventbus.EventBus;

public class ForegroundCategoryHistoryResModel extends AbsCategoryHistoryResModel {

    public ForegroundCategoryHistoryResModel(int cacheResKey) {
        super(cacheResKey);
    }

    @Override
    protected boolean isBlockSizeDiff() {
        // Always reports true, whatever the current block size.
        return true;
    }

    @Override
    public void onClickPackageRes(int position) {
        super.onClickPackageRes(position);
        // Position 0 posts EditorEvent(2, 6), the same event as the foreground back items.
        if(position == 0) {
            EventBus.getDefault().post(new EditorEvent(2, Integer.valueOf(6)));
        } else {
            // The entry is converted with ConversionModelManager.createDummyFgData. The posted
            // event is EditorEvent(5, resData, this), which, unlike the package list click, also
            // carries this model.
            ResData resData = ConversionModelManager.createDummyFgData(dataList.get(position));
            EventBus.getDefault().post(new EditorEvent(5, resData, this));
        }

    }
}
