/*
 * Shows which channels a serial has joined and the gifts it has received, and each section has an
 * empty-state view. setData handles each section separately. For channels, it either shows the
 * empty view and wires its button, or hides the empty view and loads the channel icons into a
 * four-column grid. For gifts, it shows the coin count, the diamond count or both, depending on
 * which counts are nonzero. Every tap goes to an optional OnActionListener together with the bound
 * ArtSerialInfo.
 */
package com.evneren.gugu.module.comic.serials.view;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.data.model.channel.Channel;
import com.evneren.lib.core.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EditRewardView extends LinearLayout {

    private View emptyChannelView;
    private View channelView;
    private ChannelIconAdapter mChannelAdapter;
    private View emptyRewardView;
    private View rewardView;
    private TextView coinText;
    private TextView diamondText;
    private View diamondContainer;
    private View coinContainer;
    /**
     * Gap between the coin and diamond groups; it is visible only when both counts are nonzero.
     */
    private View spaceView;
    private View tgBtn;
    /**
     * May be null; every click handler checks it when the tap happens, so taps before it is set do
     * nothing.
     */
    private OnActionListener mOnActionListener;

    public EditRewardView(Context context) {
        this(context, null);
    }

    public EditRewardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditRewardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.component_comic_serial_edit_reward, this);
        // The orientation is set after inflating, and LinearLayout applies it to the inflated
        // children at layout time, so they sit side by side.
        setOrientation(HORIZONTAL);
        emptyChannelView = findViewById(R.id.empty_chanel);
        tgBtn = findViewById(R.id.tg);
        channelView = findViewById(R.id.channel_area);
        RecyclerView channelList = findViewById(R.id.channel_icon_list);
        mChannelAdapter = new ChannelIconAdapter();
        // Four icons per row; setHasFixedSize tells RecyclerView that changes to the adapter's
        // contents do not change the list's own size.
        channelList.setLayoutManager(new GridLayoutManager(context, 4));
        channelList.setHasFixedSize(true);
        channelList.setAdapter(mChannelAdapter);

        emptyRewardView = findViewById(R.id.empty_reward);
        rewardView = findViewById(R.id.reward_area);
        diamondText = findViewById(R.id.diamond_count);
        coinText = findViewById(R.id.coin_count);
        spaceView = findViewById(R.id.space);
        // The containers are the direct parents of the count text views, so hiding a container
        // hides the whole group around its count; this depends on how the layout nests them.
        diamondContainer = (View) diamondText.getParent();
        coinContainer = (View) coinText.getParent();
    }

    public void setData(@NonNull final ArtSerialInfo groupInfo) {
        // A null list and an empty list both count as having no channels.
        if (groupInfo.joinedChannels == null || groupInfo.joinedChannels.isEmpty()) {
            emptyChannelView.setVisibility(VISIBLE);
            // This anonymous listener captures groupInfo, so a later setData call replaces it with
            // one that reports the new object.
            tgBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnActionListener != null) {
                        mOnActionListener.onRecommendToChannelClick(groupInfo);
                    }
                }
            });
        } else {
            emptyChannelView.setVisibility(GONE);
            // The adapter copies the list into its own, so later changes to
            // groupInfo.joinedChannels do not reach the grid until setData runs again.
            mChannelAdapter.setData(groupInfo.joinedChannels);
            channelView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnActionListener != null) {
                        mOnActionListener.onChannelListClick(groupInfo);
                    }
                }
            });
        }
        // A gift object whose isNull() returns true is handled the same as a missing one.
        if (groupInfo.giftInfo == null || groupInfo.giftInfo.isNull()) {
            emptyRewardView.setVisibility(VISIBLE);
        } else {
            int diamondNum = groupInfo.giftInfo.diamondNum;
            int coinNum = groupInfo.giftInfo.coinNum;

            emptyRewardView.setVisibility(GONE);
            // Cases: diamondNum 0 and coinNum 5 shows only the coin group; diamondNum 3 and
            // coinNum 0 shows only the diamonds; 3 and 5 shows both plus the spacer. When both are
            // 0 the first branch wins, so the coin group shows 0.
            if (diamondNum == 0) {
                spaceView.setVisibility(GONE);
                coinContainer.setVisibility(View.VISIBLE);
                diamondContainer.setVisibility(View.GONE);
            } else if (coinNum == 0) {
                spaceView.setVisibility(GONE);
                diamondContainer.setVisibility(View.VISIBLE);
                coinContainer.setVisibility(View.GONE);
            } else {
                coinContainer.setVisibility(View.VISIBLE);
                diamondContainer.setVisibility(View.VISIBLE);
                spaceView.setVisibility(View.VISIBLE);
            }

            // Both texts are set whatever the visibility, so a hidden group still holds its
            // current count.
            coinText.setText(StringUtils.formatUnit(coinNum));
            diamondText.setText(StringUtils.formatUnit(diamondNum));
            rewardView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnActionListener != null) {
                        mOnActionListener.onRewardListCLick(groupInfo);
                    }
                }
            });
        }
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

    /**
     * Keeps its own list, which starts empty, so getItemCount returns 0 until setData is called.
     */
    private class ChannelIconAdapter extends RecyclerView.Adapter<ChannelIconAdapter.ViewHolder> {
        private List<Channel> dataset = new ArrayList<>();

        @Override
        public ChannelIconAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_item_channel_icon, parent, false));
        }

        @Override
        public void onBindViewHolder(ChannelIconAdapter.ViewHolder holder, int position) {
            holder.bindData(dataset.get(position));
        }

        @Override
        public int getItemCount() {
            return dataset.size();
        }

        /**
         * Clears first so the list is replaced rather than appended to; notifyDataSetChanged then
         * rebinds every visible item.
         */
        public void setData(@NonNull List<Channel> data) {
            dataset.clear();
            dataset.addAll(data);
            notifyDataSetChanged();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private SimpleDraweeView image;

            public ViewHolder(View itemView) {
                super(itemView);
                // The item layout's root must itself be a SimpleDraweeView; otherwise this cast
                // throws ClassCastException.
                image = (SimpleDraweeView) itemView;
            }

            void bindData(Channel item) {
                if (item != null) {
                    // Loads the channel's title image through TPUtil.parseImg with the arguments
                    // 30 and 30.
                    image.setImageURI(TPUtil.parseImg(item.title_image, 30, 30));
                } else {
                    // The cast chooses the Uri overload of setImageURI, because a bare null would
                    // be ambiguous with the String overload; this clears an image left over on a
                    // recycled holder.
                    image.setImageURI((Uri) null);
                }
            }
        }
    }

    public interface OnActionListener {
        void onRecommendToChannelClick(@NonNull ArtSerialInfo groupInfo);
        void onChannelListClick(@NonNull ArtSerialInfo groupInfo);
        /**
         * Each callback gets the ArtSerialInfo captured by the setData call that installed the
         * listener.
         */
        void onRewardListCLick(@NonNull ArtSerialInfo groupInfo);
    }
}
