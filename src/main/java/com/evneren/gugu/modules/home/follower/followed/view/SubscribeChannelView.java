/*
 * Shows subscribed channels as a horizontal strip of icons. setData replaces the adapter contents
 * with the given list and, when the list holds more than six channels besides a history entry,
 * appends a synthetic entry with id -110 that acts as a more button. An entry with id -101 is
 * drawn as a history button with a bundled image and no border. Taps on the history, more and
 * ordinary icons go to the matching OnActionListener callback. Tapping an ordinary channel also
 * sets its unread count to zero on the bound object, so its dot hides.
 */
package com.evneren.gugu.modules.home.follower.followed.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.model.channel.Channel;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import java.util.List;

public class SubscribeChannelView extends FrameLayout {
    private OnActionListener mOnActionListener;
    /**
     * Created only when not in edit mode; holds the channels plus any appended more entry.
     */
    private BaseRecyclerAdapter mAdapter;

    public SubscribeChannelView(@NonNull Context context) {
        this(context, null);
    }

    public SubscribeChannelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubscribeChannelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.v_subscribe_channel_list, this);
        if (!isInEditMode()) {
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(10f), 0, DisplayUtils.dp2px(10f), 0, 0, DisplayUtils.dp2px(3f)));
            recyclerView.setFocusable(false);
            recyclerView.setFocusableInTouchMode(false);
            mAdapter = new BaseRecyclerAdapter();
            mAdapter.addRegister(new ItemRegister());
            recyclerView.setAdapter(mAdapter);
        }
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

    /**
     * A null list clears the strip and adds no more entry.
     */
    public void setData(List<Channel> list) {
        mAdapter.clearData();
        if (list != null) {
            mAdapter.addDataList(list);
            // Starts from the list size and subtracts one at the first -101 entry; the break makes
            // sure at most one is subtracted. For example 8 items including a history entry gives
            // 7, so the more entry is added, while 7 items including one gives 6, so it is not.
            int total = list.size();
            for (Channel channel : list) {
                if (StringUtil.isEqual(channel.channel_id, "-101")) {
                    total--;
                    break;
                }
            }
            // Strictly more than six; exactly six channels get no more entry.
            if (total > 6) {
                // Carries only channel_id; the holder draws it from a bundled image, so no other
                // field is read.
                Channel moreChannel = new Channel();
                moreChannel.channel_id = "-110";
                // Added after the list, so it always comes last.
                mAdapter.addData(moreChannel);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    public interface OnActionListener {
        void onChannelItemClickListener(View view, Channel channel);

        void onHistoryClickListener(View view);

        void onMoreClickListener(View view);
    }

    /**
     * One icon layout serves every entry; the holder tells the history, more and ordinary entries
     * apart by channel_id.
     */
    private class ItemRegister extends AbsSingleRecyclerRegister<Channel> {

        ItemRegister() {
            super(R.layout.recycler_item_subscribe_channel_icon);
        }

        @Override
        public Class<? extends Channel> getDataClass() {
            return Channel.class;
        }

        @Override
        public BaseRecyclerHolder<Channel> onCreateHolder(View view, int viewType) {
            return new ViewHolder(view, viewType);
        }

        class ViewHolder extends BaseRecyclerHolder<Channel> {
            SimpleDraweeView simpleDraweeView;
            View unreadDotView;

            ViewHolder(View view, int viewType) {
                super(view, viewType);
                simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.image);
                unreadDotView = view.findViewById(R.id.unread_dot);
            }

            @Override
            public void setData(final Channel data) {
                super.setData(data);

                // Set on every bind because holders are recycled: the history icon gets border
                // color 0, which is fully transparent, and the others get #e2e2e2. If the
                // hierarchy has no RoundingParams, the border is left alone.
                if ("-101".equals(data.channel_id)) {
                    RoundingParams roundingParams = simpleDraweeView.getHierarchy().getRoundingParams();
                    if (roundingParams != null) {
                        roundingParams.setBorderColor(0);
                        // The changed params only take effect once they are set back on the
                        // hierarchy.
                        simpleDraweeView.getHierarchy().setRoundingParams(roundingParams);
                    }
                } else {
                    RoundingParams roundingParams = simpleDraweeView.getHierarchy().getRoundingParams();
                    if (roundingParams != null) {
                        roundingParams.setBorderColor(Color.parseColor("#e2e2e2"));
                        simpleDraweeView.getHierarchy().setRoundingParams(roundingParams);
                    }
                }

                if ("-101".equals(data.channel_id)) {
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mOnActionListener != null) {
                                mOnActionListener.onHistoryClickListener(view);
                            }
                        }
                    });
                    simpleDraweeView.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_subscribe_channel_history));
                    // INVISIBLE hides the dot but keeps its space, so the icons stay the same
                    // size.
                    unreadDotView.setVisibility(View.INVISIBLE);
                } else if ("-110".equals(data.channel_id)) {
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mOnActionListener != null) {
                                mOnActionListener.onMoreClickListener(view);
                            }
                        }
                    });
                    simpleDraweeView.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_subscribe_channel_more));
                    unreadDotView.setVisibility(View.INVISIBLE);
                } else {
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mOnActionListener != null) {
                                // Only runs when a listener is set, so with no listener the unread
                                // count is kept.
                                data.unread_num = 0;
                                // getAdapterPosition is read at tap time, so the position is still
                                // right after earlier items are inserted or removed.
                                mAdapter.notifyItemChanged(getAdapterPosition());
                                mOnActionListener.onChannelItemClickListener(view, data);
                            }
                        }
                    });
                    simpleDraweeView.setImageURI(TPUtil.parseImg(data.title_image, 78, 78));
                    // The dot shows only for a count above zero; zero or a negative count hides
                    // it.
                    unreadDotView.setVisibility(data.unread_num > 0 ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }
}
