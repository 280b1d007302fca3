/*
 * Adds quit controls to the read-only list of channels an object belongs to. Between onStart and
 * onStop it listens on the default EventBus for ComicBelongChannelEvent: types 0 and 1 show or
 * hide the quit icon on every row, type 2 removes the quit channel, and type 3 reloads the list.
 * Its row holder shows a quit countdown and builds a quit dialog from the parent's objId, objType
 * and autoQuitTime. All rows share one HtmlStringBuilder created in onActivityCreated, so rows
 * must not bind before that.
 */
package com.evneren.gugu.modules.channel.controllers;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.dialog.LimitEditTextBtnDialog;
import com.evneren.gugu.modules.channel.domain.ComicBelongChannel;
import com.evneren.gugu.modules.channel.event.ComicBelongChannelEvent;
import com.evneren.gugu.modules.channel.presenter.QuitChannelMessageDialogPresenter;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditComicBelongChannelListFragmentController extends ReadComicBelongChannelListFragmentController{

    /**
     * Shared by every row holder and cleared before each use in setTimer, so its contents are only
     * valid right after that call.
     */
    private HtmlStringBuilder builder;

    public EditComicBelongChannelListFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        builder = new HtmlStringBuilder();
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so the check keeps repeated
        // onStart calls safe.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Events posted while stopped are not delivered here, so a quit or refresh event sent then
        // is not applied to this list.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * MAIN mode delivers on the UI thread, which the adapter notifications below need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelQuitEvent(ComicBelongChannelEvent event) {
        // The flag is kept in the parent's isShowQuit field, so a later refresh in the parent's
        // onSuccess marks newly loaded rows the same way.
        if (event.getType() == 0 || event.getType() == 1) {
            //显示(0)或隐藏(1)退群按钮
            isShowQuit = event.getType() == 0;
            // Every loaded row gets the flag, and then the whole list is rebound.
            for (int i = 0; i < mDataList.size(); i++) {
                mDataList.get(i).setShowQuit(isShowQuit);
            }
            mAdapter.notifyDataSetChanged();
        } else if (event.getType() == 2){
            //退群
            mViewHandler.getActivity().setResult(Activity.RESULT_OK);
            for (int i = 0; i < mDataList.size(); i++) {
                // Event data must be a non-empty String equal to a row's channel id; only the
                // first match is removed.
                if ((event.getData() instanceof String) && (!TextUtils.isEmpty((String)event.getData())) && event.getData().equals(mDataList.get(i).getChannel_id())) {
                    mDataList.remove(i);
                    // Index i is the removed row's old position, which is what notifyItemRemoved
                    // expects.
                    mAdapter.notifyItemRemoved(i);
                    CreateUtils.trace(this, mViewHandler.getActivity().getString(R.string.comic_club_dismiss_quit_success),
                            mViewHandler.getActivity().getString(R.string.comic_club_dismiss_quit_success));
                    // After the last row goes, the empty view is shown and a type 4 event carrying
                    // 0 is posted, which this handler has no branch for.
                    if (mDataList.size() == 0) {
                        mViewHandler.setEmptyViewLoading(R.drawable.empty_ty, 0);
                        mAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new ComicBelongChannelEvent(4, 0));
                    }
                    // Returning right after the removal stops the loop from running over shifted
                    // indices.
                    return;
                }
            }
        } else if (event.getType() == 3) {
            //刷新列表
            onRefresh();
        }
    }


    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        // Swaps in the editable holder so rows get the quit icon, countdown and fan count.
        return new EditComicBelongChannelViewHolder(view);
    }

    private class EditComicBelongChannelViewHolder extends ReadComicBelongChannelViewHolder{


        public EditComicBelongChannelViewHolder(View itemView) {
            super(itemView);
            // The parent already sends whole-row clicks to this holder; the quit icon shares the
            // same onClick, which tells them apart by view id.
            ivQuit.setOnClickListener(this);
        }

        @Override
        public void setData(ComicBelongChannel mData) {
            this.mData = mData;

            // Replaces the parent's binding entirely: quit and timer visibility depend on the row,
            // and the description shows fans instead of getDesc.
            setQuitFunction(mData);

            setTimer(mData);

            ivChannelOfficial.setVisibility(mData.getChannel_type() == 1 ? View.VISIBLE : View.GONE);
            ivChannelOfficialSmall.setVisibility(mData.getChannel_type() == 1 ? View.VISIBLE : View.GONE);
            sdvImg.setImageURI(TPUtil.parseImgUrl(mData.getTitle_image(), TPUtil.IMAGE_SIZE_70, TPUtil.IMAGE_SIZE_70, R.drawable.img5));
            tvName.setText(mData.getTitle());
            // Text is the fans label string, a space, then getFans_num.
            tvDesc.setText(mViewHandler.getActivity().getString(R.string.activity_comic_belong_channel_list_item_fans) + " " + mData.getFans_num());

            // Only the row at adapter position 0 gets 15dp of top padding.
            itemView.setPadding(0, getAdapterPosition() == 0? ScreenUtil.dpToPx(15) : 0, 0, 0);
        }

        /**
         * 设置删除功能
         */
        private void setQuitFunction(ComicBelongChannel mData) {
            // Official channels (type 1) never show quit; user channels show it only while
            // quit_act_time is 0 and the row's show-quit flag is set.
            if (mData.getChannel_type() != 1) {     //如果是用户频道
                if (mData.getQuit_act_time() == 0 && mData.isShowQuit()) {
                    ivQuit.setVisibility(View.VISIBLE);
                } else {
                    ivQuit.setVisibility(View.GONE);
                }
            } else {
                ivQuit.setVisibility(View.GONE);
            }
        }

        /**
         * 设置时间
         */
        private void setTimer(ComicBelongChannel mData) {
            // For quit_st 1 the text is the countdown in colour, a line break, then the hint
            // string. The builder is cleared first because all rows share it.
            if (mData.getQuit_st() == 1) {
                builder.clear();
                builder.appendColorStr("#fc6970" , getTimer(mData.getQuit_act_time())).appendStr("<br>" + mViewHandler.getActivity().getString(R.string.activity_comic_belong_channel_list_item_quit_hint));
                tvTimer.setText(builder.build());
                tvTimer.setVisibility(View.VISIBLE);
            } else {
                tvTimer.setVisibility(View.GONE);
            }
        }

        /**
         * Converts seconds to HH:MM, dropping the leftover seconds. For 3725 the hour is 1 and the
         * minute is 62 - 60 = 2, giving "01:02". Hours are not capped, so 90000 gives "25:00".
         */
        private String getTimer(int quit_act_time) {
            long hour = quit_act_time / 3600;
            long min = quit_act_time / 60 - hour * 60;
            return (hour < 10 ? "0" + hour: hour) + ":" + (min < 10 ? "0" + min : min);
        }

        @Override
        public void onClick(View v) {
            // Recommended is true only when is_recommended equals 1. autoQuitTime comes from the
            // last successful response.
            if (v.getId() == R.id.iv_quit) {    //删除
                new LimitEditTextBtnDialog(mViewHandler.getActivity(), new QuitChannelMessageDialogPresenter(mData.getTitle(), mData.getChannel_id(), (mData.getIs_recommended()) == 1, objId, objType, autoQuitTime));
            } else {
                // Any other click, meaning the row itself, opens the channel reader for this
                // channel id.
                ChannelReadMainActivity.open(new ContextProxy(mViewHandler.getActivity()), mData.getChannel_id());
            }
        }
    }
}
