/*
 * Lets the user pick a headline duration option for one weibo and pay for it with diamonds or
 * coins. setView stores the weibo id and a WeiboEvent that carries WeiboTopicTypeInfo, then shows
 * the dialog. On first creation, onCreate sets up a four-column grid, and CommitData preselects
 * the first option, shows the wallet balances and attaches the adapter. A
 * "weibo_topic_dialog_click" WeiboEvent received in onResult moves the selection. The confirm
 * button then sends SetWeiboHeadlineRequest using mTypeId plus the texts built by onSetDesc, and
 * dismisses. mTypeList, mTypeId, mClickFlag, mClickTime and UMTime are shared state across these
 * steps.
 */
package com.evneren.gugu.modules.weibo.dialog;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.databinding.DialogWeiboTopicBinding;
import com.evneren.gugu.modules.user.controllers.DiamondConvertController;
import com.evneren.gugu.modules.user.controllers.GoldConvertController;
import com.evneren.gugu.modules.weibo.WeiboModel;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.weibo.item.WeiboTopicDialogItem;
import com.evneren.gugu.modules.weibo.val.WeiboTopicTypeInfo;
import com.evneren.gugu.modules.weibo.val.WeiboTopicTypeVal;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WeiboTopicDialog extends BaseDialog {
    private DialogWeiboTopicBinding mBinding;
    private WeiboModel mModel;
    private List<WeiboTopicTypeVal> mTypeList;
    private String mWeiboId;
    private String mTypeId;
    /**
     * True once an option is selected. Until then the confirm button does nothing.
     */
    private boolean mClickFlag;
    /**
     * mClickTime holds the success message and UMTime holds a duration label such as "24小时". Both
     * are rebuilt by onSetDesc on every selection.
     */
    private String mClickTime;
    private String UMTime;

    private WeiboEvent mWeiboEvent;

    private void setWeiboId(String weibo_id) {
        mWeiboId = weibo_id;
    }

    private void setWeiboEvent(WeiboEvent weiboEvent) {
        mWeiboEvent = weiboEvent;
    }

    /**
     * The setters run before show(). Dialog.show() triggers onCreate on the first show, so
     * mWeiboEvent is already set when onCreate passes it to CommitData.
     */
    public static WeiboTopicDialog setView(final Context context, String weibo_id, WeiboEvent weiboEvent) {
        WeiboTopicDialog weiboDialog = new WeiboTopicDialog(context);
        weiboDialog.setWeiboId(weibo_id);
        weiboDialog.setWeiboEvent(weiboEvent);
        weiboDialog.show();

        return weiboDialog;
    }

    private WeiboTopicDialog(final Context context) {
        super(context);
        setFullScreen(true);
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_weibo_topic, null);
        setContentView(view);
        setCanceledOnTouchOutside(true);
        mModel = new WeiboModel((Activity) context);
        mClickFlag = false;
        mBinding = DataBindingUtil.bind(view);
        mBinding.diamondNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiamondConvertController.open((Activity) context, 1005, 1, DiamondConvertController.class);
            }
        });
        mBinding.goldNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoldConvertController.open((Activity) context, 1005, 2, GoldConvertController.class);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The grid, the confirm listener and the initial data are set up only when there is no
        // saved state.
        if (savedInstanceState == null) {
            mBinding.recyclerView.setHasFixedSize(true);
            mBinding.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
            mBinding.btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After CommitData runs with a non-null event, the flag is already true, so
                    // confirm works without a click.
                    if (mClickFlag) {
                        mModel.SetWeiboHeadlineRequest(mWeiboId, mTypeId, mClickTime, UMTime);
                        dismiss();
                    }
                }
            });
            // With a null event, no option is preselected and the grid gets no adapter.
            CommitData(mWeiboEvent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onResult(WeiboEvent event) {
        // Events of any other type are ignored here.
        if (event.type.equals("weibo_topic_dialog_click")) {
            mClickFlag = true;
            WeiboTopicTypeVal weiboTopicTypeVal = (WeiboTopicTypeVal) event.data;
            mTypeId = String.valueOf(weiboTopicTypeVal.type_id);
            for (int i = 0; i < mTypeList.size(); i++) {
                // Exactly the item whose type_id matches the clicked one is flagged. Example:
                // clicking id 3 in ids [1,2,3] gives flags false, false, true.
                // notifyDataSetChanged then redraws every item so the highlight moves.
                mTypeList.get(i).click_flag = weiboTopicTypeVal.type_id == mTypeList.get(i).type_id;
            }
            mBinding.recyclerView.getAdapter().notifyDataSetChanged();
            onSetDesc(weiboTopicTypeVal);
        }
    }

    private void onSetDesc(WeiboTopicTypeVal weiboTopicTypeVal) {
        Drawable drawable;
        // A res_type of 1 is priced in diamonds; any other value is priced in coins.
        if (weiboTopicTypeVal.res_type == 1)
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.zs_24x24);
        else
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_coin_24);
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mBinding.price.setCompoundDrawables(drawable, null, null, null);
        // Example: res_value 50 and time 24 give "x50", "，帮Ta上头条24小时", and the UMTime label
        // "24小时".
        String price = "x" + weiboTopicTypeVal.res_value;
        mBinding.price.setText(price);
        String str = "，帮Ta上头条" + weiboTopicTypeVal.time + "小时";
        mBinding.desc2.setText(str);
        // Shows the purchase line and restyles the confirm button once an option is selected.
        mBinding.buyLayout.setVisibility(View.VISIBLE);
        mBinding.btnSure.setBackgroundResource(R.drawable.btn_bg_fc6970_corners_3_pre_e25e65);
        mBinding.btnSure.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ffffff));
        mClickTime = "你已成功帮ta上头条" + weiboTopicTypeVal.time + "小时！";
        UMTime = weiboTopicTypeVal.time + "小时";
    }

    /**
     * type_list must be non-empty, since get(0) throws on an empty list. The first option is
     * selected the same way a click would select it.
     */
    private void CommitData(WeiboEvent weiboEvent) {
        if (weiboEvent != null) {
            WeiboTopicTypeInfo weiboTopicTypeInfo = (WeiboTopicTypeInfo) weiboEvent.data;
            mTypeList = weiboTopicTypeInfo.type_list;
            mTypeList.get(0).click_flag = true;
            onSetDesc(mTypeList.get(0));
            mClickFlag = true;
            mTypeId = String.valueOf(mTypeList.get(0).type_id);

            mBinding.diamondNum.setText(String.valueOf(weiboTopicTypeInfo.my_wealth.gems));
            mBinding.goldNum.setText(String.valueOf(weiboTopicTypeInfo.my_wealth.coins));

            // The adapter wraps the same list object as mTypeList, so flag changes made in
            // onResult show up on redraw. The list must really be an ArrayList or the cast throws.
            mBinding.recyclerView.setAdapter(new WeiboTopicTypeAdapter((ArrayList) mTypeList));
        }
    }

    private class WeiboTopicTypeAdapter extends RecyclerView.Adapter {
        private ArrayList mList;

        WeiboTopicTypeAdapter(ArrayList list) {
            this.mList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Items are view objects built in code rather than inflated, and the holder casts
            // itemView back to WeiboTopicDialogItem.
            return new WeiboTopicTypeHolder(new WeiboTopicDialogItem(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            WeiboTopicTypeHolder weiboTopicTypeHolder = (WeiboTopicTypeHolder) holder;
            weiboTopicTypeHolder.bind(mList.get(position));
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list, so the grid can be laid out before any data is set.
            return mList == null ? 0 : mList.size();
        }

        class WeiboTopicTypeHolder extends RecyclerView.ViewHolder {
            private WeiboTopicDialogItem item;

            WeiboTopicTypeHolder(View itemView) {
                super(itemView);
                item = (WeiboTopicDialogItem) itemView;
            }

            public void bind(final Object data) {
                // Passes the raw element to the item view, which does its own rendering, including
                // the click_flag highlight.
                item.setData(data);
            }
        }
    }
}
