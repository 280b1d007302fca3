/*
 * Controller for the all-comics page of ClubSelectActivity, used to pick a comic to attach to a
 * blog. It pages the comic list through ClubAddBlogApi: onRefresh creates the api, registers the
 * callbacks and loads the first page, and onLoadMore fetches the next, so onRefresh must run
 * before onLoadMore. A tapped comic goes back to the opener under KEY_COMIC with RESULT_OK, and
 * tapping a member opens that member's comic list, whose result is passed back the same way.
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
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.List;

public class ClubComicController extends ClubSelectActivity.AbsClubSerialsController {

    /**
     * Created lazily in onRefresh and reused for later refreshes and loads.
     */
    private ClubAddBlogApi addBlogApi;

    @Override
    public int setTitleRes() {
        return R.string.add_blog_select_all_comic;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CreateUtils.trace(ClubComicController.this, "requestCode = " + requestCode + ", resultCode = " + resultCode);
        // A comic picked on the member page comes back here, and its intent is passed on
        // unchanged, so the add-blog screen gets it under the same key as a direct pick.
        if (requestCode == AddBlogByProductionController.COMIC_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mViewHandler.getActivity().setResult(Activity.RESULT_OK, data);
            mViewHandler.getActivity().finish();
        }
    }

    @Override
    public void onClickMember(String uid) {
        // Opens the member page with the same request code that this controller's onActivityResult
        // checks for.
        ClubSelectActivity.openMember(mViewHandler.getActivity(), uid, AddBlogByProductionController.COMIC_REQUEST_CODE, ClubMemberComicController.class);
    }

    @Override
    public void onClickComic(ClubComic comic) {
        super.onClickComic(comic);
        Intent intent = new Intent();
        // The receiving onActivityResult reads this extra with getSerializableExtra and checks it
        // is a ClubComic.
        intent.putExtra(AddBlogByProductionController.KEY_COMIC, comic);
        mViewHandler.getActivity().setResult(Activity.RESULT_OK, intent);
        mViewHandler.getActivity().finish();
    }

    @Override
    public void onClickUserAvatar(String uid) {
        AnotherNewActivity.open(mViewHandler.getActivity(), uid);
    }

    @Override
    public void onRefresh() {
        if (addBlogApi == null) {
            addBlogApi = ClubAddBlogApi.getApi(mViewHandler.getActivity());
        }
        addBlogApi.setAllComicListener(new IClubComicCallback() {
            @Override
            public void onComicRefresh(List<ClubComic> comicList, int total) {
                // A page shorter than getPageSize ends paging: with a page size of 20, a total of
                // 12 turns load more off and a total of 20 leaves it on.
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
                // Load more appends the page first, then updates the flag with the same page-size
                // rule as refresh.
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
        addBlogApi.refreshAllComic();
    }

    @Override
    public void onLoadMore() {
        addBlogApi.loadMoreAllComic();
    }
}
