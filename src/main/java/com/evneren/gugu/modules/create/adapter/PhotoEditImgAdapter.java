/*
 * Shows a list of PhotoEditModel items in a RecyclerView, one photo_edit row each, filled through
 * data binding. Each holder is an inner class, so it reads the adapter's list and context
 * directly. A row click posts the model at the holder's current position to the default EventBus
 * rather than calling a listener. Items whose id is 0 get a different label background and alpha
 * from all others.
 */
package com.evneren.gugu.modules.create.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.databinding.PhotoEditBinding;
import com.evneren.gugu.modules.create.models.PhotoEditModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PhotoEditImgAdapter  extends RecyclerView.Adapter<PhotoEditImgAdapter.PhotoEditImgHolder> {
    private List<PhotoEditModel> mPhoto;
    private Context mContext;

    public PhotoEditImgAdapter(ArrayList photo, Context context) {
        // The caller's list is kept as is, not copied, so later changes to it need a matching
        // notify call to show up.
        this.mPhoto = photo;
        mContext = context;
    }

    @Override public void onBindViewHolder(PhotoEditImgHolder holder, int position) {
        holder.bind(mPhoto.get(position));
    }

    @Override public PhotoEditImgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View paintListItem = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.photo_edit, parent, false);
        return new PhotoEditImgHolder(paintListItem);
    }

    @Override public int getItemCount() {
        return mPhoto.size();
    }

    class PhotoEditImgHolder extends RecyclerView.ViewHolder {

        private PhotoEditBinding mBinding;

        PhotoEditImgHolder(final View itemView) {
            super(itemView);
            mBinding = DataBindingUtil.bind(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The position is read at click time, so the posted item follows any inserts
                    // or moves since the row was bound.
                    EventBus.getDefault().post(mPhoto.get(getAdapterPosition()));
                }
            });
        }

        public void bind(@NonNull PhotoEditModel photoItem) {
            mBinding.currentImage.setImageDrawable(photoItem.getBitmap());
            // An id of 0 selects color_dbdbdb at alpha 0.9; any other id selects color_fc6a70 at
            // alpha 0.7.
            mBinding.photolistName.setBackgroundColor(
                    mContext.getResources().getColor(photoItem.getId() == 0 ? R.color.color_dbdbdb : R.color.color_fc6a70));
            mBinding.photolistName.setAlpha(photoItem.getId() == 0 ? 0.9f : 0.7f);
            mBinding.setPhotoItem(photoItem);
        }
    }
}
