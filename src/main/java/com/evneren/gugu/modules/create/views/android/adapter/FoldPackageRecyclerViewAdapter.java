/*
 * Shows packages as a flat list that reads as a tree, with the presenter supplying the count,
 * titles, icons, badges, selection and the parent or child role of each row. Parent rows get a
 * white background and show an open indicator instead of a divider only when they are selected and
 * have children. Child rows are grey and always keep their divider. Clicks pass the current
 * position to the presenter, which is expected to change what it reports before the list is
 * redrawn.
 */
package com.evneren.gugu.modules.create.views.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.create.views.android.presenter.ICreatePackagePresenter;

/**
 * 可展开的云端资源包
 */
public class FoldPackageRecyclerViewAdapter extends RecyclerView.Adapter<FoldPackageRecyclerViewAdapter.ViewHolder> {

    /**
     * Fixed at construction and used without null checks, so it must not be null.
     */
    private ICreatePackagePresenter presenter;

    public FoldPackageRecyclerViewAdapter(ICreatePackagePresenter presenter) {
        this.presenter = presenter;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTextViewTitle;

        private ImageView mImageViewNew;

        private ImageView mImageViewMenuIcon;

        private ImageView mImageViewOpen;

        private View mDivider;

        public ViewHolder(View itemView) {
            super(itemView);
            mImageViewMenuIcon = (ImageView) itemView.findViewById(R.id.imageViewMenuIcon);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.textViewMenuTile);
            mImageViewNew = (ImageView) itemView.findViewById(R.id.imageViewNew);
            mImageViewOpen = (ImageView) itemView.findViewById(R.id.imageViewOpen);
            mDivider = itemView.findViewById(R.id.divider);
            itemView.setOnClickListener(this);
        }

        /**
         * Rebuilds every view state on each bind, because recycled holders may carry a parent's or
         * a child's settings.
         */
        public void update(int position) {
            mTextViewTitle.setText(presenter.getPackageName(position));
            mImageViewMenuIcon.setImageDrawable(presenter.getPackageDrawable(position));
            mImageViewNew.setVisibility(presenter.hasPackageNewTag(position) ? View.VISIBLE : View.GONE);
            // Icon and title share the selected state, so their selectors highlight together.
            mImageViewMenuIcon.setSelected(presenter.isPackageSelect(position));
            mTextViewTitle.setSelected(presenter.isPackageSelect(position));
            if (presenter.isPackageParent(position)) {
                itemView.setBackgroundResource(R.color.color_ffffff);
                // Example: a selected parent with children shows the open indicator and hides its
                // divider; the same parent unselected, or with no children, shows the divider.
                if(presenter.isPackageSelect(position) && presenter.hasPackageChildren(position)) {
                    mImageViewOpen.setVisibility(View.VISIBLE);
                    mDivider.setVisibility(View.GONE);
                } else {
                    mImageViewOpen.setVisibility(View.GONE);
                    mDivider.setVisibility(View.VISIBLE);
                }
            } else {
                // Child rows never show the open indicator, whatever their selection.
                itemView.setBackgroundResource(R.color.color_e2e2e2);

                mImageViewOpen.setVisibility(View.GONE);
                mDivider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            int index = getAdapterPosition();
            // NO_POSITION occurs when the holder has been removed but not yet laid out again; such
            // clicks are dropped.
            if (index == RecyclerView.NO_POSITION) return;
            presenter.onClickPackage(index);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_create_character_menu_bottom_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.update(position);
    }


    @Override
    public int getItemCount() {
        // Row count comes live from the presenter, so expanding or collapsing only needs a notify
        // on this adapter.
        return presenter.getPackageCount();
    }

}
