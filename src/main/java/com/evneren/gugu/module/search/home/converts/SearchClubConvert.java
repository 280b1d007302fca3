/*
 * Binds one club search result into its RecyclerView row and sends header and row taps to the
 * SearchPresenter. Each bind looks up the holder's views and fills the section header. The header
 * shows a count capped at 99+, plus a "more" link that only appears, and a header that only reacts
 * to taps, when there are over three results. It then fills the club logo with its frame, the club
 * name with the presenter's keyword highlighted, and a member count against the member limit. A
 * single HtmlStringBuilder field is reused for that count and is cleared first on every bind.
 */
package com.evneren.gugu.module.search.home.converts;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.model.search.SearchClubEntity;
import com.evneren.gugu.module.search.home.SearchPresenter;
import com.evneren.gugu.modules.club.widget.ComicClubIconView;

public class SearchClubConvert extends AdapterConvert<SearchClubEntity>{
	
	protected LinearLayout llTitle;
	protected View viewVerticalLine;
	protected View viewLine;
	protected TextView tvTitle;
	protected TextView tvNum;
	protected TextView tvMore;
	protected ComicClubIconView sdvImg;
	protected TextView tvName;
	protected TextView tvCount;

    /**
     * One builder shared by all rows this convert binds, so its content only stays valid until the
     * next clear.
     */
    private HtmlStringBuilder builder = new HtmlStringBuilder();

    private SearchPresenter presenter;

	public SearchClubConvert(SearchPresenter presenter) {
		super(R.layout.recyclerview_item_search_comic_club, SearchClubEntity.class);
        this.presenter = presenter;
	}

	@CallSuper
	@Override
	public void convert(ViewHolderHelper helper, final SearchClubEntity data, int position) {
		// Re-fetched on every bind because this one convert fills many recycled holders and the
		// fields only point at the latest.
		llTitle = helper.getView(R.id.layout_header);
		viewVerticalLine = helper.getView(R.id.view_vertical_line);
		viewLine = helper.getView(R.id.view_line);
		tvTitle = helper.getView(R.id.tv_title);
		tvNum = helper.getView(R.id.tv_num);
		tvMore = helper.getView(R.id.tv_more);
		sdvImg = helper.getView(R.id.iv_img);
		tvName = helper.getView(R.id.tv_club_name);
		tvCount = helper.getView(R.id.tv_count);
		llTitle.setVisibility(data.isHasTitleBar() ? View.VISIBLE : View.GONE);
        viewLine.setVisibility(data.isHasLine() ? View.VISIBLE : View.GONE);
		tvTitle.setText(helper.itemView.getResources().getString(R.string.comic_club));

        int num = data.getNum();
        // E.g. 300 clubs show "（99+）" and 2 show "（2）".
        if(num > 99){
            tvNum.setText("（99+）");
        }else{
            tvNum.setText("（" + data.getNum() + "）");
        }

        // Only above three results is the header enabled and "more" shown; otherwise the header is
        // disabled and its click listener does not run on taps.
        if(num > 3){
            tvMore.setText(helper.itemView.getResources().getString(R.string.more));
            tvMore.setVisibility(View.VISIBLE);
            llTitle.setEnabled(true);
        }else{
            tvMore.setVisibility(View.GONE);
            llTitle.setEnabled(false);
        }

        // The icon view takes the logo URL and the logo frame together with a fixed first
        // argument.
        sdvImg.setData(1, data.getLogoUrl(), data.getLogoFrame());

		//社团名字
		tvName.setText(StringUtil.parseRedWordStr(data.getName(), getKeyword(), helper.itemView.getContext()));
		//社团成员数量
        builder.clear();
        // Current members are coloured and followed by "/" and the limit, e.g. 12 of 50 reads
        // "12/50" with "12" in yellow.
        tvCount.setText(
                builder.appendColorStr("#ffc71c", data.getMemberNum())
                .appendStr("/" + data.getAllowMemberNum())
                .build()
        );

		// The header tap opens the full club results, and the null check lets the row work without
		// a presenter.
		llTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(presenter != null)
					presenter.onClubMoreClick();
			}
		});
		
		helper.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if(presenter != null)
                    presenter.onClubItemClick(data);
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
