/*
 * Shows packages as image tiles. Their count, image, placeholder, selection and new badge all come
 * from the ICreatePackagePresenter given to the constructor. A tap passes the row's position to
 * the presenter. The presenter is used without null checks, so it must not be null.
 */
package com.evneren.gugu.modules.create.views.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.modules.create.views.android.presenter.ICreatePackagePresenter;

public class CreateComicPackageAdapter extends RecyclerView.Adapter<CreateComicPackageAdapter.ViewHolder> {

    private ICreatePackagePresenter presenter;

    public CreateComicPackageAdapter(ICreatePackagePresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_cmoic_adapter_item_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.update(position);
    }

    @Override
    public int getItemCount() {
        return presenter.getPackageCount();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SimpleDraweeView sdvPackage;
        private ImageView new_tag;
        public ViewHolder(View itemView) {
            super(itemView);
            sdvPackage = (SimpleDraweeView) itemView.findViewById(R.id.emoji_image);
            new_tag = (ImageView) itemView.findViewById(R.id.new_tag);
            itemView.setOnClickListener(this);
        }

        private void update(int position){

            // A placeholder of 0 means none was supplied, so the default package image is used
            // instead. In the non-zero case, the presenter is asked twice.
            if (presenter.getPackageResPlaceImage(position) != 0){
                sdvPackage.getHierarchy().setPlaceholderImage(presenter.getPackageResPlaceImage(position));
            }else {
                sdvPackage.getHierarchy().setPlaceholderImage(R.drawable.create_comic_default);
            }
            sdvPackage.setImageURI(presenter.getPackageUri(position));
            // The selected state is set on the row view itself, so any state-dependent drawables
            // in the item layout follow the presenter's selection.
            itemView.setSelected(presenter.isPackageSelect(position));
            new_tag.setVisibility(presenter.hasPackageNewTag(position) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            // Nothing is notified after the tap; redrawing the selection is left to the presenter.
            presenter.onClickPackage(getAdapterPosition());
        }
    }
}
