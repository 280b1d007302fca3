/*
 * Registers the recycler row for a reward question's header, inflated from offer_reward_head_item
 * and bound from NewOfferRewardInfo. The holder passes the item to the top and bottom widgets. It
 * then shows exactly one content block, chosen by type: a shared-object card, a download block, or
 * an image grid. All three blocks are hidden before the choice, so a reused holder never shows its
 * previous item's block.
 */
package com.evneren.gugu.modules.new_offer_reward.widget;

import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardQuestionInfoVal;
import com.evneren.gugu.modules.weibo.item.WeiboInfoImgItem;
import com.evneren.gugu.modules.weibo.item.WeiboInfoSpecialItem;
import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;

public class NewOfferRewardHeaderRegister extends AbsSingleRecyclerRegister<NewOfferRewardQuestionInfoVal.NewOfferRewardInfo> {

    public NewOfferRewardHeaderRegister(){
        super(R.layout.offer_reward_head_item);
    }

    @Override
    public Class<? extends NewOfferRewardQuestionInfoVal.NewOfferRewardInfo> getDataClass() {
        // Tells the register base which data class this row layout takes.
        return NewOfferRewardQuestionInfoVal.NewOfferRewardInfo.class;
    }

    @Override
    public BaseRecyclerHolder<NewOfferRewardQuestionInfoVal.NewOfferRewardInfo> onCreateHolder(View itemView, int viewType) {
        return new NewOfferRewardHeadItem(itemView, viewType);
    }


    /**
     * Child views are looked up once in the constructor and reused across binds.
     */
    private class NewOfferRewardHeadItem extends BaseRecyclerHolder<NewOfferRewardQuestionInfoVal.NewOfferRewardInfo>{
        private NewOfferRewardHeadTopItem mTopItem;
        private NewOfferRewardDownLoadItem mDownLoadItem;
        private NewOfferRewardHeadBottomItem mBottomItem;
        private WeiboInfoSpecialItem mSpecialItem;
        private WeiboInfoImgItem mImgItem;

        NewOfferRewardHeadItem(View itemView, int viewType) {
            super(itemView, viewType);
            init();
        }

        private void init(){
            mTopItem = (NewOfferRewardHeadTopItem) getView(R.id.top);
            mDownLoadItem = (NewOfferRewardDownLoadItem) getView(R.id.down_load);
            mBottomItem = (NewOfferRewardHeadBottomItem) getView(R.id.bottom);
            mSpecialItem = (WeiboInfoSpecialItem) getView(R.id.special_item);
            mImgItem = (WeiboInfoImgItem) getView(R.id.img_item);
        }

        @Override
        public void setData(NewOfferRewardQuestionInfoVal.NewOfferRewardInfo data) {
            super.setData(data);
            if (null != data){
                mTopItem.setData(data);
                mBottomItem.setData(data);
                // Hides all three optional blocks; only the one picked below is made visible
                // again.
                mDownLoadItem.setVisibility(View.GONE);
                mSpecialItem.setVisibility(View.GONE);
                mImgItem.setVisibility(View.GONE);

                // Types 1 and 3 wrap share_obj in a WeiboInfoItemVal, typed by its getObjType, for
                // the shared-object card. share_obj must be non-null here, because getObjType is
                // called on it.
                if (data.type == 1 || (data.type == 3)){
                    mSpecialItem.setVisibility(View.VISIBLE);
                    WeiboInfoItemVal obj = new WeiboInfoItemVal();
                    obj.setType(data.share_obj.getObjType());
                    obj.setShare_obj(data.share_obj);
                    mSpecialItem.setData(obj);
                }else if (data.type == 2){
                    mDownLoadItem.setVisibility(View.VISIBLE);
                    mDownLoadItem.setData(data);
                } else {
                    mImgItem.setVisibility(View.VISIBLE);
                    String[] imgList = new String[data.question_img_list.size()];
                    for (int i=0 ; i<data.question_img_list.size() ; i++){
                        imgList[i] = data.question_img_list.get(i).url;
                    }
                    mImgItem.setData(imgList, data.question_img_list);
                }
            }
        }
    }
}
