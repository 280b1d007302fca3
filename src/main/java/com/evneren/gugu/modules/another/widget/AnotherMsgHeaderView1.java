/*
 * Header view for another user's profile page. The constructor inflates the layout, caches its
 * child views and applies the theme background, and setData then fills every field from one
 * UserProfile. fansCount is kept as a field so updateFansCount can adjust the shown total after a
 * follow or unfollow without reloading the profile. setFollows and setFans share one
 * SpannableStringBuilder and one size span, clearing both before each use. A window-insets
 * listener pushes the "more" view below the status bar.
 */
package com.evneren.gugu.modules.another.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.user.UserProfile;
import com.evneren.gugu.data.model.user.transfer.user;
import com.evneren.gugu.libraries.common.TypeParseUtil;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.im.contact.apply.ApplyAsFriendActivity;
import com.evneren.gugu.modules.theme.manager.UiThemeManager;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

public class AnotherMsgHeaderView1 extends RelativeLayout implements UiThemeManager.IUserInfoBgImg {
    protected TextView name, flower, fans, intro, btn_chat;
    protected View more;
    protected UserAvatar userAvatar;
    protected UserLevelView userLevel;
    protected View btn_layout;
    protected View unfollowView;
    protected View followView;
    protected SimpleDraweeView mSdvBg;
    private ImageView gender;
    /**
     * Last fan total from setData, changed by one per follow or unfollow; it may go below zero,
     * but setFans only ever shows a value floored at zero.
     */
    private long fansCount;

    /**
     * Shared by setFollows and setFans and created lazily by whichever runs first; each one clears
     * text and spans before refilling.
     */
    private SpannableStringBuilder mBuilder;
    private CharacterStyle mSpan;
    /**
     * Insets from the last applied pass; null until the first pass, which onAttachedToWindow uses
     * to decide whether to request one.
     */
    private WindowInsetsCompat mLastInsets;

    public AnotherMsgHeaderView1(Context context) {
        this(context, null);
    }

    public AnotherMsgHeaderView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnotherMsgHeaderView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        setupForInsets();
    }


    /**
     * The listener is only registered on API 21 and up, so on older versions "more" keeps its
     * layout margin.
     */
    private void setupForInsets() {
        if (Build.VERSION.SDK_INT >= 21) {
            ViewCompat.setOnApplyWindowInsetsListener(this, new android.support.v4.view.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    return AnotherMsgHeaderView1.this.setWindowInsets(insets);
                }
            });
        }
    }

    /**
     * Only updates the margin when the insets differ from the last ones, which avoids a layout
     * request on repeated identical passes. For example, a 24px status bar sets a 24px top margin
     * on "more". The insets are returned as they came.
     */
    private WindowInsetsCompat setWindowInsets(WindowInsetsCompat insets) {
        if (!objectEquals(mLastInsets, insets)) {
            mLastInsets = insets;
            LayoutParams lp = (LayoutParams) more.getLayoutParams();
            lp.topMargin = insets.getSystemWindowInsetTop();
            more.setLayoutParams(lp);
        }
        return insets;
    }

    /**
     * Null-safe equality: two nulls are equal, and a null never equals a non-null value.
     */
    private boolean objectEquals(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks for an insets pass when none has arrived yet, for example when the view is attached
        // after the window's first dispatch.
        if (mLastInsets == null) {
            ViewCompat.requestApplyInsets(this);
        }
    }

    private void init() {
        View view = View.inflate(getContext(), R.layout.view_another_header_msg_1, this);
        name = (TextView) view.findViewById(R.id.user_name);
        flower = (TextView) view.findViewById(R.id.user_flower);
        fans = (TextView) view.findViewById(R.id.user_fans);
        intro = (TextView) view.findViewById(R.id.user_des);
        gender = (ImageView) view.findViewById(R.id.user_gender);
        more = view.findViewById(R.id.more);
        userAvatar = (UserAvatar) view.findViewById(R.id.user_avatar);
        userLevel = (UserLevelView) view.findViewById(R.id.user_level);
        followView = view.findViewById(R.id.user_follow);
        unfollowView = view.findViewById(R.id.user_unfollow);
        mSdvBg = (SimpleDraweeView) view.findViewById(R.id.bg);
        btn_layout = view.findViewById(R.id.btn_layout);
        btn_chat = (TextView) view.findViewById(R.id.btn_chat);

        // Runs after the lookups because the theme callback sets a background on the parent of
        // "more", which must already be found.
        changeTheme();
    }

    public void changeTheme() {
        UiThemeManager.getInstance().setUserInfoBg(this);
    }

    public View getUnfollowView() {
        return unfollowView;
    }

    public View getFollowView() {
        return followView;
    }

    public View getMore() {
        return more;
    }

    /**
     * Returns the image view inside the avatar widget, not the avatar widget itself.
     */
    public SimpleDraweeView getIcon() {
        return userAvatar.getSdvAvatar();
    }

    /**
     * Fills the header from a loaded profile. Background and avatar are only set when their URLs
     * are non-null, so a null leaves whatever image was there before. Empty nickname and intro
     * fall back to fixed placeholder texts.
     */
    public void setData(final UserProfile userInfo) {
        fansCount = userInfo.fansCount;

        final user profile = userInfo.profile;

        if (profile.background_img != null) {
            // The background URL is sized for a 375 by 274 dp area, converted to pixels for this
            // screen.
            mSdvBg.setImageURI(TPUtil.parseImgUrl(profile.background_img, ScreenUtil.dpToPx(375f), ScreenUtil.dpToPx(274f), 0));
        }

        if (profile.avatar != null) {
            userAvatar.setUserAvatar(profile.is_vip == 1, TPUtil.parseAvatarForSize(profile.avatar, TPUtil.IMAGE_SIZE_70));
        }

        userLevel.setLevel(profile.userLevel);

        String nickname = profile.nickname;
        if (TPUtil.isStrEmpty(nickname)) {
            nickname = "无名氏";
        }
        name.setText(nickname);

        setFans(userInfo.fansCount);

        setFollows(profile);

        String intro = profile.intro;
        if (TPUtil.isStrEmpty(intro)) {
            intro = "ta好像没有想说的";
        }
        this.intro.setText(intro);
        // A sex value of 1 picks the male icon; any other number picks the female icon.
        setGender(Integer.parseInt(profile.sex));

        setFollowState(TypeParseUtil.parseInt(userInfo.hasFollow));

        // This check runs after setFollowState, so on the user's own profile it hides the follow
        // buttons that setFollowState just made visible.
        if (userInfo.profile.user_id.equals(SettingsManagement.getUserId())) {
            followView.setVisibility(INVISIBLE);
            unfollowView.setVisibility(INVISIBLE);
            btn_chat.setVisibility(INVISIBLE);
        } else {
            btn_chat.setVisibility(VISIBLE);
        }

        // Friends get a chat button that opens a one-to-one chat. Others get a greeting button
        // that records a tracking event and opens the friend request screen. Both send
        // unregistered users to the welcome screen instead.
        if (profile.is_friend == 1) {
            btn_chat.setText("聊天");
            btn_chat.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Settings.isRegistered()) {
                        ChatActivity.openSingleChat(v.getContext(), profile.user_id);
                    } else {
                        WelcomeActivity.openWelcome(v.getContext(), true);
                    }
                }
            });
        } else {
            btn_chat.setText("打招呼");
            btn_chat.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengTrackUtils.track(UMActionId.UM_20171030_02);
                    if (Settings.isRegistered()) {
                        ApplyAsFriendActivity.open(v.getContext(), profile.user_id, 1);
                    } else {
                        WelcomeActivity.openWelcome(v.getContext(), true);
                    }
                }
            });
        }
    }

    /**
     * Shows the follow count in "flower" as the number, a line break and a label. The span sets
     * the line break and label to 13dp while the number keeps the view's own size.
     */
    private void setFollows(user profile) {
        if (mBuilder == null) {
            mBuilder = new SpannableStringBuilder();
        }

        if (mSpan == null) {
            mSpan = new AbsoluteSizeSpan(13, true);
        }
        mBuilder.clear();
        mBuilder.clearSpans();

        // With follows_count 35 the text is "35\n关注": indexOf gives 2 and the span covers
        // positions 2 to 5.
        String str_flower = profile.follows_count + "\n关注";
        mBuilder.append(str_flower);
        int end_flower = str_flower.indexOf("\n");
        mBuilder.setSpan(mSpan, end_flower, str_flower.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        flower.setText(mBuilder);
    }

    private void setFans(long fansCount) {
        // Negative totals are shown as 0.
        fansCount = fansCount < 0 ? 0 : fansCount;

        if (mBuilder == null) {
            mBuilder = new SpannableStringBuilder();
        }

        if (mSpan == null) {
            mSpan = new AbsoluteSizeSpan(13, true);
        }
        mBuilder.clear();
        mBuilder.clearSpans();

        // For 1200 the text is "1200\n粉丝" with length 7, so the 13dp span runs from the line break
        // at 4 to 7.
        String str_fans = fansCount + "\n粉丝";
        int end = str_fans.indexOf("\n");
        mBuilder.append(str_fans);
        mBuilder.setSpan(mSpan, end, str_fans.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        fans.setText(mBuilder);
    }

    /**
     * 0 shows the follow button and 1 shows the unfollow button; any other value leaves both as
     * they were.
     */
    public void setFollowState(int has_follow) {
        if (has_follow == 0) {
            setUnfollow();
        } else if (has_follow == 1) {
            setFollow();
        }
    }

    public void setUnfollow() {
        followView.setVisibility(View.VISIBLE);
        unfollowView.setVisibility(View.GONE);
    }

    public void setFollow() {
        followView.setVisibility(View.GONE);
        unfollowView.setVisibility(View.VISIBLE);
    }

    protected void setGender(int sex) {
        if (sex == 1) {
            gender.setImageResource(R.drawable.gugu_sex_male);
        } else {
            gender.setImageResource(R.drawable.gugu_sex_female);
        }
    }

    /**
     * Adds one on a follow (1) and subtracts one on an unfollow (0), then redraws; any other value
     * just redraws the current total.
     */
    public void updateFansCount(int followState) {
        if (followState == 1) {
            fansCount += 1;
        } else if (followState == 0) {
            fansCount -= 1;
        }
        setFans(fansCount);
    }

    @Override
    public void setUserInfoBgImg(int bgRes) {
        ((View) more.getParent()).setBackgroundResource(bgRes);
    }
}
