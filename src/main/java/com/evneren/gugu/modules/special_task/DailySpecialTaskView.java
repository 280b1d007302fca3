/*
 * Renders one special-task row from a SpecialTaskItemVal: its icon, name, reward text and one of
 * three status controls. SetData stores the item and, when it is non-null, runs init, which fills
 * the views and wires two click handlers. getReward sets the same item to claimed and runs init
 * again. An unfinished task opens a web page built from the item's jump_url, and a completed one
 * asks SpecialTaskModel to claim the reward.
 */
package com.evneren.gugu.modules.special_task;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.databinding.SpecialTaskViewBinding;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.special_task.val.SpecialTaskVal;
import com.evneren.gugu.modules.web_h5.WebViewActivity;

import java.util.Locale;

public class DailySpecialTaskView extends LinearLayout {
    private SpecialTaskViewBinding mViewBinding;
    /**
     * Held as Object but must be a SpecialTaskItemVal, because init casts it without checking.
     */
    private Object mData;
    private SpecialTaskModel mModel;

    public DailySpecialTaskView(Context context) {
        super(context);
        mViewBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.special_task_view, this, true);
    }

    /**
     * Rebuilds everything from mData on each call, so click handlers are replaced rather than
     * stacked, and a fresh SpecialTaskModel is created each time. The context must be an Activity
     * for that cast to succeed.
     */
    private void init() {
        mModel = new SpecialTaskModel((Activity)getContext());
        // val is the same object as mData, so the status change made in getReward is seen both
        // here and inside the click handlers.
        final SpecialTaskVal.SpecialTaskItemVal val = (SpecialTaskVal.SpecialTaskItemVal) mData;

        Uri uri = null;
        if (val.icon != null) {
            // Requests a 16dp by 16dp version of the icon stored on the server. With no icon, the
            // image view keeps whatever it showed before.
            uri = Uri.parse(QiniuApi.getImagePressUrl(QiniuApi.getQiniuServerURL() + val.icon, ScreenUtil.dpToPx(16.0F), ScreenUtil.dpToPx(16.0F)));
        }
        if (uri != null) {
            mViewBinding.titleImg.setImageURI(uri);
        }

        mViewBinding.titleDesc.setText(val.name);

        // reward_type "1" shows the gems text and "2" shows the coin text. Any other value leaves
        // the previous text in place.
        if (val.reward_type.equals("1")) {
            mViewBinding.publishCoin.setText(String.format(getResources().getString(R.string.creating_taskgems), val.reward_num));
        }
        if (val.reward_type.equals("2")) {
            mViewBinding.publishCoin.setText(String.format(getResources().getString(R.string.creating_taskcoin), val.reward_num));
        }
        // One control is shown per status: 0 shows the unfinished button, 1 the claim button, and
        // 2 the done mark with a check drawable and no text. Any other value leaves visibility as
        // it was.
        switch (val.status) {
            case 0:
                mViewBinding.publishUnfinish.setVisibility(VISIBLE);
                mViewBinding.publishLingqu.setVisibility(GONE);
                mViewBinding.getReward.setVisibility(GONE);
                break;
            case 1:
                mViewBinding.publishUnfinish.setVisibility(GONE);
                mViewBinding.publishLingqu.setVisibility(VISIBLE);
                mViewBinding.getReward.setVisibility(GONE);
                break;
            case 2:
                mViewBinding.publishUnfinish.setVisibility(GONE);
                mViewBinding.publishLingqu.setVisibility(GONE);
                mViewBinding.getReward.setVisibility(VISIBLE);
                mViewBinding.getReward.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.creation_ok), null, null, null);
                mViewBinding.getReward.setText("");
                break;
        }


        mViewBinding.publishUnfinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at click time, because getReward can change the status after this
                // handler was set.
                if (val.status == 0) {
                    // For jump_url J, task 5 and user 9 this builds
                    // J?task_id=5&user_id=9&mode=official.
                    StringBuilder url = new StringBuilder();
                    url.append(val.jump_url);
                    url.append("?");
                    url.append("task_id");
                    url.append("=");
                    url.append(val.task_id);
                    url.append("&");

                    url.append("user_id");
                    url.append("=");
                    url.append(SettingsManagement.getUserId());
                    url.append("&");

                    url.append("mode");
                    url.append("=");
                    url.append("OFFICIAL".toLowerCase(Locale.ROOT));

                    CreateUtils.trace(this, url.toString());
                    WebViewActivity.open(getContext(), val.name, url.toString());
                }
            }
        });

        mViewBinding.publishLingqu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mModel.GainTaskReward(val.task_id);
            }
        });
    }

    /**
     * 领取任务后刷新
     */
    public void getReward() {
        // Sets the shared item to status 2 and re-renders, which hides the claim button and shows
        // the done mark.
        SpecialTaskVal.SpecialTaskItemVal val = (SpecialTaskVal.SpecialTaskItemVal)mData;
        val.status = 2;
        init();
    }

    public SpecialTaskViewBinding getViewBinding() {
        return mViewBinding;
    }

    public Object getData() {
        return mData;
    }

    public void SetData(Object data) {
        mData = data;
        if (mData != null) {
            init();
        }
    }
}
