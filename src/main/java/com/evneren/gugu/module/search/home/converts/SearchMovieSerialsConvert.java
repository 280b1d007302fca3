/*
 * Binds one movie-serials search result into a row with an optional section header that shows a
 * title, a capped result count and a "more" link. convert looks up the row's views and stores them
 * in protected fields. It then fills them from the entity and sends clicks to the SearchPresenter,
 * which also supplies the search keyword passed along with the title. Subclasses call convert
 * first and then adjust the stored views.
 */
package com.evneren.gugu.module.search.home.converts;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.model.search.SearchMovieSerialsEntity;
import com.evneren.gugu.module.search.home.SearchPresenter;

public class SearchMovieSerialsConvert extends AdapterConvert<SearchMovieSerialsEntity> {
    private SearchPresenter presenter;
    protected LinearLayout llTitle;
    protected View viewVerticalLine;
    protected View viewLine;
    protected TextView tvTitle;
    protected TextView tvNum;
    protected TextView tvMore;
    protected SimpleDraweeView sdvImg;
    protected TextView tvName;
    protected TextView tvAuthorName;

    /**
     * Requested image size: 112 by 162 dp, converted to pixels once when the convert is
     * constructed and passed to TPUtil.parseImgUrl on every bind.
     */
    private int w = ScreenUtil.dpToPx(112);
    private int h = ScreenUtil.dpToPx(162);

    public SearchMovieSerialsConvert(SearchPresenter presenter) {
        super(R.layout.recyclerview_item_search_movie, SearchMovieSerialsEntity.class);
        this.presenter = presenter;
    }

    /**
     * The views are fetched again on every call because the holder may be a recycled row.
     * Subclasses depend on these fields holding this row's views once super has returned.
     */
    @Override
    @CallSuper
    public void convert(ViewHolderHelper helper, final SearchMovieSerialsEntity data, int position) {
        llTitle = helper.getView(R.id.layout_header);
        viewVerticalLine = helper.getView(R.id.view_vertical_line);
        viewLine = helper.getView(R.id.view_line);
        tvTitle = helper.getView(R.id.tv_title);
        tvNum = helper.getView(R.id.tv_num);
        tvMore = helper.getView(R.id.tv_more);
        sdvImg = helper.getView(R.id.iv_img);
        tvName = helper.getView(R.id.tv_movie);
        tvAuthorName = helper.getView(R.id.tv_author);

        llTitle.setVisibility(data.isHasTitleBar() ? View.VISIBLE : View.GONE);
        viewLine.setVisibility(data.isHasLine() ? View.VISIBLE : View.GONE);

        tvTitle.setText(helper.itemView.getResources().getString(R.string.comic_drama));
        int num = data.getNum();
        // Counts above 99 are capped in the label, so 150 shows as （99+） and 42 shows as （42）.
        if (num > 99) {
            tvNum.setText("（99+）");
        } else {
            tvNum.setText("（" + data.getNum() + "）");
        }
        // The link appears and the header becomes tappable only with more than three results. A
        // count of 3 hides the link and disables the header, and a disabled view ignores taps even
        // though a listener is set below.
        if (num > 3) {
            tvMore.setText(helper.itemView.getResources().getString(R.string.more));
            tvMore.setVisibility(View.VISIBLE);
            llTitle.setEnabled(true);
        } else {
            tvMore.setVisibility(View.GONE);
            llTitle.setEnabled(false);
        }

        sdvImg.setImageURI(TPUtil.parseImgUrl(data.getTitleImage(), w, h, R.drawable.zwt_224));
        tvName.setText(StringUtil.parseRedWordStr(data.getTitle(), getKeyword(), helper.itemView.getContext()));
        tvAuthorName.setText(data.getNickName());

        // Listeners are replaced on each bind so that they capture this row's data. With a null
        // presenter both clicks do nothing.
        llTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onMovieSerialsMoreClick();
                }
            }
        });

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onMovieSerialsItemClick(data);
                }
            }
        });
    }

    /**
     * Falls back to an empty keyword when no presenter was given.
     */
    public String getKeyword() {
        return presenter == null ? "" : presenter.getKeyword();
    }
}
