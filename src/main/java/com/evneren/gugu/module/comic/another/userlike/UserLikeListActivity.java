/*
 * Shows a paged, pull-to-refresh list of the groups one user has liked. open() carries the user id
 * in the intent. onCreate reads the id back, gives it to the presenter, finds the refresh layout,
 * list and loading views, and binds them with one WorksSerialItem row type. Row taps come back
 * through that item's listener: a cover tap launches the matching serial screen, and a like is
 * forwarded to the presenter.
 */
package com.evneren.gugu.module.comic.another.userlike;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.RvMvpActivity;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.model.comic.ComicUserGroupListInfo;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.recyclerview.AdapterItem;

import java.util.Collections;
import java.util.List;

public class UserLikeListActivity extends RvMvpActivity<UserLikeListPresenter, ComicUserGroupListInfo> implements UserLikeListPresenter.View {

    private ChuManRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ComicLoadingWidget loadingWidget;
    private String userId;

    private static String EXTRA_USER_ID = "user_id";
    /**
     * Builds an explicit intent with the user id stored under EXTRA_USER_ID, which is the key
     * onCreate reads back, so both sides must keep using that constant.
     */
    public static void open(@NonNull ContextProxy contextProxy, @NonNull String userId) {
        Intent intent = new Intent(contextProxy.getContext(), UserLikeListActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        contextProxy.startActivity(intent);
    }

    @NonNull
    @Override
    protected UserLikeListPresenter createPresenter() {
        return new UserLikeListPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_like_list);
        // If the activity is started without the extra, userId is null, and that null is passed to
        // the presenter and on to the repository as it is.
        userId = getIntent().getStringExtra(EXTRA_USER_ID);
        // The presenter reads userId each time it loads a page, so the id is stored here, before
        // the list is bound.
        getPresenter().setUserId(userId);

        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        loadingWidget = findViewById(R.id.loading_widget);

        // Every row uses this one item type. The immutable one-element list holds the callbacks
        // that turn row taps into navigation or a like request.
        List<AdapterItem<ComicUserGroupListInfo>> data = Collections.<AdapterItem<ComicUserGroupListInfo>>singletonList(new WorksSerialItem(new WorksSerialItem.Listener() {
            @Override
            public void onClickComicGroup(String group_id) {
                ComicSerialsActivity.read(UserLikeListActivity.this, group_id);
            }

            @Override
            public void onClickDramaGroup(String group_id) {
                DramaSerialsActivity.openDetail(getContextProxy(), group_id);
            }

            @Override
            public void onClickMovieGroup(String group_id) {
                MoviePresenter.readMovieSerials(getContextProxy(), group_id);
            }

            @Override
            public void onClickLikeGroup(int type, @NonNull String groupId) {
                // Only sends the request. The row has already updated its own icon and count.
                getPresenter().likeGroup(type, groupId);
            }
        }));
        bindRefreshLayout(refreshLayout, recyclerView, loadingWidget, data);
    }
}
