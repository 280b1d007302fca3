/*
 * Opens a column's works list inside BackTitleBarContainerActivity. open() attaches this
 * controller class and the column id and name to the intent. setViewHandler then inserts a
 * RefreshAndLoadMoreFragment run by ChannelOutColumnDetailsFragmentController and titles the bar
 * with the column name.
 */
package com.evneren.gugu.modules.channel.controllers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;

public class ChannelOutColumnDetailsActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {

    public static void open(Context context, String columnId, String columnName) {
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), ChannelOutColumnDetailsActivityController.class);
        intent.putExtra("columnId", columnId);
        intent.putExtra("columnName", columnName);
        intent.setClass(context, BackTitleBarContainerActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void setViewHandler(BackTitleBarContainerActivity.ViewHandler viewHandler) {
        // Stored before getContainerFragment runs, because that method reads the intent through
        // it.
        this.viewHandler = viewHandler;
        viewHandler.replaceFragment(getContainerFragment());
        viewHandler.setTitleBar(viewHandler.getActivity().getIntent().getStringExtra("columnName"));
    }

    @Override
    public Fragment getContainerFragment() {
        // All intent extras, including columnId, become the fragment's arguments.
        return RefreshAndLoadMoreFragment.newInstance(ChannelOutColumnDetailsFragmentController.class, viewHandler.getActivity().getIntent().getExtras());
    }

    @Override
    public int getTitleBarText() {
        // The title comes from the columnName extra in setViewHandler instead.
        return 0;
    }
}
