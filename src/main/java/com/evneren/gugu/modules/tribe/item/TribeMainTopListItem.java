/*
 * Shows a horizontal strip of tutors or apprentices with an unread-message total. init copies at
 * most six users from the TribeMainGotoVal into mList, appends a null entry as a "more" cell when
 * total_num exceeds 5, and binds a fresh adapter whose cells are TribeMainTopUserItem views.
 * Tapping the strip, or the "more" cell through a TribeMainEvent of type "click_top_user_more"
 * posted on the default EventBus, runs onClickList, which opens the tutor or trainee screen
 * according to list_type. The view receives that event only while it is attached to a window.
 */
package com.evneren.gugu.modules.tribe.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.databinding.TribeMainTopListItemBinding;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.tribe.activity.MyTraineeActivity;
import com.evneren.gugu.modules.tribe.activity.MyTutorActivity;
import com.evneren.gugu.modules.tribe.domain.ComicUser;
import com.evneren.gugu.modules.tribe.event.TribeMainEvent;
import com.evneren.gugu.modules.tribe.val.TribeMainGotoVal;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TribeMainTopListItem extends FrameLayout {
    private TribeMainTopListItemBinding mBinding;
    private Object mData;
    /**
     * Backing list for the adapter; a null element stands for the "more" cell.
     */
    private ArrayList<ComicUser> mList = new ArrayList<>();

    public TribeMainTopListItem(@NonNull Context context) {
        super(context);
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.tribe_main_top_list_item, this, true);
    }

    private void init() {
        final TribeMainGotoVal gotoVal = (TribeMainGotoVal) mData;

        // Cleared rather than replaced, so users from an earlier bind are dropped before
        // refilling.
        if (mList != null) {
            mList.clear();
        } else {
            mList = new ArrayList<>();
        }

        mBinding.nullText.setVisibility(gotoVal.list.size() > 0 ? View.GONE : View.VISIBLE);
        mBinding.list.setVisibility(gotoVal.list.size() > 0 ? View.VISIBLE : View.GONE);

        // list_type 1 means tutors and 2 means apprentices; any other value keeps the previous
        // title and empty text.
        if (gotoVal.list_type == 1) {
            mBinding.titleName.setText("导师");
            mBinding.nullText.setText("暂无导师");
        }

        if (gotoVal.list_type == 2) {
            mBinding.titleName.setText("学徒");
            mBinding.nullText.setText("暂无学徒");
        }

        int messageNum = 0;
        for (int i = 0; i < gotoVal.list.size(); i++) {
            // Unread counts are summed over every user in the list, including those beyond the six
            // shown.
            messageNum += IM.get().getConversationService().getLocalUnreadMsgCountFromUser(
                    gotoVal.list.get(i).getUser_id());

            // Example: 8 users with total_num 8 give six users plus the null entry, seven cells in
            // all. 3 users with total_num 3 give three cells.
            if (i < 6) {
                mList.add(gotoVal.list.get(i));
            }
        }

        // a null entry is shown as the "more" button
        if (gotoVal.total_num > 5) {
            mList.add(null);
        }

        // A new adapter on each bind makes the RecyclerView reload from the refilled mList.
        mBinding.list.setAdapter(new TribeMainTopListAdapter());
        mBinding.list.setLayoutManager(new LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false));

        mBinding.messageNum.setVisibility(messageNum <= 0 ? View.GONE : View.VISIBLE);
        mBinding.messageNum.setText(String.valueOf(messageNum));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the tutor strip logs an analytics event; both types go on to onClickList.
                if (gotoVal.list_type == 1) {
                    UmengTrackUtils.track(UMActionId.UM_20171026_34);
                }
                onClickList();
            }
        });
    }

    private void onClickList() {
        TribeMainGotoVal gotoVal = (TribeMainGotoVal) mData;

        if (gotoVal.list_type == 1) {
            final Intent intent = new Intent(getContext(),
                    MyTutorActivity.class);
            IntentUtil.startActivity(getContext(), intent);
        }

        if (gotoVal.list_type == 2) {
            // This casts the context, so the view must live in an Activity context.
            MyTraineeActivity.open((Activity) getContext());
        }
    }

    public void setData(Object data) {
        this.mData = data;

        if (mData != null) {
            init();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus throws if the same subscriber registers twice, so both hooks check registration
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onResutl(TribeMainEvent event) {
        // Matches the type string posted by the "more" cell in TribeMainTopUserItem.
        if (event.type.equals("click_top_user_more")) {
            onClickList();
        }
    }

    private class TribeMainTopListAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            // Every cell is a TribeMainTopUserItem; a null entry from mList makes it show the
            // "more" button.
            return new TribeMainTopListItemHolder(new TribeMainTopUserItem(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TribeMainTopListItemHolder)holder).bind(mList.get(position));
        }

        @Override
        public int getItemCount() {
            return mList != null ? mList.size() : 0;
        }

        private class TribeMainTopListItemHolder extends RecyclerView.ViewHolder {
            private TribeMainTopUserItem mItem;
            TribeMainTopListItemHolder(final View itemView) {
                super(itemView);
                this.mItem = (TribeMainTopUserItem) itemView;
            }

            public void bind(Object data) {
                mItem.setData(data);
            }
        }
    }
}
