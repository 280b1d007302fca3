/*
 * Lists category columns as text buttons. The count, names and selection state come from an
 * ICreateCategoryMenuPresenter, and taps go back to it by position. The list stays empty until a
 * presenter is set, since getItemCount returns 0 without one.
 */
package com.evneren.gugu.modules.create.views.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateCategoryMenuPresenter;

public class CreateComicCategoryColumnAdapter extends RecyclerView.Adapter<CreateComicCategoryColumnAdapter.ViewHolder> {
    private ICreateCategoryMenuPresenter presenter;

    public ICreateCategoryMenuPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(ICreateCategoryMenuPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_create_comic_category_column_item,parent,false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The presenter is read per position on every bind, so after its selection changes, a
        // notify call on this adapter is enough to restyle the rows.
        if (presenter != null) {
            holder.setOptionsName(presenter.getCategoryColumnName(position));
            holder.setBtnStyle(presenter.isCategoryColumnSelect(position));
        }
    }

    @Override
    public int getItemCount() {
        return presenter != null ? presenter.getCategoryColumnCount() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textViewName;
        public ViewHolder(View itemView) {
            super(itemView);
            // The item layout's root view itself is used as the TextView, so that layout must have
            // a TextView at its root or this cast fails.
            textViewName = (TextView)itemView;
            itemView.setOnClickListener(this);
        }

        void setOptionsName(String title) {
            textViewName.setText(title);
        }

        void setBtnStyle(boolean isSelect) {
            // Background and text colour are both set for both states, so a recycled row never
            // keeps the previous row's styling.
            textViewName.setBackgroundResource(isSelect ? R.drawable.bg_fc6970_corner_30_border_fc6970 : R.color.color_fffbfb);
            textViewName.setTextColor(itemView.getContext().getResources().getColor(isSelect ? R.color.color_ffffff : R.color.color_999999));

        }

        @Override
        public void onClick(View view) {
            if (presenter != null) {
                // Nothing is notified here; any redraw after the tap is left to the presenter or
                // its caller.
                presenter.onClickCategoryColumn(getAdapterPosition());
            }
        }
    }
}
