/*
 * Binds a mixed list of SerialsWorks and SingleWorks, choosing the row layout by item type and
 * putting a counted group header above the first row of each group. onDataChanged recounts the
 * serial and single items from the list it receives, and convert puts those counts into the
 * headers. Each row's content view carries its position as a tag, so one onClick serves every row
 * and reports the item to ItemListener.
 */
package com.evneren.gugu.modules.reward.publish.choose.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.common.model.reward.SingleWorks;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.works.SerialsWorks;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.List;

public class ChooseWorksAdapter extends QuickRecyclerAdapter<Object> implements View.OnClickListener {
    private ItemListener mItemListener;
    /**
     * Counts from the last onDataChanged. Anything that is not a SerialsWorks is counted as
     * single.
     */
    private int mCountSingle;
    private int mCountSerial;

    public ChooseWorksAdapter(Context context, ItemListener listener) {
        super(context);
        mItemListener = listener;
    }

    @Override
    protected void onDataChanged(List<Object> data) {
        mCountSingle = 0;
        mCountSerial = 0;
        // For example, [serial, serial, single] gives mCountSerial 2 and mCountSingle 1.
        for (Object item : data) {
            if (isSerial(item)) {
                mCountSerial++;
            } else {
                mCountSingle++;
            }
        }
    }

    public int getCountSerial() {
        return mCountSerial;
    }

    public int getCountSingle() {
        return mCountSingle;
    }

    private boolean isSerial(Object item) {
        return item instanceof SerialsWorks;
    }

    @Override
    protected int getLayoutResId(int pos) {
        return getItem(pos) instanceof SerialsWorks
                ? R.layout.item_reward_publish_choose_works_serial
                : R.layout.item_reward_publish_choose_works_single;
    }

    @Override
    protected void convert(@LayoutRes int layoutResId, ViewHolderHelper h, Object item, int pos) {
        if (item instanceof SerialsWorks) {
            SerialsWorks s = (SerialsWorks) item;
            // The serial header only appears at position 0, so the list is expected to put its
            // serials first.
            h.setVisible(R.id.tv_group_title, pos == 0);
            if (pos == 0) {
                h.setText(R.id.tv_group_title, String.format(getContext().getResources().getString(R.string.reward_publish_choose_works_subtitle_serial), getCountSerial()));
            }
            // An empty cover falls back to the local img5 image. Otherwise the URL is passed
            // through QiniuUtil.fixQiniuServerUrl before parsing.
            if (!TextUtils.isEmpty(s.imageCover)) {
                h.setImageURI(R.id.sdv_cover, Uri.parse(QiniuUtil.fixQiniuServerUrl(s.imageCover)));
            } else {
                h.setImageResource(R.id.sdv_cover, R.drawable.img5);
            }
            h.setText(R.id.tv_title, s.title);
            h.setText(R.id.tv_count_works, getContext().getResources().getString(R.string.reward_publish_choose_works_item_serial_count_works, s.worksCount));
            h.setText(R.id.tv_praise, String.valueOf(s.praiseCount));
            // The position tag is what onClick reads to find the item. It is written at bind time,
            // so it stays valid only until the data changes and rows are rebound.
            h.setTag(R.id.layout_content, pos);
            h.setOnClickListener(R.id.layout_content, this);

        } else if (item instanceof SingleWorks) {
            SingleWorks s = (SingleWorks) item;
            // The single header shows at position 0, when there are no serials, or on the first
            // single after a serial. For [serial, serial, single, single] it appears only at
            // position 2.
            boolean showGroupTitle = pos == 0;
            if (!showGroupTitle) {
                if (pos > 0 && isSerial(getItem(pos - 1))) {
                    showGroupTitle = true;
                }
            }
            h.setVisible(R.id.layout_group_title, showGroupTitle);
            if (showGroupTitle) {
                h.setText(R.id.tv_group_title, String.format(getContext().getResources().getString(R.string.reward_publish_choose_works_subtitle_single), getCountSingle()));
            }
            if (!TextUtils.isEmpty(s.getImageCover())) {
                h.setImageURI(R.id.sdv_cover, Uri.parse(QiniuUtil.fixQiniuServerUrl(s.getImageCover())));
            } else {
                h.setImageResource(R.id.sdv_cover, R.drawable.img5);
            }
            h.setText(R.id.tv_title, s.getTitle());
            h.setText(R.id.tv_date, s.getTime());
            h.setText(R.id.tv_praise, String.valueOf(s.getPraiseCount()));
            h.setTag(R.id.layout_content, pos);
            h.setOnClickListener(R.id.layout_content, this);
        }
    }

    @Override
    public void onClick(View v) {
        if (mItemListener == null) {
            return;
        }
        if (v.getId() == R.id.layout_content) {
            // The cast relies on convert having stored an int position tag.
            int pos = (int) v.getTag();
            mItemListener.onItemClick(pos, getItem(pos));
        }
    }

    /**
     * The item is typed Object, so listeners must check whether it is a SerialsWorks or a
     * SingleWorks.
     */
    public interface ItemListener {
        void onItemClick(int pos, Object item);
    }

}
