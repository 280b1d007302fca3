/*
 * Binds recommended works to cover, title, description and a subscribe toggle, and keeps each
 * work's follow flag in a map. Rows only report taps through onItemClick; the owner decides when
 * to flip a flag with setFollow and must refresh the adapter to redraw it. getSubscribeWorks
 * returns the works whose flag is true.
 */
package com.evneren.gugu.modules.welcome.setting.recommend;

import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.setting.recommend.RecommendWorks;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class WorksAdapterItem extends AdapterItem<RecommendWorks> implements View.OnClickListener {
    /**
     * Holds an entry only for works that have been bound or queried; a work that was never
     * rendered is absent and is not returned by getSubscribeWorks.
     */
    private final Map<RecommendWorks, Boolean> followMap = new HashMap<>();

    @Override
    protected int getLayoutResId(@NonNull RecommendWorks recommendWorks) {
        return R.layout.item_recommend_works;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull RecommendWorks recommendWorks, int position) {
        boolean follow = isFollow(recommendWorks);
        SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.sdv_cover);
        // Every branch sets its placeholder, failure image, aspect ratio and line limit, because
        // recycled views can switch between the movie-series layout and the other layout.
        if (recommendWorks.type == WorksType.MovieSerials) {
            GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
            hierarchy.setFailureImage(R.drawable.pic_morentu);
            hierarchy.setPlaceholderImage(R.drawable.pic_morentu);
            imageView.setHierarchy(hierarchy);
            imageView.setAspectRatio(0.691f);
            imageView.setImageURI(QiniuUtil.fixQiniuServerUrl(recommendWorks.imageUrl, 112, 72));
            ((TextView) holder.getView(R.id.tv_description)).setMaxLines(8);
        } else {
            GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
            hierarchy.setFailureImage(R.drawable.img5);
            hierarchy.setPlaceholderImage(R.drawable.img5);
            imageView.setHierarchy(hierarchy);
            imageView.setAspectRatio(1.575f);
            imageView.setImageURI(QiniuUtil.fixQiniuServerUrl(recommendWorks.imageUrl, 112, 162));
            ((TextView) holder.getView(R.id.tv_description)).setMaxLines(2);
        }
        holder.setText(R.id.tv_title, recommendWorks.title);
        holder.setText(R.id.tv_description, recommendWorks.description);
        holder.setSelected(R.id.tv_follow, follow);
        // The labels read "subscribed" when followed and "subscribe" otherwise, and the button's
        // selected state mirrors the same flag.
        holder.setText(R.id.tv_follow, follow ? "已订阅" : "订阅");
        holder.setTag(R.id.tv_follow, Pair.create(recommendWorks, position));
        holder.setOnClickListener(R.id.tv_follow, this);
        holder.getContentView().setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        Pair<RecommendWorks, Integer> tag = (Pair<RecommendWorks, Integer>) v.getTag();
        // Only delegates; the follow flag is left unchanged until the onItemClick override calls
        // setFollow.
        onItemClick(tag.first, tag.second);
    }

    final boolean isFollow(@NonNull RecommendWorks recommendWorks) {
        // The first query records true, so every work that convert binds is followed by default
        // and is included in getSubscribeWorks.
        if (!followMap.containsKey(recommendWorks)) {
            followMap.put(recommendWorks, true);
        }
        return Boolean.TRUE.equals(followMap.get(recommendWorks));
    }

    final void setFollow(@NonNull RecommendWorks recommendWorks, boolean isFollow) {
        followMap.put(recommendWorks, isFollow);
    }

    /**
     * Builds a new list on each call, in HashMap order; it is empty if nothing has been bound or
     * if all works were unfollowed.
     */
    public List<RecommendWorks> getSubscribeWorks() {
        List<RecommendWorks> subscribeWorks = new ArrayList<>();
        for (Map.Entry<RecommendWorks, Boolean> entry : followMap.entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue())) {
                subscribeWorks.add(entry.getKey());
            }
        }
        return subscribeWorks;
    }
}
