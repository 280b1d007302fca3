/*
 * Shows a paged, pull-to-refresh list of one user's spdiy items. open() carries the user id in the
 * intent. onCreate reads the id, gives it to the presenter, finds the refresh layout, list and
 * loading views, adds spacing between rows and binds them with one SpdiyAdapterItem row type. The
 * item's listener turns row actions into navigation: the welcome screen for login, the music or
 * general material viewer, or the clothing store.
 */
package com.evneren.gugu.module.comic.another.userspdiy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.RvMvpActivity;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.model.user.home.UserSpdiyItem;
import com.evneren.gugu.module.global.MaterialViewerActivity;
import com.evneren.gugu.module.store.clothing.ClothingStoreActivity;
import com.evneren.gugu.modules.another.home.SpdiyAdapterItem;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import java.util.Collections;
import java.util.List;

public class UserSpdiyListActivity extends RvMvpActivity<UserSpdiyListPresenter, UserSpdiyItem> implements UserSpdiyListPresenter.View {

    private ChuManRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ComicLoadingWidget loadingWidget;
    private String userId;

    private static String EXTRA_USER_ID = "user_id";
    /**
     * Builds an explicit intent with the user id stored under EXTRA_USER_ID, which is the key
     * onCreate reads back.
     */
    public static void open(@NonNull ContextProxy contextProxy, @NonNull String userId) {
        Intent intent = new Intent(contextProxy.getContext(), UserSpdiyListActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        contextProxy.startActivity(intent);
    }


    @NonNull
    @Override
    protected UserSpdiyListPresenter createPresenter() {
        return new UserSpdiyListPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_spdiy_list);
        // A missing extra leaves userId null, and that null is passed to the presenter. The id is
        // stored before binding because every page load reads it.
        userId = getIntent().getStringExtra(EXTRA_USER_ID);
        getPresenter().setUserId(userId);

        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        loadingWidget = findViewById(R.id.loading_widget);

        // Both gap sizes are given in dp and converted to pixels, so the spacing scales with
        // screen density.
        recyclerView.addItemDecoration(new SpaceItemDecoration(false, DisplayUtils.dp2px(10f), DisplayUtils.dp2px(10f)));

        // All rows use this one item type, and its listener is the only way a row opens other
        // screens.
        List<AdapterItem<UserSpdiyItem>> data = Collections.<AdapterItem<UserSpdiyItem>>singletonList(new SpdiyAdapterItem(new SpdiyAdapterItem.Listener() {
            @Override
            public void gotoLogin() {
                // Login goes through the welcome screen with the flag set to false, the same
                // method and flag the liked-works rows use.
                WelcomeActivity.openWelcome(getContextProxy(), false);
            }

            @Override
            public void openMusicMaterial(@NonNull String spdiyId) {
                MaterialViewerActivity.openMusicMaterial(UserSpdiyListActivity.this, spdiyId, 20);
            }

            @Override
            public void openMaterialViewer(@NonNull String spdiyType, @NonNull String spdiyId, int position) {
                // Passes the type, id and position through unchanged.
                MaterialViewerActivity.openMaterialViewer(UserSpdiyListActivity.this, spdiyType,spdiyId,position);
            }

            @Override
            public void openClothingShop(@NonNull String gender, @Nullable String bizkey, @Nullable String scene) {
                // Only gender, bizkey and scene come from the row. The other arguments are the
                // same for every call.
                ClothingStoreActivity.open(getContextProxy(),"2", 0, bizkey, scene, gender);
            }
        }));
        bindRefreshLayout(refreshLayout, recyclerView, loadingWidget, data);
    }
}
