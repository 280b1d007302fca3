/*
 * Adapts a list of magazine serial groups to MagazineSerialItemView rows and supports drag
 * reordering through the ItemTouchAdapter hook of DragItemTouchCallback. Each row shows icon,
 * title and author, and shows its ban control only when the adapter was created in edit mode.
 * Clicks on the row and on the ban control go through the same holder handler to two separate
 * optional listeners. Each listener receives the current adapter position and the group at that
 * position.
 */
package com.evneren.gugu.modules.club.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.common.base.BaseRecyclerViewAdapter;
import com.evneren.gugu.modules.club.DragItemTouchCallback;
import com.evneren.gugu.modules.club.model.MagazineStageComicGroup;
import com.evneren.gugu.modules.club.widget.MagazineSerialItemView;

import java.util.Collections;

public class ComicClubMagazineAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder, MagazineStageComicGroup>
        implements DragItemTouchCallback.ItemTouchAdapter {
    /**
     * Fixed at construction; every bound row shows or hides its ban view according to it.
     */
    private boolean isEdit;
    public ComicClubMagazineAdapter(Context c, boolean isEdit) {
        super(c);
        this.isEdit = isEdit;
    }


    private OnBanClickListener onBanClickListener;

    public void setOnBanClickListener(OnBanClickListener onBanClickListener) {
        this.onBanClickListener = onBanClickListener;
    }

    public interface OnBanClickListener {
        void onBanSerial(int position, MagazineStageComicGroup stageComicGroup);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, MagazineStageComicGroup stageComicGroup);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MagazineSerialItemView itemView = new MagazineSerialItemView(getContext());
        SerialHolder holder = new SerialHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SerialHolder serialHolder = (SerialHolder) holder;
        MagazineStageComicGroup data = getList().get(position);
        serialHolder.setIcon(data.getTitle_image());
        serialHolder.setTitle(data.getTitle());
        serialHolder.setAuthor(data.getAuthor());
        serialHolder.setBanView(isEdit);
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        // Moves one item by swapping neighbours one step at a time, so the items in between shift
        // by one place. For example, moving 0 to 2 in [A,B,C] swaps 0 with 1 and then 1 with 2,
        // giving [B,C,A].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(getList(), i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(getList(), i, i - 1);
            }
        }
        // The backing list is reordered before RecyclerView is told about the move, so positions
        // read later in onClick match the data.
        notifyItemMoved(fromPosition, toPosition);
    }

    public class SerialHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MagazineSerialItemView serialItamView;

        public SerialHolder(View itemView) {
            super(itemView);
            this.serialItamView = (MagazineSerialItemView) itemView;
            // The holder handles both ban-view clicks and whole-row clicks; onClick tells them
            // apart by comparing the clicked view.
            this.serialItamView.getBanView().setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void setIcon(String icon) {
            this.serialItamView.setComicSerialIcon(icon);
        }

        public void setTitle(String title) {
            this.serialItamView.setSerialTitle(title);
        }

        public void setAuthor(String author) {
            this.serialItamView.setSerialAuthor(author);
        }

        public void setBanView(boolean isEdit) {
            if (isEdit) {
                serialItamView.showBanView();
            } else {
                serialItamView.hideBanView();
            }
        }

        @Override
        public void onClick(View view) {
            // Ignores clicks on rows that have no known adapter position, because getList().get
            // would otherwise be called with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            if (onBanClickListener != null && view == this.serialItamView.getBanView())
                onBanClickListener.onBanSerial(getAdapterPosition(), getList().get(getAdapterPosition()));
            if (onItemClickListener != null && view == itemView)
                onItemClickListener.onItemClick(getAdapterPosition(), getList().get(getAdapterPosition()));
        }
    }
}
