/*
 * Lists all series in the series picker and returns the picked series to the caller, either
 * directly or through a nested member picker. onRefresh gets the API object on its first run,
 * registers the paging callback and loads the first page; onLoadMore then asks for later pages
 * through that object. Clicking a member opens another picker driven by
 * ClubMemberSerialsController with request code 111. onActivityResult passes that picker's OK
 * result on unchanged and finishes, so a series chosen there reaches this screen's caller.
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
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.List;

/**
 * 朋友圈发帖子系列选择控制类
 */

public class ClubSerialsController extends ClubSelectActivity.AbsClubSerialsController {

    /**
     * Built on the first refresh and kept; onLoadMore depends on it already existing.
     */
    private ClubAddBlogApi addBlogApi;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CreateUtils.trace(this, "requestCode = " + requestCode + ", resultCode = " + resultCode);

        // 111 must match the request code given to openMember below; if the nested pick is not OK,
        // this screen stays open.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {//作品选择回调
            mViewHandler.getActivity().setResult(Activity.RESULT_OK, data);
            mViewHandler.getActivity().finish();
        }
    }

    @Override
    public void onRefresh() {
        if (addBlogApi == null) {
            addBlogApi = ClubAddBlogApi.getApi(mViewHandler.getActivity());

        }

        addBlogApi.setAllSerialsListener(new IClubAllSerialsCallback() {
            @Override
            public void onSerialsRefresh(List list, int count) {

                // Load-more stays on only when a full page arrives; with a page size of 20, a
                // count of 20 keeps it on and a count of 7 turns it off.
                if (count < addBlogApi.getPageSize()) {
                    mViewHandler.setLoadMore(false);
                } else {
                    mViewHandler.setLoadMore(true);
                }

                // An empty first page shows the empty image; any other first page replaces the
                // list.
                if (list.size() == 0) {
                    mViewHandler.showEmptyView(R.drawable.empty_kkry, 0);
                } else {
                    mViewHandler.setRefreshList((List<ClubSerials>) list);
                }
            }

            @Override
            public void onSerialsLoadMore(List list, int count) {
                // Appends the page before the paging flag is decided.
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
        addBlogApi.refreshAllSerials();
    }

    @Override
    public void onLoadMore() {
        // Needs onRefresh to have run first, since addBlogApi is only created there.
        addBlogApi.loadMoreAllSerials();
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
        // The nested picker gets the member's user id and shows that member's series; its result
        // comes back through onActivityResult above.
        ClubSelectActivity.openMember(mViewHandler.getActivity(),
                userId, 111,
                ClubMemberSerialsController.class);
    }

    @Override
    public void onClickSerials(ClubSerials clubSerials) {
        super.onClickSerials(clubSerials);

        Intent data = new Intent();
        // Returned under "serials", the same key the member picker uses, so the caller reads both
        // paths the same way.
        data.putExtra("serials", clubSerials);
        mViewHandler.getActivity().setResult(Activity.RESULT_OK, data);
        mViewHandler.getActivity().finish();
    }
}
