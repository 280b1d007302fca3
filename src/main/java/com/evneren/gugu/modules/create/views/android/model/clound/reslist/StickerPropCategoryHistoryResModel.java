/*
 * Does the same as the character history model, but for sticker props. Row 0 posts editor event 2
 * with argument 4. Any other row posts its dataList entry as a placeholder ResData in event 6,
 * with this model as the sender.
 */
package com.evneren.gugu.modules.create.views.android.model.clound.reslist;

import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.data.ResData;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;

import org.greenrobot.eventbus.EventBus;

public class StickerPropCategoryHistoryResModel extends
                                                    AbsCategoryHistoryResModel {


    public StickerPropCategoryHistoryResModel(int cacheResKey) {
        super(cacheResKey);
    }

    @Override
    protected boolean isBlockSizeDiff() {
        return false;
    }

    @Override
    public void onClickPackageRes(int position) {
        super.onClickPackageRes(position);
        if(position==0){
            EventBus.getDefault().post(new EditorEvent(
                    2,
                    Integer.valueOf(4)));
        } else {
            // Unlike the package-info list models, nothing is written to the cloud cache here and
            // no cloud flag is set.
            ResData resData = ConversionModelManager.createDummyResData(dataList
                    .get(position));
            EventBus.getDefault().post(new EditorEvent(6, resData, this));
        }

    }

}
