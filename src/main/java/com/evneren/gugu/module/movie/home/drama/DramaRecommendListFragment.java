/*
 * Shows recommended dramas in a two-column grid inside a refreshable list. createRequest asks the
 * drama repository for one page of PlaysContribute items and copies them into a List<Object>.
 * ItemRegister, returned from setupDataRegister, pairs each PlaysContribute with a
 * PlaysTagViewHolder. The holder shows a cover, a title and category tags, and opens a detail
 * screen on tap. The item decoration spaces the two columns, and both diff callbacks match rows by
 * group id.
 */
package com.evneren.gugu.module.movie.home.drama;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.RefreshListFragment;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.drama.PlaysContribute;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.lib.app.ContextProxy;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class DramaRecommendListFragment extends RefreshListFragment {

    public static Fragment newInstance() {
        return new DramaRecommendListFragment();
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        // Two spans means each item takes one column, so the decoration below can use the parity
        // of the adapter position to tell the left column from the right.
        GridLayoutManager manager = new GridLayoutManager(recyclerView.getContext(), 2);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // When the load-more adapter reports no data, every offset is zero, so nothing
                // shown while the list is empty gets padded.
                RecyclerView.Adapter itemAdapter = parent.getAdapter();
                if (itemAdapter instanceof LoadMoreRecyclerAdapter && ((LoadMoreRecyclerAdapter) itemAdapter).isEmpty()) {
                    outRect.set(0, 0, 0, 0);
                    return;
                }

                // Outer edges get 10dp and the inner edge of each cell gets half of 15dp. At
                // density 3 that is space1 = 30px and space2 = 45px, and 45 / 2 = 22px. A left
                // cell then gets (30, 30, 22, 0) and a right cell gets (22, 30, 30, 0), which
                // leaves a 44px gap between them.
                int space1 = ScreenUtil.dpToPx(10);
                int space2 = ScreenUtil.dpToPx(15);

                // Positions 0, 2 and 4 sit in the left column. A view not yet tied to the adapter
                // gives -1, and -1 % 2 is -1 in Java, so that view takes the right-column offsets.
                int position = parent.getChildAdapterPosition(view);
                if (position % 2 == 0) {
                    outRect.set(space1, space1, space2 / 2, 0);
                } else {
                    outRect.set(space2 / 2, space1, space1, 0);
                }
            }
        });
    }

    /**
     * The tab id is ignored and only the page number reaches the repository. The items are copied
     * into a new ArrayList<Object> because a List<PlaysContribute> cannot be returned as a
     * List<Object>.
     */
    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object tabId, int page) {
        return getDramaList(page)
                .map(new Function<List<PlaysContribute>, List<Object>>() {
                    @Override
                    public List<Object> apply(List<PlaysContribute> plays) {
                        List<Object> result = new ArrayList<>();
                        result.addAll(plays);
                        return result;
                    }
                });
    }

    /**
     * Because this is protected, a subclass can override the data source and still reuse the
     * mapping in createRequest.
     */
    protected Observable<List<PlaysContribute>> getDramaList(int page) {
        return RepositoryProvider.getDramaRepository().getDramaRecommendList(page);
    }

    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        return toList(new ItemRegister());
    }

    /**
     * Ties the row layout to the PlaysContribute class, so every row of that type is bound by a
     * PlaysTagViewHolder.
     */
    private final class ItemRegister extends AbsSingleRecyclerRegister<PlaysContribute> {

        ItemRegister() {
            super(R.layout.item_plays_tag_list);
        }

        @Override
        public Class<? extends PlaysContribute> getDataClass() {
            return PlaysContribute.class;
        }

        @Override
        public BaseRecyclerHolder<PlaysContribute> onCreateHolder(View v, int viewType) {
            return new PlaysTagViewHolder(v, viewType);
        }
    }

    private final class PlaysTagViewHolder extends BaseRecyclerHolder<PlaysContribute> implements View.OnClickListener {

        private SimpleDraweeView sdvImg;
        private TextView tvTitle;
        private TextView tvTag;
        /**
         * Cover size in pixels: the screen width minus 29dp, halved, with the height set by a 1.58
         * width-to-height ratio. On a 1080px screen at density 3 that is (1080 - 87) / 2 = 496,
         * and 496 / 1.58 truncates to 313. Both values are computed once per holder, when it is
         * created.
         */
        private int w = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(29)) / 2;
        private int h = (int) (w / 1.58f);

        PlaysTagViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            sdvImg = (SimpleDraweeView) itemView.findViewById(R.id.iv_img);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvTag = (TextView) itemView.findViewById(R.id.tv_tag);
            itemView.setOnClickListener(this);
        }

        /**
         * The image URL is built by TPUtil from the title image, the cover size and a fallback
         * drawable. A null item returns early and leaves the views showing whatever the previous
         * bind set.
         */
        @Override
        public void setData(PlaysContribute data) {
            super.setData(data);
            if (data == null) {
                return;
            }
            sdvImg.setImageURI(TPUtil.parseImgUrl(data.getTitle_image(), w, h, R.drawable.mrt));
            tvTitle.setText(data.getTitle());
            setTagView(data, tvTag);
        }

        /**
         * Does nothing until an item is bound. After the analytics event, type "1" opens the H5
         * reader and every other type, null included, opens the serial detail screen; both use the
         * group id. Calling equals on the literal keeps a null type from throwing.
         */
        @Override
        public void onClick(View v) {
            if (getData() == null) {
                return;
            }
            AnalyticsUtil.trackEvent("sy355");
            if ("1".equals(getData().getType())) {
                H5PlaysActivity.readDramaByID(new ContextProxy(v.getContext()), getData().getGroup_id());
            } else {
                DramaSerialsActivity.openDetail(new ContextProxy(v.getContext()), getData().getGroup_id());
            }
        }
    }

    /**
     * Each category is followed by a space, so ["a", "b"] shows "a b ". With a null or empty
     * category the view's text is cleared.
     */
    protected void setTagView(@NonNull PlaysContribute data, TextView vnTVTAGTag) {
        // The text is cleared first because holders are reused, so a row without categories does
        // not keep the previous row's tags.
        vnTVTAGTag.setText("");
        if (data.getCategory() != null && data.getCategory().size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int x = 0; x < data.getCategory().size(); x++) {
                builder.append(data.getCategory().get(x));
                builder.append(" ");
                vnTVTAGTag.setText(builder);
            }
        }
    }

    /**
     * Two rows are the same item when their group ids match, and TextUtils.equals also counts two
     * null ids as equal. A pair that is not two PlaysContribute objects is never treated as the
     * same.
     */
    @Override
    protected boolean isDataItemTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof PlaysContribute && newItem instanceof PlaysContribute) {
            return TextUtils.equals(((PlaysContribute) oldItem).getGroup_id(),
                    ((PlaysContribute) newItem).getGroup_id());
        } else {
            return false;
        }
    }

    /**
     * Contents are judged by the same group id test, so two items with one group id count as
     * unchanged even when their title, image or tags differ.
     */
    @Override
    protected boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof PlaysContribute && newItem instanceof PlaysContribute) {
            return TextUtils.equals(((PlaysContribute) oldItem).getGroup_id(),
                    ((PlaysContribute) newItem).getGroup_id());
        } else {
            return false;
        }
    }
}
