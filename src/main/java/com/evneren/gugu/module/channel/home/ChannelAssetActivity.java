/*
 * Shows a channel's wealth and its rewarders for the channel id given at launch. The presenter
 * loads a WealthInfoBean for the stored channel id and hands it back through resetData. resetData
 * fills the gem and coin counts, the horizontal avatar strip, the visibility of the edit and
 * author buttons, and the title bar's red point. The strip holds at most four rewarders followed
 * by one extra item whose user id is ITEM_BTN, drawn as an add or more button. The same load runs
 * again when another screen returns a result, or when a ChannelManageEvent carrying 2 arrives over
 * EventBus.
 */
package com.evneren.gugu.module.channel.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.generic.RoundingParams;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.data.model.channel.ChannelRewarderInfo;
import com.evneren.gugu.data.model.channel.WealthInfo;
import com.evneren.gugu.data.model.channel.WealthInfoBean;
import com.evneren.gugu.module.channel.home.presenter.ChannelAssetActivityPresenter;
import com.evneren.gugu.modules.channel.event.ChannelManageEvent;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelAssetActivity extends MvpActivity<ChannelAssetActivityPresenter>
        implements ChannelAssetActivityPresenter.View, View.OnClickListener {

    private OldBackTitleBar titleBar;

    private RecyclerView rvRewarder;

    private BaseRecyclerAdapter adapter;

    private TextView tvGoldDiamond;

    private TextView tvCoins;

    private TextView tvEdit;

    private TextView tvAuthor;

    private TextView tvGiveRewardHelp;

    private ComicLoadingWidget loadingWidget;

    /**
     * Sentinel user id for the trailing button item; the holder tells it apart from real rewarders
     * by comparing user ids with equals.
     */
    private final String ITEM_BTN = "-1";
    //当前频道ID
    private String channelId;

    /**
     * Member type from the launch intent, 2 when the extra is missing. The presenter reads it
     * through getCurMemberType, and type 1 shows the button in count cases where other types hide
     * it.
     */
    private int memberType;

    /**
     * The extra keys written here are the ones onCreate reads back, so both places must change
     * together.
     */
    public static void open(Context context, String channelId,int type) {
        Intent intent = new Intent(context, ChannelAssetActivity.class);
        intent.putExtra("extra_channel_id", channelId);
        intent.putExtra("extra_type",type);
        IntentUtil.startActivity(context,intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_asset);
        titleBar = (OldBackTitleBar) findViewById(R.id.titleBar);
        rvRewarder = (RecyclerView) findViewById(R.id.rv_rewarder);
        tvGoldDiamond = (TextView) findViewById(R.id.tv_gold_diamond);
        tvCoins = (TextView) findViewById(R.id.tv_coins);
        tvEdit = (TextView) findViewById(R.id.tv_edit);
        tvAuthor = (TextView) findViewById(R.id.tv_author);
        tvGiveRewardHelp = findViewById(R.id.tv_give_reward_help);
        loadingWidget = findViewById(R.id.loading);

        // OR-ing the underline flag into the current paint flags keeps any flags already set on
        // the help text.
        tvGiveRewardHelp.getPaint().setFlags(tvGiveRewardHelp.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        titleBar.setOnBackTitleListener(new OldBackTitleBar.OnBackTitleListener() {
            @Override
            public void onClickActionText(OldBackTitleBar titleBar, TextView textView) {
                super.onClickActionText(titleBar, textView);
                // The title bar's action text leads to the reward details through the presenter.
                getPresenter().onClickRewardDetails();
            }
        });

        tvEdit.setOnClickListener(this);
        tvAuthor.setOnClickListener(this);
        tvGiveRewardHelp.setOnClickListener(this);

        adapter = new BaseRecyclerAdapter();
        adapter.addRegister(new AbsSingleRecyclerRegister<ChannelRewarderInfo>(R.layout.item_channel_asset_icon) {
            @Override
            public Class getDataClass() {
                return ChannelRewarderInfo.class;
            }

            @Override
            public ChannelRewarderInfoHolder onCreateHolder(View view, int viewType) {
                return new ChannelRewarderInfoHolder(view, viewType);
            }
        });
        rvRewarder.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvRewarder.addItemDecoration(new RecyclerView.ItemDecoration() {
            // The gap in pixels is computed once, when the decoration is built: screen width less
            // 280dp, divided into four shares, one for each gap between five items. For example, a
            // 1080px screen at density 3 gives (1080 - 840) / 4 = 60px.
            float size = ((ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(280)) / 4f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item except the last gets the gap on its right, so no space is left after
                // the final item.
                if (parent.getChildAdapterPosition(view) < adapter.getItemCount() - 1) {
                    outRect.set(0, 0, (int) size, 0);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            }
        });
        rvRewarder.setAdapter(adapter);
        // A request is made only when the intent carries a non-empty channel id; otherwise
        // channelId stays null and nothing is loaded here.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("extra_channel_id"))) {
            channelId = getIntent().getStringExtra("extra_channel_id");
            getPresenter().requestData(channelId);
        }
        memberType = getIntent().getIntExtra("extra_type",2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each helper is handed every result, and either callback reloads the channel's data
        // without looking at the Boolean it receives.
        ChannelGrantAwardActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean isSuc) {
                getPresenter().requestData(channelId);
            }
        });

        ChannelAllRewarderActivity.handleChooseOnResult(requestCode,resultCode,data, new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean isSuc) {
                getPresenter().requestData(channelId);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The guard matters because onStart runs each time the screen returns. Unregistering
        // happens only in onDestroy, so events still arrive while other screens cover this one.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(ChannelManageEvent event) {
        // Only an Integer payload equal to 2 triggers a reload; ChannelEditorContributeActivity
        // posts exactly that just before it finishes.
        if (event.data instanceof Integer && (Integer) (event.data) == 2) {
            getPresenter().requestData(channelId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @NonNull
    @Override
    protected ChannelAssetActivityPresenter createPresenter() {
        return new ChannelAssetActivityPresenter(this);
    }

    @Override
    public void resetData(WealthInfoBean data) {
        // is_rewarder must be exactly 1 to show the edit and author buttons, and any positive
        // log_unread count lights the red point.
        resetRewarderList(data.getRewarder_list());
        resetWealthInfo(data.getWealth_info());
        showRewardBtn(data.getIs_rewarder() == 1);
        showTabActionUnread(data.getLog_unread() > 0);
    }

    @Override
    public int getCurMemberType() {
        return memberType;
    }

    @Override
    public void showTabActionUnread(boolean isUnread) {
        titleBar.showRedPoint(isUnread);
    }

    @Override
    public void resetRewarderList(List<ChannelRewarderInfo> list) {
        // Old items are cleared first, so the strip is rebuilt rather than appended to.
        adapter.clearData();
        List<ChannelRewarderInfo> temp = new ArrayList<>();
        // Lists of five or more are cut to their first four. The resulting item counts are: 0
        // rewarders give 1 item, 3 give 4, and both 4 and 7 give 5.
        temp.addAll(list.size() >= 5 ? list.subList(0, 4) : list);
        ChannelRewarderInfo btn = new ChannelRewarderInfo();
        btn.setUser_id(ITEM_BTN);/*用ID=-1代表“更多”/“添加”按钮*/
        temp.add(btn);
        // All items were replaced, so a full refresh is requested rather than per-item updates.
        adapter.addDataList(temp);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void resetWealthInfo(WealthInfo wealthInfo) {
        // Both amounts pass through StringUtils.formatUnit before display.
        tvGoldDiamond.setText(StringUtils.formatUnit(wealthInfo.getGems()));
        tvCoins.setText(StringUtils.formatUnit(wealthInfo.getCoins()));
    }

    @Override
    public void showRewardBtn(boolean isShow) {
        tvEdit.setVisibility(isShow ? View.VISIBLE : View.GONE);
        tvAuthor.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading() {
        // The loading, fail and empty states share one widget and differ only in the first
        // argument to setComicLoading. Each leaves the widget visible until closeLoading hides it.
        loadingWidget.setComicLoading(0, 0, 0);
        loadingWidget.setVisibility(View.VISIBLE);

    }

    @Override
    public void closeLoading() {
        loadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingFail() {
        loadingWidget.setComicLoading(1, 0, 0);
        loadingWidget.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadEmpty() {
        loadingWidget.setComicLoading(2, 0, 0);
        loadingWidget.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit:
                getPresenter().onClickRewardEditor();
                break;
            case R.id.tv_author:
                getPresenter().onClickRewardAuthor();
                break;
            case R.id.tv_give_reward_help:
                getPresenter().onClickRewardHelp();
                break;
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Binds one strip item: either a real rewarder's avatar, with a border coloured by type, or
     * the trailing button, whose look depends on the item count and memberType.
     */
    private class ChannelRewarderInfoHolder extends BaseRecyclerHolder<ChannelRewarderInfo> implements View.OnClickListener {

        private UserAvatar ivIcon;
        /**
         * A 1dp border converted to pixels once per holder and used only for real rewarders.
         */
        private int borderWidth;
        public ChannelRewarderInfoHolder(View itemView, int type) {
            super(itemView, type);
            ivIcon = getView(R.id.iv_icon);
            ivIcon.setOnClickListener(this);
            borderWidth = ScreenUtil.dpToPx(1);
        }

        @Override
        public void setData(ChannelRewarderInfo data) {
            super.setData(data);
            boolean isBtn = ITEM_BTN.equals(data.getUser_id());
            if (isBtn) {
                // The button's look is chosen from the adapter's item count, which right after
                // resetRewarderList is the kept rewarders plus one. Count 2 (one rewarder) shows
                // the add icon for memberType 1 only. Counts above 4 show the more icon for every
                // type. Counts 1, 3 and 4 show the more icon for memberType 1 and hide the button
                // otherwise.
                if (adapter.getItemCount() == 2 || adapter.getItemCount() >4) {
                    ivIcon.setVisibility(View.VISIBLE);
                    if(adapter.getItemCount() == 2){
                        if(memberType == 1) {
                            ivIcon.setPlaceHolderImage(R.drawable.icon_add_90);
                            ivIcon.setUserAvatar(false, UriUtil.getUriForResourceId(R.drawable.icon_add_90));
                        }else{
                            ivIcon.setVisibility(View.GONE);
                        }
                    }else if(adapter.getItemCount() > 4){
                        ivIcon.setPlaceHolderImage(R.drawable.icon_more_100);
                        ivIcon.setUserAvatar(false, UriUtil.getUriForResourceId(R.drawable.icon_more_100));
                    }
                } else {
                    if(memberType == 1) {
                        ivIcon.setVisibility(View.VISIBLE);
                        ivIcon.setPlaceHolderImage(R.drawable.icon_more_100);
                        ivIcon.setUserAvatar(false, UriUtil.getUriForResourceId(R.drawable.icon_more_100));
                    }else{
                        ivIcon.setVisibility(View.GONE);
                    }
                }
                // Identity -1 and a zero-width transparent border keep the button plain, while
                // still clipping it to a circle like the avatars.
                ivIcon.setIdentity(-1);
                RoundingParams p = RoundingParams.fromCornersRadius(5f);
                p.setBorder(getResources().getColor(R.color.color_transparent_100),0);
                p.setRoundAsCircle(true);
                ivIcon.getSdvAvatar().getHierarchy().setRoundingParams(p);
            } else {
                ivIcon.setVisibility(View.VISIBLE);
                // The avatar is requested at 50 by 50 through TPUtil.parseImg and marked VIP only
                // when is_vip is 1.
                ivIcon.setUserAvatar(data.getIs_vip() == 1, TPUtil.parseImg(data.getAvatar(),50,50));
                ivIcon.setIdentity(data.getIdentityLevel());
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                // Type 1 gets the color_ffc71c border and every other type gets color_e2e2e2, both
                // borderWidth wide.
                roundingParams.setBorder(data.getType() == 1 ? getResources().getColor(R.color.color_ffc71c) : getResources().getColor(R.color.color_e2e2e2), borderWidth);
                roundingParams.setRoundAsCircle(true);
                ivIcon.getSdvAvatar().getHierarchy().setRoundingParams(roundingParams);
            }
        }

        @Override
        public void onClick(View v) {
            // The sentinel id decides the action: the button goes to the presenter's more flow,
            // and any other item passes its own rewarder to onClickIcon.
            boolean isBtn = ITEM_BTN.equals(getData().getUser_id());
            if (isBtn) {
                getPresenter().onClickMore();
            } else {
                getPresenter().onClickIcon(getData());
            }
        }
    }

}
