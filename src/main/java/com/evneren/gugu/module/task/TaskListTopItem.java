/*
 * Binds the asset header of the task list, showing remaining and total coins beside a coin icon
 * and a treasure box whose image and rotation follow box_status. Tapping the box calls the
 * TaskListTopClick listener only when box_status is 1. Otherwise the tap flashes a pop-up view
 * that fades out over two seconds. The rotation animator is created once per holder, cancelled
 * when the item leaves the window and restarted on return while mSpin is set.
 */
package com.evneren.gugu.module.task;

import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.model.my_task.UserNewTaskInfo;
import com.evneren.lib.core.common.AnimatorUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class TaskListTopItem extends AbsSingleRecyclerRegister<UserNewTaskInfo.AssetInfo> {

    private TaskListTopClick mListener;

    public interface TaskListTopClick {
        void onClick();
    }

    public TaskListTopItem(TaskListTopClick listener) {
        super(R.layout.coin_task_header_item);
        mListener = listener;
    }

    @Override
    public Class<? extends UserNewTaskInfo.AssetInfo> getDataClass() {
        return UserNewTaskInfo.AssetInfo.class;
    }

    @Override
    public BaseRecyclerHolder<UserNewTaskInfo.AssetInfo> onCreateHolder(View view, int type) {
        return new TaskListTopHolder(view,type);
    }

    private class TaskListTopHolder extends BaseRecyclerHolder<UserNewTaskInfo.AssetInfo> {

        private TextView mTvTitle = getView(R.id.title);
        private ImageView mBox = getView(R.id.box);
        private TextView mTvNum = getView(R.id.tv_num);
        private View mPop = getView(R.id.pop);
        /**
         * One infinite rotation animator per holder, shared by setData and the attach listener.
         */
        private ObjectAnimator mObjectAnimator;
        /**
         * Whether the bound data wants the box spinning, so reattaching can resume the spin that
         * detaching cancelled.
         */
        private boolean mSpin;

        TaskListTopHolder(View view, int type) {
            super(view, type);
            // The pop-up starts hidden and appears only after a tap that is not a claim.
            mPop.setVisibility(View.GONE);
            mObjectAnimator = AnimatorUtils.rotateAnimator(mBox);
            mObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mObjectAnimator.setRepeatMode(ObjectAnimator.RESTART);
            // Cancelling on detach stops the infinite animation while the header is off screen;
            // reattach restarts it only if the current data still asks for it.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // isStarted avoids restarting an animation that is already running.
                    if (mSpin && !mObjectAnimator.isStarted()) mObjectAnimator.start();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    mObjectAnimator.cancel();
                }
            });
        }

        @Override
        public void setData(final UserNewTaskInfo.AssetInfo data) {
            super.setData(data);
            // For example 30 remaining of 100 shows "30/100"; box_status 2 replaces this text
            // below.
            mTvNum.setText(data.getSurplus_coin()+"/"+data.getTotal_coin());
            Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.icon_coin_24);
            // Bounds are required for setCompoundDrawables to draw the icon at its natural size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTvNum.setCompoundDrawables(drawable, null, null, null);

            mTvTitle.setVisibility(View.GONE);

            // box_status 0 shows a still closed box, 1 a spinning closed box, and 2 a still open
            // box with a received label instead of the coin count.
            switch (data.box_status) {
                case 0:
                    mBox.setImageResource(R.drawable.box_close);
                    mSpin = false;
                    mObjectAnimator.cancel();
                    break;
                case 1:
                    mBox.setImageResource(R.drawable.box_close);
                    mSpin = true;
                    mObjectAnimator.start();
                    break;
                case 2:
                    mBox.setImageResource(R.drawable.box_open);
                    mSpin = false;
                    mObjectAnimator.cancel();
                    mTvNum.setCompoundDrawables(null, null, null, null);
                    mTvNum.setText("已领取");
                    break;
            }
            mBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a spinning box, status 1, is claimable; every other tap, including one
                    // with a null listener, goes to the pop-up branch.
                    if (mListener!=null && data.box_status == 1){
                        mListener.onClick();
                    }else {
                        // The pop-up stays VISIBLE after fading to alpha 0, so alpha is tested
                        // too; a tap during a running fade is ignored rather than restarting it.
                        if (mPop.getVisibility() == View.GONE || mPop.getAlpha() == 0) {
                            mPop.setAlpha(1);
                            // The fade is deferred to a later main-thread message, so it starts
                            // after the pop-up is made visible below; it runs from alpha 1 to 0
                            // over 2000 ms.
                            Observable.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) throws Exception {
                                    ObjectAnimator.ofFloat(mPop, "alpha", mPop.getAlpha(), 0).setDuration(2000).start();
                                }
                            });
                            mPop.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

}
