/*
 * A white row showing a label and a horizontally scrolling list of channel icons. init inflates
 * the layout, sets the default label with a colon, and wires the RecyclerView to an
 * EmptyRecyclerAdapter whose single register binds Channel items through ChannelIconViewHolder.
 * Callers replace the whole list with setData and attach their own listeners to the views returned
 * by getClickDelegateView and getChannelIconListView.
 */
package com.evneren.gugu.modules.serials.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.data.model.channel.Channel;

import java.util.List;

public class ChannelIconLineView extends RelativeLayout {
    /**
     * Icon edge length in pixels, converted once from 24dp when the view is built and used for
     * both image dimensions of every item.
     */
    private int size = ScreenUtil.dpToPx(24f);
    private TextView tvTitle;
    private RecyclerView rvChannelIconList;
    private EmptyRecyclerAdapter adapter;
    private ImageView ivGo;
    private View clickDelegate;

    public ChannelIconLineView(Context context) {
        // Both shorter constructors chain down to the three-argument one, so init runs exactly
        // once.
        this(context, null);
    }

    public ChannelIconLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelIconLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = inflate(getContext(), R.layout.view_channel_icon_line, this);
        clickDelegate = view.findViewById(R.id.mask_view);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        rvChannelIconList = (RecyclerView) view.findViewById(R.id.rv_channel_icon_list);
        ivGo = (ImageView) view.findViewById(R.id.iv_go);

        setBackgroundResource(R.color.color_ffffff);
        tvTitle.setText(getResources().getString(R.string.activity_comic_belong_channel_list_title_bar_text) + "\uff1a");

        adapter = new EmptyRecyclerAdapter();
        // The register pairs the Channel class with the item_channel_icon layout and creates a
        // ChannelIconViewHolder for each item.
        adapter.addRegister(new AbsSingleRecyclerRegister<Channel>(R.layout.item_channel_icon) {
            @Override public Class<Channel> getDataClass() {
                return Channel.class;
            }

            @Override
            public BaseRecyclerHolder<Channel> onCreateHolder(View itemView, int position) {
                return new ChannelIconViewHolder(itemView, position);
            }
        });
        rvChannelIconList.setAdapter(adapter);
        rvChannelIconList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Fixed size tells the RecyclerView that data changes do not alter its own bounds, so it
        // can skip a full layout pass.
        rvChannelIconList.setHasFixedSize(true);
        rvChannelIconList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item, the last one included, gets a 10dp gap on its right and none
                // elsewhere; set replaces whatever super wrote.
                outRect.set(0, 0, ScreenUtil.dpToPx(10f), 0);
            }
        });
        rvChannelIconList.setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public View getClickDelegateView() {
        return clickDelegate;
    }

    public View getChannelIconListView() {
        return rvChannelIconList;
    }

    public void setLabelText(String text) {
        // Null or empty text is ignored and the current label stays.
        if (!TextUtils.isEmpty(text)) {
            tvTitle.setText(text + "\uff1a");
        }
    }

    public void setLabelIcon(@DrawableRes int iconRes){
        // The icon goes to the left of the label; passing 0 removes it.
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    public void setData(List<Channel> list) {
        // Clearing before adding makes setData replace the list instead of appending to it, and
        // then every row is redrawn.
        adapter.clearData();
        adapter.addDataList(list);
        adapter.notifyDataSetChanged();
    }

    private class ChannelIconViewHolder extends BaseRecyclerHolder<Channel> {
        /**
         * Field initializers run after super(itemView, position) returns, so these lookups happen
         * once per holder.
         */
        private SimpleDraweeView sdvImg = getView(R.id.sdv_img);
        private ImageView ivChannelSign = getView(R.id.iv_channel_official_small);

        ChannelIconViewHolder(View itemView, int position) {
            super(itemView, position);
        }

        @Override
        public void setData(Channel data) {
            super.setData(data);
            sdvImg.setImageURI(TPUtil.parseImgUrl(data.title_image, size, size, R.drawable.create_comic_default));
            // The badge shows only when channel_type is 1; any other value hides it.
            ivChannelSign.setVisibility(data.channel_type == 1 ? View.VISIBLE : View.GONE);
        }
    }
}
