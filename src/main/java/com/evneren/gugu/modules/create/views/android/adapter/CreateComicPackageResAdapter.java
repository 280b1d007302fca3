/*
 * Shows a grid of package resources where every value comes from the presenter: the item count,
 * each cell's image, its name label and its "new" badge. Each cell renders in one of two modes: a
 * local drawable resource set as the background, or a remote image loaded by URI with a
 * placeholder. Because views are recycled, each branch resets what the other branch set. Taps
 * report the cell's current adapter position back to the presenter, which decides what happens
 * next.
 */
package com.evneren.gugu.modules.create.views.android.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.modules.create.views.android.presenter.ICreatePackagePresenter;

/**
 * 创建作品编辑区,包资源Adapter
 */

public class CreateComicPackageResAdapter extends RecyclerView.Adapter<CreateComicPackageResAdapter.ViewHolder> {

    /**
     * Assigned after construction; while it is null the list reports zero items and binding does
     * nothing.
     */
    private ICreatePackagePresenter presenter;

    /**
     * Does not refresh the list, so rows appear only after the caller notifies the adapter.
     */
    public void setPresenter(ICreatePackagePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_create_comic_package_res_item, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if(presenter != null) {
            holder.update(position);
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows until a presenter is attached, so update() never runs without one.
        return presenter != null ? presenter.getPackageResCount() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private SimpleDraweeView img;
        private TextView textViewBuy;
        private ImageView tipNew;

        public ViewHolder(View itemView) {
            super(itemView);
            img = (SimpleDraweeView) itemView.findViewById(R.id.simpledraweeview_create_comic_package_res_img);
            textViewBuy = (TextView) itemView.findViewById(R.id.textview_create_comic_package_res_buy);
            tipNew = (ImageView) itemView.findViewById(R.id.new_tip);
            itemView.setOnClickListener(this);
        }

        /**
         * A non-zero resource id from the presenter selects the local-drawable mode; zero means
         * the image is fetched from the presenter's URI.
         */
        void update(int position) {
            int imageRes = presenter.getPackageResImageRes(position);
            if(imageRes != 0){
                img.setBackgroundResource(imageRes);
                // Placeholder, failure image and URI are cleared so that a holder recycled from
                // the remote branch does not draw an old picture over the background resource.
                img.getHierarchy().setPlaceholderImage((Drawable) null);
                img.getHierarchy().setFailureImage((Drawable) null);
                img.setImageURI("");
                img.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
            } else {
                // A transparent background removes any resource left from an earlier local-mode
                // binding of this recycled holder.
                img.setBackgroundResource(R.color.color_transparent_100);
                int placeImgRes = presenter.getPackageResPlaceImage(position);
                // Zero from the presenter means no placeholder was given, so the default drawable
                // is used while loading and on failure.
                if(placeImgRes == 0){
                    placeImgRes = R.drawable.create_comic_default;
                }
                img.getHierarchy().setPlaceholderImage(placeImgRes);
                img.getHierarchy().setFailureImage(placeImgRes);
                img.setImageURI(presenter.getPackageResImage(position));
                img.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            }
            String name = presenter.getPackageResName(position);
            // A null or empty name hides the label entirely instead of showing a blank one.
            if(TextUtils.isEmpty(name)){
                textViewBuy.setVisibility(View.GONE);
            } else {
                textViewBuy.setVisibility(View.VISIBLE);
                textViewBuy.setText(name);
            }

            tipNew.setVisibility(presenter.hasItemNewTag(position) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            // Uses the live adapter position rather than the bound one, so the presenter gets the
            // row's index at click time.
            presenter.onClickPackageRes(getAdapterPosition());
        }
    }
}
