/*
 * Feeds a RecyclerView of featured content cards that loops endlessly. getItemCount reports
 * Integer.MAX_VALUE, and each adapter position is wrapped onto the backing list by modulo, so a
 * short list repeats. Callers fill the list through clearData and addDataList. Neither method
 * notifies the adapter, so the caller has to trigger the refresh. Each bound card shows an image,
 * a title and the resolved description, and a tap is routed by FeaturedContentClickListener
 * without a channel id.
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

import java.util.ArrayList;
import java.util.List;

public class CardRecyclerAdapter extends RecyclerView.Adapter<CardRecyclerAdapter.ViewHolder> {

    /**
     * The single backing list; getList hands out this same instance, so changes made through it
     * alter what the adapter shows.
     */
    private List<FeaturedItem.Content> mList = new ArrayList<>();

    public void clearData() {
        mList.clear();
    }

    public void addDataList(List<FeaturedItem.Content> list) {
        mList.addAll(list);
    }

    public List<FeaturedItem.Content> getList() {
        return mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_home_choiceness_webcomic_img_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Guards the modulo below: with an empty list, getRecyclerPosition would divide by zero
        // and throw ArithmeticException, so the holder is left unbound instead.
        if (mList.size() > 0) {
            holder.setData(mList.get(getRecyclerPosition(position)));
        }
    }

    /**
     * Maps an unbounded position onto the list; for example, with 5 items, position 12 shows item
     * 12 % 5 = 2.
     */
    private int getRecyclerPosition(int position) {
        return position % mList.size();
    }

    @Override
    public int getItemCount() {
        // endless looping list
        return Integer.MAX_VALUE;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView img;
        private TextView textViewTitle;
        private TextView textViewDescribe;

        public ViewHolder(View view) {
            super(view);
            img = ((SimpleDraweeView) view.findViewById(R.id.simpledraweeview_home_choiceness_webcomic_img));
            textViewTitle = ((TextView) view.findViewById(R.id.textview_webcomic_title));
            textViewDescribe = ((TextView) view.findViewById(R.id.textview_webcomic_describe));
        }

        public void setData(final FeaturedItem.Content selectList) {
            if (selectList != null) {
                img.setImageURI(TPUtil.parseImg(selectList.image, 124, 168));
                textViewTitle.setText(selectList.title);
                textViewDescribe.setText(selectList.getResolvedDesc());
                // A new listener is set on every bind, so a recycled view always routes to the
                // item it currently shows.
                itemView.setOnClickListener(new FeaturedContentClickListener(selectList));
            }
        }
    }
}
