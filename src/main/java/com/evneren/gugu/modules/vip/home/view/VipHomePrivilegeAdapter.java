/*
 * RecyclerView adapter that lists VIP privileges between an optional header view and an optional
 * footer view. getItemCount adds one for each view that is set. getItemViewType assigns the
 * positions, onCreateViewHolder wraps the stored header and footer views or inflates an item
 * layout, and onBindViewHolder shifts positions past the header to index the list. Taps on items
 * are forwarded, together with the privilege, to an OnItemClickListener.
 */
package com.evneren.gugu.modules.vip.home.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.vip.home.data.VipPrivilege;

import java.util.ArrayList;
import java.util.List;

public class VipHomePrivilegeAdapter extends RecyclerView.Adapter {
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_FOOTER = 3;

    /**
     * Starts as an empty list so the item count works before setData; setData later stores the
     * caller's list itself as the backing list.
     */
    private List<VipPrivilege> mList = new ArrayList<>();
    private View mHeaderView;
    private View mFooterView;
    private OnItemClickListener mOnItemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_item_home_privilege, parent, false));
        } else if (viewType == TYPE_HEADER) {
            // The same stored header and footer views are wrapped rather than newly inflated.
            return new HeadHolder(mHeaderView);
        } else {
            return new FootHolder(mFooterView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_ITEM) {
            ViewHolder itemHolder = (ViewHolder) holder;
            // With a header set, list index is position minus one: position 1 binds mList.get(0).
            itemHolder.setData(mHeaderView != null ? mList.get(position - 1) : mList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // For example, a header, a footer and 4 privileges give 6 rows.
        int count = 0;
        if (mHeaderView != null) count++;
        if (mFooterView != null) count++;
        count += mList.size();

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // With both views set, position 0 is the header, position mList.size() + 1 is the footer
        // and positions in between are items; with 3 privileges the footer sits at 4. In any other
        // case the base class's view type is returned.
        if (mHeaderView != null && mFooterView != null) {
            if (position == 0) {
                return TYPE_HEADER;
            } else if (position == mList.size() + 1) {
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        }
        return super.getItemViewType(position);
    }

    public void addHeaderView(View headerView) {
        // Only stores the view and sends no change notification; getItemCount and getItemViewType
        // read the field on each call.
        this.mHeaderView = headerView;
    }

    public void addFooterView(View footerView) {
        this.mFooterView = footerView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setData(List<VipPrivilege> list) {
        // A null list is ignored and the current data stays; otherwise the whole list is redrawn.
        if (list != null) {
            this.mList = list;
            notifyDataSetChanged();
        }
    }

    public List<VipPrivilege> getData() {
        return this.mList;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView icon;
        TextView clockMask;
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.privilege_icon);
            clockMask = (TextView) itemView.findViewById(R.id.clock_mask);
            name = (TextView) itemView.findViewById(R.id.privilege_title);
        }

        public void setData(@NonNull final VipPrivilege privilege) {
            // Requests the title image at 40 dp by 40 dp through TPUtil.parseImg.
            icon.setImageURI(TPUtil.parseImg(privilege.titleImage, ScreenUtil.dpToPx(40), ScreenUtil.dpToPx(40)));
            if (privilege.masked) clockMask.setVisibility(View.VISIBLE);
            else clockMask.setVisibility(View.GONE);
            name.setText(privilege.title);

            // The listener is reset on each bind so a recycled row reports the privilege it
            // currently shows; the adapter listener is looked up at tap time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onClick(v, privilege);
                }
            });
        }
    }

    private class HeadHolder extends RecyclerView.ViewHolder {
        HeadHolder(View v) {
            super(v);
        }
    }

    private class FootHolder extends RecyclerView.ViewHolder {
        FootHolder(View v) {
            super(v);
        }
    }

    public interface OnItemClickListener {
        void onClick(View v, VipPrivilege vipPrivilege);
    }

}
