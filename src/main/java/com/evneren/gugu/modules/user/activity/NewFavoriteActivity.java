/*
 * Shows the favourites screen by hosting a RefreshAndLoadMoreFragment that is driven by
 * NewFavoriteController. open() starts the screen from any Context. onCreate inflates the follow
 * layout, sets the title bar text and then puts the fragment into the fragment container.
 */
package com.evneren.gugu.modules.user.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.controllers.NewFavoriteController;

public class NewFavoriteActivity extends BaseActivity {

    public static void open(Context context) {
        IntentUtil.startActivity(context, NewFavoriteActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        initView();
    }

    private void initView() {
        BackTitleBar titleBar = findView(R.id.titleBar);
        titleBar.setTitle(R.string.my_favorite);
        addFragment();
    }

    /**
     * replace is used instead of add so that a second onCreate, such as after a configuration
     * change, swaps out the restored fragment rather than stacking another one in the same
     * container.
     */
    private void addFragment() {
        // The fragment receives the controller class, not an instance; no controller is created in
        // this activity.
        Fragment followFragment = RefreshAndLoadMoreFragment.newInstance(NewFavoriteController.class);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment,followFragment).commit();
    }
}
