package com.evneren.gugu.module.subscribe.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.data.model.subscribed.ConcernUserInfo;
import com.evneren.gugu.data.model.subscribed.ConcernUserMessage;
import com.evneren.gugu.module.subscribe.SubscribedUserInfoActivity;
import com.evneren.gugu.module.subscribe.data.ConcernHeaderData;
import com.evneren.gugu.modules.another.self.AnotherSelfActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;

import java.util.List;

/**
 * 关注头部View
 */
public class ConcernHeaderView extends FrameLayout {

    public interface OnActionListener{
        /**
         * 头部背景图点击
         * @param userInfo 用户信息
         */
        void onUserBgClick(@Nullable UserInfo userInfo);

        /**
         * 未读消息点击
         * @param message 消息
         */
        void onUnreadMessageClick(@NonNull ConcernUserMessage message);
    }



    private SimpleDraweeView userBgView;
    private TextView nickname;
    private UserAvatar avatar;
    private View messageView;
    private UserAvatar messageAvatar;
    private TextView messageText;
    private View splitView;
    private View missView;
    private OnActionListener mOnActionListener;
    private BaseRecyclerAdapter mAdapter;

    public ConcernHeaderView(Context context) {
        this(context, null);
    }

    public ConcernHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConcernHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_item_concer_header,this);
        userBgView = (SimpleDraweeView) findViewById(R.id.user_header_bg);
        nickname = (TextView) findViewById(R.id.user_nickname);
        avatar = (UserAvatar) findViewById(R.id.user_avatar);
        messageView = findViewById(R.id.messageView);
        messageAvatar = (UserAvatar) findViewById(R.id.message_user_avatar);
        messageText = (TextView) findViewById(R.id.message_text);
        splitView = findViewById(R.id.split_line);
        missView = findViewById(R.id.miss_concern_view);
        mAdapter = new BaseRecyclerAdapter();
        mAdapter.addRegister(new ItemRegister());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.user_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0,0,dp2px(15),0);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(mAdapter);
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

    public void setUiData(ConcernHeaderData data){
        if(data == null){
            return;
        }

        final ConcernUserInfo userInfo = data.userInfo;
        if(userInfo != null){

            final UserInfo user = userInfo.userInfo;
            if(user == null){
                userBgView.setImageURI((Uri)null);
                nickname.setText("-");
                avatar.setUserAvatar(false,(Uri)null);
                avatar.setIdentity(-1);
                avatar.setOnClickListener(null);
            }else{
                if(!TextUtils.isEmpty(user.concernImageUrl)){
                    userBgView.getHierarchy().setOverlayImage(new ColorDrawable(Color.argb(76,0,0,0)));
                    userBgView.setImageURI(TPUtil.parseImg(user.concernImageUrl,375,185));
                }else{
                    userBgView.getHierarchy().setOverlayImage(null);
                    userBgView.setImageURI(Uri.EMPTY);
                }
                nickname.setText(user.nickname);
                avatar.setUserAvatar(user.isVip == 1,TPUtil.parseImg(user.avatar,62,62));
                avatar.setIdentity(user.identityLevel);
                avatar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnotherSelfActivity.open(getContext());
                    }
                });
            }

            userBgView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnActionListener != null){
                        mOnActionListener.onUserBgClick(user);
                    }
                }
            });

            final ConcernUserMessage message = userInfo.message;
            if(message != null && message.unreadNum > 0){
                messageView.setVisibility(View.VISIBLE);
                messageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mOnActionListener != null){
                            mOnActionListener.onUnreadMessageClick(message);
                        }
                    }
                });
                if(message.userInfo != null){
                    messageAvatar.setUserAvatar(message.userInfo.isVip == 1,TPUtil.parseImg(message.userInfo.avatar,30,30));
                    messageAvatar.setIdentity(message.userInfo.identityLevel);
                }
                messageText.setText(message.unreadNum+"条新消息");
            }else{
                messageView.setVisibility(View.GONE);
            }
        }

        final List<ConcernUserMessage> mayMissedMessage = data.mayMissedMessage;
        if(mayMissedMessage == null || mayMissedMessage.isEmpty()){
            missView.setVisibility(View.GONE);
            splitView.setBackgroundColor(Color.WHITE);
        }else{
            splitView.setBackgroundColor(Color.parseColor("#f2f2f2"));
            missView.setVisibility(View.VISIBLE);
            mAdapter.clearData();
            mAdapter.addDataList(mayMissedMessage);
            mAdapter.notifyDataSetChanged();
        }
    }

    private class ViewHolder extends BaseRecyclerHolder<ConcernUserMessage>{

        private UserAvatar avatar;
        private TextView redDot;

        ViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            avatar = (UserAvatar)itemView.findViewById(R.id.user_avatar);
            redDot = (TextView)itemView.findViewById(R.id.unread_dot);
        }

        @Override
        public void setData(final ConcernUserMessage data) {
            super.setData(data);
            if(data != null){
                final UserInfo user = data.userInfo;
                if(user != null){
                    avatar.setUserAvatar(user.isVip == 1, TPUtil.parseImg(user.avatar, 42, 42));
                    avatar.setIdentity(user.identityLevel);
                    avatar.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mAdapter != null && mAdapter.getData() != null){
                                final int index = mAdapter.getData().indexOf(data);
                                data.dotCleared = true;
                                mAdapter.getData().set(index,data);
                                mAdapter.notifyItemChanged(index);
                            }
                            SubscribedUserInfoActivity.open(v.getContext(), user.id, user.nickname, data.unreadNum);
                        }
                    });
                }else{
                    avatar.setUserAvatar(false, (Uri)null);
                    avatar.setIdentity(-1);
                }

                if(data.dotCleared){
                    redDot.setVisibility(View.GONE);
                }else if(data.unreadNum > 0){
                    final String text = data.unreadNum > 99 ? "99+" : data.unreadNum + "";
                    redDot.setText(text);
                    redDot.setVisibility(View.VISIBLE);
                }else{
                    redDot.setVisibility(View.GONE);
                }
            }
        }
    }

    private class ItemRegister extends AbsSingleRecyclerRegister<ConcernUserMessage> {
        ItemRegister() {
            super(R.layout.recycler_item_miss_user_avatar);
        }

        @Override
        public Class<? extends ConcernUserMessage> getDataClass() {
            return ConcernUserMessage.class;
        }

        @Override
        public BaseRecyclerHolder<ConcernUserMessage> onCreateHolder(View itemView, int viewType) {
            return new ViewHolder(itemView, viewType);
        }
    }

    private int dp2px(int dp){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics());
    }
}
