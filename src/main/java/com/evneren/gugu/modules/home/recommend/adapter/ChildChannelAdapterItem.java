/*
 * Binds one channel recommendation row. The header shows icon, name, work and subscriber counts,
 * and a button that subscribes or enters the channel. Below it, exactly one of three preview
 * layouts is shown, chosen by how many animated series (MovieSerials) the channel's works contain.
 * convert stores each clickable view's model in its tag and registers this object as the click
 * handler, and onClick reads the tag back to choose the listener callback. The only state kept
 * between calls is the listener; per-row data travels solely through view tags.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.home.recommend.RecommendSerial;
import com.evneren.gugu.data.model.works.SerialsInfo;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.modules.home.recommend.RecommendItemListener;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道推荐
 */
class ChildChannelAdapterItem extends AdapterItem<RecommendSerial> implements View.OnClickListener {
    /**
     * Receives subscribe and open actions; when null, onClick and onItemClick do nothing.
     */
    private RecommendItemListener listener;
    ChildChannelAdapterItem(RecommendItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId(@NonNull RecommendSerial object) {
        return R.layout.item_recommend_child_channel;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull RecommendSerial item, int position) {

        // 频道icon
        holder.setImageURI(R.id.sdv_channel_icon, QiniuUtil.fixQiniuServerUrl(item.image, 40, 40));
        // 频道name
        holder.setText(R.id.tv_channel_name, item.title);
        // 频道作品数量
        holder.setText(R.id.tv_channel_work_num, "作品" + StringUtils.formatUnit(item.contentNum));
        // 频道订阅人数
        holder.setText(R.id.tv_channel_subscribe_num, "订阅"
                + StringUtils.formatUnit(item.followNum));
        // 频道是否被当前用户关注
        if(item.hasFollow == 1){
            // A hasFollow value of exactly 1 means already followed, so the button enters the
            // channel; onClick uses the same test to choose between entering and subscribing.
            holder.setText(R.id.tv_channel_subscribe, R.string.pf_enter_channel);
        }else{
            holder.setText(R.id.tv_channel_subscribe, R.string.pf_subscribe);
        }
        // 设置宽度
        holder.getView(R.id.tv_channel_subscribe).getLayoutParams().width = DisplayUtils.dp2px(item.hasFollow == 1 ? 70f : 50f);
        // The width was written straight into the layout params (70dp when followed, 50dp
        // otherwise), so a new layout pass is requested for it to take effect on an already
        // laid-out view.
        holder.getView(R.id.tv_channel_subscribe).requestLayout();

        // 隐藏所有
        holder.setVisible(R.id.layout_movie, false);
        holder.setVisible(R.id.layout_movie_comic, false);
        holder.setVisible(R.id.layout_comic, false);
        // 频道内有三部以上动画
        int movieSerialsCount = getMovieSerialsCount(item.works);// 动画的数量
        // Example: work types movie, comic, movie, movie give a count of 3 and the three-poster
        // layout; a count of 1 or 2 picks the mixed layout; 0, or a null or empty list, picks the
        // comic-only layout.
        if(movieSerialsCount >= 3) {
            holder.setVisible(R.id.layout_movie, true);
            // 隐藏所有
            holder.setVisible(R.id.sdv_movie_image1, false);
            // Each slot is hidden before filling so that, on a recycled view, slots with no work
            // to show stay hidden.
            holder.setVisible(R.id.sdv_movie_image2, false);
            holder.setVisible(R.id.sdv_movie_image3, false);
            // 填充数据
            List<SerialsInfo> serialsInfos = new ArrayList<>();
            if(!CollectionUtils.isEmpty(item.works)){
                for (SerialsInfo serialsInfo : item.works) {
                    // Keeps the first three movie works in list order. Because the count is at
                    // least 3 in this branch, all three slots get filled.
                    if(serialsInfo.type == WorksType.MovieSerials.code && serialsInfos.size() < 3)
                        serialsInfos.add(serialsInfo);
                }
            }
            if(serialsInfos.size() > 0){
                holder.setVisible(R.id.sdv_movie_image1, true);
                holder.setImageURI(R.id.sdv_movie_image1, QiniuUtil.fixQiniuServerUrl(serialsInfos.get(0).imageCover, 81, 118));
                // The tag carries this work to onClick, which reads its type and id to open the
                // right screen.
                holder.setTag(R.id.sdv_movie_image1, serialsInfos.get(0));
                holder.setOnClickListener(R.id.sdv_movie_image1, this);
            }
            if(serialsInfos.size() > 1){
                holder.setVisible(R.id.sdv_movie_image2, true);
                holder.setImageURI(R.id.sdv_movie_image2, QiniuUtil.fixQiniuServerUrl(serialsInfos.get(1).imageCover, 81, 118));
                holder.setTag(R.id.sdv_movie_image2, serialsInfos.get(1));
                holder.setOnClickListener(R.id.sdv_movie_image2, this);
            }
            if(serialsInfos.size() > 2){
                holder.setVisible(R.id.sdv_movie_image3, true);
                holder.setImageURI(R.id.sdv_movie_image3, QiniuUtil.fixQiniuServerUrl(serialsInfos.get(2).imageCover, 81, 118));
                holder.setTag(R.id.sdv_movie_image3, serialsInfos.get(2));
                holder.setOnClickListener(R.id.sdv_movie_image3, this);
            }
        }
        // 频道内1到2部动画+其它
        else if(movieSerialsCount > 0) {
            // Mixed layout: one movie poster plus, if one exists, a comic or plays work beside it.
            holder.setVisible(R.id.layout_movie_comic, true);
            // 隐藏所有
            holder.setVisible(R.id.sdv_movie_comic_image1, false);
            holder.setVisible(R.id.sdv_movie_comic_image2, false);
            // 数据填充
            List<SerialsInfo> serialsInfos = new ArrayList<>();
            if(!CollectionUtils.isEmpty(item.works)){
                for (SerialsInfo serialsInfo : item.works) {
                    // The first pass takes only the first movie so it always lands in slot one;
                    // the second pass fills slot two with the first comic or plays work. Example:
                    // [comic A, movie B, plays C] gives [B, A]. With no comic or plays work, only
                    // slot one is shown.
                    if(serialsInfo.type == WorksType.MovieSerials.code && serialsInfos.size() < 1)
                        serialsInfos.add(serialsInfo);
                }
                for (SerialsInfo serialsInfo : item.works) {
                    if((serialsInfo.type == WorksType.ComicSerials.code || serialsInfo.type == WorksType.PlaysSerials.code)
                            && serialsInfos.size() < 2)
                        serialsInfos.add(serialsInfo);
                }
            }
            if(serialsInfos.size() > 0){
                holder.setVisible(R.id.sdv_movie_comic_image1, true);
                holder.setImageURI(R.id.sdv_movie_comic_image1,
                        QiniuUtil.fixQiniuServerUrl(serialsInfos.get(0).imageCover, 81, 118));
                holder.setTag(R.id.sdv_movie_comic_image1, serialsInfos.get(0));
                holder.setOnClickListener(R.id.sdv_movie_comic_image1, this);
            }
            if(serialsInfos.size() > 1){
                holder.setVisible(R.id.sdv_movie_comic_image2, true);
                holder.setImageURI(R.id.sdv_movie_comic_image2,
                        QiniuUtil.fixQiniuServerUrl(serialsInfos.get(1).imageCover, 187, 118));
                holder.setTag(R.id.sdv_movie_comic_image2, serialsInfos.get(1));
                holder.setOnClickListener(R.id.sdv_movie_comic_image2, this);
            }
        }
        // 频道内没有动画，最多展示两部漫画
        else {
            // No movie works: only comic and plays works qualify, up to two. If the channel has
            // neither, this layout is shown with all its slots hidden.
            holder.setVisible(R.id.layout_comic, true);

            // 隐藏所有
            holder.setVisible(R.id.sdv_comic_image1, false);
            holder.setVisible(R.id.tv_comic_name, false);
            holder.setVisible(R.id.sdv_comic_image2, false);
            holder.setVisible(R.id.tv_comic_name2, false);

            List<SerialsInfo> serialsInfos = new ArrayList<>();
            if(!CollectionUtils.isEmpty(item.works)){
                for (SerialsInfo serialsInfo : item.works) {
                    if((serialsInfo.type == WorksType.ComicSerials.code || serialsInfo.type == WorksType.PlaysSerials.code)
                            && serialsInfos.size() < 2)
                        serialsInfos.add(serialsInfo);
                }
            }

            // 数据填充
            if (serialsInfos.size() > 0) {
                holder.setVisible(R.id.sdv_comic_image1, true);
                holder.setImageURI(R.id.sdv_comic_image1,
                        QiniuUtil.fixQiniuServerUrl(serialsInfos.get(0).imageCover, 134, 85));
                holder.setVisible(R.id.tv_comic_name, true);
                // Titles are shown under the posters only in this layout.
                holder.setText(R.id.tv_comic_name, serialsInfos.get(0).title);
                holder.setTag(R.id.sdv_comic_image1, serialsInfos.get(0));
                holder.setOnClickListener(R.id.sdv_comic_image1, this);
            }
            if (serialsInfos.size() > 1) {
                holder.setVisible(R.id.sdv_comic_image2, true);
                holder.setImageURI(R.id.sdv_comic_image2,
                        QiniuUtil.fixQiniuServerUrl(serialsInfos.get(1).imageCover, 134, 85));
                holder.setVisible(R.id.tv_comic_name2, true);
                holder.setText(R.id.tv_comic_name2, serialsInfos.get(1).title);
                holder.setTag(R.id.sdv_comic_image2, serialsInfos.get(1));
                holder.setOnClickListener(R.id.sdv_comic_image2, this);
            }
        }

        // 设置订阅(进入频道)的点击事件
        holder.setTag(R.id.tv_channel_subscribe, item);
        // The whole channel model is tagged on the button so onClick can read hasFollow and id.
        holder.setOnClickListener(R.id.tv_channel_subscribe, this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener every click in the row is ignored.
        if(listener == null)
            return;
        switch (v.getId()) {
            case R.id.tv_channel_subscribe:
                // The cast relies on convert having tagged this view with the row's
                // RecommendSerial.
                RecommendSerial model = (RecommendSerial) v.getTag();
                // Not followed, so subscribe. hasFollow is not changed here, so the button text
                // only updates when the row is bound again.
                if(model.hasFollow != 1){
                    listener.subscribeChannel(model, model.id);
                }else{
                    AnalyticsUtil.trackEvent("sy312");
                    listener.openChannel(model.id);
                }
                break;
            case R.id.sdv_movie_image1:
            case R.id.sdv_movie_image2:
            case R.id.sdv_movie_image3:
            case R.id.sdv_movie_comic_image1:
            case R.id.sdv_movie_comic_image2:
            case R.id.sdv_comic_image1:
            case R.id.sdv_comic_image2:
                SerialsInfo serialsInfo = (SerialsInfo) v.getTag();
                // convert only tags movie, comic and plays works, so one of these three branches
                // is expected to match.
                if(serialsInfo.type == WorksType.MovieSerials.code) {
                    listener.openMovieSerial(serialsInfo.id);
                }else if(serialsInfo.type == WorksType.ComicSerials.code) {
                    listener.openComicSerial(serialsInfo.id);
                }else if(serialsInfo.type == WorksType.PlaysSerials.code){
                    listener.openPlaysSerial(serialsInfo.id);
                }
                break;
        }
    }

    @Override
    protected void onItemClick(@NonNull RecommendSerial item, int position) {
        if (null != listener) {
            // A tap on the row itself always enters the channel, whatever the follow state, and
            // tracks the same event as entering through the button.
            AnalyticsUtil.trackEvent("sy312");
            listener.openChannel(item.id);
        }
    }

    /**
     * Counts works whose type is the movie-serial code; a null or empty list returns 0.
     */
    private static int getMovieSerialsCount(@Nullable List<SerialsInfo> serialsInfos){
        int count = 0;
        if(!CollectionUtils.isEmpty(serialsInfos)){
            for (SerialsInfo serialsInfo : serialsInfos) {
                if(serialsInfo.type == WorksType.MovieSerials.code)
                    count++;
            }
        }
        return count;
    }
}
