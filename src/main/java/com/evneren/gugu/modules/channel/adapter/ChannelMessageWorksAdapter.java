/*
 * Binds channel works messages into rows of a load-more recycler list, using the same
 * registration, tag and click flow as the notice list but with a cover image instead of an avatar.
 * The constructor registers one ChannelMessage row type, and its holder forwards each bound item
 * to convert. convert stores the item on the root view, highlights unread rows and uses the item's
 * obj_type to choose between a plain drawee image and a blurred movie cover. onClick reads the
 * item back from the tag, marks it read and notifies the optional listener.
 */
package com.evneren.gugu.modules.channel.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.model.channel.ChannelMessage;
import com.evneren.gugu.common.model.channel.ReadStatus;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.image.MovieCoverBlurImage;
import com.evneren.gugu.modules.channel.interfaces.OnItemClickListener;

public class ChannelMessageWorksAdapter extends LoadMoreRecyclerAdapter implements View.OnClickListener {

    /**
     * Optional; while it is null, a tap only marks the message read.
     */
    private OnItemClickListener<ChannelMessage> mItemListener;

    public ChannelMessageWorksAdapter(@NonNull RecyclerView recyclerView) {
        super(recyclerView);
        addRegister(new AbsSingleRecyclerRegister(getLayoutResId()) {

            @Override
            public Class getDataClass() {
                return ChannelMessage.class;
            }

            @Override
            public BaseRecyclerHolder onCreateHolder(View itemView, int viewType) {
                return new BaseRecyclerHolder<ChannelMessage>(itemView, viewType) {
                    @Override
                    public void setData(ChannelMessage data) {
                        super.setData(data);
                        // Runs after the base holder has stored the item and delegates all view
                        // binding to the adapter.
                        ChannelMessageWorksAdapter.this.convert(this, data);
                    }
                };
            }
        });
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener<ChannelMessage> listener) {
        this.mItemListener = listener;
    }

    private void convert(BaseRecyclerHolder holder, ChannelMessage item) {
        // The tag is set again on every bind, so a recycled row resolves to its current item.
        holder.getView(R.id.root_view).setTag(item);
        holder.getView(R.id.root_view).setOnClickListener(this);
        // Only an Unread status selects the row, which also clears the selection left by a
        // previous item.
        holder.getView(R.id.root_view).setSelected(item.getReadStatus() == ReadStatus.Unread);

        // Exactly one of these two views is shown for types 1 to 3. Any other type hides both
        // views, so a recycled row does not keep its last visibility and image.
        SimpleDraweeView image = (SimpleDraweeView) holder.getView(R.id.sdv_image);
        MovieCoverBlurImage movieImage = (MovieCoverBlurImage) holder.getView(R.id.movie_image);
        // types 1 and 2 show a plain cover, type 3 a blurred movie cover
        switch (item.getObj_type()) {
            case 1: {
                image.setVisibility(View.VISIBLE);
                movieImage.setVisibility(View.GONE);
                // The URL is requested at 112 by 72 dp converted to pixels. Types 1 and 2 differ
                // only in the drawable resource passed to parseImgUrl.
                image.setImageURI(TPUtil.parseImgUrl(item.getImage(), ScreenUtil.dpToPx(112), ScreenUtil.dpToPx(72), R.drawable.img5));
                break;
            }
            case 2: {
                image.setVisibility(View.VISIBLE);
                movieImage.setVisibility(View.GONE);
                image.setImageURI(TPUtil.parseImgUrl(item.getImage(), ScreenUtil.dpToPx(112), ScreenUtil.dpToPx(72), R.drawable.mrt));
                break;
            }
            case 3: {
                image.setVisibility(View.GONE);
                movieImage.setVisibility(View.VISIBLE);
                // A new RoundingParams is built on each bind. All four corners are rounded by 3 dp
                // converted to pixels, and it is applied to the blur image's hierarchy before the
                // URL is set.
                RoundingParams roundingParams = new RoundingParams();
                float radius = ScreenUtil.dpToPx(3);
                roundingParams.setCornersRadii(radius, radius, radius, radius);
                movieImage.getBlurImage().getHierarchy().setRoundingParams(roundingParams);
                // Unlike types 1 and 2, the raw image string goes to the movie cover without
                // passing through parseImgUrl.
                movieImage.setImageUrl(item.getImage());
                break;
            }
            default: {
                image.setVisibility(View.GONE);
                movieImage.setVisibility(View.GONE);
                break;
            }
        }
        holder.getTextView(R.id.tv_title).setText(item.getTitle());
        holder.getTextView(R.id.tv_message).setText(item.getContent());
        holder.getTextView(R.id.tv_date).setText(item.getTime());
    }

    @Override
    public void onClick(View v) {
        ChannelMessage data = (ChannelMessage) v.getTag();
        // The model is updated before the listener runs, so the listener receives the message
        // already marked read.
        data.setReadStatus(ReadStatus.Read);
        if (mItemListener != null) {
            mItemListener.onItemClick(data);
        }
    }

    private int getLayoutResId() {
        return R.layout.item_channel_message_works;
    }
}
