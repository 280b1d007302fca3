/*
 * Binds one result from the comic plays-serials search section into its RecyclerView row and sends
 * header and row taps to the SearchPresenter. Each bind looks up the holder's views and fills the
 * section header. The header shows a count capped at 99+, plus a "more" link that only appears,
 * and a header that only reacts to taps, when there are over three results. It then fills the
 * cover, the title with the presenter's keyword highlighted, and the author's nickname. The row
 * layout is the same one the comic serials convert uses, but the section title, placeholder image
 * and presenter callbacks differ.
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
import com.evneren.gugu.data.model.search.SearchComicPlaysSerialsEntity;
import com.evneren.gugu.module.search.home.SearchPresenter;

public class SearchComicPlaysSerialsConvert extends AdapterConvert<SearchComicPlaysSerialsEntity>{
	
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
	 * Cover width is 112dp in pixels, computed once; the height comes from a TPUtil size constant
	 * instead.
	 */
	private int w = ScreenUtil.dpToPx(112);

    private SearchPresenter presenter;

	public SearchComicPlaysSerialsConvert(SearchPresenter presenter) {
		super(R.layout.recyclerview_item_search_comic, SearchComicPlaysSerialsEntity.class);
        this.presenter = presenter;
	}

	@CallSuper
	@Override
	public void convert(ViewHolderHelper helper, final SearchComicPlaysSerialsEntity data, int position) {
		// Looked up on every bind since the convert serves many recycled holders and the fields
		// only hold the latest row's views.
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
		tvTitle.setText(helper.itemView.getResources().getString(R.string.activity_search_comic_plays_serials));

        int num = data.getNum();
        // E.g. 100 results show "（99+）" and 99 show "（99）", so the cap applies only strictly above
        // 99.
        if(num > 99){
            tvNum.setText("（99+）");
        }else{
            tvNum.setText("（" + data.getNum() + "）");
        }

        // "More" and the header tap are only enabled for 4 or more results; a disabled header does
        // not fire its listener on taps.
        if(num > 3){
            tvMore.setText(helper.itemView.getResources().getString(R.string.more));
            tvMore.setVisibility(View.VISIBLE);
            llTitle.setEnabled(true);
        }else{
            tvMore.setVisibility(View.GONE);
            llTitle.setEnabled(false);
        }
		
		// Uses its own placeholder drawable when the cover URL is unusable.
		sdvImg.setImageURI(TPUtil.parseImgUrl(data.getTitleImage(), w, TPUtil.IMAGE_SIZE_71, R.drawable.mrt));
		tvName.setText(StringUtil.parseRedWordStr(data.getTitle(), getKeyword(), helper.itemView.getContext()));
		// The nickname is shown as is, with no keyword highlight, unlike the title above.
		tvAuthorName.setText(data.getNickname());

		llTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(presenter != null) 
					presenter.onComicPlaysSerialsMoreClick();
			}
		});
		
		// Set on each bind so the listener passes this row's entity, not one from an earlier use
		// of the view.
		helper.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(presenter != null) 
					presenter.onComicPlaysSerialsItemClick(data);
			}
		});
	}

    /**
     * Gives the highlight helper an empty string rather than null when there is no presenter.
     */
    public String getKeyword() {
        return presenter == null ? "" : presenter.getKeyword();
    }

}
