/*
 * Feeds a refresh-and-load-more list of favourite comics, ten per page. Refresh resets the page to
 * 1 and requests it, while load-more advances the page and requests the next one. Both answers
 * arrive in getGetFavoriteData, which clears the shared mDataList only for page 1, appends the new
 * items, redraws and ends both loading indicators. A page shorter than ten turns load-more off,
 * and a failure steps the page counter back. Each row shows a comic's cover, title and created
 * text, and a tap opens the comic in H5Activity.
 */
package com.evneren.gugu.modules.user.controllers;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.comics.ComicGetFavoriteComicsDataApi;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.web_h5.H5Activity;

import java.util.List;

public class NewFavoriteController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<Comics>
                                implements ComicGetFavoriteComicsDataApi.ComicGetFavoriteComicsDataCallback{

    private ComicGetFavoriteComicsDataApi comicGetFavoriteComicsDataApi;

    /**
     * The 1-based page that was requested most recently. initData resets it, loadMore advances it
     * before sending, and a failure undoes that advance.
     */
    private int page;

    public NewFavoriteController(Fragment fg) {
        super(fg);
        comicGetFavoriteComicsDataApi = new ComicGetFavoriteComicsDataApi(fg.getActivity());
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.listview_favorite_item;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<Comics> getItemHolder(View itemView, int viewType) {
        return new FansHolder(itemView);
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
    public void onRefresh() {
        initData();
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    private void initData(){
        // Puts the list into its loading state before the first page arrives.
        mViewHandler.setEmptyViewLoading(0,0);
        page = 1;
        comicGetFavoriteComicsDataApi.GetFavoriteComicsData(page, 10, null, this);
    }

    private void loadMore() {
        // The page is incremented before sending so the response handler sees the page that the
        // answer belongs to; for example, after page 1, load-more asks for page 2.
        page ++;
        comicGetFavoriteComicsDataApi.GetFavoriteComicsData(page, 10, null, this);
    }

    @Override
    public void getGetFavoriteData(List<Comics> list_data) {
        // page is read when the answer arrives, so it reflects the most recent request rather than
        // the one that produced this answer.
        if(page == 1){
            mDataList.clear();
        }
        mDataList.addAll(list_data);
        // The empty message appears only when no items have been collected across all pages,
        // including after a refresh that returned nothing.
        if(mDataList.size() <= 0){
            mViewHandler.emptyData(0,R.string.empty_favourite);
        }

        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        // Fewer than 10 items marks the last page. For example, 25 favourites come as 10, 10 and
        // 5, and the 5 stops loading. Exactly 20 favourites need one more request that returns 0
        // items before loading stops.
        if (list_data.size() < 10) {
            if (mDataList.size() >= 10) {
                CreateUtils.trace(this, "getGetFavoriteData");
            }
            mViewHandler.setLoadMoreEnable(false);
        }
    }

    @Override
    public void onGetFavoriteStart() {
    }

    @Override
    public void onGetFavoriteFailure(String errorMsg) {
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.refreshDataFail();
        // Undoes loadMore's increment so the next load-more retries the same page; a failed first
        // page stays at 1.
        if (page > 1) {
            page --;
        }
    }

    public class FansHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<Comics> implements View.OnClickListener {
        private View itemView;
        private SimpleDraweeView authorIcon;
        private TextView authorName;
        private TextView comicCount;
        public FansHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            authorIcon = (SimpleDraweeView)itemView.findViewById(R.id.lfiRLIVImg);
            authorName = (TextView)itemView.findViewById(R.id.lfiLLTVTitle);
            comicCount= (TextView)itemView.findViewById(R.id.lfiLLTVCreated);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(Comics comics) {
            // The comic is stored as the row view's tag so onClick can read it back without
            // knowing the row position.
            itemView.setTag(comics);
            // The cover URL is fixed first, then a version sized to 100 by 80 dp, converted to
            // pixels, is requested with a final argument of 90.
            String url = QiniuApi.getImagePressUrl(QiniuApi.fixImgUrl(comics.getTitle_image()), ScreenUtil.dpToPx(100),ScreenUtil.dpToPx(80), 90);
            authorIcon.setImageURI(Uri.parse(url));
            authorName.setText(comics.getTitle());
            comicCount.setText(comics.getCreated());

        }

        @Override
        public void onClick(View v) {
            // Opens only when the tag holds the Comics stored by setData.
            if(v.getTag() != null && v.getTag () instanceof  Comics){
                Comics comics = (Comics) v.getTag();
                H5Activity.open(mViewHandler.getActivity(),comics);
            }
        }
    }
}
