/*
 * Shows a panel of daily tasks, with each task's coin reward and state taken from a
 * UserNewTaskInfo, and lets the user open sign-in or claim a finished task's reward. The layout is
 * inflated and every label is looked up once at construction. setData then fills the coin labels
 * and switches each row between its unfinished, claimable and done look. Entries 4 through 10 of
 * the task list feed seven fixed rows: sign-in, publish, share, comment, attention, praise and
 * recommend. A claim click sends that entry's type id through UserTask_ReceiveApi, which calls
 * back into this view to animate the coins on the clicked view.
 */
package com.evneren.gugu.widget.daily;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.SignInActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.users.UserTask_ReceiveApi;
import com.evneren.gugu.model.userpackage.TaskInfo;
import com.evneren.gugu.model.userpackage.UserNewTaskInfo;
import com.evneren.gugu.utils.AnimationUtil;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.util.List;

/**
 * Acts as its own click listener for all claim and sign-in views, and as the callback target of
 * UserTask_ReceiveApi, so both clicks and server replies come back to this one object.
 */
public class DailyTodayTaskView extends LinearLayout implements View.OnClickListener, UserTask_ReceiveApi.IUserTask_ReceiveCallBack {

    /**
     * Created in initNavigation with this view as its callback, so every reply lands in the
     * onUserTaskReceive methods below.
     */
    private UserTask_ReceiveApi    userTask_receiveApi;

    /**
     * Assigned only by setData; onClick reads entries 5 to 10 from it, so claim buttons should
     * only be reachable after setData has run.
     */
    private List<TaskInfo>         task_info;

    /**
     * Reward labels, one per row, filled by setCoin from entries 4 to 10 in this order.
     */
    private TextView               signin_coin;
    private TextView               publish_coin;
    private TextView               share_coin;
    private TextView               comment_coin;
    private TextView               attention_coin;
    private TextView               praise_coin;
    private TextView               recommend_coin;

    /**
     * State labels: signin and signin_finish swap for the sign-in row, and each *_unfinish label
     * shows either the unfinished text or the done icon for its row.
     */
    private TextView               signin;
    private TextView               publish_unfinish;
    private TextView               share_unfinish;
    private TextView               recommend_unfinish;
    private TextView               comment_unfinish;
    private TextView               attention_unfinish;
    private TextView               praise_unfinish;
    private TextView               signin_finish;

    /**
     * Claim buttons, shown only while a row's status is 1; clicking one starts the receive request
     * for that row's task.
     */
    private TextView               publish_lingqu;
    private TextView               share_lingqu;
    private TextView               comment_lingqu;
    private TextView               attention_lingqu;
    private TextView               praise_lingqu;
    private TextView               recommend_lingqu;

    /**
     * All three constructors end in initNavigation, so the view is fully wired whether it is built
     * in code or inflated from XML.
     */
    public DailyTodayTaskView(Context context) {
        super(context);
        initNavigation();
    }

    public DailyTodayTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNavigation();
    }

    public DailyTodayTaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initNavigation();
    }

    /**
     * Inflates include_daily_task_view with this view as the parent and attaches the children, so
     * the findViewById calls below search the inflated children directly.
     */
    private void initNavigation() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_daily_task_view, this);
        signin_coin = (TextView) findViewById(R.id.signin_coin);
        publish_coin = (TextView) findViewById(R.id.publish_coin);
        share_coin = (TextView) findViewById(R.id.share_coin);
        comment_coin = (TextView) findViewById(R.id.comment_coin);
        attention_coin = (TextView) findViewById(R.id.attention_coin);
        praise_coin = (TextView) findViewById(R.id.praise_coin);
        recommend_coin = (TextView) findViewById(R.id.recommend_coin);
        signin = (TextView) findViewById(R.id.signin);
        publish_unfinish = (TextView) findViewById(R.id.publish_unfinish);
        share_unfinish = (TextView) findViewById(R.id.share_unfinish);
        recommend_unfinish = (TextView) findViewById(R.id.recommend_unfinish);
        comment_unfinish = (TextView) findViewById(R.id.comment_unfinish);
        attention_unfinish = (TextView) findViewById(R.id.attention_unfinish);
        praise_unfinish = (TextView) findViewById(R.id.praise_unfinish);
        signin_finish = (TextView) findViewById(R.id.signin_finish);
        publish_lingqu = (TextView) findViewById(R.id.publish_lingqu);
        share_lingqu = (TextView) findViewById(R.id.share_lingqu);
        comment_lingqu = (TextView) findViewById(R.id.comment_lingqu);
        attention_lingqu = (TextView) findViewById(R.id.attention_lingqu);
        praise_lingqu = (TextView) findViewById(R.id.praise_lingqu);
        recommend_lingqu = (TextView) findViewById(R.id.recommend_lingqu);

        // Must come after the lookups above, since it sets listeners on the fields they assign.
        initListener();

        // The API object needs a Context, so it is built here rather than at field declaration.
        userTask_receiveApi = new UserTask_ReceiveApi(getContext(), this);
    }

    /**
     * Both sign-in views get listeners because either one may be visible, depending on the sign-in
     * status set in setStatus.
     */
    private void initListener() {
        signin.setOnClickListener(this);
        publish_lingqu.setOnClickListener(this);
        share_lingqu.setOnClickListener(this);
        comment_lingqu.setOnClickListener(this);
        attention_lingqu.setOnClickListener(this);
        praise_lingqu.setOnClickListener(this);
        recommend_lingqu.setOnClickListener(this);
        signin_finish.setOnClickListener(this);
    }

    /**
     * Fills the seven reward labels from list entries 4 to 10 through the creating_taskcoin format
     * string. For example, if entry 6 has reward_num 15, share_coin shows that string with 15
     * filled in. The list must have at least 11 entries, or get throws IndexOutOfBoundsException.
     */
    public void setCoin(List<TaskInfo> task_info) {
        signin_coin.setText(String.format(getResources().getString(R.string.creating_taskcoin), task_info.get(4).getReward_num()));
        publish_coin.setText(String.format(getResources().getString(R.string.creating_taskcoin), task_info.get(5).getReward_num()));
        share_coin.setText(String.format(getResources().getString(R.string.creating_taskcoin), task_info.get(6).getReward_num()));
        comment_coin.setText(String.format(getResources().getString(R.string.creating_taskcoin), task_info.get(7).getReward_num()));
        attention_coin.setText(String.format(getResources().getString(R.string.creating_taskcoin), task_info.get(8).getReward_num()));
        praise_coin.setText(String.format(getResources().getString(R.string.creating_taskcoin), task_info.get(9).getReward_num()));
        recommend_coin.setText(String.format(getResources().getString(R.string.creating_taskcoin), task_info.get(10).getReward_num()));
    }

    /**
     * Stores the list for later clicks, then refreshes rewards and states. Calling it again
     * redraws every row, because setStatus resets each view it touches.
     */
    public void setData(UserNewTaskInfo u) {
        task_info = u.getTask_info();
        setCoin(task_info);
        setStatus(task_info);
    }

    /**
     * Walks the seven rows with the same offset of 4 that setCoin uses, so row i reads entry i +
     * 4. Status 0 shows the unfinished label, 1 shows the claim button, and 2 shows the done icon.
     * Any other number leaves that row as it was.
     */
    private void setStatus(List<TaskInfo> task_info) {
        for (int i = 0; i < 7; i++) {
            // The status arrives as a string and is parsed here. A non-numeric value throws
            // NumberFormatException and stops the loop, leaving later rows unchanged. For example,
            // i = 3 reads entry 7, the comment task.
            int singstatus = Integer.parseInt(task_info.get(i + 4).getStatus());
            switch (i) {
                // The sign-in row has no claim state: it handles only 0, which shows the signin
                // button, and 2, which shows the done view. Status 1 falls to default and changes
                // nothing.
                case 0:
                    switch (singstatus) {
                        case 0:
                            signin.setVisibility(View.VISIBLE);
                            signin_finish.setVisibility(View.GONE);
                            break;
                        case 2:
                            signin.setVisibility(View.GONE);
                            signin_finish.setVisibility(View.VISIBLE);
                            // The done icon is placed on the left with no text, so the row shows
                            // only the check drawable.
                            signin_finish.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.creation_ok), null, null, null);
                            signin_finish.setText("");
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (singstatus) {
                        case 0:
                            publish_unfinish.setVisibility(View.VISIBLE);
                            publish_lingqu.setVisibility(View.GONE);
                            // Clears any icon left from an earlier status-2 render, because
                            // setData can run more than once on the same view.
                            publish_unfinish.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            // Restores the unfinished text, which status 2 blanks out.
                            publish_unfinish.setText(getResources().getString(R.string.creating_unfinish));
                            break;
                        // Hides the state label so the claim button takes its place; the label's
                        // icon and text are kept for the next status change.
                        case 1:
                            publish_unfinish.setVisibility(View.GONE);
                            publish_lingqu.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            publish_unfinish.setVisibility(View.VISIBLE);
                            publish_lingqu.setVisibility(View.GONE);
                            publish_unfinish.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.creation_ok), null, null, null);
                            // Text is emptied so the icon alone marks the task as done.
                            publish_unfinish.setText("");
                            break;
                        default:
                            break;
                    }
                    break;
                // Share, comment, attention, praise and recommend repeat the publish pattern
                // exactly, each with its own label and claim button pair.
                case 2:
                    switch (singstatus) {
                        case 0:
                            share_unfinish.setVisibility(View.VISIBLE);
                            share_lingqu.setVisibility(View.GONE);
                            share_unfinish.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            share_unfinish.setText(getResources().getString(R.string.creating_unfinish));
                            break;
                        case 1:
                            share_unfinish.setVisibility(View.GONE);
                            share_lingqu.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            share_unfinish.setVisibility(View.VISIBLE);
                            share_lingqu.setVisibility(View.GONE);
                            share_unfinish.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.creation_ok), null, null, null);
                            share_unfinish.setText("");
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    switch (singstatus) {
                        case 0:
                            comment_unfinish.setVisibility(View.VISIBLE);
                            comment_lingqu.setVisibility(View.GONE);
                            comment_unfinish.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            comment_unfinish.setText(getResources().getString(R.string.creating_unfinish));
                            break;
                        case 1:
                            comment_unfinish.setVisibility(View.GONE);
                            comment_lingqu.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            comment_unfinish.setVisibility(View.VISIBLE);
                            comment_lingqu.setVisibility(View.GONE);
                            comment_unfinish.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.creation_ok), null, null, null);
                            comment_unfinish.setText("");
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    switch (singstatus) {
                        case 0:
                            attention_unfinish.setVisibility(View.VISIBLE);
                            attention_lingqu.setVisibility(View.GONE);
                            attention_unfinish.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            attention_unfinish.setText(getResources().getString(R.string.creating_unfinish));
                            break;
                        case 1:
                            attention_unfinish.setVisibility(View.GONE);
                            attention_lingqu.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            attention_unfinish.setVisibility(View.VISIBLE);
                            attention_lingqu.setVisibility(View.GONE);
                            attention_unfinish.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.creation_ok), null, null, null);
                            attention_unfinish.setText("");
                            break;
                        default:
                            break;
                    }
                    break;
                case 5:
                    switch (singstatus) {
                        case 0:
                            praise_unfinish.setVisibility(View.VISIBLE);
                            praise_lingqu.setVisibility(View.GONE);
                            praise_unfinish.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            praise_unfinish.setText(getResources().getString(R.string.creating_unfinish));
                            break;
                        case 1:
                            praise_unfinish.setVisibility(View.GONE);
                            praise_lingqu.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            praise_unfinish.setVisibility(View.VISIBLE);
                            praise_lingqu.setVisibility(View.GONE);
                            praise_unfinish.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.creation_ok), null, null, null);
                            praise_unfinish.setText("");
                            break;
                        default:
                            break;
                    }
                    break;
                case 6:
                    switch (singstatus) {
                        case 0:
                            recommend_unfinish.setVisibility(View.VISIBLE);
                            recommend_lingqu.setVisibility(View.GONE);
                            recommend_unfinish.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            recommend_unfinish.setText(getResources().getString(R.string.creating_unfinish));
                            break;
                        case 1:
                            recommend_unfinish.setVisibility(View.GONE);
                            recommend_lingqu.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            recommend_unfinish.setVisibility(View.VISIBLE);
                            recommend_lingqu.setVisibility(View.GONE);
                            recommend_unfinish.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.creation_ok), null, null, null);
                            recommend_unfinish.setText("");
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Handles sign-in and claim taps. Claims use the same list index as the row's reward label, so
     * the type id and reward sent match what the row displays.
     */
    @Override
    public void onClick(View v) {
        String type_id;
        switch (v.getId()) {
            // There is no break here, so a tap on signin_finish falls into the signin case and
            // opens the same sign-in flow.
            case R.id.signin_finish:
                /*
                 * 签到后带着参数下个页面
                 */
            case R.id.signin:
                /*
                 * 签到
                 */
                if (Settings.isRegistered()) {
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A355);
                    Bundle bundle = new Bundle();
                    // Passes the stored CHUMANDAY and DAY settings to SignInActivity through the
                    // bundle under its sign-in keys.
                    bundle.putString(Constants.KEY_SIGNIN_CHUMANDAY, Settings.getVal(Constants.CHUMANDAY));
                    bundle.putString(Constants.KEY_SIGNIN_DAY, Settings.getVal(Constants.DAY));
                    SignInActivity.open(getContext(), bundle);
                } else {
                    TPUtil.open(getContext(), true);
                }
                break;
            case R.id.publish_lingqu:
                /*
                 * 发布新图片
                 */
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A356);
                // The view id is passed along with the type id and reward so the success callback
                // can find the clicked button again with findViewById.
                type_id = task_info.get(5).getType_id();
                userTask_receiveApi.getReceiveTask(type_id, R.id.publish_lingqu, task_info.get(5).getReward_num());
                break;
            case R.id.share_lingqu:
                /*
                 * 分享
                 */
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A357);
                type_id = task_info.get(6).getType_id();
                userTask_receiveApi.getReceiveTask(type_id, R.id.share_lingqu, task_info.get(6).getReward_num());
                break;
            case R.id.comment_lingqu:
                /*
                 * 发表评论
                 */
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A359);
                type_id = task_info.get(7).getType_id();
                userTask_receiveApi.getReceiveTask(type_id, R.id.comment_lingqu, task_info.get(7).getReward_num());
                break;
            case R.id.attention_lingqu:
                /*
                 * 关注
                 */
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A358);
                type_id = task_info.get(8).getType_id();
                userTask_receiveApi.getReceiveTask(type_id, R.id.attention_lingqu, task_info.get(8).getReward_num());
                break;
            case R.id.praise_lingqu:
                /*
                 * 点赞
                 */
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A360);
                type_id = task_info.get(9).getType_id();
                userTask_receiveApi.getReceiveTask(type_id, R.id.praise_lingqu, task_info.get(9).getReward_num());
                break;
            case R.id.recommend_lingqu:
                /*
                 * 推荐制作人
                 */
                type_id = task_info.get(10).getType_id();
                userTask_receiveApi.getReceiveTask(type_id, R.id.recommend_lingqu, task_info.get(10).getReward_num());
                break;
            default:
                break;
        }
    }

    /**
     * The id is the view id handed to getReceiveTask, and _coins must be a decimal integer string,
     * or parseInt throws NumberFormatException.
     */
    @Override
    public void onUserTaskReceiveSuccess(int id, String _coins) {
        AnimationUtil animationUtil = new AnimationUtil(getContext());
        // The cast holds because every id passed to getReceiveTask above belongs to a TextView
        // claim button.
        animationUtil.coinsShow(Integer.parseInt(_coins), (TextView) findViewById(id));
        // The reply does not refresh the rows here; they keep their look until setData runs again.
        ReceiverUtils.sendReceiver(9, null);
    }

    /**
     * A service error changes nothing in the view, so the claim button stays visible and can be
     * tapped again.
     */
    @Override
    public void onUserTaskReceiveServiceError() {

    }

    /**
     * A network failure is ignored the same way, with no change to any row.
     */
    @Override
    public void onUserTaskReceiveNetworkError(HttpException error, String msg) {

    }
}
