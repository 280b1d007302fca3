/*
 * Binds `VipRecord` items into rows, each showing a description and date plus either the price or
 * a failure state with a contact button. A record whose price field holds the text "false" is
 * treated as failed, and its contact tap is passed to the `OnActionListener` the activity sets.
 * `setData` replaces the backing list and `appendData` adds to it. Both ignore null or empty input
 * and refresh the whole list.
 */
package com.evneren.gugu.modules.vip.record;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.vip.record.data.VipRecord;

import java.util.ArrayList;
import java.util.List;

public class VipRecordAdapter extends RecyclerView.Adapter<VipRecordAdapter.ViewHolder> {

    public interface OnActionListener {
        void onClickContact(@NonNull VipRecord vipRecord);
    }

    /**
     * May stay null; taps on the contact button are then ignored.
     */
    private OnActionListener mOnActionListener;

    private List<VipRecord> mData = new ArrayList<>();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item_vip_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final VipRecord data = mData.get(position);
        holder.setData(data);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView logDesc;
        TextView logState;
        TextView logDate;
        TextView logValue;
        View contactBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            logDesc = itemView.findViewById(R.id.log_desc);
            logState = itemView.findViewById(R.id.log_state);
            logDate = itemView.findViewById(R.id.log_date);
            logValue = itemView.findViewById(R.id.log_value);
            contactBtn = itemView.findViewById(R.id.contact_btn);
        }

        public void setData(final VipRecord vipRecord) {
            if (vipRecord != null) {
                logDesc.setText(vipRecord.logDesc);
                logDate.setText(vipRecord.createTimeString);
                // The comparison is exact and case-sensitive. `TextUtils.equals` accepts null, so
                // a null price falls into the price branch.
                if (TextUtils.equals("false", vipRecord.price)) {
                    // open fail
                    logState.setVisibility(View.VISIBLE);
                    logState.setText("开通失败");
                    contactBtn.setVisibility(View.VISIBLE);
                    // A fresh listener is set on every bind, replacing the one captured for
                    // whichever record this recycled holder showed before.
                    contactBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mOnActionListener != null) {
                                mOnActionListener.onClickContact(vipRecord);
                            }
                        }
                    });
                    // Each branch sets the visibility of all three state views, because holders
                    // are reused. Otherwise a row reused from a failed record could keep its
                    // contact button.
                    logValue.setVisibility(View.GONE);
                } else {
                    // open vip
                    logState.setVisibility(View.GONE);
                    contactBtn.setVisibility(View.GONE);
                    logValue.setVisibility(View.VISIBLE);
                    logValue.setText(vipRecord.price);
                }
            }
        }
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.mOnActionListener = onActionListener;
    }

    public void setData(List<VipRecord> data) {
        // A null or empty list leaves the current rows in place rather than clearing them.
        if (data != null && data.size() > 0) {
            // The caller's list itself becomes the backing list with no copy, so later
            // `appendData` calls add into that same list object.
            mData = data;
            notifyDataSetChanged();
        }
    }

    public void appendData(List<VipRecord> data) {
        if (data != null && data.size() > 0) {
            // The whole list is refreshed rather than just the inserted range.
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }
}
