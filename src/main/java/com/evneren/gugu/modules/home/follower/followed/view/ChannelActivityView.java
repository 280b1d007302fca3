/*
 * Shows one subscription channel as a header row above a two-column grid of that channel's content
 * items. setData fills the header with the cover icon and a two-colored title, makes the header
 * open the channel reader for that channel's id, and replaces the grid's items with the channel's
 * contentList. ItemRegister picks a row layout per item: type 3 gets MovieViewHolder with a
 * blurred cover, and any other type gets ViewHolder. Both holders send subscribe-button taps to
 * the listener given through setOnActionClickListener, and send row taps to a detail screen picked
 * from the item's data.
 */
package com.evneren.gugu.modules.home.follower.followed.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.image.MovieCoverBlurImage;
import com.evneren.gugu.data.model.subscribe.SubscribeChannel;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

public class ChannelActivityView extends LinearLayout{
    /**
     * Created only when not in edit mode; holds the Content items shown in the grid.
     */
    private BaseRecyclerAdapter mAdapter;
    /**
     * Reused across setData calls, which is why setData clears it before appending the new title.
     */
    private HtmlStringBuilder htmlStringBuilder;
    private View channelView;
    private SimpleDraweeView simpleDraweeView;
    private TextView channelName;
    /**
     * Shared by both row types; if it is never set, subscribe taps do nothing.
     */
    private OnActionClickListener mOnActionClickListener;

    public interface OnActionClickListener{
        void onSubscribeClick(SubscribeChannel.Content data);
    }

    public ChannelActivityView(Context context) {
        this(context,null);
    }

    public ChannelActivityView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ChannelActivityView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this LinearLayout itself, so the findViewById calls below search the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.v_channel_activity_item,this);
        htmlStringBuilder = new HtmlStringBuilder();
        // The layout editor preview skips the grid and adapter setup, but the header views are
        // still looked up below.
        if (!isInEditMode()) {
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new SpaceItemDecoration(false, ScreenUtil.dpToPx(15f), ScreenUtil.dpToPx(13f)));
            mAdapter = new BaseRecyclerAdapter();
            mAdapter.addRegister(new ItemRegister());
            recyclerView.setAdapter(mAdapter);
        }
        channelView = findViewById(R.id.channel_area);
        simpleDraweeView = (SimpleDraweeView) findViewById(R.id.channel_icon);
        channelName = (TextView) findViewById(R.id.title);

    }

    /**
     * A null channel returns at once and leaves the previous header and grid untouched.
     */
    public void setData(final  SubscribeChannel channel) {
        if (channel == null){
            return;
        }
        simpleDraweeView.setImageURI(TPUtil.parseImg(channel.coverUrl,15,15));
        // Without this clear the builder would still hold the previous channel's title and the two
        // would run together.
        htmlStringBuilder.clear();
        // Channel title in #fc6970, a space, then the fixed suffix text in #222222; build() yields
        // the text shown in channelName.
        htmlStringBuilder.appendColorStr("#fc6970",channel.title).appendSpace().appendColorStr("#222222","推荐订阅");
        channelName.setText(htmlStringBuilder.build());

        // Each call replaces the listener, so the header always opens the id of the channel passed
        // in last.
        channelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelReadMainActivity.open(new ContextProxy(view.getContext()),channel.id);
            }
        });
        // Old items are dropped first, so a channel with a null or empty contentList shows an
        // empty grid instead of the previous channel's items.
        mAdapter.clearData();
        if (channel.contentList != null && ! channel.contentList.isEmpty()) {
            mAdapter.addDataList(channel.contentList);
        }
        // A full refresh, since the whole list may have changed.
        mAdapter.notifyDataSetChanged();
    }

    public void  setOnActionClickListener(OnActionClickListener onActionClickListener){
        mOnActionClickListener = onActionClickListener;
    }


    /**
     * Registers both row layouts with the adapter; getLayoutRes picks a layout for each item and
     * onCreateHolder builds the matching holder for it.
     */
    private class ItemRegister extends AbsRecyclerRegister<SubscribeChannel.Content>{

        ItemRegister() {
            super(R.layout.recycler_item_channel_activity,R.layout.recycler_item_channel_movie_activity);
        }

        @Override
        public Class<? extends SubscribeChannel.Content> getDataClass() {
            return SubscribeChannel.Content.class;
        }

        @Override
        public int getLayoutRes(SubscribeChannel.Content data) {
            // Only type 3 gets the movie layout; for example type 1 or 2 gets the standard layout.
            if (data.type == 3){
                return  R.layout.recycler_item_channel_movie_activity;
            } else {
                return  R.layout.recycler_item_channel_activity;
            }

        }

        @Override
        public BaseRecyclerHolder<SubscribeChannel.Content> onCreateHolder(View itemView, int viewType) {
            // Any viewType other than the movie layout id gets the plain ViewHolder.
            if (viewType == R.layout.recycler_item_channel_movie_activity){
                return new MovieViewHolder(itemView, viewType);
            } else {
                return new ViewHolder(itemView, viewType);
            }
        }

        /**
         * Binds a standard row: the cover requested through TPUtil.parseImg, a badge picked by
         * type, a subscribe icon, title and description.
         */
        class ViewHolder  extends  BaseRecyclerHolder<SubscribeChannel.Content>{

            SimpleDraweeView simpleDraweeView;
            TextView titleView;
            TextView descView;
            ImageView typeIndicator;
            ImageView subscribeBtn;

            public ViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.icon);
                titleView = (TextView) itemView.findViewById(R.id.title);
                descView = (TextView) itemView.findViewById(R.id.desc);
                typeIndicator = (ImageView) itemView.findViewById(R.id.art_type_indicator);
                subscribeBtn = (ImageView) itemView.findViewById(R.id.subscribe_btn);
            }

            @Override
            public void setData(final SubscribeChannel.Content data) {
                super.setData(data);
                simpleDraweeView.setImageURI(TPUtil.parseImg(data.cover,169,107));
                // Type 1 and type 2 each get their own badge; since type 3 rows go to
                // MovieViewHolder, the last branch covers every remaining type.
                if (data.type == 1){
                    typeIndicator.setImageResource(R.drawable.biaoqian_manhua);
                } else if (data.type == 2){
                    typeIndicator.setImageResource(R.drawable.manqian_duihuaju);
                } else {
                    typeIndicator.setImageResource(R.drawable.biaoqian_manju);
                }

                // Only the value 1 counts as subscribed; any other value shows the unsubscribed
                // icon.
                if (data.hasSubscribedInt == 1){
                    subscribeBtn.setImageResource(R.drawable.icon_subscribe_dy_pre);
                }else {
                    subscribeBtn.setImageResource(R.drawable.icon_subscribe_dy);
                }

                // A fresh listener is attached on every bind, so a recycled holder reports the
                // item it shows now and not one it showed earlier.
                subscribeBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checked at tap time, so a listener set after binding still receives
                        // taps.
                        if (mOnActionClickListener != null){
                            mOnActionClickListener.onSubscribeClick(data);
                        }
                    }
                });


                titleView.setText(data.title);
                descView.setText(data.desc);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The destination follows jumpType, not type: 3 opens the comic reader, 13
                        // opens the drama detail, and any other value only shows a toast.
                        if (data.jumpType == 3){//漫画
                            ComicSerialsActivity.read(v.getContext(),data.id);
                        } else if (data.jumpType == 13){//短剧
                            DramaSerialsActivity.openDetail(new ContextProxy(v.getContext()), data.id);
                        } else {
                            ToastUtils.show(R.string.message_update);
                        }
                    }
                });
            }
        }

        /**
         * Binds a type 3 row: a rounded, bordered blurred cover, a fixed badge, and a row tap that
         * always opens the movie series screen.
         */
        class MovieViewHolder extends BaseRecyclerHolder<SubscribeChannel.Content>{
            MovieCoverBlurImage simpleDraweeView;
            TextView titleView;
            TextView descView;
            ImageView typeIndicator;
            ImageView subscribeBtn;

            MovieViewHolder(View view, int viewType) {
                super(view, viewType);
                simpleDraweeView = (MovieCoverBlurImage) view.findViewById(R.id.icon);
                titleView = (TextView) view.findViewById(R.id.title);
                descView = (TextView) view.findViewById(R.id.desc);
                typeIndicator = (ImageView) view.findViewById(R.id.art_type_indicator);
                subscribeBtn = (ImageView) view.findViewById(R.id.subscribe_btn);
            }

            @Override
            public void setData(final SubscribeChannel.Content data) {
                super.setData(data);

                // Built anew on each bind: 3dp corners and a 1px border in color_e2e2e2, applied
                // to the blur image's hierarchy before its URL is set.
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setCornersRadius(ScreenUtil.dpToPx(3f));
                roundingParams.setBorderWidth(1f);
                roundingParams.setBorderColor(ContextCompat.getColor(ChannelActivityView.this.getContext(), R.color.color_e2e2e2));
                simpleDraweeView.getBlurImage().getHierarchy().setRoundingParams(roundingParams);
                // Takes the raw cover URL, whereas ViewHolder passes its cover through
                // TPUtil.parseImg first.
                simpleDraweeView.setImageUrl(data.cover);

                // Every row bound here shows the same badge, whatever its jumpType.
                typeIndicator.setImageResource(R.drawable.biaoqian_manju);

                if (data.hasSubscribedInt == 1){
                    subscribeBtn.setImageResource(R.drawable.icon_subscribe_dy_pre);
                }else {
                    subscribeBtn.setImageResource(R.drawable.icon_subscribe_dy);
                }
                subscribeBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnActionClickListener != null){
                            mOnActionClickListener.onSubscribeClick(data);
                        }
                    }
                });

                titleView.setText(data.title);
                descView.setText(data.desc);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens by data.id alone; jumpType is not consulted for these rows.
                        MoviePresenter.readMovieSerials(new ContextProxy(v.getContext()), data.id);
                    }
                });
            }
        }
    }
}
