/*
 * Lists the single works of one serial in the single-work layout, with the group header always
 * hidden. The cover's size, placeholder and failure image depend on the work's type. Comic and
 * play singles use 132×83 dp, everything else uses 112×162 dp, and the image URL is requested
 * through TPUtil.parseImg with the same pair of numbers. Clicks reach ItemListener through a
 * position tag on the content view.
 */
package com.evneren.gugu.modules.reward.publish.choose.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.common.model.reward.SingleWorks;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class ChooseWorksBySerialsAdapter extends QuickRecyclerAdapter<SingleWorks> implements View.OnClickListener {
    private ItemListener mItemListener;

    public ChooseWorksBySerialsAdapter(Context context, ItemListener listener) {
        super(context);
        mItemListener = listener;
    }

    @Override
    protected int getLayoutResId(int pos) {
        return R.layout.item_reward_publish_choose_works_single;
    }

    @Override
    protected void convert(@LayoutRes int layoutResId, ViewHolderHelper h, SingleWorks s, int pos) {
        // This list has no groups, so the header in the shared layout is always hidden.
        h.setVisible(R.id.layout_group_title, false);
        // The cover's layout params and images are changed on every bind. Because views are
        // recycled, each switch branch sets width, height, placeholder and failure image, so no
        // row keeps the settings of the row it replaced.
        SimpleDraweeView sdvCover = h.getView(R.id.sdv_cover);

        switch (s.getType()) {
            case ComicSingle:
                sdvCover.getHierarchy().setFailureImage(R.drawable.img5);
                sdvCover.getHierarchy().setPlaceholderImage(R.drawable.img5);
                sdvCover.getLayoutParams().width = ScreenUtil.dpToPx(132);
                sdvCover.getLayoutParams().height = ScreenUtil.dpToPx(83);
                sdvCover.setImageURI(TPUtil.parseImg(s.getImageCover(), 132, 83));
                break;
            case PlaysSingle:
                sdvCover.getHierarchy().setFailureImage(R.drawable.mrt);
                sdvCover.getHierarchy().setPlaceholderImage(R.drawable.mrt);
                sdvCover.getLayoutParams().width = ScreenUtil.dpToPx(132);
                sdvCover.getLayoutParams().height = ScreenUtil.dpToPx(83);
                sdvCover.setImageURI(TPUtil.parseImg(s.getImageCover(), 132, 83));
                break;
            // Covers every other type, including serial types, with the taller portrait cover.
            default:
                sdvCover.getHierarchy().setFailureImage(R.drawable.pic_morentu);
                sdvCover.getHierarchy().setPlaceholderImage(R.drawable.pic_morentu);
                sdvCover.getLayoutParams().width = ScreenUtil.dpToPx(112);
                sdvCover.getLayoutParams().height = ScreenUtil.dpToPx(162);
                sdvCover.setImageURI(TPUtil.parseImg(s.getImageCover(), 112, 162));
                break;
        }
        h.setText(R.id.tv_title, s.getTitle());
        h.setText(R.id.tv_date, s.getTime());
        h.setText(R.id.tv_praise, String.valueOf(s.getPraiseCount()));
        // onClick reads this position back to look up the item. It is written at bind time, so it
        // stays valid only until the data changes and rows are rebound.
        h.setTag(R.id.layout_content, pos);
        h.setOnClickListener(R.id.layout_content, this);
    }

    @Override
    public void onClick(View v) {
        if (mItemListener == null) {
            return;
        }
        if (v.getId() == R.id.layout_content) {
            int pos = (int) v.getTag();
            mItemListener.onItemClick(pos, getItem(pos));
        }
    }

    /**
     * Receives the tapped position and its SingleWorks; the activity turns it into a WorksInfo.
     */
    public interface ItemListener {
        void onItemClick(int pos, SingleWorks item);
    }
}
