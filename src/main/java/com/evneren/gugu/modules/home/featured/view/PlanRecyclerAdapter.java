/*
 * Feeds an endlessly looping RecyclerView of featured plan items. Each item shows a cover image, a
 * title and, when an owner is present, the owner's name and avatar. getItemCount reports
 * Integer.MAX_VALUE, and positions are wrapped onto the backing list by modulo, so a short list
 * repeats. The list is filled through clearData and addDataList, which do not notify the adapter.
 * A tap on the card routes through FeaturedContentClickListener with no channel id, and a tap on
 * the avatar opens OtherComicClubMainActivity for the owner's id.
 */
package com.evneren.gugu.modules.home.featured.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.home.recommend.FeaturedItem;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.lib.app.ContextProxy;

import java.util.ArrayList;
import java.util.List;

public class PlanRecyclerAdapter extends RecyclerView.Adapter<PlanRecyclerAdapter.ViewHolder> {

    /**
     * The single backing list shared by the fill methods and by the binding code.
     */
    private List<FeaturedItem.Content> mList = new ArrayList<>();

    public void clearData() {
        mList.clear();
    }

    public void addDataList(List<FeaturedItem.Content> list) {
        mList.addAll(list);
    }

    /**
     * Returns the live backing list, so changes made through it show on the next bind.
     */
    public List<FeaturedItem.Content> getmList() {
        return mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_home_choiceness_plan_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Skips binding when the list is empty, since there is no item to wrap positions onto.
        if (mList.size() > 0) {
            holder.setData(mList.get(getRecyclerPosition(position)));
        }
    }

    private int getRecyclerPosition(int position) {
        // The zero check is repeated here, so calling this with an empty list returns 0 rather
        // than dividing by zero. For example, 3 items at position 7 give index 7 % 3 = 1.
        return mList.size() == 0 ? 0 : position % mList.size();
    }

    @Override
    public int getItemCount() {
        // endless looping list
        return Integer.MAX_VALUE;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView img;
        private TextView textViewTitle;
        private SimpleDraweeView icon;
        private TextView textViewName;

        public ViewHolder(View view) {
            super(view);
            img = ((SimpleDraweeView) view.findViewById(R.id.simpledraweeview_home_choiceness_plan_img));
            textViewTitle = ((TextView) view.findViewById(R.id.textview__home_choiceness_plan_title));
            icon = (SimpleDraweeView) view.findViewById(R.id.simpledraweeview_home_choiceness_plan_icon);
            textViewName = ((TextView) view.findViewById(R.id.textview_home_choiceness_plan_club_name));
        }

        public void setData(final FeaturedItem.Content data) {
            // A null item leaves the holder's views and listeners as they were.
            if (data == null) {
                return;
            }
            img.setImageURI(TPUtil.parseImg(data.image, 139, 87));
            textViewTitle.setText(data.title);
            // The owner is held in a final local so the avatar listener below can read its id when
            // tapped.
            final FeaturedItem.Content.Owner owner = data.owner;
            if (owner != null) {
                textViewName.setText(owner.name);
                icon.setImageURI(TPUtil.parseImg(owner.avatar, 24, 24));
                // Only the avatar gets this listener; taps elsewhere on the card go to the
                // item-level listener set below.
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OtherComicClubMainActivity.open(new ContextProxy(view.getContext()), String.valueOf(owner.id));
                    }
                });
            }
            // No channel id is passed, so a card tap sends no display count, and navType 17 logs
            // sy10.
            itemView.setOnClickListener(new FeaturedContentClickListener(data));
        }
    }

}
