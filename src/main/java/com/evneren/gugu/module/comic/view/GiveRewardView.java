/*
 * A white, vertical reward block for one comic: it shows a reward button when the user id in
 * SettingsManagement differs from the comic's author id, and a row holding up to three top gift
 * givers from the comic's gift rank. The row also gets a count bubble when more than three people
 * gave. setUiData fills both parts from one Comics object and rebuilds the row each time. Taps are
 * only reported through the OnItemActionListener, and each tap checks for it first, so setListener
 * can be called before or after setUiData.
 */
package com.evneren.gugu.module.comic.view;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.model.gift.GiftRank;
import com.evneren.gugu.modules.user.view.UserAvatar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class GiveRewardView extends LinearLayout{

    /**
     * Read at tap time rather than captured when the row is built, so a listener set later still
     * gets taps from rows built earlier.
     */
    private OnItemActionListener listener;

    private ImageView ivReward;
    private ImageView ivEmpty;
    /**
     * Holds the rank avatars and the count bubble that setRewardUser builds in code. It is emptied
     * on every rebind.
     */
    private LinearLayout llRewardUser;

    public GiveRewardView(Context context) {
        this(context, null);
    }

    public GiveRewardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Padding and background are set before inflating. onViewCreated must run after inflate,
     * because the view lookups it does return null until the layout has been added to this view.
     */
    public GiveRewardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        setPadding(0,0,0, ScreenUtil.dpToPx(15));
        inflate(context, R.layout.view_give_reward, this);
        onViewCreated();
    }

    @CallSuper
    private void onViewCreated() {
        ivReward = (ImageView) findViewById(R.id.iv_reward);
        ivEmpty = (ImageView) findViewById(R.id.iv_empty);
        llRewardUser = (LinearLayout) findViewById(R.id.ll_reward_user);
    }

    @CallSuper
    public void setUiData(@NonNull Comics comics) {
        // If the ids match, the reward button is hidden and gets no click handler. Otherwise a new
        // handler replaces any earlier one, so rebinding never stacks click handlers on the
        // button.
        if (SettingsManagement.getUserId().equals(comics.getAuthor_id())){
            ivReward.setVisibility(GONE);
        }else {
            ivReward.setVisibility(VISIBLE);
            ivReward.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener!=null){
                        // The comic id is numeric in the model and is passed on as a string.
                        listener.doRewardToUser(comics.getNickname(),comics.getAuthor_id(),String.valueOf(comics.getComic_id()));
                    }
                }
            });
        }
        setRewardUser(comics);
    }

    public void setListener(OnItemActionListener listener){
        this.listener = listener;
    }

    private void setRewardUser(Comics comics){
        // Without this, each setUiData call would append another set of avatars after the previous
        // ones.
        llRewardUser.removeAllViews();
        if (comics.getGift_rank() != null && comics.getGift_rank().getGift_rank() != null
                && comics.getGift_rank().getGift_rank().size() > 0){
            final List<GiftRank.Rank> list = comics.getGift_rank().getGift_rank();
            ivEmpty.setVisibility(View.GONE);
            for (int i = 0; i < list.size(); i++) {
                // Entries after the third are never drawn. Their count only shows through the
                // bubble, which uses total_gift_people rather than the list size.
                if (i<3){
                    // 外层布局
                    FrameLayout flRank = new FrameLayout(getContext());
                    // Each rank is a 40x50 dp frame. Its right margin of 15 dp or 0 is chosen
                    // below, so that only gaps between items appear, never one after the last
                    // item.
                    LayoutParams layoutParams = new LayoutParams(
                            ScreenUtil.dpToPx(40),
                            ScreenUtil.dpToPx(50));
                    // 排名
                    ImageView rankIcon = new ImageView(getContext());
                    rankIcon.setLayoutParams(new ViewGroup.LayoutParams(
                            ScreenUtil.dpToPx(20), ScreenUtil.dpToPx(20)));
                    // Example: with a list of 2 entries, gold gets a 15 dp gap because the list
                    // size is over 1, and silver gets 0 because the list size is not over 2, so
                    // nothing trails the last avatar.
                    if (i == 0) {
                        rankIcon.setImageResource(R.drawable.ranking_gold_50);
                        if (list.size() > 1){
                            layoutParams.setMargins(0,0, ScreenUtil.dpToPx(15),0);
                        }else {
                            layoutParams.setMargins(0,0,0,0);
                        }
                    } else if (i == 1) {
                        rankIcon.setImageResource(R.drawable.ranking_sliver_50);
                        if (list.size() > 2){
                            layoutParams.setMargins(0,0,ScreenUtil.dpToPx(15),0);
                        }else {
                            layoutParams.setMargins(0,0,0,0);
                        }
                    } else if (i == 2) {
                        rankIcon.setImageResource(R.drawable.ranking_copper_50);
                        // The copper slot looks at total_gift_people instead of the list size,
                        // because what may follow it is the count bubble, which appears on exactly
                        // the same condition.
                        if (comics.getGift_rank().getTotal_gift_people() > 3){
                            layoutParams.setMargins(0,0,ScreenUtil.dpToPx(15),0);
                        }else {
                            layoutParams.setMargins(0,0,0,0);
                        }
                    }
                    flRank.setLayoutParams(layoutParams);
                    // 头像
                    UserAvatar sdvAvatar = new UserAvatar(getContext());
                    FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(
                            ScreenUtil.dpToPx(40),
                            ScreenUtil.dpToPx(50));
                    // The 5 dp top offset drops the 40x50 avatar below the frame's top edge. The
                    // 20x20 rank icon stays at the frame's top-left corner, so it overlaps the
                    // avatar.
                    layoutParams1.setMargins(0,ScreenUtil.dpToPx(5),0,0);
                    sdvAvatar.setLayoutParams(layoutParams1);
                    sdvAvatar.setUserAvatar(false, TPUtil.parseImg(list.get(i).getAvatar(), 40, 40));
                    sdvAvatar.setIdentity(list.get(i).getIdentityLevel());
                    RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
                    roundingParams.setBorder(getResources().getColor(R.color.color_e2e2e2), ScreenUtil.dpToPx(0.5f));
                    // Setting roundAsCircle turns the rounded-corner params into a circular crop,
                    // drawn with a 0.5 dp border.
                    roundingParams.setRoundAsCircle(true);
                    sdvAvatar.getSdvAvatar().getHierarchy().setRoundingParams(roundingParams);
                    flRank.addView(sdvAvatar);
                    // The rank icon is added after the avatar so the frame draws it on top.
                    flRank.addView(rankIcon);
                    llRewardUser.addView(flRank);

                    // Tapping anywhere on the row reports the group id. throttleFirst passes the
                    // first tap in each 300 ms window and drops the rest, which stops double taps
                    // from opening the same screen twice.
                    RxView.clicks(llRewardUser).throttleFirst(300, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Object>() {
                                @Override
                                public void accept(Object o) throws Exception {
                                    if (listener!=null){
                                        listener.onClickMore(comics.getGroup_id());
                                    }
                                }
                            });

                    // The bubble can only appear after the third avatar, because i is 2 only then,
                    // and only when more than three people gave.
                    if ((comics.getGift_rank().getTotal_gift_people() > 3) && (i == 2)){
                        TextView textView = new TextView(getContext());
                        LayoutParams layoutParams5 = new LayoutParams(
                                ScreenUtil.dpToPx(40),
                                ScreenUtil.dpToPx(40));
                        layoutParams5.setMargins(0,ScreenUtil.dpToPx(5),0,0);
                        textView.setLayoutParams(layoutParams5);
                        textView.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                        // Example: a total of 150 shows "99+", while a total of 4 shows "4".
                        if (comics.getGift_rank().getTotal_gift_people() > 99){
                            textView.setText("99+");
                        }else {
                            textView.setText(String.valueOf(comics.getGift_rank().getTotal_gift_people()));
                        }
                        textView.setBackgroundResource(R.drawable.pic_number);
                        textView.setGravity(Gravity.CENTER);
                        llRewardUser.addView(textView);
                        RxView.clicks(textView).throttleFirst(300, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Object>() {
                                    @Override
                                    public void accept(Object o) throws Exception {
                                        if (listener!=null){
                                            listener.onClickMore(comics.getGroup_id());
                                        }
                                    }
                                });
                    }
                    // A copy of i is needed because the anonymous Consumer can only capture a
                    // final local. Each avatar then reports the user id of its own rank entry.
                    final int finalI = i;
                    RxView.clicks(sdvAvatar).throttleFirst(300, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Object>() {
                                @Override
                                public void accept(Object o) throws Exception {
                                    if (listener!=null){
                                        listener.onClickRewardUser(list.get(finalI).getUser_id());
                                    }
                                }
                            });
                }
            }
        }else {
            // The placeholder is shown when the rank object or its list is null or empty. The row
            // was already emptied above, so it is left blank.
            ivEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The host implements these three callbacks: one to start a reward to the author, one to open
     * a giver's profile by user id, and one to open the full list by group id.
     */
    public interface OnItemActionListener{
        void doRewardToUser(String nickname,String user_id,String comic_id);
        void onClickRewardUser(String userId);
        void onClickMore(String groupId);
    }
}
