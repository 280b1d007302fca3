/*
 * Binds one channel search result into its RecyclerView row and sends header and row taps to the
 * SearchPresenter. Each bind looks up the holder's views and fills the section header. The header
 * shows a count capped at 99+, plus a "more" link that only appears, and a header that only reacts
 * to taps, when there are over three results. It then fills the channel cover, the title with the
 * presenter's keyword highlighted, and the editor line. The header tap asks the presenter for the
 * full channel list, and a row tap passes this row's entity to the presenter.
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
import com.evneren.gugu.data.model.search.SearchChannelEntity;
import com.evneren.gugu.module.search.home.SearchPresenter;

public class SearchChannelConvert extends AdapterConvert<SearchChannelEntity>{
	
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
	 * Cover size is 50dp, converted to pixels once and used for both width and height of the image
	 * request.
	 */
	private int w = ScreenUtil.dpToPx(50);

    private SearchPresenter presenter;

	public SearchChannelConvert(SearchPresenter presenter) {
		super(R.layout.recyclerview_item_search_channel, SearchChannelEntity.class);
        this.presenter = presenter;
	}
	
	@CallSuper
	@Override
	public void convert(ViewHolderHelper helper, final SearchChannelEntity data, int position) {

		// Looked up on every bind because the convert is shared across recycled holders and the
		// fields only track the row bound last.
		llTitle = helper.getView(R.id.layout_header);
		viewVerticalLine = helper.getView(R.id.view_vertical_line);
		viewLine = helper.getView(R.id.view_line);
		tvTitle = helper.getView(R.id.tv_title);
		tvNum = helper.getView(R.id.tv_num);
		tvMore = helper.getView(R.id.tv_more);
		sdvImg = helper.getView(R.id.iv_img);
		tvName = helper.getView(R.id.tv_channel_name);
		tvAuthorName = helper.getView(R.id.tv_main_edit);
		llTitle.setVisibility(data.isHasTitleBar() ? View.VISIBLE : View.GONE);
        viewLine.setVisibility(data.isHasLine() ? View.VISIBLE : View.GONE);
		tvTitle.setText(helper.itemView.getResources().getString(R.string.activity_search_type_channel));

        int num = data.getNum();
        // E.g. 120 results show "（99+）" and 7 show "（7）".
        if(num > 99){
            tvNum.setText("（99+）");
        }else{
            tvNum.setText("（" + data.getNum() + "）");
        }

        // The header is enabled, and "more" shown, only from 4 results up; a disabled header
        // ignores taps, so the listener below only acts when there is more to show.
        if(num > 3){
            tvMore.setText(helper.itemView.getResources().getString(R.string.more));
            tvMore.setVisibility(View.VISIBLE);
            llTitle.setEnabled(true);
        }else{
            tvMore.setVisibility(View.GONE);
            llTitle.setEnabled(false);
        }
		
		// Falls back to a local drawable placeholder when the cover URL cannot be used.
		sdvImg.setImageURI(TPUtil.parseImgUrl(data.getTitleImage(), w, w, R.drawable.img5));
		tvName.setText(StringUtil.parseRedWordStr(data.getTitle(), getKeyword(), helper.itemView.getContext()));
		// Subtitle is the editor's nickname, a "•" separator and the localized "channel editor"
		// label.
		tvAuthorName.setText(data.getNickName()+"•"+helper.itemView.getResources().getString(R.string.channel_editor));

		llTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(presenter != null)
					presenter.onChannelMoreClick();
			}
		});

		// The listener is replaced on each bind so it captures this row's entity.
		helper.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(presenter != null)
					presenter.onChannelItemClick(data);
			}
		});
	}

    /**
     * Gives the highlight helper an empty string rather than null when the convert was built
     * without a presenter.
     */
    public String getKeyword() {
        return presenter == null ? "" : presenter.getKeyword();
    }

}
