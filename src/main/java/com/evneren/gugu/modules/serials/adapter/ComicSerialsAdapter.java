/*
 * Drives a RecyclerView that shows one comic series as a single scrolling list: a series header, a
 * tab bar, then either a summary row or a sort bar followed by comic rows or one empty/loading
 * row. The adapter keeps no list of its own; every count, view type and bound value is read on
 * demand from an AdapterDataSource, so the host must change what that source reports and then
 * notify the adapter. getItemViewType and onBindViewHolder each work out the same position layout
 * from the selected tab, and the two must stay in step. User actions inside the rows are not
 * handled here but forwarded to the OnRecycleViewCallbackHandler.
 */
package com.evneren.gugu.modules.serials.adapter;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.model.Comic;
import com.evneren.gugu.common.model.comics;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.comic.ComicGroupInfoData;
import com.evneren.gugu.modules.serials.view.ComicSerialsSortBarView;
import com.evneren.gugu.modules.serials.view.HeaderSerialsSpaceView;
import com.evneren.gugu.modules.serials.view.NoViewPagerTabView;

public class ComicSerialsAdapter extends RecyclerView.Adapter
{
    /**
     * View type ids numbered 0 to 5 in the order the rows can appear; getItemViewType returns only
     * these values and onCreateViewHolder maps each one to its holder class.
     */
    private static final int ITEM_TYPE_HEADER = 0;
    private static final int ITEM_TYPE_TAB_BAR = ITEM_TYPE_HEADER + 1;
    private static final int ITEM_TYPE_SORT_BAR = ITEM_TYPE_TAB_BAR + 1;
    private static final int ITEM_TYPE_COMIC_ITEM = ITEM_TYPE_SORT_BAR + 1;
    private static final int ITEM_TYPE_SUMMARY_ITEM = ITEM_TYPE_COMIC_ITEM + 1;
    private static final int ITEM_TYPE_COMIC_EMPTY = ITEM_TYPE_SUMMARY_ITEM + 1;

    /**
     * Used both to build the custom row views and to look up colors when binding comic rows.
     */
    private Context mContext;
    private AdapterDataSource mDataSource;

    /**
     * Target of every click and tab event raised from the rows; the listeners read this field when
     * the event fires, so it must be set before the user can interact with the list.
     */
    private OnRecycleViewCallbackHandler mRecycleViewHolderCallbackHandler;

    //構造器
    public ComicSerialsAdapter(Context context)
    {
        mContext = context;
    }

    /**
     * 註冊RecyclerView的綁定接口
     *
     * @param recycleViewHolderCallbackHandler
     */


    public void setRecycleViewHolderCallbackHandler(OnRecycleViewCallbackHandler recycleViewHolderCallbackHandler)
    {
        mRecycleViewHolderCallbackHandler = recycleViewHolderCallbackHandler;
    }

    /**
     * 設置數據接口，用於訪問數據
     *
     * @param dataSource
     */
    public void setDataSource(AdapterDataSource dataSource)
    {
        // getItemCount and every bind read this source, so it has to be set before the adapter is
        // attached to its RecyclerView.
        mDataSource = dataSource;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Header, tab bar and sort bar are custom views built in code and used directly as item
        // views; the other three types are inflated with the parent passed and attachToRoot false
        // so that RecyclerView adds them itself.
        if (viewType == ITEM_TYPE_HEADER)
        {
            HeaderSerialsSpaceView headerSerialsSpaceView = new HeaderSerialsSpaceView(mContext);
            viewHolder = new HeaderViewHolder(headerSerialsSpaceView);
        }
        else if (viewType == ITEM_TYPE_TAB_BAR)
        {
            NoViewPagerTabView tabBarItemView = new NoViewPagerTabView(mContext);
            viewHolder = new TabBarViewHolder(tabBarItemView);
        }
        else if (viewType == ITEM_TYPE_SORT_BAR)
        {
            ComicSerialsSortBarView sortBarItemView = new ComicSerialsSortBarView(mContext);
            viewHolder = new SortBarViewHolder(sortBarItemView);
        }
        else if (viewType == ITEM_TYPE_SUMMARY_ITEM)
        {
            View summaryTextView = inflater.inflate(R.layout.item_comic_serials_summary, parent, false);
            viewHolder = new SummaryItemViewHolder(summaryTextView);
        }
        else if (viewType == ITEM_TYPE_COMIC_ITEM)
        {
            View comicItemView = inflater.inflate(R.layout.adapter_item_user_comicstrip_detail, parent, false);
            viewHolder = new ComicItemViewHolder(comicItemView);
        }
        else if (viewType == ITEM_TYPE_COMIC_EMPTY)
        {
            View view = inflater.inflate(R.layout.item_comic_serial_empty, parent, false);
            viewHolder = new EmptyComicViewHolder(view);
        }

        // A view type outside the six above leaves the holder null.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Index of the first comic row: positions 0 and 1 are the header and tab bar, and on tab 1
        // the sort bar takes position 2, so comics start at 3. For example, position 5 on tab 1
        // binds getComic(2). On tab 0 getItemCount stops at three rows, so no comic row is bound
        // there.
        int OFFSET_BASE = 2;
        if (mDataSource.getSelectedTabPosition() == 1)
        {
            OFFSET_BASE += 1;
        }

        if (position == 0)
        {
            // The header is left unbound when the group info, its group_info, or the group id is
            // missing, or the id is "0"; the header view then keeps whatever it showed before.
            if (mDataSource.getComicSerialsGroupInfo() == null || mDataSource.getComicSerialsGroupInfo().getGroup_info() == null ||
                    mDataSource.getComicSerialsGroupInfo().getGroup_info().getGroup_id() == null || mDataSource.getComicSerialsGroupInfo().getGroup_info().getGroup_id().equals("0"))
            {
                return;
            }
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.getHeaderView().setData(mDataSource.getComicSerialsGroupInfo(), 1);
            headerViewHolder.getHeaderView().setCanClick(true);
        }
        else if (position == 1)
        {
            // Pushes the data source's tab back into the bar so a recycled or recreated bar shows
            // the current tab.
            TabBarViewHolder tabBarViewHolder = (TabBarViewHolder) holder;
            //返回当前选择的tab
            tabBarViewHolder.getTabBar().setSelectedPosition(mDataSource.getSelectedTabPosition());
        }
        else if (position == 2 &&  mDataSource.getSelectedTabPosition() == 1)
        {
            SortBarViewHolder sortBarViewHolder = (SortBarViewHolder) holder;
            // Page modes 0, 2 and 3 show the normal sort state with the delete text hidden; mode 1
            // switches the bar to edit mode with the current delete state. Any other mode leaves
            // the bar as it was last bound.
            switch (mDataSource.getPageMode())
            {
                case 0:
                case 2:
                case 3:
                    sortBarViewHolder.getSortBar().setSortBarStatus(mDataSource.isComicListReversed());
                    sortBarViewHolder.getSortBar().getDeleteTextView().setVisibility(View.GONE);
                    break;
                case 1:
                    sortBarViewHolder.getSortBar().setEditMode();
                    sortBarViewHolder.getSortBar().setDeleteState(mDataSource.getDeleteState());
                    break;
            }
        }
        else if (position == 2 && mDataSource.getSelectedTabPosition() == 0)
        {
            // Without group info the summary is not set, so a recycled summary row keeps its
            // earlier text.
            if (mDataSource.getComicSerialsGroupInfo() != null)
            {
                SummaryItemViewHolder summaryItemViewHolder = (SummaryItemViewHolder) holder;
                summaryItemViewHolder.setSummaryText((mDataSource.getComicSerialsGroupInfo()).getGroup_info().getSummary());
            }
        }
        else
        {
            // Reached for positions 3 and up, and for position 2 on a tab other than 0 or 1. With
            // no comics, getItemCount adds one extra row at position 3, which is bound here as the
            // empty/loading view.
            if (mDataSource.getComicCount() > 0)
            {
                //直接获取漫画信息
                Comic comic = mDataSource.getComic(position - OFFSET_BASE);

                // In any non-zero delete state the flag is set on the Comic object itself, so it
                // remains set after this bind; setData reads it to show the delete row and
                // checkbox.
                if (mDataSource.getDeleteState() != 0) {
                    //判断编辑模式
                    comic.setIsCheckBoxShow(true);
                }

                ComicItemViewHolder comicItemViewHolder = (ComicItemViewHolder) holder;
                comicItemViewHolder.setData(comic);
            }
            else
            {
                EmptyComicViewHolder emptyComicViewHolder = (EmptyComicViewHolder) holder;
                emptyComicViewHolder.setLoadingStatus(mDataSource.getLoadingStatus());
            }
        }
    }

    @Override
    public int getItemCount()
    {
        // Header, tab bar, and either the summary or the sort bar. Tab 0 always has exactly these
        // three rows; other tabs add one row per comic, or a single empty row when there are none,
        // so 5 comics give 8 rows and 0 comics give 4.
        int ITEM_COUNT_BASE = 3;

        if (mDataSource.getSelectedTabPosition() == 0)
        {
            return ITEM_COUNT_BASE;
        }
        else
        {
            if (null != mDataSource && mDataSource.getComicCount() == 0)
            {
                return mDataSource.getComicCount() + ITEM_COUNT_BASE + 1;
            }
        }

        return mDataSource.getComicCount() + ITEM_COUNT_BASE;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Must agree with the branches of onBindViewHolder, which casts the holder to the class
        // created for the type returned here; if the two disagree, the cast throws
        // ClassCastException.
        if (position == 0)
        {
            return ITEM_TYPE_HEADER;
        }
        else if (position == 1)
        {
            return ITEM_TYPE_TAB_BAR;
        }
        else
        {
            if(position == 2 && mDataSource.getSelectedTabPosition() == 1)
            {
                return ITEM_TYPE_SORT_BAR;
            }
            else if (position == 2 && mDataSource.getSelectedTabPosition() == 0)
            {
                return ITEM_TYPE_SUMMARY_ITEM;
            }
            else if (mDataSource != null && mDataSource.getComicCount() > 0)
            {
                return ITEM_TYPE_COMIC_ITEM;
            }
            else
            {
                return ITEM_TYPE_COMIC_EMPTY;
            }
        }
    }

    //頭部
    public class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        private HeaderSerialsSpaceView mHeaderView;

        public HeaderViewHolder(View itemView)
        {
            super(itemView);
            mHeaderView = (HeaderSerialsSpaceView) itemView;

            // Page mode is read only when the holder is created, so a later change of mode does
            // not reach a header holder that already exists.
            mHeaderView.setAutoRealizedAuthor(mDataSource.getPageMode() == 1);
        }

        public HeaderSerialsSpaceView getHeaderView()
        {
            return mHeaderView;
        }
    }

    //頭部tab
    public class TabBarViewHolder extends RecyclerView.ViewHolder
    {
        private NoViewPagerTabView tabBar;

        public TabBarViewHolder(View itemView)
        {
            super(itemView);

            tabBar = (NoViewPagerTabView) itemView;
            tabBar.setDefaultTitles();

            // Only a newly selected tab is forwarded, by index; reselecting the current tab or
            // leaving one reports nothing.
            tabBar.getTabLayout().setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab)
                {
                    mRecycleViewHolderCallbackHandler.onTabBarSelectedChanged(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab)
                {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab)
                {
                }
            });
        }

        public NoViewPagerTabView getTabBar()
        {
            return tabBar;
        }
    }

    //排序
    public class SortBarViewHolder extends RecyclerView.ViewHolder
    {
        private ComicSerialsSortBarView mSortBar;

        public SortBarViewHolder(View itemView)
        {
            super(itemView);

            mSortBar = (ComicSerialsSortBarView) itemView;

            // Both buttons only report the click; the sort order and delete state are changed by
            // the handler and reach this bar through the data source on the next bind.
            mSortBar.getSortTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    mRecycleViewHolderCallbackHandler.onSortButtonClicked();
                }
            });

            mSortBar.getDeleteTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    mRecycleViewHolderCallbackHandler.onDeleteButtonClicked();
                }
            });
        }

        public ComicSerialsSortBarView getSortBar()
        {
            return mSortBar;
        }
    }

    //简介
    public class SummaryItemViewHolder extends RecyclerView.ViewHolder
    {
        private TextView mSummaryTextView;

        public SummaryItemViewHolder(View itemView)
        {
            super(itemView);

            mSummaryTextView = (TextView) itemView.findViewById(R.id.summary_text_view);
            // A tap on the summary text is reported through onSortButtonClicked, the same callback
            // the sort bar's sort text uses.
            mSummaryTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    mRecycleViewHolderCallbackHandler.onSortButtonClicked();
                }
            });
        }

        public void setSummaryText(String summary)
        {
            mSummaryTextView.setText(summary);
        }
    }

    //无漫画
    public class EmptyComicViewHolder extends RecyclerView.ViewHolder
    {
        ComicLoadingWidget mComicLoadingWidget;

        public EmptyComicViewHolder(View itemView)
        {
            super(itemView);

            mComicLoadingWidget = (ComicLoadingWidget) itemView.findViewById(R.id.comic_loading_widget);
            // Makes the first child's background fully transparent; mutate() gives this drawable
            // its own state, so the alpha change does not spread to other views that use the same
            // drawable resource.
            if (mComicLoadingWidget.getChildCount() > 0)
            {
                if (mComicLoadingWidget.getChildAt(0) != null)
                {
                    if (mComicLoadingWidget.getChildAt(0).getBackground() != null)
                    {
                        mComicLoadingWidget.getChildAt(0).getBackground().mutate().setAlpha(0);
                    }
                }
            }

            // Retry only asks the handler to reload; the new loading status appears once the
            // adapter rebinds this row.
            mComicLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
                @Override
                public void onLoadingAgain(View view)
                {
                    //如果是重试，重新获取漫画列表
                    mRecycleViewHolderCallbackHandler.onReloadComicList();
                }
            });
        }

        public void setLoadingStatus(int status)
        {
            // Statuses 0, 1 and 2 are passed straight to the widget, and 2 also supplies the
            // null_data text; any other value leaves the widget in its previous state.
            if (status == 0)
            {
                mComicLoadingWidget.setComicLoading(0, 0, 0);
            }
            else if (status == 2)
            {
                mComicLoadingWidget.setComicLoading(2, 0, R.string.null_data);
            }
            else if (status == 1)
            {
                mComicLoadingWidget.setComicLoading(1, 0, 0);
            }
        }
    }

    //漫画
    public class ComicItemViewHolder extends RecyclerView.ViewHolder
    {
        private View deleteView;
        private View btnEdit;
        private SimpleDraweeView sdvTitleImg;
        private TextView tvTitle;
        private TextView tvDes;
        private TextView tvLike;
        private TextView tvPage;
        private ImageView ivRewardIcon;
        private ImageView checkBoxView;

        public ComicItemViewHolder(View itemView)
        {
            super(itemView);

            itemView.setClickable(true);

            //找view
            deleteView = itemView.findViewById(R.id.hine);
            btnEdit = itemView.findViewById(R.id.edit);
            sdvTitleImg = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            tvTitle = (TextView) itemView.findViewById(R.id.title);
            tvDes = (TextView) itemView.findViewById(R.id.des);
            tvLike = (TextView) itemView.findViewById(R.id.tv_like);
            tvPage = (TextView) itemView.findViewById(R.id.page);
            ivRewardIcon = (ImageView) itemView.findViewById(R.id.iv_reward);
            checkBoxView = (ImageView) itemView.findViewById(R.id.checkBox);

            // On devices that TPUtil flags, the cover view gets extra setup before any image is
            // set.
            if (TPUtil.bSpeicalPhone())
            {
                TPUtil.setSpecialSimpleDraweeView(sdvTitleImg);
            }
        }

        /**
         * Runs on every bind of a recycled holder, so each view it touches is set on every path,
         * and the listeners are replaced each time so they capture the current comic.
         */
        public void setData(final Comic data)
        {
            final comics comicsInfo = data.getComics();

            //进行view的数据填充
            sdvTitleImg.setImageURI(TPUtil.parseImg(comicsInfo.getTitle_image(), 132, 82));//封面
            tvTitle.setText(comicsInfo.getTitle());//标题
            // Keeps characters 5 to 9 of the last-updated string; that string must be at least 10
            // characters long, or substring throws StringIndexOutOfBoundsException.
            tvDes.setText(comicsInfo.getLast_updated().substring(5, 10));//发布时间
            tvLike.setText(String.valueOf(comicsInfo.getLikes()));//喜欢数量
            tvPage.setText(comicsInfo.getGroup_index());//话数

            // Runs before getId() is read for the read-history lookup below.
            comicsInfo.syncIds();

            //判断是否已读   历史记录
            if (DBManage.getInstance().findComicReadHistory(String.valueOf(comicsInfo.getId())) == null)
            {
                tvPage.setTextColor(mContext.getResources().getColor(R.color.gugu_tab_title_color));
            }
            else
            {
                tvPage.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            }

            //判断是否有悬赏  是悬赏漫画设置小图标
            if (comicsInfo.getHas_reward_question() == 1)
            {
                ivRewardIcon.setVisibility(View.VISIBLE);
                if (comicsInfo.getReward_question_type() == 1)
                {
                    ivRewardIcon.setImageResource(R.drawable.icon_diamond_24);
                }
                else
                {
                    ivRewardIcon.setImageResource(R.drawable.gold24);
                }
            }
            else
            {
                ivRewardIcon.setVisibility(View.GONE);
            }

            //添加点击事件
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The delete state is checked when the row is tapped, not when it was bound:
                    // in state 0 the tap opens the comic, and in any other state it toggles the
                    // comic for deletion.
                    if (mDataSource.getDeleteState() == 0)
                    {
                        //进入详情页
                        mRecycleViewHolderCallbackHandler.onComicItemClick(data);
                    }
                    else
                    {
                        mRecycleViewHolderCallbackHandler.toggleComicDeleteMode(data);
                    }
                }
            });

            //编辑按钮显示 编辑模式下显示
            switch (mDataSource.getPageMode())
            {
                case 0:
                case 2:
                case 3:
                    btnEdit.setVisibility(View.GONE);
                    break;
                case 1:
                    btnEdit.setVisibility(View.VISIBLE);
                    break;
            }

            //编辑
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    mRecycleViewHolderCallbackHandler.clickEditButton(data);
                }
            });

            //删除,对应编辑，如果为点击编辑删除才显示出来
            if (data.isCheckBoxShow())
            {
                deleteView.setVisibility(View.VISIBLE);
                checkBoxView.setVisibility(View.VISIBLE);

                if (data.isSelectItem())
                {
                    checkBoxView.setImageResource(R.drawable.checkbox_select);
                }
                else
                {
                    checkBoxView.setImageResource(R.drawable.checkbox_normal);
                }
            }
            else
            {
                deleteView.setVisibility(View.GONE);
                checkBoxView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 数据接口，提供数据给Adapter
     */
    public interface AdapterDataSource
    {
        int getComicCount();

        ComicGroupInfoData getComicSerialsGroupInfo();

        /**
         * Mode 1 is the one that turns on the sort bar's edit mode and the edit buttons; modes 0,
         * 2 and 3 are handled alike.
         */
        int getPageMode();

        /**
         * Zero means normal taps; any other value shows checkboxes on comic rows and makes taps
         * toggle deletion.
         */
        int getDeleteState();

        /**
         * 0 gives the three-row summary layout, and 1 gives the sort bar followed by the comic
         * list.
         */
        int getSelectedTabPosition();

        //获取指定的漫画信息
        Comic getComic(int position);

        //获取当前是否为倒序
        Boolean isComicListReversed();

        /**
         * Read only when the comic count is zero; the empty row handles the values 0, 1 and 2.
         */
        int getLoadingStatus();
    }

    /**
     * 回调接口，当Adapter点击时回调
     */
    public interface OnRecycleViewCallbackHandler
    {
        /**
         * The adapter changes no state itself when these are called; updates come back through the
         * data source.
         */
        void onSortButtonClicked();

        void onDeleteButtonClicked();

        void onTabBarSelectedChanged(int selectedPosition);

        void onComicItemClick(Comic comic);

        void onReloadComicList();



        /**
         * Called when a comic row is tapped while the delete state is non-zero.
         */
        void toggleComicDeleteMode(Comic comic);

        void clickEditButton(Comic comic);
    }
}
