/*
 * Shows a club's member activity ranking as a vertical list whose header holds the top three
 * members and the viewer's own entry. The title bar fades in as that header scrolls away. onCreate
 * builds the views, wires the adapter and listeners, then asks the presenter for today's ranking.
 * After that the screen is driven through the contract's view methods: setTitleBar, resetData,
 * showLoading, closeLoading and showLoadingFail. resetData places the whole ComicClubContribution
 * as the adapter's single header and the fourth and later members as rows, so adapter position 0
 * is the header that the scroll listener measures. Taps on avatars or rows hand a user id to the
 * presenter.
 */
package com.evneren.gugu.module.club;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.club.ComicClubContribution;
import com.evneren.gugu.data.model.club.ComicClubContribution.ComicClubContributionItem;
import com.evneren.gugu.module.club.contract.ComicClubActiveRankingActivityContract;
import com.evneren.gugu.module.club.presenter.ComicClubActiveRankingActivityPresenter;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;

import java.util.List;

public class ComicClubActiveRankingActivity extends MvpActivity<ComicClubActiveRankingActivityPresenter> implements ComicClubActiveRankingActivityContract.View {

    /**
     * Static entry point; starts this activity through IntentUtil with no extras.
     */
    public static void open(Context context){
        IntentUtil.startActivity(context,ComicClubActiveRankingActivity.class);
    }

    private TextActionTitleBar backTitleBar;
    private RecyclerView rvList;
    /**
     * Spacer view that is shown only while the list is shorter than the screen (see
     * showPlaceholderView).
     */
    private View placeholderView;
    private ComicLoadingWidget loadingWidget;

    @Override
    protected void onCreate(Bundle bandle) {
        super.onCreate(bandle);
        setContentView(R.layout.activity_comic_club_active_ranking);
        StatusBarUtil.appOverlayStatusBar(this,true,false);
        // bindView must run before setRecyclerView and the listener below, because both
        // dereference the fields it fills.
        bindView();
        setRecyclerView();
        // The action label's text alone decides which request is made. If it equals the
        // comic_club_active_ranking_bar_action string, history is requested; any other text
        // requests today's ranking. The label itself is set through setTitleBar.
        backTitleBar.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View view) {
                // Only reacts when the clicked view is a FrameLayout whose first child is a
                // TextView; any other view is ignored silently.
                if(view instanceof FrameLayout){
                    FrameLayout frameLayout = (FrameLayout) view;
                    if(frameLayout.getChildAt(0) instanceof TextView){
                        if(getString(R.string.comic_club_active_ranking_bar_action).equals(((TextView)frameLayout.getChildAt(0)).getText())){
                            getPresenter().getHistoryActiveRanking();
                        }else {
                            getPresenter().getTodayActiveRanking();
                        }
                    }
                }
            }
        });
        // Starts fully transparent with white title text, matching an unscrolled header.
        updateTitleBar(0);
        getPresenter().getTodayActiveRanking();
    }

    /**
     * percent runs from 0 (transparent bar, white text) to 1 (opaque bar, dark text). Example: 0.5
     * gives alpha (int)127.5 = 127.
     */
    private void updateTitleBar(float percent){
        int direction = (int) (255*percent);
        // The same alpha is applied to the status bar. API 23 and up uses color_ffffff; older
        // versions use color_fe756f.
        UITools.setStatusBarColor(this, direction, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?
                ContextCompat.getColor(this, R.color.color_ffffff):
                ContextCompat.getColor(this, R.color.color_fe756f));
        backTitleBar.setBackgroundAlpha(direction);
        // Light status bar styling switches on only above 0.95, so it flips near the end of the
        // fade, not halfway.
        StatusBarUtil.setLightThemeStatusBar(this,percent>0.95f);
        // Any percent above zero, even 0.01, already switches both title texts to dark. Only
        // exactly 0 keeps them white.
        if(percent>0){
            backTitleBar.getTextActionView().setTextColor(getResources().getColor(R.color.color_222222));
            backTitleBar.getTitleTextView().setTextColor(getResources().getColor(R.color.color_222222));
        }else{
            backTitleBar.getTextActionView().setTextColor(getResources().getColor(R.color.color_ffffff));
            backTitleBar.getTitleTextView().setTextColor(getResources().getColor(R.color.color_ffffff));
        }
    }
    private HeadFootRecyclerAdapter adapter;
    /**
     * Registers one holder type for the header model and one for member rows. It also wires retry
     * on the loading widget and scroll-driven title bar updates.
     */
    private void setRecyclerView() {
        adapter = new HeadFootRecyclerAdapter();
        // Header register: binds a ComicClubContribution, the object resetData adds with addHead,
        // to the podium layout.
        adapter.addRegister(new AbsSingleRecyclerRegister<ComicClubContribution>(R.layout.item_comic_club_active_ranking_header) {

            @Override
            public Class<? extends ComicClubContribution> getDataClass() {
                return ComicClubContribution.class;
            }

            @Override
            public BaseRecyclerHolder<ComicClubContribution> onCreateHolder(View itemView, int viewType) {
                return new HeaderViewHolder(itemView, viewType);
            }
        });
        // Row register: binds each ComicClubContributionItem from the fourth member onward.
        adapter.addRegister(new AbsSingleRecyclerRegister<ComicClubContributionItem>(R.layout.item_comic_club_active_ranking) {

            @Override
            public Class<? extends ComicClubContributionItem> getDataClass() {
                return ComicClubContributionItem.class;
            }

            @Override
            public BaseRecyclerHolder<ComicClubContributionItem> onCreateHolder(View itemView, int viewType) {
                return new ComicClubActiveRankingViewHolder(itemView, viewType);
            }
        });
        // Retry shows the spinner state first, then lets the presenter reload.
        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                showLoading();
                getPresenter().onLoadingAgain();
            }
        });
        rvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvList.setAdapter(adapter);

        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recomputed on every scroll step, so the bar alpha tracks the finger
                // continuously.
                updateHeaderBars(recyclerView);
            }
        });
        rvList.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }


    /**
     * Fractions of the header height. The first 10% of scroll leaves the bar transparent; the 40%
     * share shortens the fade distance.
     */
    private static final double HEADER_ZONE = 0.1;
    private static final double HEADER_BACKGROUND = 0.4;
    // Fades the title bar in as the header (adapter position 0) scrolls out of view
    private void updateHeaderBars(RecyclerView recyclerView) {
        float pixels = getResources().getDisplayMetrics().density;
        // Position 0 is the header whenever the member list is non-empty. A null result means the
        // header is detached, for example scrolled off screen, and the bar is then made fully
        // opaque.
        View view = recyclerView.getLayoutManager().findViewByPosition(0);
        if(view == null){
            updateTitleBar(1);
            return;
        }
        // Heights are converted to dp by dividing by density, so the thresholds scale with the
        // screen.
        double headerHeight = view.getHeight()/pixels;
        double zoneHeight = headerHeight * HEADER_ZONE;
        double backgroundHeight = headerHeight * HEADER_BACKGROUND;
        // Example with a 300dp header: zone = 30, background = 120, realMoveY = 270. A top of
        // -90dp gives scrollY = 60.
        double scrollY = Math.abs(view.getTop())/pixels - zoneHeight;
        double realMoveY = view.getHeight()/pixels - zoneHeight;
        if (scrollY > 0) {
            // Continuing the example: 60 + 120 = 180 < 270, so percent = 60 / (270 - 120) = 0.4.
            // At top -180dp, scrollY = 150, and 150 + 120 is not below 270, so the bar is fully
            // opaque. The fade therefore spans header offsets from 30dp to 180dp.
            if (scrollY + backgroundHeight < realMoveY) {
                updateTitleBar((float) (scrollY /(realMoveY-backgroundHeight)));
            } else {
                updateTitleBar(1);
            }
        } else {
            // While less than 10% of the header has scrolled, the bar stays fully transparent.
            updateTitleBar(0);
        }
    }

    private void bindView() {
        backTitleBar = (TextActionTitleBar) findViewById(R.id.titleBar);
        rvList = (RecyclerView) findViewById(R.id.rv_list);
        placeholderView =  findViewById(R.id.placeholder);
        loadingWidget = (ComicLoadingWidget) findViewById(R.id.loading);
    }

    @Override
    public void setTitleBar(String title,String actionText) {
        backTitleBar.setTitle(title);
        backTitleBar.setActionLabel(actionText);
    }

    @Override
    public void resetData(ComicClubContribution clubContribution) {
        adapter.clearData();
        adapter.clearHead();
        List<ComicClubContributionItem> itemList = clubContribution.getMember_list();
        // A null or empty member list leaves the adapter empty, with no header and no rows.
        if(itemList!=null && itemList.size()>0){
            adapter.addHead(clubContribution);
            // The first three members appear in the header, so rows start at index 3. Example: 5
            // members give a header plus rows for indices 3 and 4. With 3 or fewer members only
            // the header is shown.
            if(itemList.size()>3){
                adapter.addDataList(itemList.subList(3,itemList.size()));
            }
        }
        adapter.notifyDataSetChanged();
        closeLoading();
        // Runs after closeLoading, which makes the list visible again, so the placeholder decision
        // uses the list's current measured height.
        showPlaceholderView();
    }

    @Override
    public void showLoading() {
        rvList.setVisibility(View.GONE);
        placeholderView.setVisibility(View.GONE);
        loadingWidget.setVisibility(View.VISIBLE);
        loadingWidget.setBgViewColor(R.color.trans);
        loadingWidget.setComicLoading(0,0,0);
    }

    @Override
    public void closeLoading() {
        rvList.setVisibility(View.VISIBLE);
        loadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingFail() {
        rvList.setVisibility(View.GONE);
        placeholderView.setVisibility(View.GONE);
        loadingWidget.setVisibility(View.VISIBLE);
        loadingWidget.setComicLoading(1,0,0);
    }

    @Override
    public void showPlaceholderView() {
        // Compares the list's measured height with the full screen height in pixels, so a short
        // ranking gets the placeholder beneath it.
        placeholderView.setVisibility((rvList.getMeasuredHeight()) < ScreenUtil.getHeightPixels() ? View.VISIBLE :View.GONE);
    }

    @NonNull
    @Override
    protected ComicClubActiveRankingActivityPresenter createPresenter() {
        return new ComicClubActiveRankingActivityPresenter(this);
    }

    /**
     * Binds the podium: slots for ranks 1 to 3 and a "my rank" badge. Each avatar's tag carries
     * the user id used by onClick.
     */
    private class HeaderViewHolder extends BaseRecyclerHolder<ComicClubContribution> implements View.OnClickListener{
        private SimpleDraweeView ivFirstIcon;
        private TextView tvFirstName;
        private TextView tvFirstActiveValue;
        private SimpleDraweeView ivSecondIcon;
        private ImageView ivSecondMark;
        private TextView tvSecondName;
        private TextView tvSecondActiveValue;
        private SimpleDraweeView ivThirdIcon;
        private ImageView ivThirdMark;
        private TextView tvThirdName;
        private TextView tvThirdActiveValue;
        private UserAvatar ivOneselfIcon;
        private TextView tvOneselfActiveValue;
        private ImageView ivOneselfActiveBg;
        /**
         * Reused across binds and cleared in setOneself before each build, so earlier text does
         * not accumulate.
         */
        private HtmlStringBuilder stringBuilder = new HtmlStringBuilder();
        private HeaderViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            this.ivFirstIcon = getView(R.id.iv_one_icon);
            this.tvFirstName = getView(R.id.tv_one_name);
            this.tvFirstActiveValue = getView(R.id.tv_one_active);
            this.ivSecondIcon = getView(R.id.iv_second_icon);
            this.ivSecondMark = getView(R.id.iv_second_mark);
            this.tvSecondName = getView(R.id.tv_second_name);
            this.tvSecondActiveValue = getView(R.id.tv_second_active);
            this.ivThirdIcon = getView(R.id.iv_third_icon);
            this.ivThirdMark = getView(R.id.iv_third_mark);
            this.tvThirdName = getView(R.id.tv_third_name);
            this.tvThirdActiveValue = getView(R.id.tv_third_active);
            this.ivOneselfIcon = getView(R.id.iv_oneself_icon);
            this.tvOneselfActiveValue = getView(R.id.tv_oneself_active);
            this.ivOneselfActiveBg = getView(R.id.iv_oneself_active_bg);
            // All four avatars share this holder as their listener; the tag set at bind time tells
            // them apart.
            ivFirstIcon.setOnClickListener(this);
            ivSecondIcon.setOnClickListener(this);
            ivThirdIcon.setOnClickListener(this);
            ivOneselfIcon.setOnClickListener(this);
        }

        @Override
        public void setData(ComicClubContribution data) {
            super.setData(data);
            // The viewer's own badge appears only when my_rank is greater than 3, since ranks 1 to
            // 3 already appear in the podium. The int active value becomes a String by
            // concatenation.
            setOneself(data.getMyInfo().getAvatar(),data.getMyInfo().getActive_value()+"",data.getMyInfo().getUser_id(),data.getMyInfo().getIdentityLevel(),data.getMyInfo().getMy_rank()>3);
            List<ComicClubContributionItem> itemList = data.getMember_list();
            // The first slot is filled only when at least one member exists. Missing second or
            // third members clear their slot so a recycled header shows no stale person.
            if(itemList!=null && itemList.size()>0){
                ComicClubContributionItem firstItem = itemList.get(0);
                setFirst(firstItem.getAvatar(),firstItem.getNick_name(),firstItem.getActive_value(),firstItem.getUser_id());
                if(itemList.size()>1){
                    ComicClubContributionItem secondItem = itemList.get(1);
                    setSecond(secondItem.getAvatar(),secondItem.getNick_name(),secondItem.getActive_value(),secondItem.getUser_id());
                }else{
                    clearSlot(ivSecondIcon,ivSecondMark,tvSecondName,tvSecondActiveValue);
                }
                if(itemList.size()>2){
                    ComicClubContributionItem thirdItem = itemList.get(2);
                    setThird(thirdItem.getAvatar(),thirdItem.getNick_name(),thirdItem.getActive_value(),thirdItem.getUser_id());
                }else{
                    clearSlot(ivThirdIcon,ivThirdMark,tvThirdName,tvThirdActiveValue);
                }
            }
        }

        /**
         * Nulls the tag too, so tapping an emptied slot reaches onClick with no String tag and
         * does nothing.
         */
        private void clearSlot(SimpleDraweeView icon,ImageView mark,TextView name,TextView value){
            icon.setTag(null);
            icon.setImageURI((Uri) null);
            mark.setImageDrawable(null);
            name.setText(null);
            value.setVisibility(View.GONE);
            value.setText(null);
        }

        /**
         * The first place avatar is requested at 70x70, the other podium slots at 43x43. The first
         * slot sets no mark image.
         */
        private void setFirst(String avatar,String nickName,String activeValue,String id){
            ivFirstIcon.setTag(id);
            ivFirstIcon.setImageURI(TPUtil.parseImg(avatar,70,70));
            tvFirstName.setText(nickName);
            // activeValue must parse as an int: a value of 0 hides the label, and a non-numeric or
            // null string throws NumberFormatException during bind.
            tvFirstActiveValue.setVisibility(Integer.parseInt(activeValue)==0?View.GONE:View.VISIBLE);
            tvFirstActiveValue.setText(activeValue);
            // Each podium slot gets its own border color resource, applied after the image is set.
            setImgBorder(ivFirstIcon,R.color.color_fc6e56);
        }
        private void setSecond(String avatar,String nickName,String activeValue,String id){
            ivSecondIcon.setTag(id);
            ivSecondMark.setImageResource(R.drawable.comic_club_active_ranking_dierming);
            ivSecondIcon.setImageURI(TPUtil.parseImg(avatar,43,43));
            tvSecondName.setText(nickName);
            tvSecondActiveValue.setVisibility(Integer.parseInt(activeValue)==0?View.GONE:View.VISIBLE);
            tvSecondActiveValue.setText(activeValue);
            setImgBorder(ivSecondIcon,R.color.color_fcc22f);
        }
        private void setThird(String avatar,String nickName,String activeValue,String id){
            ivThirdIcon.setTag(id);
            ivThirdIcon.setImageURI(TPUtil.parseImg(avatar,43,43));
            ivThirdMark.setImageResource(R.drawable.comic_club_active_ranking_disanming);
            tvThirdName.setText(nickName);
            tvThirdActiveValue.setVisibility(Integer.parseInt(activeValue)==0?View.GONE:View.VISIBLE);
            tvThirdActiveValue.setText(activeValue);
            setImgBorder(ivThirdIcon,R.color.color_82d8fc);
        }

        /**
         * isShow hides the avatar, value text and background together, so the three views never
         * show partly.
         */
        private void setOneself(String avatar,String activeValue,String id,int level,boolean isShow){
            if(isShow){
                ivOneselfIcon.setVisibility(View.VISIBLE);
                tvOneselfActiveValue.setVisibility(View.VISIBLE);
                ivOneselfActiveBg.setVisibility(View.VISIBLE);
                ivOneselfIcon.setTag(id);
                ivOneselfIcon.setAvatar(TPUtil.parseImg(avatar,30,30));
                ivOneselfIcon.setIdentity(level);
                // Builds the value as an inline icon, a space, then the number.
                stringBuilder.clear();
                    stringBuilder.appendDrawable(R.drawable.icon_active_28)
                            .appendSpace()
                            .appendStr(activeValue);
                tvOneselfActiveValue.setText(stringBuilder.build());
            }else{
                ivOneselfIcon.setVisibility(View.GONE);
                tvOneselfActiveValue.setVisibility(View.GONE);
                ivOneselfActiveBg.setVisibility(View.GONE);
            }
        }

        /**
         * Replaces the view's rounding parameters on every bind with a circle and a 1dp border in
         * the given color resource.
         */
        private void setImgBorder(SimpleDraweeView iv,@ColorRes int colorId){
            RoundingParams params = RoundingParams.asCircle();
            params.setBorder(getResources().getColor(colorId), ScreenUtil.dpToPx(1));
            params.setRoundAsCircle(true);
            iv.getHierarchy().setRoundingParams(params);
        }

        @Override
        public void onClick(View view) {
            if(view.getTag() instanceof String){
                getPresenter().onClickIcon((String) view.getTag());
            }
        }
    }

    /**
     * Plain ranking row for members from the fourth onward. Clicking anywhere on the row opens
     * that member through the presenter.
     */
    private class ComicClubActiveRankingViewHolder extends BaseRecyclerHolder<ComicClubContributionItem> implements View.OnClickListener{
        private TextView tvRank;
        private UserAvatar ivIcon;
        private TextView tvName;
        private TextView tvActiveValue;

        private ComicClubActiveRankingViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            this.tvRank = getView(R.id.tv_rank);
            this.ivIcon = getView(R.id.ua_avatar);
            this.tvName = getView(R.id.tv_name);
            this.tvActiveValue = getView(R.id.tv_active_value);
            // The whole row is clickable, not just the avatar as in the header.
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(ComicClubContributionItem data) {
            super.setData(data);
            // The displayed rank is adapter position plus 3 because the header occupies position
            // 0. The first row sits at position 1, so it shows rank 4, matching member index 3.
            tvRank.setText(String.valueOf(getAdapterPosition()+3));
            // Row avatars use a 40x40 size through QiniuUtil instead of TPUtil, which the header
            // uses.
            ivIcon.setAvatar(QiniuUtil.fixQiniuServerUrl(data.getAvatar(),40,40));
            ivIcon.setIdentity(data.getIdentityLevel());
            tvName.setText(data.getNick_name());
            // The active value is shown as given here, not parsed as in the header, so zero values
            // stay visible in rows.
            tvActiveValue.setText(data.getActive_value());
        }

        @Override
        public void onClick(View view) {
            // Uses the item bound in setData, not a view tag, to get the user id.
            getPresenter().onClickIcon(getData().getUser_id());
        }
    }
}
