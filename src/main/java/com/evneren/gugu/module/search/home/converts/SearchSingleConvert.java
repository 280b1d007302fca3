/*
 * Binds one single-item search result, shown as either a comic or a drama depending on the
 * entity's type, into a row with an optional section header. convert stores the views it looks up
 * in protected fields for subclasses. By type, it picks the image fallback drawables and a colored
 * type label. It builds the subtitle in one HtmlStringBuilder that is reused across rows. Clicks
 * go to the SearchPresenter, which also supplies the keyword passed along with the title.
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
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.model.search.SearchSingleEntity;
import com.evneren.gugu.module.search.home.SearchPresenter;

public class SearchSingleConvert extends AdapterConvert<SearchSingleEntity> {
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
     * Only TYPE_COMIC is compared in convert, so every other type code, including TYPE_PLAYS,
     * takes the drama branch.
     */
    private final int TYPE_COMIC = 4;
    private final int TYPE_PLAYS = 14;

    /**
     * Shared by every bind of this convert instance, so it must be cleared before each row's
     * subtitle is built.
     */
    private HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();

    /**
     * Image width of 112 dp in pixels; the height comes from TPUtil.IMAGE_SIZE_71.
     */
    private int w = ScreenUtil.dpToPx(112);

    public SearchSingleConvert(SearchPresenter presenter) {
        super(R.layout.recyclerview_item_search_comic, SearchSingleEntity.class);
        this.presenter = presenter;
    }

    /**
     * Subclasses call this first and then change the stored header views, so every field must be
     * assigned here before returning.
     */
    @Override
    @CallSuper
    public void convert(ViewHolderHelper helper, final SearchSingleEntity data, int position) {
        llTitle = helper.getView(R.id.layout_header);
        viewVerticalLine = helper.getView(R.id.view_vertical_line);
        viewLine = helper.getView(R.id.view_line);
        tvTitle = helper.getView(R.id.tv_title);
        tvNum = helper.getView(R.id.tv_num);
        tvMore = helper.getView(R.id.tv_more);
        sdvImg = helper.getView(R.id.iv_img);
        tvName = helper.getView(R.id.tv_comic_name);
        tvAuthorName = helper.getView(R.id.tv_name);

        llTitle.setVisibility(data.isHasTitleBar() ? View.VISIBLE : View.GONE);
        viewLine.setVisibility(data.isHasLine() ? View.VISIBLE : View.GONE);

        tvTitle.setText(helper.itemView.getResources().getString(R.string.new_comic));
        int num = data.getNum();
        // Counts above 99 show as （99+）. With more than three results the more link shows and the
        // header becomes tappable, so a count of 4 enables it and 3 does not.
        if (num > 99) {
            tvNum.setText("（99+）");
        } else {
            tvNum.setText("（" + data.getNum() + "）");
        }
        if (num > 3) {
            tvMore.setText(helper.itemView.getResources().getString(R.string.more));
            tvMore.setVisibility(View.VISIBLE);
            llTitle.setEnabled(true);
        } else {
            tvMore.setVisibility(View.GONE);
            llTitle.setEnabled(false);
        }

        // Without this clear, the label and nickname from rows bound earlier would stay in the
        // builder and the new text would be appended after them.
        htmlStringBuilder.clear();
        // The placeholder and failure images are set on every bind, not once, because a recycled
        // view may still hold the other branch's drawables.
        if (data.getType() == TYPE_COMIC) {
            sdvImg.getHierarchy().setFailureImage(R.drawable.img5);
            sdvImg.getHierarchy().setPlaceholderImage(R.drawable.img5);
            sdvImg.setImageURI(TPUtil.parseImgUrl(data.getTitleImage(), w, TPUtil.IMAGE_SIZE_71, R.drawable.img5));
            // The subtitle reads as the colored type label, a space, a bar, a space, and then the
            // entity's nickname.
            htmlStringBuilder.appendColorStr("#fc6970",
                    helper.itemView.getResources().getString(R.string.serials_comic)).appendSpace()
                    .appendStr("|").appendSpace()
                    .appendStr(data.getNickname());
        } else {
            sdvImg.getHierarchy().setFailureImage(R.drawable.mrt);
            sdvImg.getHierarchy().setPlaceholderImage(R.drawable.mrt);
            sdvImg.setImageURI(TPUtil.parseImgUrl(data.getTitleImage(), w, TPUtil.IMAGE_SIZE_71, R.drawable.mrt));
            htmlStringBuilder.appendColorStr("#ffc440",
                    helper.itemView.getResources().getString(R.string.movie_tab_drama)).appendSpace()
                    .appendStr("|").appendSpace()
                    .appendStr(data.getNickname());
        }

        tvName.setText(StringUtil.parseRedWordStr(data.getTitle(), getKeyword(), helper.itemView.getContext()));
        // build() is called after the type branch, so the subtitle holds only this row's label and
        // nickname.
        tvAuthorName.setText(htmlStringBuilder.build());

        llTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onSingleMoreClick();
                }
            }
        });

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onSingleItemClick(data);
                }
            }
        });
    }

    public String getKeyword() {
        return presenter == null ? "" : presenter.getKeyword();
    }
}
