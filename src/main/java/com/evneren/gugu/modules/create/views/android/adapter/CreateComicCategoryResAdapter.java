/*
 * Shows category resources as image tiles with an optional name and a new badge. Every value is
 * taken per position from an ICreateCategoryMenuPresenter. A tap is passed to the presenter by
 * position, and that row is then redrawn. With no presenter set, the list is empty and binding
 * does nothing.
 */
package com.evneren.gugu.modules.create.views.android.adapter;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateCategoryMenuPresenter;

public class CreateComicCategoryResAdapter extends RecyclerView.Adapter<CreateComicCategoryResAdapter.ViewHolder> {

    private ICreateCategoryMenuPresenter presenter;

    public ICreateCategoryMenuPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(ICreateCategoryMenuPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_create_comic_category_res_item,parent,false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (presenter != null) {
            // The placeholder is set before the image URI, so it is already in place while the
            // image loads.
            holder.setPlaceImg(presenter.getResPlaceImage(position));
            holder.setImg(presenter.getResImageUrl(position));
            holder.setPackageName(presenter.getResName(position));
            holder.setTipNew(presenter.getIsNewTab(position));
        }
    }

    @Override
    public int getItemCount() {
        return presenter != null ? presenter.getResCount() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SimpleDraweeView img;
        private TextView textViewName;
        private ImageView tipNew;
        /**
         * The constructor is private, but the enclosing adapter can still call it in
         * onCreateViewHolder because ViewHolder is a nested class.
         */
        private ViewHolder(View itemView) {
            super(itemView);
            img = (SimpleDraweeView) itemView.findViewById(R.id.simpledraweeview_create_comic_category_res_img);
            textViewName = (TextView) itemView.findViewById(R.id.textview_create_comic_category_res_name);
            tipNew = (ImageView) itemView.findViewById(R.id.new_tip);
            itemView.setOnClickListener(this);
        }

        private void setPlaceImg(@DrawableRes int placeImg){
            // A placeImg of 0 clears the existing placeholder, so a recycled holder does not keep
            // the previous item's placeholder.
            if (img != null && img.getHierarchy() != null) {
                if (placeImg != 0) {
                    img.getHierarchy().setPlaceholderImage(placeImg);
                } else {
                    img.getHierarchy().setPlaceholderImage((Drawable) null);
                }
            }
        }

        private void setImg(Uri url){
            img.setImageURI(url);
        }

        private void setPackageName(String title) {
            // An empty title hides the name with GONE so it takes no space. The VISIBLE call below
            // undoes this when the holder is reused for a named item.
            if (TPUtil.isStrEmpty(title)) {
                textViewName.setVisibility(View.GONE);
                return;
            }
            textViewName.setText(title);
            textViewName.setVisibility(View.VISIBLE);
        }

        private void setTipNew(boolean new_tip) {
            if (new_tip) {
                tipNew.setVisibility(View.VISIBLE);
            } else {
                // GONE, so a tile without the badge leaves no space for it.
                tipNew.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            if (presenter != null) {
                presenter.onClickCategoryRes(getAdapterPosition());
                // The row is redrawn after the presenter handles the tap, so any state it changed
                // for this position, such as the new badge, shows at once.
                notifyItemChanged(getAdapterPosition());
            }
        }
    }
}
