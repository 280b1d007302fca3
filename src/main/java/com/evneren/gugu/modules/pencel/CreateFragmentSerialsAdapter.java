/*
 * Backs the header's horizontal serials list. Position 0 is always an add cell that asks the
 * controller for a new serial. Every later position shows a group's cover image and name and opens
 * that group for editing when clicked. The adapter also holds the load-more flag that the header
 * view sets from its API callbacks and reads in its scroll listener.
 */
package com.evneren.gugu.modules.pencel;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseRecyclerViewAdapter;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.modules.pencel.model.CreateSerialsData;

public class CreateFragmentSerialsAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder, CreateSerialsData> {
    private static final int TYPE_ADD = 1;
    private static final int TYPE_SERIALS = 2;
    private CreateFragment.ICreateFragmentController mController;
    /**
     * Only stored here; the header view decides when paging may continue.
     */
    private boolean loadMore;

    public CreateFragmentSerialsAdapter(Context c, CreateFragment.ICreateFragmentController controller) {
        super(c);
        mController = controller;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    @Override
    public int getItemViewType(int position) {

        // Chosen by position alone, so the list needs a placeholder at index 0 for indices to line
        // up; the header adds an empty CreateSerialsData there.
        return position == 0 ? TYPE_ADD : TYPE_SERIALS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case TYPE_SERIALS:
                View view1 = LayoutInflater.from(getContext()).inflate(R.layout.view_create_fragment_serials_item, parent, false);
                holder = new ItemHolder(view1);
                break;
            // Any type other than TYPE_SERIALS inflates the add cell.
            default:
                View view2 = LayoutInflater.from(getContext()).inflate(R.layout.view_create_fragment_serials_add, parent, false);
                holder = new AddHolder(view2);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Holders are recycled, so both branches set the controller on every bind, and group rows
        // also get a new tag.
        switch (getItemViewType(position)) {
            case TYPE_SERIALS:
                // Uses position directly as the list index, which works because index 0 holds the
                // add cell's placeholder.
                CreateSerialsData item = getList().get(position);

                // Normalizes the stored title image URL, then builds the URL the drawee loads by
                // passing it to getImagePressUrl with the fixed arguments 356, 198 and 90.
                String imgUrl = QiniuApi.fixImgUrl(item.getTitle_image());
                imgUrl = QiniuApi.getImagePressUrl(imgUrl, 356, 198, 90);

                ((ItemHolder) holder).sdvImg.setImageURI(Uri.parse(imgUrl));

                ((ItemHolder) holder).tvName.setText(item.getName());
                ((ItemHolder) holder).setmController(mController);
                ((ItemHolder) holder).itemView.setTag(item);
                break;
            default:
                ((AddHolder) holder).setmController(mController);
                break;
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View itemView;
        public SimpleDraweeView sdvImg;
        public TextView tvName;
        CreateFragment.ICreateFragmentController mController;

        public ItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            sdvImg = (SimpleDraweeView) itemView.findViewById(R.id.img);
            tvName = (TextView) itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this);
        }

        public void setmController(CreateFragment.ICreateFragmentController mController) {
            this.mController = mController;
        }

        @Override
        public void onClick(View v) {
            // Reads the group from the tag set in onBindViewHolder, so a recycled holder opens the
            // group it currently shows; a click before any bind finds no tag and does nothing.
            if (v.getTag() == null || !(v.getTag() instanceof CreateSerialsData)) {
                return;
            }
            CreateSerialsData item = (CreateSerialsData) v.getTag();
            if (mController != null) {
                mController.onEditSerials(item.getGroup_id());
            }
        }
    }

    public class AddHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CreateFragment.ICreateFragmentController mController;

        public AddHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public void setmController(CreateFragment.ICreateFragmentController mController) {
            this.mController = mController;
        }

        @Override
        public void onClick(View v) {
            // The add cell does nothing until a bind has given it a controller.
            if (mController != null) {
                mController.onNewSerials();
            }
        }
    }
}
