/*
 * Shows a pop-up list of reward durations taken from the hosting CreateRewardActivity and lets the
 * user pick one. The fragment inflates the list, and once the activity exists it binds an adapter
 * over the activity's duration items; that adapter also handles taps. A tap clears the select flag
 * on every item, sets it on the tapped one, reports that item back through updateDuration and
 * closes the dialog. Rows are rebuilt through a view holder that shows each item's description and
 * selected state.
 */
package com.evneren.gugu.modules.create.views.android.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.modules.create.activity.CreateRewardActivity;
import com.evneren.gugu.modules.create.models.bean.RewardDurationItem;

import java.util.List;

/**
 *
 * 悬赏时长选择弹窗
 */

public class DurationChooseDialog extends BaseDialogFragment {

    private ListView lvItems;
    private DurationAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Drops the dialog's title bar; the window feature has to be requested before the dialog's
        // content is set, which is why it happens here rather than later.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_duration_choose, container, false);
        lvItems = (ListView) view.findViewById(R.id.lv_content);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only a CreateRewardActivity supplies duration items; under any other host no adapter is
        // set and the list stays empty.
        if (getActivity() instanceof CreateRewardActivity) {
            adapter = new DurationAdapter(((CreateRewardActivity) getActivity()).getRewardDurationItems());
            lvItems.setAdapter(adapter);
            lvItems.setOnItemClickListener(adapter);
        }
    }

    private class DurationAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private List<RewardDurationItem> mDataList;

        public DurationAdapter(List<RewardDurationItem> dataList) {
            this.mDataList = dataList;
        }

        @Override
        public int getCount() {
            // A null list reports zero rows, so the list never calls getItem or getView on it.
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; the items carry no id of their own here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DurationHolder durationHolder;
            // A new row is inflated only when no recycled view is given; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_duration_choose, parent, false);
                durationHolder = new DurationHolder(convertView);
                convertView.setTag(durationHolder);
            } else {
                durationHolder = (DurationHolder) convertView.getTag();
            }

            // Only the last row gets the rounded-bottom background; with 4 items, position 3 gets
            // it and positions 0 to 2 get the plain one.
            durationHolder.setData(mDataList.get(position), (position == mDataList.size()-1)); // 设置数据
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clearing every flag first means exactly one item ends up selected, even if several
            // were flagged before.
            for (RewardDurationItem item : mDataList) {
                item.setSelect(false);
            }

            RewardDurationItem item = mDataList.get(position);
            item.setSelect(true);
            // Redraws the rows so the new selection shows.
            notifyDataSetChanged();

            if (getActivity() != null && getActivity() instanceof CreateRewardActivity) {
                ((CreateRewardActivity) getActivity()).updateDuration(item); // 更新时长数据
            }

            DurationChooseDialog.this.dismiss();
        }
    }

    private class DurationHolder {

        private TextView tvDuration;
        private RewardDurationItem data;

        public DurationHolder(View view) {
            tvDuration = (TextView) view.findViewById(R.id.tv_duration);
        }

        /**
         * With null data the row keeps whatever text and background the recycled view last had.
         */
        public void setData(RewardDurationItem data, boolean isBottom) {
            this.data = data;
            if (data != null) {
                tvDuration.setText(data.getDesc()); // 显示时长描述
                if (isBottom) {
                    tvDuration.setBackgroundResource(R.drawable.btn_bottom_circle_white_to_gray);
                } else
                    tvDuration.setBackgroundResource(R.drawable.btn_bg_white_to_gray);
                // The selected flag drives the TextView's selected drawable state.
                tvDuration.setSelected(data.isSelect());
            }
        }
    }
}
