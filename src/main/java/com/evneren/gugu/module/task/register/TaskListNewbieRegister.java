/*
 * Shows a UserNewTaskInfo as one outer row that holds a horizontal nested list of newbie task
 * cards. Each card shows the task title, a reward icon with its count, an action button that
 * depends on status, and an icon chosen by taskId. The outer holder owns its own
 * EmptyRecyclerAdapter, which holds a TaskListNewbieItemRegister, and refills it from
 * getNewbie_task() on every bind. The inner register and holders are non-static inner classes, so
 * button taps reach the mListener of the enclosing register. Status 1 taps go to onClickSuccess
 * and all other taps go to onClickNormal.
 */
package com.evneren.gugu.module.task.register;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.data.model.my_task.UserNewTaskInfo;
import com.evneren.gugu.data.model.task_new.TaskListItem;

/**
 * Registers the outer row layout for UserNewTaskInfo data; the nested card rendering lives in the
 * inner register below.
 */
public class TaskListNewbieRegister extends AbsSingleRecyclerRegister<UserNewTaskInfo> {

    /**
     * May be null, in which case button taps on the cards do nothing; it is read at tap time, not
     * at bind time.
     */
    private ItemClick mListener;

    public interface ItemClick {

        /**
         * Called when a card whose status is 1 at tap time has its button tapped.
         */
        void onClickSuccess(TaskListItem taskListItem);

        // 普通点击
        void onClickNormal(TaskListItem taskListItem);
    }

    public TaskListNewbieRegister(ItemClick mListener) {
        super(R.layout.view_task_list_item_newbie);
        this.mListener = mListener;
    }

    @Override
    public Class<? extends UserNewTaskInfo> getDataClass() {
        return UserNewTaskInfo.class;
    }

    @Override
    public BaseRecyclerHolder<UserNewTaskInfo> onCreateHolder(View itemView, int viewType) {
        return new TaskListNewbieHolder(itemView, viewType);
    }

    /**
     * Each outer holder builds its own nested RecyclerView setup once, in the constructor, and
     * only swaps data on later binds.
     */
    private class TaskListNewbieHolder extends BaseRecyclerHolder<UserNewTaskInfo> {

        private RecyclerView recyclerView;
        /**
         * This adapter belongs to the holder, so each recycled outer row keeps its own adapter and
         * nested register.
         */
        private EmptyRecyclerAdapter adapter = new EmptyRecyclerAdapter();

        TaskListNewbieHolder(View itemView, int viewType) {
            super(itemView, viewType);
            // Registered before setAdapter so the adapter can already map TaskListItem data to the
            // card layout when the list first lays out.
            adapter.addRegister(new TaskListNewbieItemRegister());
            recyclerView = itemView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        }

        @Override
        public void setData(UserNewTaskInfo item) {
            super.setData(item);
            // Clearing first makes each bind replace the cards instead of appending to those of
            // the row's previous item; notifyDataSetChanged then redraws the whole nested list.
            adapter.clearData();
            adapter.addDataList(item.getNewbie_task());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inner (non-static) so that its holders can reach mListener of the enclosing
     * TaskListNewbieRegister.
     */
    private class TaskListNewbieItemRegister extends AbsSingleRecyclerRegister<TaskListItem> {

        TaskListNewbieItemRegister() {
            super(R.layout.view_task_newbie_list);
        }

        @Override
        public Class<? extends TaskListItem> getDataClass() {
            return TaskListItem.class;
        }

        @Override
        public BaseRecyclerHolder<TaskListItem> onCreateHolder(View itemView, int viewType) {
            return new TaskListNewbie(itemView, viewType);
        }

        private class TaskListNewbie extends BaseRecyclerHolder<TaskListItem> {

            private TextView mTvName;
            private TextView mTvNum;
            private TextView mBtn;
            private ImageView mIcon;

            TaskListNewbie(View itemView, int viewType) {
                super(itemView, viewType);
                mIcon = itemView.findViewById(R.id.icon);
                mTvName = itemView.findViewById(R.id.tv_name);
                mTvNum = itemView.findViewById(R.id.tv_num);
                mBtn = itemView.findViewById(R.id.btn);
            }

            @Override
            public void setData(TaskListItem item) {
                super.setData(item);
                mTvName.setText(item.taskTitle);

                // Status 0 shows a "to do" button, 1 shows the white-text claim button, and 2
                // hides the button. Any other value leaves the button as the recycled view last
                // showed it. Cases 0 and 1 reset visibility to VISIBLE, so a row hidden by status
                // 2 shows again when reused.
                switch (item.status) {
                    case 0:
                        mBtn.setVisibility(View.VISIBLE);
                        mBtn.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_fc6970));
                        mBtn.setText("去完成");
                        mBtn.setBackgroundResource(R.drawable.btn_style_2_2);
                        mBtn.setClickable(true);
                        break;
                    case 1:
                        mBtn.setVisibility(View.VISIBLE);
                        mBtn.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                        mBtn.setBackgroundResource(R.drawable.bg_fc6970_corner_30_border_fc6970);
                        mBtn.setText(itemView.getContext().getString(R.string.creating_lingqu));
                        mBtn.setClickable(true);
                        break;
                    case 2:
                        mBtn.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

                Drawable icon;
                // Reward types 1 to 4 pick a 26-size reward icon. Any other type gives null, which
                // removes the left drawable from the count text below.
                switch (item.reward_type) {
                    case 1:
                        icon = ContextCompat.getDrawable(itemView.getContext(), R.drawable.icon_diamond_26);
                        break;
                    case 2:
                        icon = ContextCompat.getDrawable(itemView.getContext(), R.drawable.icon_coin_26);
                        break;
                    case 3:
                        icon = ContextCompat.getDrawable(itemView.getContext(), R.drawable.icon_fzq_26);
                        break;
                    case 4:
                        icon = ContextCompat.getDrawable(itemView.getContext(), R.drawable.icon_jz_26);
                        break;
                    default:
                        icon = null;
                        break;
                }
                if (icon != null) {
                    // setCompoundDrawables draws nothing unless the drawable already has bounds;
                    // this sizes it to the drawable's minimum width and height.
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                }
                mTvNum.setCompoundDrawables(icon, null, null, null);
                // For example, reward_num 50 shows "x50"; the taskId "0" case below may replace
                // this with progress text.
                mTvNum.setText("x" + item.reward_num);
                // 点击
                mBtn.setOnClickListener(new View.OnClickListener() {
                    // A new listener is set on every bind and replaces the old one, so a recycled
                    // button never fires for the card it showed before.
                    @Override
                    public void onClick(View v) {
                        // Reads status from the item captured at bind time, so the value in place
                        // when the tap happens decides the route. For example, status 1 calls
                        // onClickSuccess, while 0, 2 or any other value calls onClickNormal.
                        if (item.status == 1) {
                            if (mListener != null) {
                                mListener.onClickSuccess(item);
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onClickNormal(item);
                            }
                        }
                    }
                });
                // This runs after the status and reward binding, so task "0" overrides both. Its
                // button always shows as the claim button, whatever its status. Its reward text
                // becomes progress, e.g. start 2 and end 5 give "2/5". The click still routes by
                // status. Ids not listed show no icon. A null taskId
                // throws NullPointerException in this switch.
                switch (item.taskId) {
                    case "0":
                        mBtn.setVisibility(View.VISIBLE);
                        mBtn.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                        mBtn.setBackgroundResource(R.drawable.bg_fc6970_corner_30_border_fc6970);
                        mBtn.setText(itemView.getContext().getString(R.string.creating_lingqu));
                        mBtn.setClickable(true);
                        mIcon.setImageResource(R.drawable.icon_taozhuang);
                        String udd = item.progress_bar_start + "/" + item.progress_bar_end;
                        mTvNum.setText(udd);
                        break;
                    case "1":
                        mIcon.setImageResource(R.drawable.icon_mhs);// 漫画师
                        break;
                    case "3":
                        mIcon.setImageResource(R.drawable.icon_fz);// 放招
                        break;
                    case "5":
                        mIcon.setImageResource(R.drawable.icon_cz);// 充值
                        break;
                    case "7":
                        mIcon.setImageResource(R.drawable.icon_tx);// 提现
                        break;
                    case "10":
                        mIcon.setImageResource(R.drawable.icon_wd);// 问答
                        break;
                    case "12":
                        mIcon.setImageResource(R.drawable.icon_wxhp);// 文学会谱
                        break;
                    case "13":
                        mIcon.setImageResource(R.drawable.icon_cmxy);
                        break;
                    case "14":
                        mIcon.setImageResource(R.drawable.icon_grxx);// 完善个人信息
                        break;
                    default:
                        // Clearing here stops a recycled card from keeping the icon of the task it
                        // showed earlier.
                        mIcon.setImageDrawable(null);
                        break;
                }
            }
        }
    }
}
