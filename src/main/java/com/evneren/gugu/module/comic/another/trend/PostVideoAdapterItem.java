/*
 * Binds a trend that holds a video post: the layout comes from trendType, the title and message
 * are set, and the video is handed to a SquarePostInfoItem. That view's callback is routed to
 * onClickBody with the row's own data, so a tap on the video opens it the same way as the item
 * body.
 */
package com.evneren.gugu.module.comic.another.trend;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.user.trend.TrendInfo;
import com.evneren.gugu.module.square.view.SquarePostInfoItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class PostVideoAdapterItem extends AbsTrendAdapterItem {
    public PostVideoAdapterItem(RecyclerView mRecyclerView, MultipleTypeRecyclerAdapter adapter, int trendType) {
        super(mRecyclerView, adapter, trendType);
    }

    @Override
    protected int getLayoutResId(@NonNull TrendInfo item) {
        if (trendType == 100) {
            return R.layout.item_self_trend_post_video;
        } else {
            return R.layout.item_another_trend_post_video;
        }
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull TrendInfo data, int position) {
        super.convert(helper, data, position);
        helper.setText(R.id.tv_title,data.title);
        // The message view is hidden when content is empty, but its text is still set.
        helper.setVisible(R.id.tv_message,!TextUtils.isEmpty(data.content));
        helper.setText(R.id.tv_message,data.content);
        SquarePostInfoItem videoView = (SquarePostInfoItem) helper.getView(R.id.video_view);
        videoView.setVideoPost(data.video,true);
        // The lambda captures this binding's data; the cast throws ClassCastException if the
        // view's context is not an Activity.
        videoView.setCallback(() -> onClickBody((Activity) videoView.getContext(),data));
    }
}
