/*
 * Shows a two-column grid of comics loaded under the "reward" tag, with refresh and paging driven
 * through ComicTagComicsApi, whose callbacks land in the onComicTag* methods and fill mDataList.
 * Each row is bound by ComicHolder, which draws the cover, title, like state and an optional
 * reward badge, opens the comic in H5Activity on a tap, and likes it through ComicLikeApi. Rows
 * also pick up likes from ComicLikeEvent over EventBus, which this controller is registered for
 * between onActivityCreated and onDestroyView.
 */
package com.evneren.gugu.modules.home.controller;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.comics.ComicLikeApi;
import com.evneren.gugu.common.api.comics.ComicTagComicsApi;
import com.evneren.gugu.common.model.Alerts;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.serials.event.ComicLikeEvent;
import com.evneren.gugu.modules.web_h5.H5Activity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 打赏漫剧列表
 */
public class RewardComicController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<Comics> implements ComicTagComicsApi.ComicTagCallback<Comics> {

    /**
     * Created in onActivityCreated, so it is null before then; onRefresh checks for that.
     */
    private ComicTagComicsApi mComicTagComicsApi;
    private ComicLikeApi comicLikeApi;
    /**
     * Cover size in pixels requested from Qiniu for every row; set in onActivityCreated before
     * rows bind.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Grid margin of 15dp in pixels; the inner edge of each column gets half of it.
     */
    private int mPadding;
    /**
     * One builder shared by all rows; setData clears it before building each badge.
     */
    private HtmlStringBuilder mHtmlStringBuilder;

    public RewardComicController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        mComicTagComicsApi = new ComicTagComicsApi(mViewHandler.getActivity());
        comicLikeApi = new ComicLikeApi(mViewHandler.getActivity());

        // Starts loading the "reward" list with this controller as the callback, so results arrive
        // in onComicTagData, onComicTagDataLoadMoreSuccess, onComicTagFailure or onNoMoreData.
        mComicTagComicsApi.tagComics("reward", this);
        //图片尺寸
        mWidth = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(200.0F)) * 3 / 4;
        // Both sizes come from the screen width less 200dp, in integer math; e.g. 1080px wide with
        // 200dp as 600px leaves 480, so width is 480*3/4 = 360 and height is 480*3*5/32 = 225, a
        // 5:8 height-to-width ratio.
        mHeight = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(200.0F)) * 3 * 5 / 32;
        mPadding = ScreenUtil.dpToPx(15.0F);

        mHtmlStringBuilder = new HtmlStringBuilder(mViewHandler.getActivity().getResources());

        ((RefreshAndLoadMoreFragment)getFragment()).getPtrrView().setBackgroundColor(mViewHandler.getActivity().getResources().getColor(R.color.color_ffffff));

        // Registered here and unregistered in onDestroyView so onUpdateItemLikeEvent only runs
        // while the view exists.
        EventBus.getDefault().register(this);

        // Called last, after the api objects, sizes, padding and builder that setData reads are
        // all set.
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
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.adapter_item_square_newest_comic_list;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        // Two spans; setData picks each row's margins by whether its position is even or odd on
        // this basis.
        return new GridLayoutManager(mViewHandler.getActivity(),2);
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        return null;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return new ComicHolder(view);
    }

    @Override
    public void onRefresh() {
        // Resets the empty view with zero drawable and text ids before asking for fresh data.
        mViewHandler.setEmptyViewLoading(0,0);
        if (mComicTagComicsApi != null) {
            mComicTagComicsApi.refreshList();
        }
    }

    @Override
    public void onLoadMore() {
        mComicTagComicsApi.loadMoreList();
    }

    @Override
    public void onComicTagData(List<Comics> list_data) {
        // A refresh replaces the whole list; when the result is empty the empty view is shown and
        // notifying still clears the old rows.
        mDataList.clear();
        if (list_data.size() == 0) {
            mViewHandler.setEmptyViewLoading(R.drawable.empty_comic, R.string.msg_no_data_click_to_refresh);
        }
        mDataList.addAll(list_data);
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
    }

    @Override
    public void onComicTagDataLoadMoreSuccess(List<Comics> list_data) {
        // Load-more results are appended after the existing rows, and both refresh and load-more
        // indicators are ended.
        mDataList.addAll(list_data);
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
    }

    @Override
    public void onComicTagFailure(String msg) {
        // On failure both indicators are stopped before the fail state is shown, whichever request
        // was running.
        CreateUtils.trace(this, "load more comic club fail", fragment.getString(R.string.h5_load_failed));
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.refreshDataFail();
    }

    @Override
    public void onNoMoreData() {
        // Turns off load-more once the api reports the end of the list.
        mViewHandler.setLoadMoreEnable(false);
    }

    private class ComicHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<Comics> implements View.OnClickListener {

        private SimpleDraweeView mImageViewTop; //顶部图片
        private SimpleDraweeView mImageViewLike; //点赞
        private TextView mTextViewComicName; //漫剧名称
        private TextView mTextViewLikeNum; //点赞数
        private LinearLayout mLinearLayoutLike; //点赞区域
        /**
         * Reward badge; shown only when the comic has a non-empty reward type.
         */
        private TextView mTextViewRewardType;

        public ComicHolder(View itemView) {
            super(itemView);

            mImageViewTop = (SimpleDraweeView) itemView.findViewById(R.id.imageViewTop);
            mImageViewLike = (SimpleDraweeView) itemView.findViewById(R.id.imageViewLike);
            mTextViewComicName = (TextView) itemView.findViewById(R.id.textViewComicName);
            mTextViewLikeNum = (TextView) itemView.findViewById(R.id.textViewLikeNum);
            mTextViewRewardType = (TextView) itemView.findViewById(R.id.textViewRewardType);
            mLinearLayoutLike = (LinearLayout) itemView.findViewById(R.id.linearLayoutLike);

            if (TPUtil.bSpeicalPhone())
                TPUtil.setSpecialSimpleDraweeView(mImageViewTop);

            // The like icon, the like area and the whole row share one listener; onClick tells
            // them apart by view id.
            mImageViewLike.setOnClickListener(this);
            mLinearLayoutLike.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(Comics data) {
            // Every view that can be clicked carries the bound comic as its tag, which onClick
            // reads back.
            itemView.setTag(data);
            // When comic_id is 0 it falls back to id, so liking and event matching use a usable
            // id.
            if(data.getComic_id() == 0)
                data.setComic_id(data.getId());
            mImageViewLike.setTag(data);
            mTextViewComicName.setTag(data);
            mTextViewLikeNum.setTag(data);
            mLinearLayoutLike.setTag(data);

            //图片path
            String thumUrl = QiniuApi.getImagePressUrl(QiniuApi.getQiniuServerURL() + data.getTitle_image(), mWidth, mHeight);
            // Cover URL is the Qiniu server URL plus title_image, resized to mWidth by mHeight.
            Uri uri = Uri.parse(thumUrl);
            mImageViewTop.setImageURI(uri);

            // has_like of 1 means liked: filled icon and highlight color; any other value gets the
            // plain icon and grey text.
            mImageViewLike.setImageResource(data.getHas_like() == 1?R.drawable.gugu_comic_item_like2:R.drawable.gugu_comic_item_like);

            mTextViewComicName.setText(data.getTitle());
            mTextViewLikeNum.setText(""+data.getLikes());
            mTextViewLikeNum.setTextColor(mViewHandler.getActivity().getResources().getColor(data.getHas_like() == 1?R.color.color_fc6970:R.color.color_999999));
            // Even positions are the left column: full padding outside, half inside; e.g. mPadding
            // 45 gives left 45/right 22, odd gives left 22/right 45, so two neighbours leave a
            // 44px gap.
            if (getAdapterPosition() % 2 == 0) {
                ((GridLayoutManager.LayoutParams) itemView.getLayoutParams()).setMargins(mPadding, mPadding, mPadding / 2, 0);
            } else{
                ((GridLayoutManager.LayoutParams) itemView.getLayoutParams()).setMargins(mPadding / 2, mPadding, mPadding, 0);
            }
            if(data.getReward() != null && !TPUtil.isStrEmpty(data.getReward().getReward_type())){
                String rewardType = data.getReward().getReward_type();

                mTextViewRewardType.setVisibility(View.VISIBLE);
                mHtmlStringBuilder.clear();
                // Reward type "1" gets one icon and any other value the gold icon, followed by a
                // space and the accepted value.
                mTextViewRewardType.setText(mHtmlStringBuilder.appendDrawable("1".equals(rewardType)?R.drawable.zs_24x24:R.drawable.gold24).appendSpace().appendStr(data.getReward().getAccept_value()).build());
            } else {
                mTextViewRewardType.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            CreateUtils.tracerr(this, "onClick()==" + v.getId());
            // Both like views go to clickLike; any other click, in practice the row itself, opens
            // the comic page.
            switch (v.getId()){
                case R.id.linearLayoutLike:
                    clickLike((LinearLayout) v,(Comics) v.getTag());
                    break;
                case R.id.imageViewLike:
                    // The icon's parent is cast to LinearLayout, so the icon must sit directly
                    // inside the like area.
                    clickLike((LinearLayout) v.getParent(),(Comics) v.getTag());
                    break;
                default:
                    H5Activity.open(mViewHandler.getActivity(),(Comics) v.getTag());
                    break;
            }
        }

        private void clickLike(LinearLayout v, Comics comics){
            // Rapid repeat clicks are dropped, and a user who is not registered is sent to the
            // welcome screen instead of liking.
            if(!TPUtil.isFastClick()){
                if (!Settings.isRegistered() ) {
                    WelcomeActivity.openWelcome(mViewHandler.getActivity(),true);
                    return;
                }
                changeLike(v,comics);
            }
        }

        public void changeLike(LinearLayout v, final Comics comics){
            // Only an unliked comic can be liked; a second like is ignored, there is no unlike.
            if(comics.getHas_like() != 0)
                return;

            CreateUtils.trace(this,"changeLike()");
            if(comics.getComic_id() == 0)
                comics.setComic_id(comics.getId());
            // The request's callbacks do nothing, so the row is updated right away without waiting
            // for the server.
            comicLikeApi.Like(""+comics.getComic_id(), new ComicLikeApi.ComicLikeCallback() {
                @Override
                public void onLikeSuccess() {
                }

                @Override
                public void onComicLikeAlerts(Alerts alerts) {

                }
            });
            // Count and flag change locally, e.g. 12 likes becomes 13; the like area's child 0
            // must be the icon and child 1 the count text.
            comics.setLikes(comics.getLikes() + 1);
            comics.setHas_like(1);

            ((SimpleDraweeView)v.getChildAt(0)).setImageResource(R.drawable.gugu_comic_item_like2);
            ((TextView)v.getChildAt(1)).setText(""+comics.getLikes());
            ((TextView)v.getChildAt(1)).setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_fc6970));
        }
    }

    /**
     * Runs on the main thread because it touches the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateItemLikeEvent(ComicLikeEvent event){
        for(int i = 0; i < mDataList.size(); i++){
            Comics item = mDataList.get(i);
            // Ids are compared as strings, so differing numeric types still match.
            if((""+event.getComicId()).equals(""+item.getComic_id())){
                item.setLikes(item.getLikes() + 1);
                item.setHas_like(1);
                mViewHandler.getRecyclerView().getAdapter().notifyItemChanged(i);
                // Only the first matching row is updated and redrawn.
                break;
            }
        }
    }
}
