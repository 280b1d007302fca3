/*
 * Shows a channel's members as one scrolling list split into titled sections. A presenter supplies
 * the data and decides what taps on the title action, a row or a row's add/remove button do.
 * onCreate builds the adapter, reads the channel id and member type from the launch intent, then
 * asks the presenter for data. The presenter answers through the View callbacks resetData,
 * showLoading, closeLoading and showLoadingFail, which all work on the one shared adapter. A
 * ChannelManageEvent carrying Integer 1, or the adapter's retry callback, repeats the same
 * request.
 */
package com.evneren.gugu.module.channel.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.data.model.channel.ChannelMember;
import com.evneren.gugu.module.channel.home.presenter.ChannelAllRecMemberActivityPresenter;
import com.evneren.gugu.modules.channel.event.ChannelManageEvent;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelAllRecMemberActivity extends MvpActivity<ChannelAllRecMemberActivityPresenter>
    implements ChannelAllRecMemberActivityPresenter.View{

    /**
     * Starts the screen with a plain intent and expects no result back. The extra keys used here
     * must match the ones onCreate reads.
     */
    public static void open(Context context, String channelId, int memberType){
        Intent intent = new Intent(context, ChannelAllRecMemberActivity.class);
        intent.putExtra("extra_channel_id", channelId);
        intent.putExtra("extra_type", memberType);
        context.startActivity(intent);
    }

    private OldBackTitleBar backTitleBar;
    private RecyclerView rvContent;

    private TextView tvHint;

    /**
     * Built once in configRecyclerView and handed to the presenter through getAdapter. It holds
     * header placeholders and ChannelMember rows side by side, and each kind is bound by its own
     * register.
     */
    private EmptyRecyclerAdapter adapter;

    /**
     * Placeholder types for the two section headers. The header binder compares against
     * TYPE_TITLE_REWARDER and labels any other value as the second section.
     */
    private final int TYPE_TITLE_REWARDER = 0;
    private final int TYPE_TITLE_EDIT = 1;
    
    /**
     * Taken from the launch intent, or 3 when the extra is absent. Only the value 1 shows the
     * title action text and the per-row add/remove button.
     */
    private int curMemberType;
    private String channelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channel_all_rewarder);
        backTitleBar = (OldBackTitleBar)findViewById(R.id.titleBar);
        rvContent = (RecyclerView)findViewById(R.id.rv_list);
        tvHint = (TextView) findViewById(R.id.tv_hint);

        // The adapter must exist before requestData below, because the presenter's callbacks write
        // straight into it.
        configRecyclerView();

        backTitleBar.setTitle(R.string.channel_all_rec_member_tab_title);

        tvHint.setText(R.string.activity_channel_all_rec_member_hint_text);
        channelId = getIntent().getStringExtra("extra_channel_id");
        curMemberType = getIntent().getIntExtra("extra_type", 3);

        backTitleBar.showActionText(curMemberType == 1);
        backTitleBar.setOnBackTitleListener(new OldBackTitleBar.OnBackTitleListener() {
            @Override
            public void onClickActionText(OldBackTitleBar view, TextView textView) {
                super.onClickActionText(view, textView);
                getPresenter().onClickAction();
            }
        });

        // Initial load. Every refresh path in this class repeats this exact call, with 0 as the
        // second argument.
        getPresenter().requestData(channelId, 0);
    }

    @Override
    protected void onStart() {
        // onStart can run several times before onDestroy, so the isRegistered check keeps the
        // activity from being registered twice.
        super.onStart();
        // register for ChannelManageEvent.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * 收到ChannelManageEvent刷新通知时，重新请求数据.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(ChannelManageEvent data){
        // Only an Integer payload equal to 1 triggers a reload, and a null or any other payload is
        // ignored. The instanceof test also keeps the unboxing cast from failing.
        if(data.data != null && data.data instanceof Integer
                && (int)data.data  == 1){
            //refresh.
            getPresenter().requestData(channelId, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Because unregistering happens only here, refresh events still reach the activity while
        // it is stopped, but not after it is destroyed.
        super.onDestroy();
        // unregister ChannelManageEvent.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Rebuilds the whole list. It adds the first header and manageList, then a second header and
     * otherList only when otherList has entries. For example, two managers and an empty otherList
     * give 3 rows; two managers and three others give 7 rows (header, 2, header, 3).
     */
    @Override
    public void resetData(List<ChannelMember> manageList, List<ChannelMember> otherList) {
        adapter.clearData();
        adapter.addData(new PlaceHolderData(TYPE_TITLE_REWARDER));
        adapter.addDataList(manageList);
        if(otherList != null && otherList.size() > 0){
            adapter.addData(new PlaceHolderData(TYPE_TITLE_EDIT));
            adapter.addDataList(otherList);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getCurMemberType() {
        return curMemberType;
    }

    @Override
    public EmptyRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void showLoading() {
        adapter.setEmpty(0,0,0);
    }

    @Override
    public void closeLoading() {
        adapter.cancelEmpty();
    }

    @Override
    public void showLoadingFail() {
        // Differs from showLoading only in the first argument. A retry from the adapter reaches
        // the OnLoadingAgainListener set in configRecyclerView.
        adapter.setEmpty(1,0,0);
    }

    @NonNull
    @Override
    protected ChannelAllRecMemberActivityPresenter createPresenter() {
        return new ChannelAllRecMemberActivityPresenter(this);
    }

    private void configRecyclerView() {
        adapter = new EmptyRecyclerAdapter();
        // Header rows bind PlaceHolderData to item_title. They are styled and labelled only when
        // the row's root view is a TextView; otherwise only the transparent background is applied.
        adapter.addRegister(new AbsSingleRecyclerRegister(R.layout.item_title) {
            @Override
            public Class getDataClass() {
                return PlaceHolderData.class;
            }

            @Override
            public void bindData(BaseRecyclerHolder holder, Object data) {
                super.bindData(holder, data);
                holder.itemView.setBackgroundResource(R.color.trans);
                if(data instanceof PlaceHolderData ){
                    PlaceHolderData placeHolderData = (PlaceHolderData)data;
                    if(holder.itemView instanceof TextView){
                        TextView tvTitle = (TextView) holder.itemView;
                        tvTitle.setTextColor(getResources().getColor(R.color.color_666666));
                        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f);
                        if(placeHolderData.getPlaceHolderType() == TYPE_TITLE_REWARDER){
                            tvTitle.setText(R.string.channel_all_rec_member_tab_title);
                        }else {
                            tvTitle.setText(R.string.activity_channel_all_rewarder_more_edit);
                        }
                    }
                }
            }
        });
        // Member rows use ChannelItemHolder, an inner class that reads this activity's
        // curMemberType and presenter.
        adapter.addRegister(new AbsSingleRecyclerRegister<ChannelMember>(R.layout.item_channel_all_rewarder) {
            @Override
            public Class<? extends ChannelMember> getDataClass() {
                return ChannelMember.class;
            }

            @Override
            public BaseRecyclerHolder<ChannelMember> onCreateHolder(View view, int viewType) {
                return new ChannelItemHolder(view,viewType);
            }
        });
        // The retry path repeats the initial request for the same channel.
        adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                getPresenter().requestData(channelId, 0);
            }
        });
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        // Adds a 1dp gap below every row, headers included.
        rvContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, 0, ScreenUtil.dpToPx(1f));
            }
        });
        rvContent.setHasFixedSize(true);
        rvContent.setAdapter(adapter);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Holder for one member row. A single listener serves both the whole row and the button and
     * tells them apart by view identity.
     */
    private class ChannelItemHolder extends BaseRecyclerHolder<ChannelMember> implements View.OnClickListener {

        private UserAvatar uaAvatar;
        private TextView tvName;
        private UserLevelView ulvLevel;
        private TextView tvSign;
        private ImageView ivBtn;

        private ChannelItemHolder(View itemView, int viewType) {
            super(itemView, viewType);
            uaAvatar = getView(R.id.userAvatar);
            tvName = getView(R.id.tv_name);
            tvSign = getView(R.id.tv_sign);
            ulvLevel = getView(R.id.user_level);
            ivBtn = getView(R.id.iv_btn);
            ivBtn.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(ChannelMember item) {
            super.setData(item);
            uaAvatar.setUserAvatar(item.getIs_vip() == 1, TPUtil.parseAvatarForSize30(item.getAvatar()));
            uaAvatar.setIdentity(item.getIdentityLevel());
            tvName.setText(item.getNickname());
            ulvLevel.setLevel(item.getUserLevel());
            setUserType(item);
        }

        private void setUserType(ChannelMember item) {
            // Holders are recycled, so the badge and button state are set again for each item
            // instead of kept from the previous one.
            ivBtn.setVisibility(View.VISIBLE);
            // Type 1 always gets the channel_editor badge and no button. Other types hide the
            // badge first, and type 4 then shows the channel_editor_second badge. For example,
            // type 4 with curMemberType 1 and is_recommend 0 shows that badge plus the add icon;
            // with curMemberType 3 the button is hidden.
            if (item.getType() != 1) {
                tvSign.setVisibility(View.GONE);
                if(curMemberType == 1){
                    ivBtn.setVisibility(View.VISIBLE);
                    ivBtn.setImageResource(item.getIs_recommend() == 1 ?
                            R.drawable.icon_member_delete:R.drawable.icon_add_40);
                }else {
                    ivBtn.setVisibility(View.GONE);
                }
                if(item.getType() == 4){
                    tvSign.setVisibility(View.VISIBLE);
                    tvSign.setText(R.string.channel_editor_second);
                    tvSign.setBackgroundResource(R.drawable.bg_comic_club_administrator);
                }
            } else {
                ivBtn.setVisibility(View.GONE);
                tvSign.setText(R.string.channel_editor);
                tvSign.setVisibility(View.VISIBLE);
                tvSign.setBackgroundResource(R.drawable.bg_comic_club_president);
            }
        }

        @Override
        public void onClick(View v) {
            // A row tap opens the member through onClickIcon. A button tap with is_recommend 1
            // asks to remove, otherwise to add, matching the icon chosen in setUserType.
            if(v == itemView){
                getPresenter().onClickIcon(getData());
            }else if(v == ivBtn){
                if(getData().getIs_recommend() == 1){
                    getPresenter().onClickRemove(getData());
                }else {
                    getPresenter().onClickAdd(getData());
                }
            }
        }
    }
}
