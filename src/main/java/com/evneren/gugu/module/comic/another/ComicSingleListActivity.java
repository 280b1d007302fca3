/*
 * Hosts ComicSingleListFragment under a title bar whose action starts comic creation, and
 * refreshes that fragment when certain sticky CommonEvent types arrive while the activity is
 * registered with EventBus between onCreate and onDestroy.
 */
package com.evneren.gugu.module.comic.another;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.widget.titlebar.BackIconTitleBar;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.lib.app.ContextProxy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人单人漫统一入口
 */
public class ComicSingleListActivity extends BaseActivity {
    private ComicSingleListFragment mFragment;

    public static void open(Context context) {
        Intent intent = new Intent(context, ComicSingleListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_single_list);
        // initView runs before registering because EventBus hands over pending sticky events
        // during register, and mFragment must exist by then.
        initView();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        BackIconTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setActionLabel(R.string.create_add_character);
        titleBar.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener(

        ) {
            @Override
            public void onClick(View view) {
                CreationPresenter.createComicAutoOpenSerialize(new ContextProxy(ComicSingleListActivity.this));
            }
        });
        mFragment = ComicSingleListFragment.newInstance();
        // commit is not immediate, so the fragment may not be added yet when an early event
        // arrives; the isAdded check in onComicEvent covers that.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, mFragment).commit();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onComicEvent(CommonEvent event) {
        try {
            // Only types 6, 7, 13 and 11 trigger a refresh; every delivered CommonEvent, of
            // whatever type, is then removed from the sticky store so it is not delivered again to
            // a later subscriber.
            if (event.type == 6 ||
                    event.type == 7 ||
                    event.type == 13 ||
                    event.type == 11) {
                if (mFragment != null && mFragment.isAdded()) {
                    mFragment.refreshData();
                }
            }
            EventBus.getDefault().removeStickyEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
