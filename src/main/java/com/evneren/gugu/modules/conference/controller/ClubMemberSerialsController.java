/*
 * Lists one member's series in the series picker and returns the chosen series to the screen that
 * opened it. onRefresh gets the API object the first time it runs, registers a callback tied to
 * the user id from the view handler, and then requests the first page. onLoadMore asks the same
 * object for the next page, so onRefresh must run before it. A click on a series closes the
 * activity with that series as the result.
 */
package com.evneren.gugu.modules.conference.controller;

import android.app.Activity;
import android.content.Intent;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.conference.activity.ClubSelectActivity;
import com.evneren.gugu.modules.conference.api.ClubAddBlogApi;
import com.evneren.gugu.modules.conference.interfaces.IClubAllSerialsCallback;
import com.evneren.gugu.modules.conference.model.ClubSerials;

import java.util.List;

/**
 * 朋友圈发帖子会员系列选择控制类
 */
public class ClubMemberSerialsController extends ClubSelectActivity.AbsClubSerialsController{

    /**
     * Created on the first refresh and reused after that; onLoadMore needs it to be set already.
     */
    private ClubAddBlogApi addBlogApi;

    @Override
    public void onRefresh() {
        if (addBlogApi == null) {
            addBlogApi = ClubAddBlogApi.getApi(mViewHandler.getActivity());
        }

        addBlogApi.setMemberSerialsListener(mViewHandler.getUserId(), new IClubAllSerialsCallback() {
            @Override
            public void onSerialsRefresh(List list, int count) {

                // A page shorter than the page size means no more data is left; with a page size
                // of 20, a count of 12 turns load-more off, while a count of 20 keeps it on.
                if (count < addBlogApi.getPageSize()) {
                    mViewHandler.setLoadMore(false);
                } else {
                    mViewHandler.setLoadMore(true);
                }

                // An empty first page shows the empty image instead of replacing the list.
                if (list.size() == 0) {
                    mViewHandler.showEmptyView(R.drawable.empty_kkry, 0);
                } else {
                    mViewHandler.setRefreshList((List<ClubSerials>) list);
                }

            }

            @Override
            public void onSerialsLoadMore(List list, int count) {
                // The new items are appended before the paging flag is updated.
                mViewHandler.setLoadMoreList((List<ClubSerials>) list);

                if (count < addBlogApi.getPageSize()) {
                    mViewHandler.setLoadMore(false);
                } else {
                    mViewHandler.setLoadMore(true);
                }
            }

            @Override
            public void onSerialsFail(Exception exc, String msg) {
                mViewHandler.showErrorView();
            }
        });

        addBlogApi.refreshMemberSerials();
    }

    @Override
    public void onLoadMore() {
        // Works only after onRefresh, because addBlogApi is created only there.
        addBlogApi.loadMoreMemberSerials();
    }

    @Override
    public int setTitleRes() {
        return R.string.add_blog_select_all_serials;
    }

    @Override
    public void onClickUserAvatar(String userId) {
        AnotherNewActivity.open(mViewHandler.getActivity(), userId);
    }

    @Override
    public void onClickMember(String userId) {

    }

    @Override
    public void onClickSerials(ClubSerials clubSerials) {
        super.onClickSerials(clubSerials);

        Intent data = new Intent();
        // The series goes back under the "serials" key; ClubSerialsController forwards this same
        // Intent to its own caller.
        data.putExtra("serials", clubSerials);
        mViewHandler.getActivity().setResult(Activity.RESULT_OK, data);
        mViewHandler.getActivity().finish();
    }
}
