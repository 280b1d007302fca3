/*
 * Draws the HeadData header row that ComicAnotherPresenter puts before each section: type 0 gets
 * the serial subtitle with its count, and any other type gets the single subtitle. Only a type 0
 * header with a count above 30 shows the more label and is enabled; tapping it opens
 * MoreSerialsActivity for the user id given to the register.
 */
package com.evneren.gugu.module.comic.another;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;

public class ComicAnotherTipItem extends AbsSingleRecyclerRegister<HeadData> {
    private String userId;

    public ComicAnotherTipItem(String userId) {
        super(R.layout.another_comic_tip_item);
        this.userId = userId;
    }

    @Override
    public Class<? extends HeadData> getDataClass() {
        return HeadData.class;
    }


    @Override
    public BaseRecyclerHolder<HeadData> onCreateHolder(View root, int layout) {
        return new ComicAnotherTipHolder(root, layout);
    }

    private class ComicAnotherTipHolder extends BaseRecyclerHolder<HeadData> {
        private TextView mTvTip = getTextView(R.id.tv_tip_desc);

        private TextView tvMore = getView(R.id.tv_more);

        ComicAnotherTipHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            // The click listener is set once per holder. setEnabled in setData decides whether it
            // fires, since a disabled view does not perform clicks.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MoreSerialsActivity.open(itemView.getContext(), userId);
                }
            });
        }

        @Override
        public void setData(HeadData headData) {
            super.setData(headData);

            if (headData != null) {
                switch (headData.getType()) {
                    case 0:
                        mTvTip.setText(itemView.getResources().getString(R.string.reward_publish_choose_works_subtitle_serial, headData.getCount()));
                        break;
                    default:
                        mTvTip.setText(itemView.getResources().getString(R.string.reward_publish_choose_works_subtitle_single, headData.getCount()));
                        break;
                }
            }
            // Example: a group header with count 31 shows more and can be tapped. A count of 30,
            // or any single-works header, hides it and disables the row.
            if (headData.getCount() > 30 && headData.getType() == 0) {
                tvMore.setVisibility(View.VISIBLE);
                itemView.setEnabled(true);
            }else {
                tvMore.setVisibility(View.GONE);
                itemView.setEnabled(false);
            }
        }


    }
}
