/*
 * Binds each TaskInfo row of the task list to a recycler item. setData sets the reward icon and
 * text, the task icon, the count and the action button from reward_type, type_id, status, item
 * view type and icon, then installs a click handler. That handler tests cases in a fixed order:
 * item view type 2 with a jump_url and status "0", then item view type 1, then type_id "15", then
 * status "1" or "0". Each case acts through an activity, a dialog or the TaskListItemClick
 * listener given to the constructor. The listener may be null, and every call to it is guarded.
 */
package com.evneren.gugu.module.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.my_task.TaskInfo;
import com.evneren.gugu.module.task.dialog.TaskComicShareDialog;
import com.evneren.gugu.module.task.dialog.TaskFollowDialog;
import com.evneren.gugu.module.task.dialog.TaskRewardCodeDialog;
import com.evneren.gugu.module.task.dialog.TaskShareChuman;
import com.evneren.gugu.module.task.dialog.TaskSubscribeOrLikeDialog;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.invite_activity.InviteActivity;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.web_h5.WebViewActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;

import java.util.Locale;

public class TaskListItem extends AbsSingleRecyclerRegister<TaskInfo> {

    /**
     * Receives row actions; may be null, in which case claims and dialog results are dropped
     * silently.
     */
    private TaskListItemClick mListener;

    /**
     * Callbacks raised by row clicks, several of them only from inside dialog completion callbacks
     * rather than from the click itself.
     */
    public interface TaskListItemClick {
        /**
         * Called when a status "1" row with item view type 2 is claimed.
         */
        void onClickSpecial(TaskInfo taskInfo);

        /**
         * Called when any other status "1" row is claimed, after its analytics event.
         */
        void onClickNormal(TaskInfo taskInfo);

        /**
         * Called when a task dialog for type_id "7", "9", "10", "11" or "16" reports completion.
         */
        void onClickSuccess(TaskInfo taskInfo);

        /**
         * Called directly, with no dialog, for type_id "12" and "17" rows in status "0".
         */
        void onClickTask(TaskInfo taskInfo);

        /**
         * Called when the reward-code dialog opened for a type_id "15" row reports success.
         */
        void onClickCodeSuccess();

        /**
         * Called when the type_id "10" dialog reports a new like count, after data.count has been
         * updated.
         */
        void onClickLike(TaskInfo taskInfo);
    }

    public TaskListItem(TaskListItemClick listener) {
        super(R.layout.coin_task_list_item);
        mListener = listener;
    }

    @Override
    public Class<? extends TaskInfo> getDataClass() {
        return TaskInfo.class;
    }

    @Override
    public BaseRecyclerHolder<TaskInfo> onCreateHolder(View view, int type) {
        return new TaskListHolder(view, type);
    }

    /**
     * Views named through getView are looked up in field initializers, which run after super(view,
     * type) returns. The tick and count views are looked up in the constructor body.
     */
    private class TaskListHolder extends BaseRecyclerHolder<TaskInfo> {
        private SimpleDraweeView mIcon = getView(R.id.icon);
        private TextView mTvTitle = getView(R.id.title);
        private TextView mTvReward = getView(R.id.reward);
        private TextView mBtn = getView(R.id.btn);
        private ImageView mIconTick;
        private TextView mTvCount;

        TaskListHolder(View view, int type) {
            super(view, type);
            this.mIconTick = view.findViewById(R.id.icon_tick);
            mTvCount = view.findViewById(R.id.tv_count);
        }

        @Override
        public void setData(final TaskInfo data) {
            super.setData(data);
            mTvTitle.setText(data.getName());
            Drawable drawable;
            // reward_type picks the reward icon; 13 yields no icon, and any unlisted value,
            // including 0, falls to the default box icon.
            switch (data.getReward_type()) {
                case 1:
                    drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.icon_diamond_26);

                    break;
                case 2:
                    drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.icon_coin_26);

                    break;
                case 3:
                    drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.icon_fzq_26);

                    break;

                case 4:
                    drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.icon_jz_26);

                    break;

                case 13:
                    drawable = null;
                    break;

                default:
                    drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.icon_box_26);

                    break;
            }
            // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
            // to its size first or nothing visible appears.
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTvReward.setCompoundDrawables(drawable, null, null, null);
                mTvReward.setText(data.getReward_num());
            } else {
                mTvReward.setCompoundDrawables(null, null, null, null);
                if (!TextUtils.isEmpty(data.reward_str)) {
                    mTvReward.setText(data.reward_str);
                } else {
                    mTvReward.setText("");
                }

            }

            // A type_id "15" row with reward_type 0 has its reward text replaced by a fixed label,
            // while keeping the default box icon chosen above.
            if ("15".equals(data.getType_id())) {
                if (data.getReward_type() == 0) {
                    mTvReward.setText("神秘宝箱");
                }
            }

            // The count is hidden by default and shown only for type_id "10"; resetting it here
            // stops a reused holder from showing a stale count.
            mTvCount.setVisibility(View.GONE);
            // type_id must be non-null, because a switch on a String calls hashCode; unlisted
            // types keep whatever icon the view already had unless data.icon replaces it below.
            switch (data.getType_id()) {
                case "6":    //充值
                    mIcon.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_cz));
                    break;

                case "7":  //分享作品
                    mIcon.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_share_task));
                    break;

                case "9":  //关注作者
                    mIcon.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_follow));
                    break;

                case "10":  //开通会员
                    mIcon.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_prime));
                    // For example count 2 and total_count 5 displays "2/5".
                    String countText = data.count + "/" + data.total_count;
                    mTvCount.setText(countText);
                    mTvCount.setVisibility(View.VISIBLE);
                    break;

                case "11":  //推荐作品
                    mIcon.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_tuijian));
                    break;

                case "12":  //占星
                    mIcon.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_zhanxing));
                    break;
                case "15":  //内测码（封测任务）
                    mIcon.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_box));
                    break;

                case "16":
                    mIcon.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_dingyue));
                    break;

                case "17":  //关注微信公众号
                    mIcon.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_wxgzh_44));
                    break;
            }
            // A server icon, when present, overrides the local icon picked above and is requested
            // at a 22 by 22 size.
            if (data.icon != null) {
                mIcon.setImageURI(QiniuUtil.fixQiniuServerUrl(data.icon, 22, 22));

            }

            switch (data.getStatus()) {
                case "0": //未完成 去完成
                    mBtn.setVisibility(View.VISIBLE);
                    mIconTick.setVisibility(View.GONE);
                    mBtn.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_fc6970));
                    mBtn.setText("去完成");
                    mBtn.setBackgroundResource(R.drawable.btn_style_2_2);
                    mBtn.setClickable(true);
                    // A pending type_id "11" row keeps the same colours and background but gets
                    // its own label.
                    if (data.getType_id().equals("11")) {
                        mBtn.setText("去安利");
                    }
                    break;

                case "1": //已完成 去领取
                    mBtn.setVisibility(View.VISIBLE);
                    mIconTick.setVisibility(View.GONE);
                    mBtn.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                    mBtn.setBackgroundResource(R.drawable.bg_fc6970_corner_30_border_fc6970);
                    mBtn.setText(itemView.getContext().getString(R.string.creating_lingqu));
                    mBtn.setClickable(true);
                    break;

                case "2": //已领取
                    mBtn.setVisibility(View.GONE);
                    mIconTick.setVisibility(View.VISIBLE);
                    break;
            }

            // Item view type 1 overrides the icon and the button look whatever the status. It does
            // not touch visibility, so a status "2" row keeps its button hidden.
            if (data.getItemViewType() == 1) {  //拿钻石
                mIcon.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_yaoqing));
                mBtn.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                mBtn.setBackgroundResource(R.drawable.bg_fc6970_corner_30_border_fc6970);
                mBtn.setText("拿钻石");
                mBtn.setClickable(true);
            }

            // type_id "15" rows reuse status values with their own meaning and overwrite the
            // button set by the status switch above. Status "1" and "2" re-show the button in
            // outline style, and status "3" switches to white text on a filled background.
            if (TextUtils.equals("15", data.getType_id())) {   //填写地址任务

                mBtn.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_fc6970));
                if ("1".equals(data.getStatus())) {
                    mBtn.setText("去填写");
                    mBtn.setVisibility(View.VISIBLE);
                    mIconTick.setVisibility(View.GONE);
                    mBtn.setBackgroundResource(R.drawable.btn_style_2_2);
                } else if ("2".equals(data.getStatus())) {
                    mBtn.setText("继续填写");
                    mBtn.setVisibility(View.VISIBLE);
                    mIconTick.setVisibility(View.GONE);
                    mBtn.setBackgroundResource(R.drawable.btn_style_2_2);
                } else if ("3".equals(data.getStatus())) {
                    mBtn.setText("填写收货地址");
                    mBtn.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                    mBtn.setBackgroundResource(R.drawable.bg_fc6970_corner_3_border_0);
                }
            }

            // A new listener is set on each bind so the closure always acts on the row's current
            // data.
            mBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For a pending item view type 2 row with a jump_url, the URL gets task_id,
                    // user_id and mode=official appended as a query string and opens in a web
                    // page. The string is built assuming jump_url has no query of its own yet.
                    if (data.getItemViewType() == 2 && data.jump_url != null && data.getStatus().equals("0")) {
                        String url = data.jump_url + "?task_id=" + data.task_id + "&user_id=" + SettingsManagement.getUserId() + "&mode=" + "OFFICIAL".toLowerCase(Locale.ROOT);
                        LogUtils.d(url);
                        WebViewActivity.open(itemView.getContext(), data.getName(),
                                url);
                        return;
                    }

                    // The analytics event depends on which activity hosts the list; any other host
                    // sends none, but the invite screen still opens.
                    if (data.getItemViewType() == 1) {//拿钻石
                        if (itemView.getContext() instanceof TaskNewActivity) {
                            AnalyticsUtil.trackEvent("w229");
                        } else if (itemView.getContext() instanceof TaskActivity) {
                            AnalyticsUtil.trackEvent("w236");
                        }

                        InviteActivity.open(new ContextProxy(itemView.getContext()));
                        return;
                    }

                    // type_id "15" rows are handled fully here and always return, so they never
                    // reach the generic claim or complete branches below. Status "1" and "2" both
                    // open the reward-code dialog with the row's obj_id, "3" opens jump_url, and
                    // any other status does nothing.
                    if (TextUtils.equals("15", data.getType_id())) {
                        if ("1".equals(data.getStatus())) {
                            AnalyticsUtil.trackEvent("w82");
                            gotoCodeReward(mBtn.getContext(), data.obj_id);
                        } else if ("2".equals(data.getStatus())) {
                            AnalyticsUtil.trackEvent("w83");
                            gotoCodeReward(mBtn.getContext(), data.obj_id);
                        } else if ("3".equals(data.getStatus())) {
                            GuguWebActivity.open(new ContextProxy(mBtn.getContext()), data.jump_url);
                        }
                        return;
                    }

                    // Generic claim: item view type 2 rows go to onClickSpecial without analytics,
                    // and all others send an event and go to onClickNormal.
                    if (data.getStatus().equals("1")) { //去领取
                        if (data.getItemViewType() == 2) {
                            if (mListener != null) {
                                mListener.onClickSpecial(data);
                            }
                        } else {
                            if (itemView.getContext() instanceof TaskNewActivity) {
                                AnalyticsUtil.trackEvent("w231", "task", data.getName());
                            } else if (itemView.getContext() instanceof TaskActivity) {
                                AnalyticsUtil.trackEvent("w235", "task", data.getName());
                            }
                            if (mListener != null) {
                                mListener.onClickNormal(data);
                            }
                        }
                    } else if (data.getStatus().equals("0")) {  //去完成
                        if (itemView.getContext() instanceof TaskNewActivity) {
                            AnalyticsUtil.trackEvent("w230", "task", data.getName());
                        } else if (itemView.getContext() instanceof TaskActivity) {
                            AnalyticsUtil.trackEvent("w234", "task", data.getName());
                        }
                        switch (data.getType_id()) {
                            case "6":    //充值

                                // Opens HomeActivity at tab index 4; FLAG_ACTIVITY_CLEAR_TOP
                                // reuses an existing HomeActivity in the task stack and removes
                                // the activities above it.
                                Intent intent = new Intent(view.getContext(), HomeActivity.class);
                                intent.putExtra("extra_index", 4);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                IntentUtil.startActivity(view.getContext(), intent);

                                break;

                            case "7":  //分享作品
                                // The listener hears about success only through the dialog's
                                // callback, not when the dialog is opened.
                                new TaskComicShareDialog.Builder(view.getContext()).setCallback(() -> {
                                    if (mListener != null) {
                                        mListener.onClickSuccess(data);
                                    }
                                }).build();
                                break;

                            case "9":  //关注作者
                                new TaskFollowDialog.Builder(view.getContext()).setCallback(() -> {
                                    if (mListener != null) {
                                        mListener.onClickSuccess(data);
                                    }
                                }).build();
                                break;

                            case "10":  //开通会员
                                // create() is used instead of build() so the like callback can be
                                // attached before show() is called.
                                TaskSubscribeOrLikeDialog subscribeOrLikeDialog = new TaskSubscribeOrLikeDialog.Builder(view.getContext()).setType(2).setCallback(() -> {
                                    if (mListener != null) {
                                        mListener.onClickSuccess(data);
                                    }
                                }).create();
                                subscribeOrLikeDialog.setLikeCallback(userLike -> {
                                    // The row's count is updated in place, so the next bind shows,
                                    // for example, "3/5" instead of "2/5".
                                    data.count = userLike;
                                    if (mListener != null) {
                                        mListener.onClickLike(data);
                                    }
                                });
                                subscribeOrLikeDialog.show();
                                break;

                            case "11":  //推荐作品
                                // The dialog is created first so the analytics ids matching the
                                // host activity can be set before it is shown.
                                TaskShareChuman shareChuman = new TaskShareChuman.Builder(view.getContext()).setCallback(() -> {
                                    if (mListener != null) {
                                        mListener.onClickSuccess(data);
                                    }
                                }).create();
                                if (itemView.getContext() instanceof TaskNewActivity) {
                                    shareChuman.setmAnalyticsId("w232");
                                    shareChuman.setmAnalyticsIdk("share");
                                } else if (itemView.getContext() instanceof TaskActivity) {
                                    shareChuman.setmAnalyticsId("w237");
                                    shareChuman.setmAnalyticsIdk("share");
                                }
                                shareChuman.show();
                                break;

                            case "12":  //占星
                                if (mListener != null) {
                                    mListener.onClickTask(data);
                                }
                                break;

                            case "16":
                                // Same dialog as type_id "10" but created with type 1 and without
                                // a like callback.
                                new TaskSubscribeOrLikeDialog.Builder(view.getContext()).setType(1).setCallback(() -> {
                                    if (mListener != null) {
                                        mListener.onClickSuccess(data);
                                    }
                                }).build();
                                break;

                            case "17":  //关注微信公众号
                                if (mListener != null) {
                                    mListener.onClickTask(data);
                                }
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the reward-code dialog for the given id, which callers pass from obj_id, and turns its
     * success callback into onClickCodeSuccess.
     */
    private void gotoCodeReward(Context context, String taskId) {
        new TaskRewardCodeDialog.Builder(context, taskId).setCallback(() -> {
            if (mListener != null) {
                mListener.onClickCodeSuccess();
            }
        }).build();
    }

}
