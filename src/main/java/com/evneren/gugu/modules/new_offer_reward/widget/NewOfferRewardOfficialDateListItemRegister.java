/*
 * Registers a recycler row from offer_reward_official_date_list_item that shows each String item,
 * as it is, in its tv_time view. The holder looks that TextView up once in its constructor.
 */
package com.evneren.gugu.modules.new_offer_reward.widget;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;

public class NewOfferRewardOfficialDateListItemRegister extends AbsSingleRecyclerRegister<String> {

    public NewOfferRewardOfficialDateListItemRegister(){
        super(R.layout.offer_reward_official_date_list_item);
    }

    @Override
    public Class<? extends String> getDataClass() {
        // Tells the register base that rows of this layout take String items.
        return String.class;
    }

    @Override
    public BaseRecyclerHolder<String> onCreateHolder(View itemView, int viewType) {
        return new NewOfferRewardOfficialDateListItem(itemView, viewType);
    }


    private class NewOfferRewardOfficialDateListItem extends BaseRecyclerHolder<String>{
        private TextView mTvTime;

        NewOfferRewardOfficialDateListItem(View itemView, int viewType) {
            super(itemView, viewType);
            init();
        }

        private void init(){
            mTvTime = getTextView(R.id.tv_time);
        }

        @Override
        public void setData(String data) {
            super.setData(data);
            // A null item leaves the text from the previous bind in place.
            if (null != data){
                mTvTime.setText(data);
            }
        }
    }
}
