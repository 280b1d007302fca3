/*
 * Shows a full-screen dialog with the posting rules fetched from the server. The constructor
 * inflates and binds the layout and sends a rule request through WeiboModel. The answer arrives
 * later as a WeiboEvent on the EventBus, which the dialog listens to only between onStart and
 * onStop. onResult fills a two-column grid of active time slots. It also shows a daily-limit row
 * for each member type listed in member_limit and hides the other rows.
 */
package com.evneren.gugu.modules.weibo.dialog;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.databinding.DialogWeiboRuleBinding;
import com.evneren.gugu.databinding.WeiboRuleTimeItemBinding;
import com.evneren.gugu.modules.weibo.WeiboModel;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.weibo.val.WeiboRuleVal;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WeiboRuleDialog extends BaseDialog {
    private DialogWeiboRuleBinding mDialogWeiboRuleBinding;

    /**
     * Builds the dialog and shows it at once, then returns the showing instance. The constructor
     * is private, so this is the only way to create one.
     */
    public static WeiboRuleDialog setView(final Context context) {

        WeiboRuleDialog diary = new WeiboRuleDialog(context);

        diary.show();

        return diary;
    }

    private WeiboRuleDialog(final Context context) {
        super(context);
        setFullScreen(true);
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_weibo_rule, null);
        setContentView(view);
        setCanceledOnTouchOutside(true);
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here. The request goes out before the layout is bound; its answer is handled in
        // onResult.
        WeiboModel model = new WeiboModel((Activity) context);
        model.GetWeiboRuleRequest();
        mDialogWeiboRuleBinding = DataBindingUtil.bind(view);
        mDialogWeiboRuleBinding.recyclerView.setHasFixedSize(true);
        mDialogWeiboRuleBinding.recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        mDialogWeiboRuleBinding.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration must be paired with the unregister in onStop. Without it, EventBus would
        // keep delivering to, and holding, a dismissed dialog.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onResult(WeiboEvent event) {
        // Events of any other type are ignored. event.type must be non-null or equals throws.
        if (event.type.equals(WeiboModel.GET_WEIBO_RULE)) {
            WeiboRuleVal val = (WeiboRuleVal) event.data;
            if (val != null) {

                // active_time is cast to a raw ArrayList, so the object must really be an
                // ArrayList or this throws ClassCastException.
                mDialogWeiboRuleBinding.recyclerView.setAdapter(new WeiboRuleTimeAdapter((ArrayList) val.active_time));
                // listTitle and listTv are parallel lists: index 0 is president, 1 is admin and 2
                // is user.
                List<TextView> listTitle = new ArrayList<>();
                listTitle.add(mDialogWeiboRuleBinding.president);
                listTitle.add(mDialogWeiboRuleBinding.admin);
                listTitle.add(mDialogWeiboRuleBinding.user);

                List<TextView> listTv = new ArrayList<>();
                listTv.add(mDialogWeiboRuleBinding.presidentNum);
                listTv.add(mDialogWeiboRuleBinding.adminNum);
                listTv.add(mDialogWeiboRuleBinding.userNum);

                // Hides all three rows and the heading first, so that only member types present in
                // this result end up visible.
                for (int i = 0; i < listTitle.size(); i++) {
                    listTitle.get(i).setVisibility(View.GONE);
                    listTv.get(i).setVisibility(View.GONE);
                }
                mDialogWeiboRuleBinding.numTitle.setVisibility(View.GONE);

                // member_type_id is 1-based and indexes the title/number rows above
                for (int i = 0; i < val.member_limit.size(); i++) {
                    // The heading becomes visible only when member_limit has at least one entry.
                    mDialogWeiboRuleBinding.numTitle.setVisibility(View.VISIBLE);
                    // Example: member_type_id 2 gives index 1, the admin row, and a day_limit of 5
                    // shows as "5条". An id outside 1..3 throws IndexOutOfBoundsException.
                    int index = val.member_limit.get(i).member_type_id - 1;
                    listTitle.get(index).setVisibility(View.VISIBLE);
                    listTv.get(index).setVisibility(View.VISIBLE);
                    String str = val.member_limit.get(i).day_limit + "条";
                    listTv.get(index).setText(str);
                }

            }
        }
    }

    /**
     * Grid adapter over a raw list. Each element is cast to WeiboRuleVal.ActiveTime when bound.
     */
    private class WeiboRuleTimeAdapter extends RecyclerView.Adapter {
        private ArrayList mList;

        WeiboRuleTimeAdapter(ArrayList list) {
            this.mList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.weibo_rule_time_item, parent, false);
            return new WeiboRuleTimeHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            WeiboRuleTimeHolder weiboRuleTimeHolder = (WeiboRuleTimeHolder) holder;
            weiboRuleTimeHolder.bind(mList.get(position));

        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class WeiboRuleTimeHolder extends RecyclerView.ViewHolder {
            private WeiboRuleTimeItemBinding mWeiboRuleTimeItemBinding;

            WeiboRuleTimeHolder(View itemView) {
                super(itemView);
                mWeiboRuleTimeItemBinding = DataBindingUtil.bind(itemView);
            }

            public void bind(final Object data) {
                WeiboRuleVal.ActiveTime weiboRuleVal = (WeiboRuleVal.ActiveTime) data;
                Drawable drawable;
                // A type of "day" gets the sun icon and any other value gets the moon icon. A null
                // type throws NullPointerException.
                if (weiboRuleVal.type.equals("day"))
                    drawable = ContextCompat.getDrawable(getContext(), R.drawable.time_sun_32);
                else
                    drawable = ContextCompat.getDrawable(getContext(), R.drawable.time_moon_32);
                // setCompoundDrawables draws nothing unless the drawable already has bounds, so
                // they are set to its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mWeiboRuleTimeItemBinding.time.setCompoundDrawables(drawable, null, null, null);
                mWeiboRuleTimeItemBinding.time.setText(weiboRuleVal.time);

            }
        }
    }

}
