/*
 * Shows one club reward box: the current user's reward, how much of the box has been claimed and
 * when it expires, and the list of members who drew from it. refresh() builds a single request
 * from the intent extras and sends it, and onSuccess only stores the parsed ClubGiftBoxDetail.
 * initData renders that detail and is called only from the overridden loading hooks. On a
 * first-time open, the loading UI is a GiftBoxDialog, and its dismissal triggers initData;
 * otherwise the base loading dialog is used and initData runs straight after it closes. Reward
 * type 2 is displayed as diamonds, and any other type as gold coins.
 */
package com.evneren.gugu.modules.club.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.LoadingCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.StatusLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.club.model.ClubGiftBoxDetail;
import com.evneren.gugu.modules.club.widget.GiftBoxDialog;
import com.evneren.gugu.modules.user.activity.MyWealthActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.common.HtmlStringBuilder;

public class GiftBoxActivity extends BaseActivity {

    private StatusLayout slContent;
    private ImageView ivLight;
    private TextView tvMsg;
    private TextView tvGiftCount;
    private TextView tvDesc;
    private TextView tvStatus;

    private ListView lvUser;

    private Request request;

    private ClubGiftBoxDetail clubGiftBoxDetail;

    private BackTitleBar titleBarView;

    private UserAdapter adapter;

    /**
     * Link target embedded in the "wealth" link; a clicked link equal to it opens
     * MyWealthActivity.
     */
    private final String ACTION = "action://wealth";

    /**
     * A single builder is reused for the status line and then the description. It is cleared
     * before each use, so build() must run before the next clear().
     */
    private HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();

    private GiftBoxDialog giftBoxDialog;

    //是否是第一次打开
    private boolean isFirstTime = false;

    /**
     * Time the gift dialog was last shown, used for its 2000 ms minimum display.
     */
    private long showLoadingTime = 0;

    /**
     * False from the request's onStart until its onFinally; the gift dialog may close only while
     * this is true.
     */
    private boolean isRequestFinish = false;

    public static void open(Fragment fragment, String transactionIndex, boolean isFirstTime) {
        Intent intent = new Intent(fragment.getActivity(), GiftBoxActivity.class);
        intent.putExtra("extra_data", transactionIndex);
        intent.putExtra("extra_is_first", isFirstTime);
        // Request code 1005. The result is set to RESULT_OK only when a first-time view shows a
        // positive user reward.
        fragment.startActivityForResult(intent, 1005);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because the request callbacks touch slContent.
        initView();
        refresh();
    }

    @Override
    public void showLoadingDialog() {
        if (isFirstTime) {
            // The dialog is created only once, and its dismiss listener is what renders the data
            // on the first-time path. Every show also schedules a dismiss attempt 2000 ms later.
            if (giftBoxDialog == null) {
                giftBoxDialog = new GiftBoxDialog(this);
                giftBoxDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        initData();
                    }
                });
            }
            showLoadingTime = System.currentTimeMillis();
            giftBoxDialog.show();
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the request is still running at this point, the check below keeps the
                    // dialog open; only a later dismissLoadingDialog call can close it.
                    dismissLoadingDialog();
                }
            },2000);
        } else {
            super.showLoadingDialog();
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if (isFirstTime) {
            if (giftBoxDialog != null && giftBoxDialog.isShowing()) {
                // Both conditions must hold. For example, a request ending at 500 ms leaves the
                // dialog up until the 2000 ms runnable. A request ending at 3000 ms has already
                // passed 2000 ms, so a call at that time closes it.
                if (isRequestFinish && System.currentTimeMillis() - showLoadingTime >= 2000) {
                    giftBoxDialog.dismiss();
                }
            }
        } else {
            super.dismissLoadingDialog();
            // After a failed first request clubGiftBoxDetail is still null, so initData does
            // nothing and the error state set in onFail stays visible.
            initData();
        }
    }

    private void initView() {
        setContentView(R.layout.activity_gift_box);
        titleBarView = ((BackTitleBar) findViewById(R.id.title_bar));
        titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        slContent = ((StatusLayout) findViewById(R.id.sl_status_layout));
        ivLight = (ImageView) findViewById(R.id.iv_light);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        tvGiftCount = (TextView) findViewById(R.id.tv_gift_count);
        tvDesc = (TextView) findViewById(R.id.tv_comic_name);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        lvUser = (ListView) findViewById(R.id.lv_user);

        slContent.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                refresh();
            }
        });
        
        // The screen starts in the loading state until the request callbacks switch it.
        slContent.setLoading(0, 0);
    }

    private void initData() {
        if (clubGiftBoxDetail != null) {
            // The server's flag overrides the intent extra from here on.
            isFirstTime = (clubGiftBoxDetail.getFirst_time() == 1);
            htmlStringBuilder.setLinkClickable(tvDesc, new HtmlStringBuilder.IOnClickLink() {
                @Override
                public void onClickLink(View view, String link) {
                    if (ACTION.equals(link)) {
                        MyWealthActivity.open(GiftBoxActivity.this);
                    }
                }
            });
            htmlStringBuilder.clear();
            // Status line: the claimed percentage, followed by either an expired notice or the
            // remaining amount with its icon and a red expiry date.
            htmlStringBuilder.appendStr("已领取").appendStr(clubGiftBoxDetail.getReward_info().getDrawn_percent()).appendStr("，");
            if (clubGiftBoxDetail.getReward_type() == 2) {
                titleBarView.setTitle(R.string.gift_box_diamond);
                tvGiftCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reward_diamonds_60, 0, 0, 0);
                // An end-time string of "0" is treated as expired.
                if ("0".equals(clubGiftBoxDetail.getReward_info().getEnd_time_format())) {
                    htmlStringBuilder.appendColorStr("#FC6970", "已过期");
                } else {
                    htmlStringBuilder.appendStr("剩余钻石").appendDrawable(R.drawable.icon_diamond_24)
                            .appendStr(clubGiftBoxDetail.getReward_info().getReward_percent()).appendStr("。")
                            .appendColorStr("#FC6970", "将在" + clubGiftBoxDetail.getReward_info().getEnd_time_format() + "过期");
                }
            } else {
                titleBarView.setTitle(R.string.gift_box_gold);
                tvGiftCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reward_coin_60, 0, 0, 0);
                if ("0".equals(clubGiftBoxDetail.getReward_info().getEnd_time_format())) {
                    htmlStringBuilder.appendColorStr("#FC6970", "已过期");
                } else {
                    htmlStringBuilder.appendStr("剩余金币").appendDrawable(R.drawable.icon_coin_24)
                            .appendStr(clubGiftBoxDetail.getReward_info().getReward_percent()).appendStr("。")
                            .appendColorStr("#FC6970", "将在" + clubGiftBoxDetail.getReward_info().getEnd_time_format() + "过期");
                }
            }

            tvStatus.setText(htmlStringBuilder.build());
            tvGiftCount.setText(String.valueOf(clubGiftBoxDetail.getUser_reward()));
            // With a positive reward, the description links to the wealth page, and a first-time
            // view also sets the result and shows the light and congratulation. With zero or less,
            // an expired message matching the reward type is shown and the description is hidden.
            if (clubGiftBoxDetail.getUser_reward() > 0) {
                if (isFirstTime) {
                    setResult(RESULT_OK);
                    ivLight.setVisibility(View.VISIBLE);
                    tvMsg.setText(R.string.congratulation_get_gift);
                    tvMsg.setVisibility(View.VISIBLE);
                } else {
                    ivLight.setVisibility(View.GONE);
                    tvMsg.setVisibility(View.GONE);
                }
                htmlStringBuilder.clear();
                htmlStringBuilder.appendStr("奖励已发放，可在").appendLink("财富", ACTION).appendStr("查看");
                tvDesc.setText(htmlStringBuilder.build());
                tvDesc.setVisibility(View.VISIBLE);
            } else {
                if (clubGiftBoxDetail.getReward_type() == 2) {
                    tvMsg.setText("已过期，未获得钻石");
                } else {
                    tvMsg.setText("已过期，未获得金币");
                }
                tvMsg.setVisibility(View.VISIBLE);
                tvDesc.setVisibility(View.GONE);
            }
            // The adapter reads clubGiftBoxDetail directly, so later renders only need a notify
            // once it exists.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new UserAdapter();
                lvUser.setAdapter(adapter);
            }
            slContent.setNormal();
        }
    }

    private void refresh() {
        // The request is built only once, reading the extras at that time. Retries from the error
        // layout resend that same request, and isFirstTime is not reset from the extra on them.
        if (request == null && getIntent() != null) {
            String transactionIndex = getIntent().getStringExtra("extra_data");
            isFirstTime = getIntent().getBooleanExtra("extra_is_first", false);
            request = Request.build("?m=Api&c=ClubShop&a=getClubRewardDetail")
                    .setMethod(1)
                    .addBodyParams("club_id", SettingsManagement.getComicClubId())
                    .addBodyParams("transaction_index", transactionIndex)
                    .setRequestCallback(new LoadingCallback(this) {
                        @Override
                        protected void onStart() {
                            // Reset before super.onStart, so the 2-second check treats the new
                            // request as pending.
                            isRequestFinish = false;
                            super.onStart();
                            // A first-time open shows the custom status view instead of the
                            // loading one.
                            if (isFirstTime) {
                                slContent.setCustom(0, 0);
                            } else {
                                slContent.setLoading(0, 0);
                            }
                        }

                        @Override
                        protected void onSuccess(ApiResult result) {
                            clubGiftBoxDetail = result.getSuccess(ClubGiftBoxDetail.class);
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {
                            slContent.setError(0, 0);
                        }

                        @Override
                        protected void onFinally() {
                            // Set before super.onFinally, so any dismissLoadingDialog call from
                            // that point on may close the gift dialog.
                            isRequestFinish = true;
                            super.onFinally();
                        }
                    });
        }
        request.sendRequest();

    }

    private class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports no rows until the detail and its draw list both exist.
            if (clubGiftBoxDetail == null || clubGiftBoxDetail.getDraw_list() == null) {
                return 0;
            }
            return clubGiftBoxDetail.getDraw_list().size();
        }

        @Override
        public Object getItem(int i) {
            return clubGiftBoxDetail.getDraw_list().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            UserHolder holder;
            // Reuses the holder stored in a recycled row's tag and creates a new one only for a
            // fresh row.
            if (view != null) {
                holder = (UserHolder) view.getTag();
            } else {
                holder = new UserHolder(viewGroup);
                view = holder.getRoot();
            }

            holder.setData(clubGiftBoxDetail.getDraw_list().get(i));
            return view;
        }
    }

    private class UserHolder {

        private View root;
        private UserAvatar sdvAvatar;
        private TextView tvUsername;
        private TextView tvReward;

        private ClubGiftBoxDetail.ClubGiftRewardUser data;

        public UserHolder(ViewGroup viewGroup) {
            root = getLayoutInflater().inflate(R.layout.item_gift_box_user_record, viewGroup, false);
            sdvAvatar = (UserAvatar) root.findViewById(R.id.ua_avatar);
            tvUsername = (TextView) root.findViewById(R.id.tv_user_name);
            tvReward = (TextView) root.findViewById(R.id.tv_count);

            // The tag lets getView recover this holder when the row is reused.
            root.setTag(this);
        }

        public View getRoot() {
            return root;
        }

        public void setData(ClubGiftBoxDetail.ClubGiftRewardUser data) {
            sdvAvatar.setAvatar(TPUtil.parseAvatarForSize30(data.getUser_avatar()));
            sdvAvatar.setIdentity(data.getIdentityLevel());
            tvUsername.setText(data.getUser_name());
            tvReward.setText(String.valueOf(data.getReward_num()));
            // The icon follows the reward type of the whole box: 2 means diamond, anything else
            // means coin.
            if (clubGiftBoxDetail.getReward_type() == 2) {
                tvReward.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_diamond_24, 0, 0, 0);
            } else {
                tvReward.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_coin_24, 0, 0, 0);
            }
        }
    }
}
