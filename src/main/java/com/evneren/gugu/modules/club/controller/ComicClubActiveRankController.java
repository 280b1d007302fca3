/*
 * Shows a club's activity ranking, by day or by week, as a list of rows that the base
 * refresh-and-load-more fragment pages through. The controller creates the ranking API from the
 * fragment's arguments and passes itself as the callback, so the API's success, no-more and fail
 * callbacks write into the shared mDataList and drive the view handler. Each row's item type picks
 * a layout and one of three holders: a banner image, a title line with the club's activity totals,
 * or a member row. Holders share the controller's HTML builders, its isWeekRank flag and its
 * clubId, so these must be set before any row is bound.
 */
package com.evneren.gugu.modules.club.controller;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.modules.club.api.ClubActiveRankApi;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.ComicClubRank;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;

import java.util.List;

/**
 * The three TYPE_ constants are used both as view types and to pick layouts and holders, so they
 * must stay distinct.
 */
public class ComicClubActiveRankController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<ComicClubRank.ComicClubRankItem> implements ClubActiveRankApi.IClubActiveContributeRankApi {
    private ClubActiveRankApi mClubActiveRankApi;
    public HtmlStringBuilder mHtmlStringBuilder;
    private HtmlStringBuilder.StyleTextBuilder mStyleTextBuilder;
    public boolean isWeekRank;
    public static final String KEY_IS_WEEK_RANK = "KEY_IS_WEEK_RANK";
    public String clubId;
    public final int TYPE_BANNER = 0;
    public final int TYPE_TITLE = 1;
    public final int TYPE_ITEM = 2;

    public ComicClubActiveRankController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public int getItemViewType(int position) {
        // Banner is tested before title, so an item flagged as both is shown as a banner.
        if (mDataList.get(position).isBanner()) {
            return TYPE_BANNER;
        } else if (mDataList.get(position).isTitle()) {
            return TYPE_TITLE;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Needs fragment arguments to be present. Reads the week/day flag, which defaults to day, and
     * the club id under "extra_id", then starts the matching first request with this controller as
     * its callback.
     */
    private void onCreateApi() {
        mClubActiveRankApi = new ClubActiveRankApi(mViewHandler.getActivity());
        isWeekRank = getFragment().getArguments().getBoolean(KEY_IS_WEEK_RANK, false);
        clubId = getFragment().getArguments().getString("extra_id");
        if (isWeekRank) {
            mClubActiveRankApi.getWeekRankList(clubId, this);
        } else {
            mClubActiveRankApi.getDayRankList(clubId, this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The API is built only once, so a second activity creation does not issue another first
        // request.
        if (mClubActiveRankApi == null) {
            onCreateApi();
        }
        // Builders are made before the super call. Every title and member holder clears and reuses
        // these two instances.
        mHtmlStringBuilder = new HtmlStringBuilder();
        mStyleTextBuilder = new HtmlStringBuilder.StyleTextBuilder();
        ((RefreshAndLoadMoreFragment) getFragment()).getPtrrView().setBackgroundColor(mViewHandler.getActivity().getResources().getColor(R.color.color_f2f2f2));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        switch (viewType) {
            case TYPE_TITLE:
                return R.layout.recyclerview_comic_club_active_rank_title_item;
            case TYPE_BANNER:
                return R.layout.recyclerview_comic_club_active_rank_banner_item;
            default:
                return R.layout.recyclerview_comic_club_activity_contribution_item;
        }
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int type) {
        switch (type) {
            case TYPE_BANNER:
                return new ComicClubRankBannerHolder(view);
            case TYPE_TITLE:
                return new ComicClubRankTitleHolder(view);
            default:
                return new ComicClubRankHolder(view);
        }
    }

    @Override
    public void onRefresh() {
        // Passing 0, 0 clears any empty-state image and text left by an earlier empty result.
        mViewHandler.setEmptyViewLoading(0, 0);
        // Refresh can arrive before onActivityCreated. Building the API here ensures refreshList
        // has an object to call; building it also sends the first week or day request.
        if (mClubActiveRankApi == null) {
            onCreateApi();
        }
        mClubActiveRankApi.refreshList();
    }

    @Override
    public void onLoadMore() {
        // Assumes the API already exists, which holds once refresh or activity creation has run.
        mClubActiveRankApi.loadMoreList();
    }

    @Override
    public void onRefreshSuccess(List<ComicClubRank.ComicClubRankItem> list) {
        // Refresh replaces the whole list, while load-more only appends.
        mDataList.clear();
        mDataList.addAll(list);
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
        // An empty result shows the empty icon with no text (0).
        if (mDataList.size() <= 0) {
            mViewHandler.setEmptyViewLoading(R.drawable.icon_kong, 0);
        }
    }

    @Override
    public void onLoadMoreSuccess(List<ComicClubRank.ComicClubRankItem> list) {
        mDataList.addAll(list);
        mAdapter.notifyDataSetChanged();
        // Both indicators are stopped, since either gesture may have led here.
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();

    }

    @Override
    public void onNoMoreData() {
        // Only turns off further paging and leaves the current rows as they are.
        mViewHandler.setLoadMoreEnable(false);
    }

    @Override
    public void onFail(String errorMessage) {
        // The server message is ignored. A fixed trace string is logged with the localized
        // load-failed text.
        CreateUtils.trace(this, "load more comic club fail", fragment.getString(R.string.h5_load_failed));
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.refreshDataFail();
    }

    private class ComicClubRankBannerHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ComicClubRank.ComicClubRankItem> {
        private SimpleDraweeView mSimpleDraweeView;

        public ComicClubRankBannerHolder(View itemView) {
            super(itemView);
            // The banner layout's root view is the image itself, so no child lookup is done.
            this.mSimpleDraweeView = (SimpleDraweeView) itemView;
        }

        @Override
        public void setData(ComicClubRank.ComicClubRankItem data) {
            // The banner is cropped to the screen width in dp by 125 high.
            mSimpleDraweeView.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(data.getBanner(), DisplayUtils.getWidthDp(), 125));
        }
    }

    private class ComicClubRankTitleHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ComicClubRank.ComicClubRankItem> {
        private TextView textViewRank;

        public ComicClubRankTitleHolder(View itemView) {
            super(itemView);
            textViewRank = (TextView) itemView.findViewById(R.id.textViewRank);
        }

        @Override
        public void setData(ComicClubRank.ComicClubRankItem data) {
            // The shared builder still holds the previous row's text, so it is cleared first.
            mHtmlStringBuilder.clear();
            String rankTitle;
            // When the viewed club is the one stored in settings, a fixed localized label is used.
            // Otherwise the club's own name with a colon is shown.
            if (SettingsManagement.getComicClubId().equals(clubId)) {
                rankTitle = mViewHandler.getActivity().getString(R.string.comic_club_active_rank_item_title_club);
            } else {
                rankTitle = data.getClub_name() + ":";
            }
            // Built as label, activity icon, space, bold activity value, space, then the rank
            // text.
            textViewRank.setText(mHtmlStringBuilder.appendStr(rankTitle)
                    .appendDrawable(R.drawable.icon_active_28).appendSpace()
                    .appendStr(mStyleTextBuilder.setContent(data.getActive_value()).setBold(true).build()).appendSpace()
                    .appendStr(data.getActive_rank()).build());
        }
    }

    private class ComicClubRankHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ComicClubRank.ComicClubRankItem> implements View.OnClickListener {
        private TextView textViewRank;
        private TextView textViewName;
        private TextView textViewMemberPost;
        private TextView textViewActivityValue;
        private SimpleDraweeView imageViewIcon;
        private ImageView imageViewSign;

        public ComicClubRankHolder(View itemView) {
            super(itemView);
            textViewRank = (TextView) itemView.findViewById(R.id.textViewRank);
            imageViewIcon = (SimpleDraweeView) itemView.findViewById(R.id.imageViewIcon);
            imageViewSign = (ImageView) itemView.findViewById(R.id.imageViewSign);
            textViewName = (TextView) itemView.findViewById(R.id.textViewName);
            textViewMemberPost = (TextView) itemView.findViewById(R.id.textViewMemberPost);
            textViewActivityValue = (TextView) itemView.findViewById(R.id.textViewActivityValue);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(ComicClubRank.ComicClubRankItem data) {
            // The tag stores the bound item so onClick can find which club was tapped.
            itemView.setTag(data);

            setUserRank(data);
            setUserIcon(data);
        }

        private void setUserRank(ComicClubRank.ComicClubRankItem data) {

            mHtmlStringBuilder.clear();
            // the week list has a banner at position 0
            int rank;
            if (isWeekRank) {
                // Example: in the week list a row at adapter position 3 shows rank 2. In the day
                // list the same position shows rank 3.
                rank = getAdapterPosition() - 1;
            } else {
                rank = getAdapterPosition();
            }

            // Only the value "1" marks the current user's row. Any other value, including null,
            // gets the normal styling.
            if ("1".equals(data.getIs_self())) {
                // Each field is built separately, and the builder is cleared between them so text
                // from one field does not leak into the next.
                textViewRank.setText(mHtmlStringBuilder.appendColorStr("#fc6970", rank + "").build());
                mHtmlStringBuilder.clear();
                textViewName.setText(mHtmlStringBuilder.appendColorStr("#fc6970", data.getName()).build());
                mHtmlStringBuilder.clear();
                textViewActivityValue.setText(mHtmlStringBuilder.appendColorStr("#fc6970", data.getActive_value()).build());

                RoundingParams roundingParams = RoundingParams.asCircle();
                roundingParams.setBorder(mViewHandler.getActivity().getResources().getColor(R.color.color_fc6a70), ScreenUtil.dpToPx(1.0F));
                roundingParams.setRoundAsCircle(true);
                imageViewIcon.getHierarchy().setRoundingParams(roundingParams);
            } else {
                textViewRank.setText(mHtmlStringBuilder.appendColorStr("#222222", rank + "").build());
                mHtmlStringBuilder.clear();
                textViewName.setText(mHtmlStringBuilder.appendColorStr("#222222", data.getName()).build());
                mHtmlStringBuilder.clear();
                textViewActivityValue.setText(mHtmlStringBuilder.appendColorStr("#222222", data.getActive_value()).build());

                RoundingParams roundingParams = RoundingParams.asCircle();
                roundingParams.setBorder(mViewHandler.getActivity().getResources().getColor(R.color.color_ffffff), ScreenUtil.dpToPx(1.0F));
                roundingParams.setRoundAsCircle(true);
                imageViewIcon.getHierarchy().setRoundingParams(roundingParams);
            }
        }

        private void setUserIcon(ComicClubRank.ComicClubRankItem data) {
            // When logo or name is empty, the avatar is cleared and the badge is hidden.
            if (!TPUtil.isStrEmpty(data.getLogo()) && !TPUtil.isStrEmpty(data.getName())) {
                // The logo is requested at 30 by 30.
                imageViewIcon.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(data.getLogo(), 30, 30));
                // The badge is made visible before the switch, because a recycled holder may have
                // hidden it on an earlier bind.
                imageViewSign.setVisibility(View.VISIBLE);
                int rank;
                if (isWeekRank) {
                    rank = getAdapterPosition() - 1;
                } else {
                    rank = getAdapterPosition();
                }
                // Only ranks 1 to 3 get a badge: 1 gold, 2 silver, 3 copper. Any other rank hides
                // it.
                switch (rank) {
                    case 1:
                        imageViewSign.setImageResource(R.drawable.ranking_gold_38);
                        break;
                    case 2:
                        imageViewSign.setImageResource(R.drawable.ranking_silver_38);
                        break;
                    case 3:
                        imageViewSign.setImageResource(R.drawable.ranking_copper_38);
                        break;
                    default:
                        imageViewSign.setVisibility(View.GONE);
                        break;
                }
            } else {
                imageViewIcon.setImageURI((Uri) null);
                imageViewSign.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Reads the item saved by setData and opens that club's main page by its club id.
            ComicClubRank.ComicClubRankItem data = (ComicClubRank.ComicClubRankItem) v.getTag();
            OtherComicClubMainActivity.open(new ContextProxy(mViewHandler.getActivity()), data.getClub_id());
        }
    }
}
