/*
 * Binds one featured-channel card on the home recommend list: a header with title, unread or
 * status text, a badge and a channel icon, over a nested RecyclerView of the channel's content
 * items. For each bind, convert builds a fresh BaseRecyclerAdapter and hands it to
 * configRecyclerView. That method picks the layout manager, spacing decorations and item registers
 * from the number of navType 17 items, or else from the item's display spec, and returns how many
 * items fit. convert then trims the content list to that count and loads it into the adapter. The
 * private register and holder classes below render single content cells; movie-style holders and
 * art-style holders differ in image size and fields shown.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.model.home.recommend.FeaturedItem;
import com.evneren.gugu.modules.home.featured.view.FeaturedBlockClickListener;
import com.evneren.gugu.modules.home.featured.view.FeaturedContentClickListener;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter item for one FeaturedItem card; the whole card layout is inflated from
 * component_home_featured_channel.
 */
public class FeaturedChannelItemAdapterItem extends AdapterItem<FeaturedItem> {
    @Override
    protected int getLayoutResId(@NonNull FeaturedItem item) {
        return R.layout.component_home_featured_channel;
    }

    @Override
    protected void onViewCreated(@NonNull View view) {
        super.onViewCreated(view);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull FeaturedItem data, int position) {
        final RecyclerView recyclerView = helper.getView(R.id.recycler_view);
        final BaseRecyclerAdapter mAdapter = new BaseRecyclerAdapter();
        ImageView mIvFindLogo = helper.getView(R.id.icon_indicator);
        TextView mTvChannelTitle = helper.getView(R.id.featured_channel_title);
        View btnMore = helper.getView(R.id.more);
        SimpleDraweeView mImgChannelIcon = helper.getView(R.id.channel_icon);
        View mViewNewMessageView = helper.getView(R.id.num_unread_view);
        TextView mTvNewMessageTx = helper.getView(R.id.unread_text);
        TextView mTvStateMessageTx = helper.getView(R.id.state_text);
        // The layout manager, decorations and adapter are set up before the empty-list check. The
        // RecyclerView therefore always gets this bind's adapter, even when the item list below is
        // empty.
        int itemCount = configRecyclerView(recyclerView, mAdapter, data);

        // The empty-list check comes after configRecyclerView, so the nested list still gets this
        // bind's empty adapter rather than keeping the old one.
        if (data.itemList == null || data.itemList.size() <= 0) {
            // An empty or null list is reported to crash reporting instead of throwing. The title,
            // status and icon views below are still bound from this item.
            CrashReport.postCatchedException(new IllegalStateException("The data from server is null"));
        } else {
            // itemCount is spec.row * spec.column from configRecyclerView. With a 2x2 spec and 6
            // items, subList(0, 4) keeps the first four; with 3 items the full list is used. The
            // list may already be re-sorted by configRecyclerView when it holds navType 17 items.
            bindRecyclerView(mAdapter, data.itemList.size() > itemCount ? data.itemList.subList(0, itemCount) : data.itemList);
        }
        mTvChannelTitle.setText(data.title);
        //设置频道消息数和最新
        if (data.channelInfo != null) {
            // A non-empty updateNum shows the unread badge with that text and hides the status
            // label. Without it, the status label shows instead, with the "新推荐" text only when
            // isNew is exactly 1.
            if (!TextUtils.isEmpty(data.channelInfo.updateNum)) {
                mViewNewMessageView.setVisibility(View.VISIBLE);
                mTvStateMessageTx.setVisibility(View.GONE);
                mTvNewMessageTx.setText(data.channelInfo.updateNum);
            } else {
                mViewNewMessageView.setVisibility(View.GONE);
                mTvStateMessageTx.setVisibility(View.VISIBLE);
                if (data.channelInfo.isNew == 1) {
                    mTvStateMessageTx.setText("新推荐");
                } else {
                    mTvStateMessageTx.setText("进入频道");
                }

            }
        } else {
            mViewNewMessageView.setVisibility(View.GONE);
            mTvStateMessageTx.setVisibility(View.VISIBLE);
            mTvStateMessageTx.setText("进入频道");
        }
        // Only tags 1 and 2 show the indicator icon, each with its own drawable; any other value
        // hides it so a recycled view does not keep an earlier badge.
        if (data.tag == 1 || data.tag == 2) {
            mIvFindLogo.setVisibility(View.VISIBLE);
            if (data.tag == 1) {
                mIvFindLogo.setImageResource(R.drawable.icon_home_channel_offical);
            } else {
                mIvFindLogo.setImageResource(R.drawable.icon_home_channel_spec);
            }
        } else {
            mIvFindLogo.setVisibility(View.GONE);
        }
        int channelIconSize = 40;
        // The thumbnail is requested through TPUtil.parseImg with a width and height of 40.
        mImgChannelIcon.setImageURI(TPUtil.parseImg(data.thumb, channelIconSize, channelIconSize));

        // The "more" button gets a new listener holding this bind's item, replacing the listener
        // from any earlier bind.
        btnMore.setOnClickListener(new FeaturedBlockClickListener(data));
    }

    /**
     * The adapter passed in is the one just built in convert, so clearing first only guards
     * against data added before this call; notifyDataSetChanged makes the list redraw with the new
     * rows.
     */
    private void bindRecyclerView(BaseRecyclerAdapter adapter, @NonNull List<FeaturedItem.Content> data) {
        adapter.clearData();
        adapter.addDataList(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets layout manager, item decorations and registers on the nested list and attaches
     * mAdapter, then returns the maximum number of items to show as spec.row * spec.column. When
     * the list holds navType 17 items, their count picks the layout and the server spec is
     * replaced; otherwise spec.column alone picks between a list and a grid.
     */
    private int configRecyclerView(final RecyclerView recyclerView, final BaseRecyclerAdapter mAdapter, FeaturedItem data) {
        //解析Spec
        FeaturedItem.Spec spec = data.displaySpec;
        // A missing or rejected spec is reported to crash reporting and replaced by a 2x2 default,
        // which caps the card at 4 items.
        if(spec == null || !spec.isLegal()) {
            CrashReport.postCatchedException(new IllegalArgumentException("The View's Config Part Lost or illegal!"));
            spec = new FeaturedItem.Spec();
            spec.column = 2;
            spec.row = 2;
        }
        int decorationCount = recyclerView.getItemDecorationCount();
        for (int i = 0; i < decorationCount; ++i) {
            recyclerView.removeItemDecorationAt(i);
        }

        // Copied into finals so the anonymous registers and decorations below can capture them.
        final int channelId = data.targetId;
        final List<FeaturedItem.Content> itemList = data.itemList;
        // movieCount is 0 for a null list, so a null itemList always takes the non-movie branch
        // and is never sorted.
        int movieCount = getMovieCount(itemList);
        if (movieCount > 0) {
            // Sorts data.itemList in place by ascending navType; convert later takes its subList
            // from this same reordered list. Collections.sort is stable, so items with equal
            // navType keep their server order.
            Collections.sort(itemList, new Comparator<FeaturedItem.Content>() {
                @Override
                public int compare(FeaturedItem.Content o1, FeaturedItem.Content o2) {
                    if (o1.navType > o2.navType) {
                        return 1;
                    } else if (o1.navType == o2.navType) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            // Every movie case starts from 2x2, giving a cap of 4 items; only the default case
            // below changes it again.
            spec.column = 2;
            spec.row = 2;
            switch (movieCount) {
                // One navType 17 item: a vertical list with 10dp below each row except the last.
                // The register chooses the movie layout only for navType 17, and the holder is
                // picked by comparing the view type with that layout id. The movie row hides its
                // author name; other rows use the horizontal art holder tied to this channel.
                case 1:
                    recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            int position = parent.getChildAdapterPosition(view);
                            int count = mAdapter.getItemCount();
                            // With an empty adapter there is no last row to compare against, so
                            // the offsets are left at zero.
                            if (count <= 0) {
                                return;
                            }
                            outRect.set(0, 0, 0, position == count - 1 ? 0 : ScreenUtil.dpToPx(10));
                        }
                    });
                    mAdapter.addRegister(new AbsRecyclerRegister<FeaturedItem.Content>(R.layout.recyclerview_home_recommand_movie_horizontal_item, R.layout.component_home_featured_channel_item_horizontal) {
                        @Override
                        public Class<? extends FeaturedItem.Content> getDataClass() {
                            return FeaturedItem.Content.class;
                        }

                        @Override
                        public int getLayoutRes(FeaturedItem.Content content) {
                            return content.navType ==  17 ? R.layout.recyclerview_home_recommand_movie_horizontal_item : R.layout.component_home_featured_channel_item_horizontal;
                        }

                        @Override
                        public BaseRecyclerHolder<FeaturedItem.Content> onCreateHolder(View contentView, int itemViewType) {
                            return itemViewType ==  R.layout.recyclerview_home_recommand_movie_horizontal_item ? new HorizontalMovieWithNoAuthorHolder(contentView, itemViewType) : new HorizontalArtHolder(contentView, itemViewType, channelId);
                        }
                    });
                    break;
                // Two navType 17 items in a 2-column grid, where a navType 17 item spans both
                // columns and any other item takes one column.
                case 2:
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), 2);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            List<Object> dataList = mAdapter.getData();
                            // Span size can be asked for before data is loaded, so an empty or
                            // null list falls back to one span instead of indexing into it.
                            if (dataList == null || dataList.isEmpty()) {
                                return 1;
                            }
                            Object item = dataList.get(position);
                            return item instanceof FeaturedItem.Content && ((FeaturedItem.Content) item).navType == 17 ? 2 : 1 ;
                        }
                    });
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            int position = parent.getChildAdapterPosition(view);
                            // Only the first three adapter positions get spacing: positions 0 and
                            // 1 split a 10dp gap between them as 5dp each with 15dp below,
                            // position 2 gets 15dp below, and later positions get none.
                            if(position == 0) {
                                outRect.set(0, 0, ScreenUtil.dpToPx(5), ScreenUtil.dpToPx(15));
                            } else if(position == 1) {
                                outRect.set(ScreenUtil.dpToPx(5), 0, 0, ScreenUtil.dpToPx(15));
                            } else if(position == 2) {
                                outRect.set(0, 0, 0, ScreenUtil.dpToPx(15));
                            } else {
                                outRect.set(0, 0, 0, 0);
                            }

                        }
                    });
                    // Same choice as the one-movie register, but non-movie items use the vertical
                    // art layout, and movie rows keep their author name through
                    // HorizontalMovieHolder.
                    mAdapter.addRegister(new AbsRecyclerRegister<FeaturedItem.Content>(R.layout.recyclerview_home_recommand_movie_horizontal_item, R.layout.component_home_featured_channel_item_vertical) {
                        @Override
                        public Class<? extends FeaturedItem.Content> getDataClass() {
                            return FeaturedItem.Content.class;
                        }

                        @Override
                        public int getLayoutRes(FeaturedItem.Content content) {
                            return content.navType ==  17 ? R.layout.recyclerview_home_recommand_movie_horizontal_item : R.layout.component_home_featured_channel_item_vertical;
                        }

                        @Override
                        public BaseRecyclerHolder<FeaturedItem.Content> onCreateHolder(View contentView, int itemViewType) {
                            return itemViewType ==  R.layout.recyclerview_home_recommand_movie_horizontal_item ? new HorizontalMovieHolder(contentView, itemViewType) : new VerticalArtHolder(contentView, itemViewType, channelId);
                        }
                    });
                    break;
                // Three navType 17 items in a 3-column grid. Here the rule is reversed: items
                // other than navType 17 span all three columns, and each navType 17 item takes one
                // column with the vertical movie layout.
                case 3:
                    GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), 3);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            List<Object> dataList = mAdapter.getData();
                            if (dataList == null || dataList.isEmpty()) {
                                return 1;
                            }
                            Object item = dataList.get(position);
                            return item instanceof FeaturedItem.Content && ((FeaturedItem.Content) item).navType != 17 ? 3 : 1 ;
                        }
                    });
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            int position = parent.getChildAdapterPosition(view);
                            // Position 0 is treated as the full-width row and only gets 15dp below
                            // it. Later positions are laid out as cells of three columns counted
                            // from position 1.
                            if(position == 0) {
                                outRect.set(0, 0, 0, ScreenUtil.dpToPx(15));
                            } else {
                                int itemPos = position - 1;
                                int modPos = ScreenUtil.dpToPx(10);
                                int modIndent = ScreenUtil.dpToPx(15);
                                int columnPos = itemPos % 3;
                                int lineNum = (itemPos - columnPos) / 3;
                                // Splits the 10dp gutter so every column loses the same total
                                // width. With modPos = 30px: column 0 gets left 0 and right 20,
                                // column 1 gets left 10 and right 10, column 2 gets left 20 and
                                // right 0, which is 20px per column.
                                outRect.left = modPos *columnPos/3;
                                outRect.right = modPos - ( columnPos + 1) * modPos / 3;
                                // Cells after the first row of three (itemPos 3 and on) get a 15dp
                                // top gap; the first row gets none.
                                if (lineNum != 0) {
                                    outRect.top = modIndent;
                                }

                            }
                        }
                    });
                    // Uses the vertical movie layout for navType 17 items and vertical art cells
                    // tied to this channel for the rest.
                    mAdapter.addRegister(new AbsRecyclerRegister<FeaturedItem.Content>(R.layout.recyclerview_home_recommand_movie_vertical_item, R.layout.component_home_featured_channel_item_vertical) {
                        @Override
                        public Class<? extends FeaturedItem.Content> getDataClass() {
                            return FeaturedItem.Content.class;
                        }

                        @Override
                        public int getLayoutRes(FeaturedItem.Content content) {
                            return content.navType ==  17 ? R.layout.recyclerview_home_recommand_movie_vertical_item : R.layout.component_home_featured_channel_item_vertical;
                        }

                        @Override
                        public BaseRecyclerHolder<FeaturedItem.Content> onCreateHolder(View contentView, int itemViewType) {
                            return itemViewType ==  R.layout.recyclerview_home_recommand_movie_vertical_item ? new VerticalMovieHolder(contentView, itemViewType) : new VerticalArtHolder(contentView, itemViewType, channelId);
                        }
                    });
                    break;
                // Four navType 17 items use a vertical list with the same last-row spacing rule as
                // the one-movie case. The single register here draws every row, movie or not, with
                // the horizontal movie holder.
                case 4:
                    recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            int position = parent.getChildAdapterPosition(view);
                            int count = mAdapter.getItemCount();
                            if (count <= 0) {
                                return;
                            }
                            outRect.set(0, 0, 0, position == count - 1 ? 0 : ScreenUtil.dpToPx(10));
                        }
                    });
                    mAdapter.addRegister(new HorizontalMovieItem());
                    break;
                // Reached for five or more navType 17 items, since movieCount is always above zero
                // here. A 3-column grid with every row drawn as a vertical movie cell.
                default:
                    spec.column = 3;
                    // Rows are sized to fit the whole list, so the returned cap is never below the
                    // item count. For example, 7 items give ceil(7 / 3f) = 3 rows and a cap of 9,
                    // so nothing is trimmed.
                    spec.row = (int)Math.ceil(itemList.size() / 3f);
                    recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), spec.column));
                    // Spacing for this grid comes from SpaceItemDecoration with 15dp and 10dp
                    // values.
                    recyclerView.addItemDecoration(new SpaceItemDecoration(false, ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(10)));
                    mAdapter.addRegister(new VerticalMovieItem());
                    break;
            }
        } else {
            // Without navType 17 items the server spec is kept as given, or the 2x2 default. Only
            // column 1 switches to a list; any other column count becomes a grid with that many
            // columns.
            recyclerView.addItemDecoration(new SpaceItemDecoration(false,
                    ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(9)));
            if (spec.column == 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                mAdapter.addRegister(new HorizontalArtItem(channelId));
            } else {
                recyclerView.setLayoutManager((new GridLayoutManager(recyclerView.getContext(), spec.column)));
                mAdapter.addRegister(new VerticalArtItem(channelId));
            }
        }

        // The adapter is attached after its registers are added, so it can resolve view types for
        // rows that arrive in bindRecyclerView.
        recyclerView.setAdapter(mAdapter);
        // The cap comes from the spec chosen above, for example 2 * 2 = 4 for the movie cases and
        // the default.
        return spec.row * spec.column;

    }

    /**
     * Counts items whose navType is 17, the value every layout choice in this class checks. A null
     * list counts as 0.
     */
    private int getMovieCount(@Nullable List<FeaturedItem.Content> itemList) {
        int count = 0;
        if(itemList != null) {
            for (FeaturedItem.Content item : itemList) {
                if (item.navType == 17) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Register for art cells in grid layouts: one vertical art layout, with each holder given the
     * channel id of the card.
     */
    private class VerticalArtItem extends AbsSingleRecyclerRegister<FeaturedItem.Content> {
        final int channelId;
        VerticalArtItem(int channelId) {
            super(R.layout.component_home_featured_channel_item_vertical);
            this.channelId = channelId;
        }

        @Override
        public Class<? extends FeaturedItem.Content> getDataClass() {
            return FeaturedItem.Content.class;
        }

        @Override
        public BaseRecyclerHolder<FeaturedItem.Content> onCreateHolder(View contentView, int itemViewType) {
            return new VerticalArtHolder(contentView, itemViewType, channelId);
        }
    }

    /**
     * Register for art rows in the single-column list, using the horizontal art layout and passing
     * the channel id on to each holder.
     */
    private class HorizontalArtItem extends AbsSingleRecyclerRegister<FeaturedItem.Content> {
        final int channelId;
        HorizontalArtItem(int channelId) {
            super(R.layout.component_home_featured_channel_item_horizontal);
            this.channelId = channelId;
        }

        @Override
        public Class<? extends FeaturedItem.Content> getDataClass() {
            return FeaturedItem.Content.class;
        }

        @Override
        public BaseRecyclerHolder<FeaturedItem.Content> onCreateHolder(View contentView, int itemViewType) {
            return new HorizontalArtHolder(contentView, itemViewType, channelId);
        }
    }

    /**
     * Register that draws every row with the vertical movie layout; used only by the grid for five
     * or more navType 17 items.
     */
    private class VerticalMovieItem extends AbsSingleRecyclerRegister<FeaturedItem.Content> {
        VerticalMovieItem() {
            super(R.layout.recyclerview_home_recommand_movie_vertical_item);
        }

        @Override
        public Class<? extends FeaturedItem.Content> getDataClass() {
            return FeaturedItem.Content.class;
        }

        @Override
        public BaseRecyclerHolder<FeaturedItem.Content> onCreateHolder(View contentView, int itemViewType) {
            return new VerticalMovieHolder(contentView, itemViewType);
        }
    }

    /**
     * Register that draws every row with the horizontal movie layout; used only by the four-item
     * list.
     */
    private class HorizontalMovieItem extends AbsSingleRecyclerRegister<FeaturedItem.Content> {
        HorizontalMovieItem() {
            super(R.layout.recyclerview_home_recommand_movie_horizontal_item);
        }

        @Override
        public Class<? extends FeaturedItem.Content> getDataClass() {
            return FeaturedItem.Content.class;
        }

        @Override
        public BaseRecyclerHolder<FeaturedItem.Content> onCreateHolder(View contentView, int itemViewType) {
            return new HorizontalMovieHolder(contentView, itemViewType);
        }
    }


    /**
     * Horizontal movie row without the author line, used for the single navType 17 item in the
     * one-movie layout.
     */
    private class HorizontalMovieWithNoAuthorHolder extends HorizontalMovieHolder {

        HorizontalMovieWithNoAuthorHolder(View view, int viewType) {
            super(view, viewType);
        }
        @Override
        public void setData(FeaturedItem.Content data) {
            super.setData(data);
            // Runs after the parent's setData, so GONE replaces the VISIBLE or INVISIBLE the
            // parent chose and collapses the space. It also runs when data is null and the parent
            // returns early.
            nicknameView.setVisibility(View.GONE);
        }
    }

    /**
     * Horizontal movie row with image, title, author line and description; the view references are
     * looked up once, when the holder is created.
     */
    private class HorizontalMovieHolder extends BaseRecyclerHolder<FeaturedItem.Content> {
        SimpleDraweeView img;
        TextView textViewTitle;
        TextView nicknameView;
        TextView textViewDescribe;

        HorizontalMovieHolder(View view, int viewType) {
            super(view, viewType);
            img = view.findViewById(R.id.image);
            textViewTitle = view.findViewById(R.id.textview_display4_title);
            nicknameView =  view.findViewById(R.id.author_name);
            textViewDescribe = view.findViewById(R.id.textview_display4_describe);
        }

        @Override
        public void setData(FeaturedItem.Content data) {
            super.setData(data);
            if (data == null) {
                return;
            }
            int imageWidth = 112;
            int imageHeight = 162;
            // Passes width 112 and height 162 to TPUtil.parseImg for the poster image.
            img.setImageURI(TPUtil.parseImg(data.image, imageWidth, imageHeight));
            textViewTitle.setText(data.title);
            // With no owner or no owner name, the author line is made INVISIBLE rather than GONE,
            // so the row keeps its height; otherwise the line reads "By " plus the name.
            if (data.owner == null || TextUtils.isEmpty(data.owner.name)) {
                nicknameView.setVisibility(View.INVISIBLE);
            } else {
                nicknameView.setVisibility(View.VISIBLE);
                nicknameView.setText("By " + data.owner.name);
            }
            textViewDescribe.setText(data.getResolvedDesc());
            // The click listener is replaced on every bind so it always holds the content now
            // shown.
            itemView.setOnClickListener(new FeaturedContentClickListener(data));
        }
    }

    /**
     * Vertical movie cell: same binding as the horizontal movie row but with no author line.
     */
    private class VerticalMovieHolder extends BaseRecyclerHolder<FeaturedItem.Content> {
        SimpleDraweeView img;
        TextView textViewTitle;
        TextView textViewDescribe;

        VerticalMovieHolder(View view, int viewType) {
            super(view, viewType);
            img = view.findViewById(R.id.image);
            textViewTitle = view.findViewById(R.id.textview_display4_title);
            textViewDescribe = view.findViewById(R.id.textview_display4_describe);
        }

        @Override
        public void setData(FeaturedItem.Content data) {
            super.setData(data);
            if (data == null) {
                return;
            }
            int imageWidth = 112;
            int imageHeight= 162;
            img.setImageURI(TPUtil.parseImg(data.image, imageWidth, imageHeight));
            textViewTitle.setText(data.title);
            textViewDescribe.setText(data.getResolvedDesc());
            itemView.setOnClickListener(new FeaturedContentClickListener(data));
        }
    }

    /**
     * Art holder for grid cells; it shares all binding with HorizontalArtHolder and only overrides
     * setImage to request a larger image.
     */
    private class VerticalArtHolder extends HorizontalArtHolder {

        VerticalArtHolder(View view, int viewType, int channelId) {
            super(view, viewType, channelId);
        }

        @Override
        void setImage(@NonNull FeaturedItem.Content data) {
            // Passes 173 by 109 instead of 112 by 71. An empty image URL sets Uri.EMPTY, so a
            // recycled cell does not keep the previous item's picture.
            if (!TextUtils.isEmpty(data.image)) {
                int width = 173;
                int height = 109;
                img.setImageURI(TPUtil.parseImg(data.image, width, height));
            } else {
                img.setImageURI(Uri.EMPTY);
            }
        }
    }

    /**
     * Art holder for list rows and the base for VerticalArtHolder. setData binds the text and
     * click target and calls setImage, which subclasses override to change the image request.
     */
    private class HorizontalArtHolder extends BaseRecyclerHolder<FeaturedItem.Content> {
        SimpleDraweeView img;
        TextView textViewTilte;
        TextView textViewDescribe;
        /**
         * Channel id of the owning card, fixed when the holder is created and passed to every
         * click listener it builds.
         */
        private final int channelId;

        HorizontalArtHolder(View view, int viewType, int channelId) {
            super(view, viewType);
            this.channelId = channelId;
            img = view.findViewById(R.id.image);
            textViewTilte = view.findViewById(R.id.title);
            textViewDescribe = view.findViewById(R.id.describe);
        }

        @Override
        public void setData(FeaturedItem.Content data) {
            super.setData(data);
            if (data == null) {
                return;
            }
            // Called before the text is set; this is the hook that VerticalArtHolder overrides.
            setImage(data);
            textViewTilte.setText(data.title);
            textViewDescribe.setText(data.getResolvedDesc());
            // The listener is built from the channel id and the content item, and a new one
            // replaces the old on each bind.
            if (channelId == 1) {
                itemView.setOnClickListener(new FeaturedContentClickListener(channelId, data));
            } else {
                itemView.setOnClickListener(new FeaturedContentClickListener(channelId, data));
            }
        }

        /**
         * Passes 112 by 71 to TPUtil.parseImg when there is an image URL; otherwise it sets
         * Uri.EMPTY to clear any image left from a recycled row.
         */
        void setImage(@NonNull FeaturedItem.Content data) {
            if (!TextUtils.isEmpty(data.image)) {
                int width = 112;
                int height = 71;
                img.setImageURI(TPUtil.parseImg(data.image, width, height));
            } else {
                img.setImageURI(Uri.EMPTY);
            }
        }
    }
}
