/*
 * Binds a featured home-page block to a small grid of movie cards plus a "more" button. The
 * constructor builds the inner RecyclerView and its adapter once, with each FeaturedItem.Content
 * shown by the private Display6ItemHolder. On each bind, setData asks configRecyclerView for the
 * grid shape, which is always forced to 3 columns by 2 rows. It then trims the item list to that
 * many cards, refills the shared adapter through bindRecyclerView, and points the "more" button at
 * the block. A missing item list or an unusable display spec is reported to Bugly as a caught
 * exception rather than thrown.
 */
package com.evneren.gugu.modules.home.featured.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.decoration.SpaceItemDecoration;
import com.evneren.gugu.modules.home.featured.data.FeaturedItem;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

/**
 * 定制首页推荐布局
 *
 */
public class FeaturedMovieItemHolder extends BaseRecyclerHolder<FeaturedItem> {

    private RecyclerView mRecyclerView;
    /* 更多按钮 */
    private View mBtnMore;

    /**
     * Created once per holder and refilled on every bind, so recycled holders reuse the same
     * adapter instead of building a new one.
     */
    private BaseRecyclerAdapter mAdapter;

    public FeaturedMovieItemHolder(@NonNull View itemView, int type) {
        // One-time setup runs here rather than in setData. Adding the spacing decoration on every
        // bind would stack a new decoration each time the holder is recycled.
        super(itemView, type);
        mBtnMore = itemView.findViewById(R.id.btn_plays_more);
        mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview_home_choiceness_item);
        mRecyclerView.addItemDecoration(
                new SpaceItemDecoration(false, ScreenUtil.dpToPx(15f), ScreenUtil.dpToPx(10f))
        );
        // Fixed size is declared because the inner list's bounds are not changed by its own
        // content updates, which lets RecyclerView skip relayout when the data is swapped.
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new BaseRecyclerAdapter();
        // The only register on the adapter: items of class FeaturedItem.Content are inflated from
        // the vertical movie item layout and bound by Display6ItemHolder.
        mAdapter.addRegister(new AbsSingleRecyclerRegister<FeaturedItem.Content>(R.layout.recyclerview_home_recommand_movie_vertical_item) {
            @Override
            public Class<? extends FeaturedItem.Content> getDataClass() {
                return FeaturedItem.Content.class;
            }

            @Override
            public BaseRecyclerHolder<FeaturedItem.Content> onCreateHolder(View itemView, int displayType) {
                return new Display6ItemHolder(itemView, displayType);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setData(FeaturedItem data) {
        super.setData(data);
        if (data != null) {
            int maxCount = configRecyclerView(mRecyclerView, data);
            if (data.itemList != null && data.itemList.size() > 0) {
                // The list is cut to at most row*column cards. For example, 10 items are trimmed
                // to subList(0, 6), while 4 items are bound as they are. subList is a view backed
                // by data.itemList, not a copy.
                bindRecyclerView(data.itemList.size() > maxCount ? data.itemList.subList(0, maxCount) : data.itemList);
                mBtnMore.setOnClickListener(new FeaturedBlockClickListener(data));
            } else {
                // An empty or null item list binds nothing and only reports the problem. The
                // adapter and the button listener keep whatever the previous bind left.
                CrashReport.postCatchedException(new IllegalStateException("The data from server is null"));
            }
        }
    }

    /**
     * 影片的展示样式
     */
    private class Display6ItemHolder extends BaseRecyclerHolder<FeaturedItem.Content> {

        /* 封面 */
        private SimpleDraweeView img;
        /* 标题 */
        private TextView textViewTitle;
        /* 描述(简介) */
        private TextView textViewDescribe;

        private Display6ItemHolder(@NonNull View itemView, int type) {
            super(itemView, type);
            this.img = (SimpleDraweeView) itemView.findViewById(R.id.image);
            this.textViewTitle = (TextView) itemView.findViewById(R.id.textview_display4_title);
            this.textViewDescribe = (TextView) itemView.findViewById(R.id.textview_display4_describe);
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

    /**
     * 根据data 配置recyclerview
     *
     * @return 数据个数
     */
    private int configRecyclerView(RecyclerView recyclerView, FeaturedItem data) {
        FeaturedItem.Spec spec = data.displaySpec;
        if (spec == null || !spec.isLegal()) {
            CrashReport.postCatchedException(new IllegalArgumentException("The View's Config Part Lost or illegal!"));
            spec = new FeaturedItem.Spec();
            spec.column = 3;
            spec.row = 2;
        } else {
            if (spec.row != 2 || spec.column != 3) {
                CrashReport.postCatchedException(new IllegalArgumentException("Current View only support column=3"));
                spec.column = 3;
                spec.row = 2;
            }
        }

        // A new GridLayoutManager is installed only when isHolderReuseData() returns false.
        // Otherwise the manager set on an earlier bind is kept.
        if (!isHolderReuseData()) {
            recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), spec.column));
        }
        return spec.row * spec.column;
    }

    /**
     * Clears and refills the shared adapter, then triggers a full refresh. The clear must come
     * first, or the cards from the previous bind would stay in front of the new ones.
     */
    private void bindRecyclerView(@NonNull List<FeaturedItem.Content> list) {
        mAdapter.clearData();
        mAdapter.addDataList(list);
        mAdapter.notifyDataSetChanged();
    }
}
