/*
 * Shows TopicModel elements through BucketListAdapter, which calls newView to create a row and
 * bindView to fill it. Each row's TopicItemViewHolder is stored on its layout as the tag. The
 * adapter also acts as the item-click listener: it logs an analytics event, sends receiver code 8
 * and opens the topic screen for the clicked element.
 */
package com.evneren.gugu.adapter.home;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.evneren.gugu.activity.topic.TopicNewActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.model.home.TopicModel;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.widget.home.TopicItemViewHolder;

import java.util.List;

public class HomeTopicAdapter extends BucketListAdapter<TopicModel> implements AdapterView.OnItemClickListener {

    public HomeTopicAdapter(Context ctx, List<TopicModel> elements) {
        super(ctx, elements);
    }

    @Override
    protected View newView(int position, TopicModel element) {

        TopicItemViewHolder holder = new TopicItemViewHolder(getmContext());
        holder.setmAdapter(this);
        // bindView reads the holder back from this tag, so every view it binds must come from
        // newView.
        holder.getmLayout().setTag(holder);

        return holder.getmLayout();
    }

    @Override
    protected void bindView(View view, int position, TopicModel element) {

        final TopicItemViewHolder holder = (TopicItemViewHolder) view.getTag();
        // The holder fills every field from the element, so a reused row shows only the current
        // topic.
        holder.setViewData(element);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The event is tracked and the receiver notified before the topic screen opens for the
        // element at the clicked position.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A228);
        ReceiverUtils.sendReceiver(8, null);
        TopicNewActivity.open(getmContext(), getElement(position));
    }
}
