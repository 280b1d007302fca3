/*
 * Configures the shared back-title-bar container activity for choosing a comic post bar. The list
 * itself comes from a RefreshAndLoadMoreFragment running SelectComicPostBarFragmentController.
 * open attaches this controller class to the intent and passes the optional post info as extras.
 * getContainerFragment later hands those extras to the fragment as its arguments. The title-bar
 * action is shown with publish text, and tapping it broadcasts a publish event on the default
 * EventBus.
 */
package com.evneren.gugu.modules.weibo.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
import com.evneren.gugu.modules.weibo.domain.PublishComicPostInfo;
import com.evneren.gugu.modules.weibo.event.SelectComicPostBarEvent;

import org.greenrobot.eventbus.EventBus;

public class SelectComicPostBarActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {
    public static void open(Context context, @Nullable PublishComicPostInfo comicPostInfo) {
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(),
                SelectComicPostBarActivityController.class);
        Bundle bundle = new Bundle();
        // A null comicPostInfo is still stored under "extra_data", so the fragment's arguments
        // hold that key with a null value.
        bundle.putSerializable("extra_data", comicPostInfo);
        intent.putExtras(bundle);
        intent.setClass(context, BackTitleBarContainerActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void setViewHandler(BackTitleBarContainerActivity.ViewHandler viewHandler) {
        super.setViewHandler(viewHandler);
        viewHandler.getTvTitleAction().setVisibility(View.VISIBLE);
        viewHandler.getTvTitleAction().setText(viewHandler.getActivity().getString(R.string.gugu_tasks_annunciate_text_tasks_pulish));
    }

    @Override
    protected void onClickAction() {
        super.onClickAction();
        // Posted to subscribers of SelectComicPostBarEvent on the default bus after the base
        // action has run.
        EventBus.getDefault().post(new SelectComicPostBarEvent(SelectComicPostBarEvent.TYPE_PUBLISH));
    }

    @Override
    public int getTitleBarText() {
        return R.string.activity_select_comic_post_bar_title;
    }

    @Override
    public Fragment getContainerFragment() {
        Bundle argument = viewHandler.getActivity().getIntent().getExtras();
        return RefreshAndLoadMoreFragment.newInstance(SelectComicPostBarFragmentController.class, argument);
    }
}
