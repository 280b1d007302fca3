/*
 * Controller for one member's comic list in ClubSelectActivity, opened from the all-comics page or
 * straight from the add-blog screen when the comic club post setting is 3. It loads pages for the
 * user id that the view handler supplies, and a tapped comic goes back to the opener under
 * KEY_COMIC with RESULT_OK. onRefresh creates the api and registers the callbacks, so it must run
 * before onLoadMore.
 */
package com.evneren.gugu.modules.conference.controller;

import android.app.Activity;
import android.content.Intent;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.conference.activity.ClubSelectActivity;
import com.evneren.gugu.modules.conference.api.ClubAddBlogApi;
import com.evneren.gugu.modules.conference.interfaces.IClubComicCallback;
import com.evneren.gugu.modules.conference.model.ClubComic;

import java.util.List;

public class ClubMemberComicController extends ClubSelectActivity.AbsClubSerialsController {

    /**
     * Created lazily in onRefresh and reused for later refreshes and loads.
     */
    private ClubAddBlogApi addBlogApi;

    @Override
    public int setTitleRes() {
        return R.string.add_blog_select_all_comic;
    }

    /**
     * Left empty, so tapping a member here does nothing and no further member page is opened.
     */
    @Override
    public void onClickMember(String uid) {

    }

    @Override
    public void onClickUserAvatar(String uid) {
        AnotherNewActivity.open(mViewHandler.getActivity(), uid);
    }

    @Override
    public void onClickComic(ClubComic comic) {
        super.onClickComic(comic);
        Intent intent = new Intent();
        // When this page was opened from ClubComicController, that controller passes this intent
        // on to the add-blog screen.
        intent.putExtra(AddBlogByProductionController.KEY_COMIC, comic);
        mViewHandler.getActivity().setResult(Activity.RESULT_OK, intent);
        mViewHandler.getActivity().finish();
    }

    @Override
    public void onRefresh() {
        if (addBlogApi == null) {
            addBlogApi = ClubAddBlogApi.getApi(mViewHandler.getActivity());
        }
        // Binds the callbacks to the user id read from the view handler; refresh and load more
        // then fetch only that member's comics.
        addBlogApi.setMemberComicListener(mViewHandler.getUserId(), new IClubComicCallback() {
            @Override
            public void onComicRefresh(List<ClubComic> comicList, int total) {
                // Same paging rule as the all-comics page: a page of 7 when the page size is 20
                // turns load more off.
                if (total < addBlogApi.getPageSize()) {
                    mViewHandler.setLoadMore(false);
                } else {
                    mViewHandler.setLoadMore(true);
                }
                // An empty first page shows the empty view instead of handing a list to the view
                // handler.
                if (comicList.size() == 0) {
                    mViewHandler.showEmptyView(R.drawable.empty_kkry, 0);
                } else {
                    mViewHandler.setRefreshList(comicList);
                }
            }

            @Override
            public void onComicLoadMore(List<ClubComic> comicList, int total) {
                // Appends the page before updating the load-more flag.
                mViewHandler.setLoadMoreList(comicList);
                if (total < addBlogApi.getPageSize()) {
                    mViewHandler.setLoadMore(false);
                } else {
                    mViewHandler.setLoadMore(true);
                }
            }

            @Override
            public void onComicFail(Exception e, String msg) {
                mViewHandler.showErrorView();
            }
        });
        addBlogApi.refreshMemberComic();
    }

    @Override
    public void onLoadMore() {
        addBlogApi.loadMoreMemberComic();
    }
}
