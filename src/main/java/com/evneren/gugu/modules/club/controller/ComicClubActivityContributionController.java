/*
 * Shows a club's activity contribution ranking as a refresh-only list: one header row with a
 * contribution value, a rank and a details link, followed by one row per member. onRefresh asks
 * the rank API for data. The API's success callback replaces the whole list and turns load-more
 * off, so the list is never paged; its error callback stops both indicators and shows the failure
 * view. Both holder types share the controller's HtmlStringBuilder and StyleTextBuilder, clearing
 * the builder before each piece of text, so these must exist before any holder is built. Tapping a
 * member row opens that member's detail screen, and the header link opens the activity record
 * screen.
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
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.club.activity.ComicClubMemberDetailActivity;
import com.evneren.gugu.modules.club.api.ClubActiveContributeRankApi;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.ComicClubContribution;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.List;

/**
 * Passes itself to the rank API as its callback, so both API outcomes arrive back here through the
 * two onClubActiveContributeRankApi methods.
 */
public class ComicClubActivityContributionController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<ComicClubContribution.ComicClubContributionItem> implements ClubActiveContributeRankApi.IClubActiveContributeRankApi {
    public final int TYPE_CONTRIBUTION_HEADER = 0;
    public final int TYPE_CONTRIBUTION_ITEM = 1;
    /**
     * One builder shared by every holder; each text is built right after a clear, so its content
     * is only valid until the next clear.
     */
    public HtmlStringBuilder mHtmlStringBuilder;
    private ClubActiveContributeRankApi mClubActiveContributeRankApi;
    private HtmlStringBuilder.StyleTextBuilder mStyleTextBuilder;

    /**
     * Thirty dp in pixels, requested as both width and height when an avatar is fetched through
     * the image-compression URL.
     */
    private int mWidth = ScreenUtil.dpToPx(30);

    public ComicClubActivityContributionController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 uses the header type; every later position is a member row.
        switch (position) {
            case 0:
                return TYPE_CONTRIBUTION_HEADER;
            default:
                return TYPE_CONTRIBUTION_ITEM;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // These are built before the super call, so they are already in place if the base class
        // starts a refresh or builds rows during its own setup.
        mClubActiveContributeRankApi = new ClubActiveContributeRankApi(mViewHandler.getActivity(), this);
        mHtmlStringBuilder = new HtmlStringBuilder(mViewHandler.getActivity().getResources());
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
            case TYPE_CONTRIBUTION_HEADER:
                return R.layout.recyclerview_comic_club_activity_contribution_header_item;
            default:
                return R.layout.recyclerview_comic_club_activity_contribution_item;
        }
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        switch (viewType) {
            case TYPE_CONTRIBUTION_HEADER:
                return new ComicClubContributionHeaderHolder(view);
            default:
                return new ComicClubContributionHolder(view);
        }
    }

    @Override
    public void onRefresh() {
        // Puts the empty view into its loading state before the request; the success callback
        // replaces it with the empty image and text only when no items come back.
        mViewHandler.setEmptyViewLoading(0, 0);
        mClubActiveContributeRankApi.initData();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClubActiveContributeRankApiSuccess(List<ComicClubContribution.ComicClubContributionItem> list) {
        // Clearing before adding means a repeated refresh replaces the rows instead of appending
        // duplicates.
        mDataList.clear();
        mDataList.addAll(list);
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
        mViewHandler.setLoadMoreEnable(false);
        if (mDataList.size() <= 0) {
            mViewHandler.setEmptyViewLoading(R.drawable.empty_comic, R.string.weibo_null_item);
        }
    }

    @Override
    public void onClubActiveContributeRankApiError() {
        // Logs the failure, then ends both the refresh and the load-more indicators so neither is
        // left spinning before the failure view is shown.
        CreateUtils.trace(this, "load more comic club fail", fragment.getString(R.string.h5_load_failed));
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.refreshDataFail();
    }


    /**
     * Implements IOnClickLink so taps on the link in the details text reach onClickLink.
     */
    private class ComicClubContributionHeaderHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ComicClubContribution.ComicClubContributionItem> implements HtmlStringBuilder.IOnClickLink {
        private TextView textViewRank;
        private TextView textViewExperienceDetail;

        public ComicClubContributionHeaderHolder(View itemView) {
            super(itemView);
            textViewRank = (TextView) itemView.findViewById(R.id.textViewRank);
            textViewExperienceDetail = (TextView) itemView.findViewById(R.id.textViewExperienceDetail);
            // Link handling is registered once per holder, not on every bind.
            mHtmlStringBuilder.setLinkClickable(textViewExperienceDetail, this);
        }

        @Override
        public void setData(ComicClubContribution.ComicClubContributionItem data) {
            // Builds the label, then the value in bold, a space, then the rank, all in one text;
            // without the clear, text from the previous build would come first.
            mHtmlStringBuilder.clear();
            textViewRank.setText(mHtmlStringBuilder.appendStr(mViewHandler.getActivity().getString(R.string.contribution_comic_club_activity_header_mycontribution))
                    .appendStr(mStyleTextBuilder.setContent(data.getActive_value()).setBold(true).build())
                    .appendSpace()
                    .appendStr(data.getActive_rank()).build());
            mHtmlStringBuilder.clear();
            // The link carries an empty URL; onClickLink ignores the URL and always opens the same
            // screen.
            textViewExperienceDetail.setText(mHtmlStringBuilder.appendLink(mViewHandler.getActivity().getResources().getString(R.string.contribution_comic_club_activity_header_details), "").build());
            textViewExperienceDetail.setLinkTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_666666));
        }

        @Override
        public void onClickLink(View view, String url) {
            // Records the click for tracking before opening the activity record screen.
            UmengTrackUtils.clickActiveRankRecord();
            GetMyAtiveDetailActivityController.open(mViewHandler.getActivity());
        }
    }

    /**
     * The whole row is clickable; the bound item is kept as the row's tag so onClick can read it.
     */
    private class ComicClubContributionHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ComicClubContribution.ComicClubContributionItem> implements View.OnClickListener {
        private TextView textViewRank;
        private SimpleDraweeView imageViewIcon;
        private ImageView imageViewSign;
        private TextView textViewName;
        private TextView textViewMemberPost;
        private TextView textViewActivityValue;

        public ComicClubContributionHolder(View itemView) {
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
        public void setData(ComicClubContribution.ComicClubContributionItem data) {
            // The tag is reset on each bind so a recycled row opens the member it now shows.
            itemView.setTag(data);
            setUserLabel(data);
            setUserIcon(data);
            setMemberPost(data.getType());
        }

        /**
         * Type 1 shows the president badge, 2 the administrator badge, and any other value,
         * unknown ones included, the normal member badge.
         */
        public void setMemberPost(int post) {
            String text;
            int backgroudId;
            switch (post) {
                case 1:
                    backgroudId = R.drawable.bg_comic_club_president;
                    text = mViewHandler.getActivity().getResources().getString(R.string.comic_club_member_post_president);
                    break;
                case 2:
                    backgroudId = R.drawable.bg_comic_club_administrator;
                    text = mViewHandler.getActivity().getResources().getString(R.string.comic_club_member_post_administrator);
                    break;
                default:
                    backgroudId = R.drawable.bg_comic_club_normal;
                    text = mViewHandler.getActivity().getResources().getString(R.string.comic_club_member_post_normal);
                    break;
            }

            textViewMemberPost.setText(text);
            textViewMemberPost.setBackgroundResource(backgroudId);
        }

        private void setUserLabel(ComicClubContribution.ComicClubContributionItem data) {
            // Every text below is built after its own clear, so no row carries text from another.
            mHtmlStringBuilder.clear();
            // Position 0 is the header, so the adapter position equals the rank
            if (SettingsManagement.getUserId().equals(data.getUser_id())) {
                // The position is turned into plain text, so the third member row shows "3".
                textViewRank.setText(mHtmlStringBuilder.appendColorStr("#fc6970", getAdapterPosition() + "").build());
                mHtmlStringBuilder.clear();
                textViewName.setText(mHtmlStringBuilder.appendColorStr("#fc6970", data.getNick_name()).build());
                mHtmlStringBuilder.clear();
                textViewActivityValue.setText(mHtmlStringBuilder.appendColorStr("#fc6970", data.getActive_value()).build());

                RoundingParams roundingParams = RoundingParams.asCircle();
                roundingParams.setBorder(mViewHandler.getActivity().getResources().getColor(R.color.color_fc6a70), ScreenUtil.dpToPx(1f));
                roundingParams.setRoundAsCircle(true);
                imageViewIcon.getHierarchy().setRoundingParams(roundingParams);
            } else {

                textViewRank.setText(mHtmlStringBuilder.appendColorStr("#222222", getAdapterPosition() + "").build());
                mHtmlStringBuilder.clear();
                textViewName.setText(mHtmlStringBuilder.appendColorStr("#222222", data.getNick_name()).build());
                mHtmlStringBuilder.clear();
                textViewActivityValue.setText(mHtmlStringBuilder.appendColorStr("#222222", data.getActive_value()).build());

                RoundingParams roundingParams = RoundingParams.asCircle();
                roundingParams.setBorder(mViewHandler.getActivity().getResources().getColor(R.color.color_ffffff), ScreenUtil.dpToPx(1f));
                roundingParams.setRoundAsCircle(true);
                imageViewIcon.getHierarchy().setRoundingParams(roundingParams);
            }

        }

        private void setUserIcon(ComicClubContribution.ComicClubContributionItem data) {
            String url;
            // An avatar containing "http" is used as is; any other value is treated as a relative
            // key, appended to the image server URL and requested at mWidth by mWidth.
            if (data.getAvatar().contains("http") == true) {
                url = data.getAvatar();
            } else {
                url = QiniuApi.getImagePressUrl(QiniuApi.getQiniuServerURL() + data.getAvatar(), mWidth, mWidth);
            }
            imageViewIcon.setImageURI(Uri.parse(url));
            // Made visible on each bind because a recycled row may have hidden it; positions 1, 2
            // and 3 get the gold, silver and copper badges, and all others hide it.
            imageViewSign.setVisibility(View.VISIBLE);
            switch (getAdapterPosition()) {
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
        }

        @Override
        public void onClick(View v) {
            ComicClubContribution.ComicClubContributionItem data = (ComicClubContribution.ComicClubContributionItem) v.getTag();
            // The user id is stored as a string and parsed here; an id that is not numeric throws
            // NumberFormatException.
            ComicClubMemberDetailActivity.open(mViewHandler.getActivity(), Integer.parseInt(data.getUser_id()));
        }
    }
}
