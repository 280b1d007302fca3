/*
 * Binds one featured channel block on the home screen: a header with title, channel icon, tag
 * badge and an unread count or state label, plus a nested RecyclerView of the block's content
 * items. setData first calls configRecyclerView, which may sort the item list and returns the
 * maximum number of cells to show. When isHolderReuseData() returns false, that method also picks
 * a layout manager, spacing decoration and item registers from how many items have navType 17.
 * setData then trims the list to that maximum and hands it to the shared adapter through
 * bindRecyclerView. Inner register classes map content items to inner holder classes, which fill
 * image, title and description and attach click listeners.
 */
package com.evneren.gugu.modules.home.featured.view;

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
import com.evneren.gugu.common.utils.support.recycler.decoration.SpaceItemDecoration;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.home.featured.data.FeaturedItem;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeaturedChannelItemHolder extends BaseRecyclerHolder<FeaturedItem> {
    private ImageView mTagView;
    private TextView mTextViewTitle;
    private View mMoreClickView;
    private SimpleDraweeView mChannelIcon;
    /**
     * After a bind with a non-empty item list, exactly one of mUnreadView and mStateTextView is
     * visible.
     */
    private View mUnreadView;
    private TextView mUnreadNumTextView;
    private TextView mStateTextView;
    private RecyclerView mRecyclerView;

    /**
     * Shared by every bind of this holder: configRecyclerView adds registers and attaches it,
     * while bindRecyclerView only swaps its data.
     */
    private BaseRecyclerAdapter mAdapter;

    public FeaturedChannelItemHolder(View itemView, int layout) {
        super(itemView, layout);
        mTagView = itemView.findViewById(R.id.icon_indicator);
        mTextViewTitle = itemView.findViewById(R.id.featured_channel_title);
        mMoreClickView = itemView.findViewById(R.id.more);
        mChannelIcon = itemView.findViewById(R.id.channel_icon);
        mUnreadView = itemView.findViewById(R.id.num_unread_view);
        mUnreadNumTextView = itemView.findViewById(R.id.unread_text);
        mStateTextView = itemView.findViewById(R.id.state_text);
        mRecyclerView = itemView.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setFocusableInTouchMode(false);
        // Created here but attached to mRecyclerView only inside configRecyclerView, after its
        // registers are added.
        mAdapter = new BaseRecyclerAdapter();
    }

    /**
     * For null data nothing changes; otherwise the nested list is configured and filled before the
     * header views are set.
     */
    @Override
    public void setData(FeaturedItem data) {
        super.setData(data);
        if (data != null) {
            // Must run before trimming, because configRecyclerView may sort data.itemList in
            // place, and its return value row*column caps the visible items. For example, a 2x2
            // spec gives 4, so a list of 6 shows only its first 4 after sorting.
            int max = configRecyclerView(mRecyclerView, data);
            if (data.itemList != null && data.itemList.size() > 0) {
                // subList returns a view backed by data.itemList holding the first max entries.
                bindRecyclerView((data.itemList.size() > max ? data.itemList.subList(0, max) : data.itemList));
                mTextViewTitle.setText(data.title);

                // A non-empty updateNum shows the unread badge and hides the state label.
                // Otherwise the state label shows one of two fixed texts, chosen by isNew == 1.
                // Without channelInfo the second text is used.
                if (data.channelInfo != null) {
                    if (!TextUtils.isEmpty(data.channelInfo.updateNum)) {  // 更新数目不为空
                        mUnreadView.setVisibility(View.VISIBLE);
                        mStateTextView.setVisibility(View.GONE);

                        mUnreadNumTextView.setText(data.channelInfo.updateNum);
                    } else {
                        mUnreadView.setVisibility(View.GONE);
                        mStateTextView.setVisibility(View.VISIBLE);
                        if (data.channelInfo.isNew == 1) {
                            mStateTextView.setText("新推荐");
                        } else {
                            mStateTextView.setText("进入频道");
                        }
                    }
                } else {
                    mUnreadView.setVisibility(View.GONE);
                    mStateTextView.setVisibility(View.VISIBLE);
                    mStateTextView.setText("进入频道");
                }

                // Tags 1 and 2 each select a badge drawable; any other value hides the badge, so a
                // recycled holder does not keep an old one.
                if (data.tag == 1 || data.tag == 2) {
                    mTagView.setVisibility(View.VISIBLE);
                    if (data.tag == 1) {
                        mTagView.setImageResource(R.drawable.icon_home_channel_offical);
                    } else {
                        mTagView.setImageResource(R.drawable.icon_home_channel_spec);
                    }
                } else {
                    mTagView.setVisibility(View.GONE);
                }
                // The thumbnail is requested at 40x40 through TPUtil.parseImg, and the more view
                // gets a listener built from the whole block.
                mChannelIcon.setImageURI(TPUtil.parseImg(data.thumb, 40, 40));
                mMoreClickView.setOnClickListener(new FeaturedBlockClickListener(data));
            } else {
                // An empty or missing item list is only reported; the header views keep whatever
                // an earlier bind set.
                CrashReport.postCatchedException(new IllegalStateException("The data from server is null"));
            }
        }
    }

    /**
     * Replaces the adapter contents wholesale and refreshes with notifyDataSetChanged, so every
     * visible child is rebound.
     */
    private void bindRecyclerView(@NonNull List<FeaturedItem.Content> list) {
        mAdapter.clearData();
        mAdapter.addDataList(list);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the cell budget row*column that setData uses to trim the list. The spec object comes
     * from data, and several branches overwrite its column and row, so the returned budget
     * reflects those overrides.
     */
    private int configRecyclerView(final RecyclerView recyclerView, FeaturedItem data) {
        FeaturedItem.Spec spec = data.displaySpec;
        // A missing or illegal spec is reported and replaced with a local 2x2 spec, giving a
        // budget of 4.
        if (spec == null || !spec.isLegal()) {
            CrashReport.postCatchedException(new IllegalArgumentException("The View's Config Part Lost or illegal!"));
            spec = new FeaturedItem.Spec();
            spec.column = 2;
            spec.row = 2;
        }
        // Decorations, sorting, layout manager, registers and adapter attachment all happen only
        // when isHolderReuseData() returns false; otherwise only the budget is computed from the
        // spec.
        if (!isHolderReuseData()) {
            int count = recyclerView.getItemDecorationCount();
            for (int i = 0; i < count; i++) {
                recyclerView.removeItemDecorationAt(i);
            }
            // Captured as final so the anonymous registers below can pass it to the art holders.
            final int channelId = data.targetId;
            List<FeaturedItem.Content> itemList = data.itemList;
            // The number of navType 17 items selects the branch. Counts 1 to 4 each have a
            // dedicated layout, 5 or more use the default grid, and 0 uses the server spec.
            int count1 = getMovieCount(itemList);
            if (count1 > 0) {
                // Sorts data.itemList itself in ascending navType order. Collections.sort is
                // stable, so items with equal navType keep their relative order. This runs before
                // setData trims the list, so the trimmed cells come from the sorted order.
                Collections.sort(itemList, new Comparator<FeaturedItem.Content>() {
                    @Override
                    public int compare(FeaturedItem.Content o1, FeaturedItem.Content o2) {
                        return o1.navType > o2.navType ? 1 : o1.navType == o2.navType ? 0 : -1;
                    }
                });
                // Cases 1 to 4 all force a 2x2 budget of 4 items, whatever the server spec said;
                // the default case overrides it again.
                spec.column = 2;
                spec.row = 2;
                switch (count1) {
                    // One navType 17 item gives a vertical linear list in which the register
                    // chooses the layout per item.
                    case 1: // 横排List
                        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
                        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

                            @Override
                            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                                int childAdapterPosition = parent.getChildAdapterPosition(view);
                                int itemCount = mAdapter.getItemCount();
                                // Every item except the last gets a 10dp bottom gap. With 4 items,
                                // positions 0 to 2 get the gap and position 3 gets none.
                                if (itemCount > 0) {
                                    outRect.set(0, 0, 0, childAdapterPosition == itemCount - 1 ? 0 : ScreenUtil.dpToPx(10));
                                }
                            }
                        });
                        // Registers both layouts: getLayoutRes picks one by navType, and
                        // onCreateHolder maps the layout id back to a holder. navType 17 items use
                        // HorizontalMovieWithNoAuthorHolder, which hides the author line, and all
                        // others use HorizontalArtHolder.
                        mAdapter.addRegister(new AbsRecyclerRegister<FeaturedItem.Content>(R.layout.recyclerview_home_recommand_movie_horizontal_item, R.layout.component_home_featured_channel_item_horizontal) {

                            @Override
                            public Class<? extends FeaturedItem.Content> getDataClass() {
                                return FeaturedItem.Content.class;
                            }

                            @Override
                            public int getLayoutRes(FeaturedItem.Content data) {
                                return data.navType == 17 ? R.layout.recyclerview_home_recommand_movie_horizontal_item : R.layout.component_home_featured_channel_item_horizontal;
                            }

                            @Override
                            public BaseRecyclerHolder<FeaturedItem.Content> onCreateHolder(View itemView, int i) {
                                if (i == R.layout.recyclerview_home_recommand_movie_horizontal_item) {
                                    return new HorizontalMovieWithNoAuthorHolder(itemView, i);
                                } else {
                                    return new HorizontalArtHolder(itemView, i, channelId);
                                }
                            }
                        });
                        break;
                    // Two navType 17 items give a 2-span grid where those items take the full
                    // width and all others take half.
                    case 2: // 2列
                        GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), 2);
                        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // Looks up the item by position in the adapter's current data;
                                // with empty data, every position spans 1.
                                List<Object> data1 = mAdapter.getData();
                                if (data1 != null && !data1.isEmpty()) {
                                    Object item = data1.get(position);
                                    if (item instanceof FeaturedItem.Content) {
                                        return ((FeaturedItem.Content) item).navType == 17 ? 2 : 1;
                                    }
                                }
                                return 1;
                            }
                        });
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                            @Override
                            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                                int childAdapterPosition = parent.getChildAdapterPosition(view);
                                // Only the first three positions get spacing. Positions 0 and 1
                                // are split by a 5dp gap on each side of the middle and get a 15dp
                                // bottom margin, position 2 gets only the 15dp bottom margin, and
                                // later positions get none.
                                if (childAdapterPosition == 0) {
                                    outRect.set(0, 0, ScreenUtil.dpToPx(5), ScreenUtil.dpToPx(15));
                                } else if (childAdapterPosition == 1) {
                                    outRect.set(ScreenUtil.dpToPx(5), 0, 0, ScreenUtil.dpToPx(15));
                                } else if (childAdapterPosition == 2) {
                                    outRect.set(0, 0, 0, ScreenUtil.dpToPx(15));
                                } else {
                                    outRect.set(0, 0, 0, 0);
                                }
                            }
                        });
                        // Same per-item layout choice as case 1, but navType 17 items use
                        // HorizontalMovieHolder, which can show the author, and others use
                        // VerticalArtHolder.
                        mAdapter.addRegister(new AbsRecyclerRegister<FeaturedItem.Content>(R.layout.recyclerview_home_recommand_movie_horizontal_item, R.layout.component_home_featured_channel_item_vertical) {
                            @Override
                            public Class<? extends FeaturedItem.Content> getDataClass() {
                                return FeaturedItem.Content.class;
                            }

                            @Override
                            public int getLayoutRes(FeaturedItem.Content data) {
                                return data.navType == 17 ? R.layout.recyclerview_home_recommand_movie_horizontal_item : R.layout.component_home_featured_channel_item_vertical;
                            }

                            @Override
                            public BaseRecyclerHolder<FeaturedItem.Content> onCreateHolder(View itemView, int i) {
                                if (i == R.layout.recyclerview_home_recommand_movie_horizontal_item) {
                                    return new HorizontalMovieHolder(itemView, i);
                                } else {
                                    return new VerticalArtHolder(itemView, i, channelId);
                                }
                            }
                        });
                        break;
                    // Three navType 17 items give a 3-span grid where each of them takes one
                    // column and every other item spans the full row.
                    case 3:
                        GridLayoutManager layoutManager1 = new GridLayoutManager(itemView.getContext(), 3);
                        layoutManager1.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                List<Object> data1 = mAdapter.getData();
                                if (data1 != null && !data1.isEmpty()) {
                                    Object item = data1.get(position);
                                    if (item instanceof FeaturedItem.Content) {
                                        return ((FeaturedItem.Content) item).navType == 17 ? 1 : 3;
                                    }
                                }
                                return 1;
                            }
                        });
                        recyclerView.setLayoutManager(layoutManager1);
                        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                            @Override
                            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                                int childAdapterPosition = parent.getChildAdapterPosition(view);
                                // Position 0 gets only a 15dp bottom margin; later positions are
                                // laid out as a three-per-row grid starting from position 1.
                                if (childAdapterPosition == 0) {
                                    outRect.set(0, 0, 0, ScreenUtil.dpToPx(15));
                                } else {
                                    int offset = 1;
                                    int padding = ScreenUtil.dpToPx(10);
                                    int squareHeight = ScreenUtil.dpToPx(15);
                                    int squareItem = 3;
                                    // Shifting by offset makes position 1 the first cell of the
                                    // grid. row is the index inside a group of three, and rowIndex
                                    // is the group number.
                                    childAdapterPosition -= offset;
                                    int row = childAdapterPosition % squareItem;
                                    int rowIndex = (childAdapterPosition - row) / squareItem;
                                    // Splits padding P between neighbours so all three cells lose
                                    // the same width. With P = 30px, row 0 gets left 0 and right
                                    // 20, row 1 gets 10 and 10, and row 2 gets 20 and 0. Integer
                                    // division may round by a pixel for other values.
                                    outRect.left = padding * row / squareItem;
                                    outRect.right = padding - (row + 1) * padding / squareItem;
                                    // Every group after the first gets the squareHeight top
                                    // margin. For example, position 4 becomes 3, which is row 0 of
                                    // group 1.
                                    if (rowIndex != 0) {
                                        outRect.top = squareHeight;
                                    }
                                }
                            }
                        });
                        // navType 17 items use the vertical movie layout with VerticalMovieHolder;
                        // others use VerticalArtHolder.
                        mAdapter.addRegister(new AbsRecyclerRegister<FeaturedItem.Content>(R.layout.recyclerview_home_recommand_movie_vertical_item, R.layout.component_home_featured_channel_item_vertical) {
                            @Override
                            public Class<? extends FeaturedItem.Content> getDataClass() {
                                return FeaturedItem.Content.class;
                            }

                            @Override
                            public int getLayoutRes(FeaturedItem.Content data) {
                                return data.navType == 17 ? R.layout.recyclerview_home_recommand_movie_vertical_item : R.layout.component_home_featured_channel_item_vertical;
                            }

                            @Override
                            public BaseRecyclerHolder<FeaturedItem.Content> onCreateHolder(View itemView, int i) {
                                if (i == R.layout.recyclerview_home_recommand_movie_vertical_item) {
                                    return new VerticalMovieHolder(itemView, i);
                                } else {
                                    return new VerticalArtHolder(itemView, i, channelId);
                                }
                            }
                        });
                        break;
                    // Four navType 17 items give a linear list with the same last-item spacing
                    // rule as case 1. A single register renders every item with
                    // HorizontalMovieHolder, regardless of navType.
                    case 4:
                        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
                        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

                            @Override
                            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                                int childAdapterPosition = parent.getChildAdapterPosition(view);
                                int itemCount = mAdapter.getItemCount();
                                if (itemCount > 0) {
                                    outRect.set(0, 0, 0, childAdapterPosition == (itemCount - 1) ? 0 : ScreenUtil.dpToPx(10));
                                }
                            }
                        });
                        mAdapter.addRegister(new HorizontalMovieItem());
                        break;
                    // Five or more navType 17 items give a 3-column grid where every item uses
                    // VerticalMovieHolder. row is the ceiling of size over 3, so 7 items give 3
                    // rows and a budget of 9, and the whole list fits.
                    default:
                        spec.column = 3;
                        spec.row = (int) Math.ceil((itemList.size() / (float) spec.column));
                        final RecyclerView.ItemDecoration itemDecoration = new SpaceItemDecoration(false, ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(10));
                        recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), spec.column));
                        recyclerView.addItemDecoration(itemDecoration);
                        mAdapter.addRegister(new VerticalMovieItem());
                        break;
                }
            } else {
                // With no navType 17 items the server spec is kept. One column gives a linear list
                // of HorizontalArtHolder; more columns give a grid of VerticalArtHolder with
                // spec.column spans.
                recyclerView.addItemDecoration(new SpaceItemDecoration(false, ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(9)));
                if (spec.column == 1) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
                    mAdapter.addRegister(new HorizontalArtItem(channelId));
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), spec.column));
                    mAdapter.addRegister(new VerticalArtItem(channelId));
                }
            }
            // Attaching the adapter last means the layout manager, decoration and registers are
            // already in place when it first binds.
            recyclerView.setAdapter(mAdapter);
        }
        return spec.row * spec.column;
    }

    /**
     * Counts items whose navType is 17; a null list gives 0, which routes configRecyclerView to
     * the spec-driven branch.
     */
    private int getMovieCount(@Nullable List<FeaturedItem.Content> list) {
        int count = 0;
        if (list != null) {
            for (FeaturedItem.Content item : list) {
                if (item.navType == 17) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Single-layout register for the default grid, giving every item the vertical movie layout and
     * holder.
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
        public BaseRecyclerHolder<FeaturedItem.Content> onCreateHolder(View itemView, int i) {
            return new VerticalMovieHolder(itemView, i);
        }
    }

    /**
     * Single-layout register used by case 4, giving every item the horizontal movie layout and
     * holder.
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
        public BaseRecyclerHolder<FeaturedItem.Content> onCreateHolder(View itemView, int i) {
            return new HorizontalMovieHolder(itemView, i);
        }
    }

    /**
     * Carries the block's channel id into each VerticalArtHolder it creates.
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
        public BaseRecyclerHolder<FeaturedItem.Content> onCreateHolder(View itemView, int i) {
            return new VerticalArtHolder(itemView, i, channelId);
        }
    }

    /**
     * Used when there are no navType 17 items and the spec has one column; passes the channel id
     * to each HorizontalArtHolder.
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
        public BaseRecyclerHolder<FeaturedItem.Content> onCreateHolder(View itemView, int i) {
            return new HorizontalArtHolder(itemView, i, channelId);
        }
    }

    /**
     * Fills the image at 112x162, the title and the resolved description, and sets a click
     * listener built from the item alone, without a channel id.
     */
    private class VerticalMovieHolder extends BaseRecyclerHolder<FeaturedItem.Content> {
        SimpleDraweeView img;
        TextView textViewTitle;
        TextView textViewDescribe;

        VerticalMovieHolder(View itemView, int layout) {
            super(itemView, layout);
            img = itemView.findViewById(R.id.image);
            textViewTitle = itemView.findViewById(R.id.textview_display4_title);
            textViewDescribe = itemView.findViewById(R.id.textview_display4_describe);
        }

        @Override
        public void setData(FeaturedItem.Content data) {
            super.setData(data);
            if (data != null) {
                img.setImageURI(TPUtil.parseImg(data.image, 112, 162));
                textViewTitle.setText(data.title);
                textViewDescribe.setText(data.getResolvedDesc());
                itemView.setOnClickListener(new FeaturedContentClickListener(data));
            }
        }
    }

    private class HorizontalMovieHolder extends BaseRecyclerHolder<FeaturedItem.Content> {
        SimpleDraweeView img;
        TextView textViewTitle;
        TextView nicknameView;
        TextView textViewDescribe;

        HorizontalMovieHolder(View itemView, int layout) {
            super(itemView, layout);
            img = itemView.findViewById(R.id.image);
            textViewTitle = itemView.findViewById(R.id.textview_display4_title);
            nicknameView = itemView.findViewById(R.id.author_name);
            textViewDescribe = itemView.findViewById(R.id.textview_display4_describe);
        }


        @Override
        public void setData(FeaturedItem.Content data) {
            super.setData(data);
            if (data != null) {
                img.setImageURI(TPUtil.parseImg(data.image, 112, 162));
                textViewTitle.setText(data.title);
                // The author line shows "By " plus the owner name when there is one. Otherwise it
                // goes INVISIBLE, keeping its space in the layout.
                if (data.owner != null && !TextUtils.isEmpty(data.owner.name)) {
                    nicknameView.setVisibility(View.VISIBLE);
                    nicknameView.setText("By " + data.owner.name);
                } else {
                    nicknameView.setVisibility(View.INVISIBLE);
                }
                textViewDescribe.setText(data.getResolvedDesc());
                itemView.setOnClickListener(new FeaturedContentClickListener(data));
            }
        }
    }

    /**
     * 没有作者名字
     */
    private class HorizontalMovieWithNoAuthorHolder extends HorizontalMovieHolder {

        HorizontalMovieWithNoAuthorHolder(View itemView, int layout) {
            super(itemView, layout);
        }

        @Override
        public void setData(FeaturedItem.Content data) {
            super.setData(data);
            // Runs after super.setData, so it overrides whatever visibility the parent chose; GONE
            // also frees the line's space.
            nicknameView.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses HorizontalArtHolder's binding and click tracking, changing only the image request
     * size to 173x109.
     */
    private class VerticalArtHolder extends HorizontalArtHolder {

        VerticalArtHolder(View itemView, int layout, int channelId) {
            super(itemView, layout, channelId);
        }

        @Override
        void setImage(@NonNull FeaturedItem.Content data) {
            if (!TextUtils.isEmpty(data.image)) {
                img.setImageURI(TPUtil.parseImg(data.image, 173, 109));
            } else {
                img.setImageURI(Uri.EMPTY);
            }
        }
    }

    /**
     * Binds an art item and attaches a click listener carrying the channel id and one of two
     * tracking events.
     */
    private class HorizontalArtHolder extends BaseRecyclerHolder<FeaturedItem.Content> {
        SimpleDraweeView img;
        TextView textViewTilte;
        TextView textViewDescribe;
        private final int channelId;

        HorizontalArtHolder(View itemView, int layout, int channelId) {
            super(itemView, layout);
            this.channelId = channelId;
            img = itemView.findViewById(R.id.image);
            textViewTilte = itemView.findViewById(R.id.title);
            textViewDescribe = itemView.findViewById(R.id.describe);
        }

        @Override
        public void setData(FeaturedItem.Content data) {
            super.setData(data);
            if (data != null) {
                // setImage is the hook that VerticalArtHolder overrides, so subclasses change only
                // the image size while keeping this binding.
                setImage(data);
                textViewTilte.setText(data.title);
                textViewDescribe.setText(data.getResolvedDesc());
                // Channel 1 gets one tracking event id, and every other channel gets the second.
                if (channelId == 1) {
                    itemView.setOnClickListener(new FeaturedContentClickListener(channelId, data).setUMengTrackEvent(UMActionId.UM_20171116_24));
                } else {
                    itemView.setOnClickListener(new FeaturedContentClickListener(channelId, data).setUMengTrackEvent(UMActionId.UM_20171130_02));
                }
            }
        }

        void setImage(@NonNull FeaturedItem.Content data) {
            // An empty image sets Uri.EMPTY, so a recycled view does not keep a previous item's
            // picture.
            if (!TextUtils.isEmpty(data.image)) {
                img.setImageURI(TPUtil.parseImg(data.image, 112, 71));
            } else {
                img.setImageURI(Uri.EMPTY);
            }
        }
    }

}
