/*
 * Binds one author search result into its RecyclerView row and wires the row's taps to the
 * SearchPresenter. Each bind looks up the views from the holder and fills the section header: a
 * count capped at 99+, and a "more" link that only shows, and a header that only reacts to taps,
 * when there are over three results. It then fills the avatar, the level, the name with the
 * presenter's keyword highlighted, the works count and the fans count with the follow button. A
 * follow tap changes the follow flag and fan count on the entity itself and then calls the
 * presenter, so the entity is the state that the handler and setFollow share. Both this method and
 * setFollow reuse one HtmlStringBuilder field and clear it before each use.
 */
package com.evneren.gugu.module.search.home.converts;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.search.SearchAuthorEntity;
import com.evneren.gugu.module.search.home.SearchPresenter;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.common.StringUtils;

public class SearchAuthorConvert extends AdapterConvert<SearchAuthorEntity>{

	protected LinearLayout llTitle;
	protected View viewVerticalLine;
	protected View viewLine;
	protected TextView tvTitle;
	protected TextView tvNum;
	protected TextView tvMore;
    protected UserAvatar userAvatar;
    private UserLevelView levelView;
    private TextView tvAuthorName;
    private TextView tvWorks;
    private TextView tvFans;
    private TextView tvFollowAction;

	/**
	 * Avatar size is 41dp, converted to pixels once when the convert is built and passed as both
	 * width and height of the image request.
	 */
	private int w = ScreenUtil.dpToPx(41);
    /**
     * The name's maximum width is the screen width minus 180dp, read once at construction and not
     * recomputed on later binds.
     */
    private int authorNameW = ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(180);

    private SearchPresenter presenter;
    private HtmlStringBuilder builder = new HtmlStringBuilder();

	public SearchAuthorConvert(SearchPresenter presenter) {
		super(R.layout.recyclerview_item_search_hot_author, SearchAuthorEntity.class);
        this.presenter = presenter;
	}

	
	@CallSuper
	@Override
	public void convert(final ViewHolderHelper helper, final SearchAuthorEntity data, int position) {
		// Views are looked up again on every bind because one convert serves many recycled
		// holders, so these fields only ever refer to the row bound most recently.
		llTitle = helper.getView(R.id.layout_header);
		viewVerticalLine = helper.getView(R.id.view_vertical_line);
		viewLine = helper.getView(R.id.view_line);
		tvTitle = helper.getView(R.id.tv_title);
		tvNum = helper.getView(R.id.tv_num);
		tvMore = helper.getView(R.id.tv_more);
		userAvatar = helper.getView(R.id.user_avatar);
		levelView = helper.getView(R.id.user_level_view);
		tvAuthorName = helper.getView(R.id.tv_name);
		tvWorks = helper.getView(R.id.tv_works);
		tvFans = helper.getView(R.id.tv_fans);
		tvFollowAction = helper.getView(R.id.tv_action);
		llTitle.setVisibility(data.isHasTitleBar() ? View.VISIBLE : View.GONE);
        viewLine.setVisibility(data.isHasLine() ? View.VISIBLE : View.GONE);
		tvTitle.setText(helper.itemView.getResources().getString(R.string.comic_club_hot_author));

        int num = data.getNum();
        // Full-width parentheses around the count, e.g. 150 gives "（99+）" and 42 gives "（42）".
        if(num > 99){
            tvNum.setText("（99+）");
        }else{
            tvNum.setText("（" + data.getNum() + "）");
        }

        // With 4 or more results the header is enabled and shows "more"; with 3 or fewer it is
        // disabled, so its click listener below does not fire on taps.
        if(num > 3){
            tvMore.setText(helper.itemView.getResources().getString(R.string.more));
            tvMore.setVisibility(View.VISIBLE);
            llTitle.setEnabled(true);
        }else{
            tvMore.setVisibility(View.GONE);
            llTitle.setEnabled(false);
        }

        //作者头像
        userAvatar.setUserAvatar(data.getIsVip() == 1, TPUtil.parseImgUrl(data.getAvatar(),w, w, R.drawable.yhzy_tx));
        //作者等级
        levelView.setLevel(data.getUserLevel());
        //作者名字
        tvAuthorName.setMaxWidth(authorNameW);
        tvAuthorName.setText(StringUtil.parseRedWordStr(data.getNickName(), getKeyword(), helper.itemView.getContext()));
        //作品数量
        builder.clear();
        tvWorks.setText(
                builder.appendStr(helper.itemView.getResources().getString(R.string.gugu_tasks_annunciate_text_tasks_comic))
                        .appendColorStr("#ffc71c", StringUtils.formatUnit(data.getWorkNum()))
                        .build()
        );
        //粉丝数量
        setFollow(helper, data);

		// Listeners are set again on each bind so the anonymous classes capture this row's entity,
		// not one from an earlier bind of the same recycled view.
		llTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(presenter != null){
					presenter.onAuthorMoreClick();
				}
			}
		});


        tvFollowAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(presenter != null){
                    // A logged-out user is sent to the welcome screen, and the follow state is
                    // left unchanged.
                    if(!SettingsManagement.isLogin()){
                        WelcomeActivity.openWelcome(helper.itemView.getContext(), true);
                    }else{
                        // The entity is updated before the presenter is told, e.g. a followed
                        // author with 10 fans becomes unfollowed with 9; the button and fans text
                        // are only redrawn when this row is bound again, because setFollow is not
                        // called here.
                        if(data.getHasFollow() == 1){
                            data.setHasFollow(0);
                            data.setFansNum(data.getFansNum() - 1);
                            presenter.onUnFollowAuthorClick(data);
                        }else{
                            data.setHasFollow(1);
                            data.setFansNum(data.getFansNum() + 1);
                            presenter.onFollowAuthorClick(data);
                        }
                    }
                }
            }
        });
		
		helper.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(presenter != null) presenter.onAuthorItemClick(data);
			}
		});
	}

	/**
	 * Draws the fans count and the follow button from the entity's current follow flag and fan
	 * count, the same values the follow click handler edits.
	 */
	private void setFollow(final ViewHolderHelper helper, final SearchAuthorEntity data) {
        builder.clear();
        tvFans.setText(builder
                .appendStr(helper.itemView.getResources().getString(R.string.follower))
                .appendColorStr("#ffc71c", StringUtils.formatUnit(data.getFansNum()))
                .build());

        // The follow button is hidden when the listed author is the logged-in user, so a user
        // can't follow themselves from search.
        if(SettingsManagement.getUserId().equals(data.getUserId())){
            tvFollowAction.setVisibility(View.GONE);
        }else{
            tvFollowAction.setVisibility(View.VISIBLE);
            // A flag of 1 means already followed and gives the grey "cancel" style; any other
            // value gives the red "follow" style.
            if(data.getHasFollow() == 1){
                //已关注
                tvFollowAction.setBackgroundResource(R.drawable.bg_ffffff_corner_25_border_999999);
                tvFollowAction.setText(helper.itemView.getResources().getText(R.string.gugu_haa_follow_cancle));
                tvFollowAction.setTextColor(helper.itemView.getResources().getColor(R.color.color_999999));
            }else{
                tvFollowAction.setBackgroundResource(R.drawable.bg_ffffff_corner_25_border_fc6970);
                tvFollowAction.setText(helper.itemView.getResources().getText(R.string.gugu_follow));
                tvFollowAction.setTextColor(helper.itemView.getResources().getColor(R.color.color_fc6970));
            }
        }
    }

    /**
     * An empty keyword is returned when there is no presenter, so the highlight helper always gets
     * a non-null string.
     */
    public String getKeyword() {
        return presenter == null ? "" : presenter.getKeyword();
    }

}
