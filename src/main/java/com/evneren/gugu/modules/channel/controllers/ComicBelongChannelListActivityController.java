/*
 * Hosts the list of channels a comic belongs to, in read mode or edit mode. read() and edit()
 * build intents with the comic id, type and EXTRA_TYPE_READ flag. edit() starts the screen for a
 * result with REQUEST_CODE_CHANNEL_EDIT, and the caller passes its onActivityResult values to
 * handleOnResult. In edit mode a title action switches quit mode on and off by posting
 * ComicBelongChannelEvent 0 or 1. An event of type 4 hides that action. The controller is
 * registered on EventBus from onCreate to onDestroy.
 */
package com.evneren.gugu.modules.channel.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.channel.event.ComicBelongChannelEvent;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
import com.evneren.lib.app.ContextProxy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ComicBelongChannelListActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {
    public static final int REQUEST_CODE_CHANNEL_EDIT = 101;
    /**
     * Chosen by the launching method and fixed for the screen's life.
     */
    private boolean isRead;
    /**
     * True while quit mode is on; flipped by each title action click.
     */
    private boolean isExit;

    public static void read(ContextProxy context, String comicId, int comicType) {
        // With no context, nothing is started.
        if (context.getContext() != null) {
            Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), ComicBelongChannelListActivityController.class);
            intent.putExtra("extra_id", comicId);
            intent.putExtra("extra_type", comicType);
            intent.putExtra("EXTRA_TYPE_READ", true);
            intent.setClass(context.getContext(), BackTitleBarContainerActivity.class);
            context.startActivity(intent);
        }
    }

    public static void read(Context context, String comicId, int comicType) {
        read(new ContextProxy(context), comicId, comicType);
    }

    public static void edit(ContextProxy context, String comicId, int comicType) {
        if (context.getContext() != null) {
            Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), ComicBelongChannelListActivityController.class);
            intent.putExtra("extra_id", comicId);
            intent.putExtra("extra_type", comicType);
            intent.putExtra("EXTRA_TYPE_READ", false);
            intent.setClass(context.getContext(), BackTitleBarContainerActivity.class);
            // The request code lets handleOnResult recognise this screen's result.
            context.startActivityForResult(intent, REQUEST_CODE_CHANNEL_EDIT);
        }
    }

    public static void edit(Context context, String comicId, int comicType) {
        edit(new ContextProxy(context), comicId, comicType);
    }

    public static boolean handleOnResult(int requestCode, int resultCode, Intent intent, OnResultCallback<Boolean> callback) {
        // Without a callback the result is never consumed, even when it matches.
        if (callback == null) return false;
        // Only RESULT_OK for this request code reports true; any other result returns false so the
        // caller can handle it.
        if (requestCode == ComicBelongChannelListActivityController.REQUEST_CODE_CHANNEL_EDIT
                && resultCode == Activity.RESULT_OK) {
            callback.onResult(true);
            return true;
        }
        return false;
    }

    @Override
    public void setViewHandler(BackTitleBarContainerActivity.ViewHandler viewHandler) {
        // Read before the base call so getContainerFragment, which branches on it, sees the right
        // mode.
        isRead = viewHandler.getActivity().getIntent().getBooleanExtra("EXTRA_TYPE_READ", false);
        super.setViewHandler(viewHandler);
        // The quit action only exists in edit mode.
        viewHandler.getTvTitleAction().setVisibility(isRead ? View.GONE : View.VISIBLE);
        viewHandler.getTvTitleAction().setText(viewHandler.getActivity().getString(R.string.lottery_quit));
    }

    // Toggles the list between quit-selection mode and normal mode
    @Override
    protected void onClickAction() {
        super.onClickAction();
        // The first click posts type 0 and shows the finish label; the next posts type 1 and
        // restores the quit label.
        if (!isExit) {
            EventBus.getDefault().post(new ComicBelongChannelEvent(0, 0));
            viewHandler.getTvTitleAction().setText(viewHandler.getActivity().getString(R.string.share_production_finish));
            isExit = true;
        } else {
            EventBus.getDefault().post(new ComicBelongChannelEvent(1, 0));
            viewHandler.getTvTitleAction().setText(viewHandler.getActivity().getString(R.string.lottery_quit));
            isExit = false;
        }
    }

    @Override
    public int getTitleBarText() {
        return R.string.activity_comic_belong_channel_list_title_bar_text;
    }

    @Override
    public Fragment getContainerFragment() {
        // Both fragment controllers receive all the intent extras; only the controller class
        // differs by mode.
        if (isRead) {
            return RefreshAndLoadMoreFragment.newInstance(ReadComicBelongChannelListFragmentController.class, viewHandler.getActivity().getIntent().getExtras());
        }
        return RefreshAndLoadMoreFragment.newInstance(EditComicBelongChannelListFragmentController.class, viewHandler.getActivity().getIntent().getExtras());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration stays in place until onDestroy, so the title action listens for the whole
        // life of the screen.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread because it changes a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabTitleEvent(ComicBelongChannelEvent event) {
        // Type 4 hides the title action; all other types are ignored here.
        switch (event.getType()) {
            case 4:
                viewHandler.getTvTitleAction().setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
