/*
 * Lists a club's honours, using the club id read from the fragment's "KEY_CLUBID" argument. The
 * constructor builds the honour API with an anonymous callback, which fills the shared mDataList
 * and drives the view handler. onRefresh restarts paging and onLoadMore asks for the next page.
 * Each row picks an icon from its type and sub-type codes and, when tapped, opens a reader or
 * detail page for the item's group id.
 */
package com.evneren.gugu.modules.club.controller;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.club.api.ComicClubHonourApi;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.ComicClubHonourData;
import com.evneren.gugu.modules.comic_project.ComicProjectReadActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.List;

/**
 * 漫画社团-荣誉界面
 */
public class ComicClubHonourController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<ComicClubHonourData> {
    /**
     * Type codes compared with the item's getType(): serialized comic "1", match "2", radio play
     * "4", animation "5".
     */
    private static final String TYPE_SERIALIZE = "1";   //漫画
    private static final String TYPE_MATCH = "2";       //比赛
    private static final String TYPE_PLAY = "4";        //广播剧
    private static final String TYPE_MOVIE = "5";       //动画

    /**
     * Sub-type codes for match awards: "1" shows the gold icon, "2" silver, "3" copper.
     */
    private static final String SP_TYPE_MATCH_NO1 = "1";
    private static final String SP_TYPE_MATCH_NO2 = "2";
    private static final String SP_TYPE_MATCH_NO3 = "3";

    private String mClubId;
    private ComicClubHonourApi mComicClubHonourApi;
    private Context mContext;

    public ComicClubHonourController(Fragment fragment) {
        super(fragment);
        // The context and club id are captured once at construction, so the fragment's arguments
        // must already be set when the controller is made.
        mContext = fragment.getContext();
        mClubId = fragment.getArguments().getString("KEY_CLUBID");
        mComicClubHonourApi = new ComicClubHonourApi(fragment.getActivity(), mClubId, new SingleTypeRefreshAndLoadMoreCallback<List<ComicClubHonourData>>() {
            @Override
            protected void onRefreshDataSuccess(List<ComicClubHonourData> list) {
                mDataList.clear();
                mDataList.addAll(list);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishRefreshData();
                // An empty first page shows the comic empty image with the no-honours text.
                if (mDataList.size() <= 0) {
                    mViewHandler.setEmptyViewLoading(R.drawable.empty_comic, R.string.empty_honour);
                }
            }

            @Override
            protected void onLoadMoreDataSuccess(List<ComicClubHonourData> list) {
                mDataList.addAll(list);
                mAdapter.notifyDataSetChanged();
                // Unlike refresh, only the load-more indicator is stopped here.
                mViewHandler.finishLoadMoreData();
            }

            @Override
            protected void onNoMoreData() {
                mViewHandler.setLoadMoreEnable(false);
                // The trace is tagged with the anonymous callback, not the controller.
                CreateUtils.trace(this, "onComicClubHonourApiLoadMoreSucceed");
            }

            @Override
            public void onFail(Exception e, String message) {
                // The exception and message are ignored. Both indicators are stopped and the
                // failed state is shown.
                mViewHandler.finishRefreshData();
                mViewHandler.finishLoadMoreData();
                mViewHandler.refreshDataFail();
            }
        });
    }
    
    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int i) {
        // Only one row type exists, so the view type argument is not used.
        return new ComicClubHonourHolderView(view);
    }

    @Override
    public void onRefresh() {
        // Clears any empty-state image and text before reloading the first page.
        mViewHandler.setEmptyViewLoading(0, 0);
        mComicClubHonourApi.initData();
    }

    @Override
    public void onLoadMore() {
        mComicClubHonourApi.loadMoreData();
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        // Every row uses the same layout, whatever the view type.
        return R.layout.recyclerview_comic_club_honour_item;
    }

    private class ComicClubHonourHolderView extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ComicClubHonourData> implements View.OnClickListener {
        private SimpleDraweeView mSimpleDraweViewIcon;
        private TextView mTextViewTitle, mTextViewCreate, mTextViewInfo;
        private ComicClubHonourData mComicClubHonourData;

        public ComicClubHonourHolderView(View itemView) {
            super(itemView);
            mSimpleDraweViewIcon = (SimpleDraweeView) itemView.findViewById(R.id.simpleDraweeViewIcon);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
            mTextViewCreate = (TextView) itemView.findViewById(R.id.textViewCreate);
            mTextViewInfo = (TextView) itemView.findViewById(R.id.textViewInfo);

            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(ComicClubHonourData comicClubHonourData) {
            mComicClubHonourData = comicClubHonourData;
            // The icon is cleared first, so a recycled row whose codes match no case shows no icon
            // instead of the previous row's one.
            mSimpleDraweViewIcon.setImageURI((Uri) null);
            //系列漫，荣誉图册
            if (TYPE_SERIALIZE.equals(mComicClubHonourData.getType())) {
                // A switch on a null String throws NullPointerException, so sp_type must be set
                // for these types. Codes not listed set no icon, so the view stays cleared.
                switch (mComicClubHonourData.getSp_type()) {
                    //系列漫
                    case "1":
                        mSimpleDraweViewIcon.setImageURI(TPUtil.getDrawableResUri(R.drawable.user_selection));
                        break;
                    //荣誉图册
                    case "2":
                        mSimpleDraweViewIcon.setImageURI(TPUtil.getDrawableResUri(R.drawable.book_40x40));
                        break;
                    //单行本
                    case "3":
                        mSimpleDraweViewIcon.setImageURI(TPUtil.getDrawableResUri(R.drawable.plan_icon_40x40));
                        break;
                }
            }
            //广播剧
            else if (TYPE_PLAY.equals(mComicClubHonourData.getType())) {
                // For radio plays and animations only sub-type "1" sets an icon.
                switch (mComicClubHonourData.getSp_type()) {
                    //精选广播剧
                    case "1":
                        mSimpleDraweViewIcon.setImageURI(TPUtil.getDrawableResUri(R.drawable.user_selection));
                        break;
                }
            }
            //动画
            else if (TYPE_MOVIE.equals(mComicClubHonourData.getType())) {
                switch (mComicClubHonourData.getSp_type()) {
                    //精选动画
                    case "1":
                        mSimpleDraweViewIcon.setImageURI(TPUtil.getDrawableResUri(R.drawable.user_selection));
                        break;
                }
            }
            //比赛奖项
            else if (TYPE_MATCH.equals(mComicClubHonourData.getType())) {
                // Match sub-types "1" to "3" map to gold, silver and copper icons.
                switch (mComicClubHonourData.getSp_type()) {
                    case SP_TYPE_MATCH_NO1:
                        mSimpleDraweViewIcon.setImageURI(TPUtil.getDrawableResUri(R.drawable.user_gold));
                        break;
                    case SP_TYPE_MATCH_NO2:
                        mSimpleDraweViewIcon.setImageURI(TPUtil.getDrawableResUri(R.drawable.user_silver));
                        break;
                    case SP_TYPE_MATCH_NO3:
                        mSimpleDraweViewIcon.setImageURI(TPUtil.getDrawableResUri(R.drawable.user_copper)); 
                        break;
                }
            }

            // Title, creation text and content are shown as given, with no formatting.
            mTextViewTitle.setText(mComicClubHonourData.getTitle());
            mTextViewCreate.setText(mComicClubHonourData.getCreated());
            mTextViewInfo.setText(mComicClubHonourData.getContent());

            itemView.setTag(mComicClubHonourData);
        }

        @Override
        public void onClick(View view) {
            // Rows with no bound data, an empty group id or the group id "0" do nothing when
            // tapped.
            if (mComicClubHonourData == null || TextUtils.isEmpty(mComicClubHonourData.getGroup_id()) || "0".equals(mComicClubHonourData.getGroup_id())) {
                return;
            }
            //比赛奖项
            if (TYPE_MATCH.equals(mComicClubHonourData.getType())) {
                // Match awards open the comic serials reader with the group id, whatever their
                // sub-type.
                ComicSerialsActivity.read(mContext, mComicClubHonourData.getGroup_id());
            }
            //系列漫，荣誉图册
            else if (TYPE_SERIALIZE.equals(mComicClubHonourData.getType())) {
                //系列漫
                if ("1".equals(mComicClubHonourData.getSp_type())) {
                    // Sub-type "2" (honour album) has no branch, so tapping it does nothing.
                    ComicSerialsActivity.read(mContext, mComicClubHonourData.getGroup_id());
                }
                //单行本
                else if ("3".equals(mComicClubHonourData.getSp_type())) {
                    // The single-volume reader takes a numeric id, so the group id string is
                    // parsed to an int.
                    ComicProjectReadActivity.open(mViewHandler.getActivity(), TypeParseUtil.parseInt(mComicClubHonourData.getGroup_id()));
                }
            }
            //广播剧
            else if (TYPE_PLAY.equals(mComicClubHonourData.getType())) {
                //精选广播剧
                if ("1".equals(mComicClubHonourData.getSp_type())) {
                    // A featured radio play opens its drama detail page by group id.
                    DramaSerialsActivity.openDetail(new ContextProxy(mViewHandler.getActivity()), mComicClubHonourData.getGroup_id());
                }
            }
            //动画
            else if (TYPE_MOVIE.equals(mComicClubHonourData.getType())) {
                //精选动画
                if ("1".equals(mComicClubHonourData.getSp_type())) {
                    // A featured animation opens the movie serials page by group id. Other
                    // animation sub-types and unknown types do nothing.
                    MoviePresenter.readMovieSerials(new ContextProxy(mViewHandler.getActivity()), mComicClubHonourData.getGroup_id());
                }
            }
        }
    }
}
