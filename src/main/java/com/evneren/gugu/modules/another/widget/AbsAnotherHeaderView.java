/*
 * Base header for another user's profile: it inflates a layout chosen by the subclass, binds the
 * shared views, and fills them from a UserInfo with the live badge, follow state, avatar, level,
 * counts, nickname and identity description. Construction runs inflate, then initCommonView, then
 * the subclass initView, so subclasses can rely on the common fields being bound. setHeaderData
 * stores the UserInfo that avatar preview and onFavorEvent read later, then calls setCommonData
 * and the subclass hook onSetData. Follow and contact taps are only posted to EventBus as
 * AnotherHeaderEvent. The expand button toggles a recommended-user list that is loaded from the
 * user repository and cached.
 */
package com.evneren.gugu.modules.another.widget;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.helper.UserIdentityHelper;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.dialog.app.UserIconPreviewDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.user.UserInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.another.userfans.UserFansListActivity;
import com.evneren.gugu.module.comic.another.userfollow.UserFollowListActivity;
import com.evneren.gugu.module.live.audience.LiveAudienceActivity;
import com.evneren.gugu.modules.another.event.AnotherHeaderEvent;
import com.evneren.gugu.modules.comment.model.RecommendUserData;
import com.evneren.gugu.modules.home.live.model.RecommendUserInfo;
import com.evneren.gugu.modules.home.live.view.RecommendUserListView;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public abstract class AbsAnotherHeaderView extends RelativeLayout {

    protected TextView tvFollow;
    protected View ivContact;
    protected View ivExpanded;
    protected UserAvatar userAvatar;
    private TextView tvLive;
    protected TextView tvFollowCount;
    protected TextView tvFollowCountTitle;
    protected TextView tvFansCount;
    protected TextView tvFansCountTitle;
    protected TextView tvNickname;
    private UserLevelView ulvLevel;
    private ViewGroup layoutDescrption;
    private ImageView ivDescrptionIcon;
    protected TextView tvDescrption;

    protected RecommendUserListView vRecommendModule;

    /**
     * Holds the result of the first successful recommendation load. Later opens reuse it, and
     * removals made in the list view are mirrored into it.
     */
    private List<RecommendUserInfo> recommendUsers;
    /**
     * Tracks whether the recommendation list is showing; the expand toggle and onFavorEvent both
     * read it.
     */
    protected boolean isShowRecommendModule = false;

    /**
     * Null until setHeaderData runs, while onUserAvatarClick and onFavorEvent dereference it, so
     * neither should fire before data is set.
     */
    protected UserInfo userInfo;

    public AbsAnotherHeaderView(Context context) {
        this(context, null);
    }

    public AbsAnotherHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * inflate attaches the layout to this view so the later findViewById calls search it. initView
     * runs last so subclasses find the common fields already bound.
     */
    public AbsAnotherHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, getLayoutRes(), this);
        initCommonView();
        initView();
    }

    @LayoutRes
    protected abstract int getLayoutRes();

    protected abstract void initView();

    /**
     * The subclass layout must contain the recommend view, because setFrom is called on it right
     * away. The click bindings below also need tvFollow, ivContact, ivExpanded and userAvatar to
     * be present.
     */
    private void initCommonView() {
        vRecommendModule = findViewById(R.id.v_recommend_user);
        vRecommendModule.setFrom(21);
        vRecommendModule.setOnDismissListener(this::closeRecommendModule);
        tvLive = findViewById(R.id.tv_live);
        tvFollow = findViewById(R.id.tv_follow);
        ivContact = findViewById(R.id.iv_contact);
        ivExpanded = findViewById(R.id.iv_expanded);
        userAvatar = findViewById(R.id.user_avatar);
        tvFollowCount = findViewById(R.id.tv_follow_count);
        tvFollowCountTitle = findViewById(R.id.tv_follow_title);
        tvFansCount = findViewById(R.id.tv_fans_count);
        tvFansCountTitle = findViewById(R.id.tv_fans_title);
        tvNickname = findViewById(R.id.tv_name);
        ulvLevel = findViewById(R.id.ulv_level);
        layoutDescrption = findViewById(R.id.layout_descrption);
        ivDescrptionIcon = findViewById(R.id.iv_descrption_icon);
        tvDescrption = findViewById(R.id.tv_descrption);

        // Each of these streams uses throttleFirst(500 ms): the first tap passes and taps in the
        // next 500 ms are dropped, so a double tap posts one event. Follow and contact only post
        // an AnotherHeaderEvent carrying their own code, and whoever receives it performs the
        // action.
        RxView.clicks(tvFollow)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> EventBus.getDefault().post(new AnotherHeaderEvent(97)));

        RxView.clicks(ivContact)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(RxUtil.bindToLifecycle(ivContact))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> EventBus.getDefault().post(new AnotherHeaderEvent(98)));

        // Toggles the recommendation list; only opening is tracked for analytics.
        RxView.clicks(ivExpanded)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(RxUtil.bindToLifecycle(userAvatar))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (isShowRecommendModule) {
                        closeRecommendModule();
                    } else {
                        AnalyticsUtil.trackEvent("ryy572");
                        openRecommendModule();
                    }
                });

        RxView.clicks(userAvatar)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(RxUtil.bindToLifecycle(userAvatar))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onUserAvatarClick());
    }

    /**
     * Stores data before filling views so that click handlers and later events read the same
     * object. The common part is filled before the subclass hook, and data.profile must be
     * non-null.
     */
    public void setHeaderData(UserInfo data) {
        userInfo = data;
        setCommonData(data);
        onSetData(data);
    }

    protected abstract void onSetData(UserInfo data);

    private void setCommonData(UserInfo data) {
        // 直播中 :根据用户是否在直播中的状态，判断是否显示【直播中】
        boolean hasLiving = data.liveInfo != null && "1".equals(data.liveInfo.status);
        // tvLive is the one common view a layout may omit, and it is skipped when absent. The
        // badge shows only when liveInfo exists with status "1", and a tap on it opens the live
        // room by liveInfo.id.
        if(tvLive != null){
            tvLive.setVisibility(hasLiving ? View.VISIBLE : View.GONE);

            RxView.clicks(tvLive)
                    .compose(RxUtil.bindToLifecycle(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> {
                        AnalyticsUtil.trackEvent("ryy570");
                        LiveAudienceActivity.open(new ContextProxy(getContext()), data.liveInfo.id);
                    });
        }
        // hasFollow is a string parsed to a number, and only 1 counts as followed. For example,
        // "1" selects the button with has_follow, and "0" shows follow.
        boolean isFollow = TypeParseUtil.parseInt(data.hasFollow) == 1;
        // 是否已经关注
        tvFollow.setSelected(isFollow);
        tvFollow.setText(isFollow ?
                R.string.has_follow :
                R.string.follow);

        // 用户头像
        userAvatar.setVip(data.profile.isVip == 1);
        userAvatar.setIdentity(data.profile.identityLevel);
        // An empty avatar URL is passed on as ""; any other URL goes through
        // QiniuUtil.fixQiniuServerUrl with 40 and 40.
        if (!TextUtils.isEmpty(data.profile.avatar)) {
            userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(data.profile.avatar, 40, 40));
        } else {
            userAvatar.setAvatar("");
        }

        ulvLevel.setLevel(data.profile.userLevel);

        // 关注数量菜单(点击跳关注列表界面)
        tvFollowCount.setText(StringUtils.formatUnit(data.followsCount));

        // The follow list opens only when isAllowLookFollow equals 1; any other value shows a
        // toast and returns before the analytics call. The fans list below has no such check.
        RxView.clicks(tvFollowCount)
                .compose(RxUtil.bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (data.isAllowLookFollow != 1) { // 1 允许
                        ToastUtils.show(R.string.toast_not_allow_look_follow);
                        return;
                    }
                    AnalyticsUtil.trackEvent("ryy573");
                    UserFollowListActivity.open(new ContextProxy(getContext()), data.profile.userId);
                });
        // 粉丝数量菜单（点击跳到粉丝列表界面）
        tvFansCount.setText(StringUtils.formatUnit(data.fansCount));

        RxView.clicks(tvFansCount)
                .compose(RxUtil.bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("ryy575");
                    UserFansListActivity.open(new ContextProxy(getContext()), data.profile.userId);
                });
        // Shows a placeholder string when the nickname is null or empty.
        if (TextUtils.isEmpty(data.profile.nickname)) {
            tvNickname.setText(R.string.gugu_noname);
        } else {
            tvNickname.setText(data.profile.nickname);
        }

        // The description row is hidden when identityDesc is empty, but the icon and text are
        // still set.
        layoutDescrption.setVisibility(TextUtils.isEmpty(data.profile.identityDesc) ? View.GONE : View.VISIBLE);
        ivDescrptionIcon.setImageResource(UserIdentityHelper.getIcon40ResId(data.profile.identityLevel));
        tvDescrption.setText(data.profile.identityDesc);
    }

    /**
     * Shows the cached recommendations at once when there are any, and an empty cache counts as
     * none, so it fetches again. A fetch converts the list with RecommendUserData.transform and,
     * only on success, caches it, shows it and selects the expand button. On error it logs and
     * shows a toast, and the module stays closed.
     */
    public void openRecommendModule() {
        if (!CollectionUtils.isEmpty(recommendUsers)) {
            vRecommendModule.setData(2, recommendUsers);
            vRecommendModule.setVisibility(VISIBLE);
            ivExpanded.setSelected(true);
            isShowRecommendModule = true;
            return;
        }
        RepositoryProvider.providerUser()
                .getRecommendUserList()
                .map(RecommendUserData::transform)
                .compose(observable -> {
                    if (getContext() instanceof BaseActivity) {
                        return observable.compose(((BaseActivity) getContext()).bindLoadingAndLife(null, false, ActivityEvent.DESTROY));
                    }
                    return observable.compose(RxUtil.bindToLifecycle(this));
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    recommendUsers = data.recommendUserInfos;
                    vRecommendModule.setData(2, recommendUsers);
                    // Removing a user in the view also drops that user from the cache, so
                    // reopening the list does not bring it back.
                    vRecommendModule.setOnItemRemoveListener(info -> recommendUsers.remove(info));
                    vRecommendModule.setVisibility(VISIBLE);
                    ivExpanded.setSelected(true);
                    isShowRecommendModule = true;
                }, (e) -> {
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                });
    }

    /**
     * Also registered as the list view's dismiss listener, so dismissing from inside the list
     * resets the toggle state as well.
     */
    public void closeRecommendModule() {
        vRecommendModule.setVisibility(GONE);
        ivExpanded.setSelected(false);
        isShowRecommendModule = false;
    }

    protected UserIconPreviewDialog previewDialog;

    /**
     * The preview dialog is created once and reused, and each tap passes it the avatar URL from
     * the current userInfo.
     */
    public void onUserAvatarClick() {
        if (previewDialog == null) {
            previewDialog = new UserIconPreviewDialog(getContext());
        }
        previewDialog.setView(userInfo.profile.avatar);
    }

    /**
     * Overrides must call super, which keeps the button, hasFollow and the fan count in step. For
     * example, following at fansCount 99 sets hasFollow to "1" and shows formatUnit(100), and
     * unfollowing at 100 shows 99. A new follow also opens the recommendation list if it is
     * closed.
     */
    @CallSuper
    public void onFavorEvent(boolean isAttention) {
        tvFollow.setSelected(isAttention);
        tvFollow.setText(isAttention ? R.string.has_follow : R.string.follow);
        if (isAttention) {
            userInfo.hasFollow = String.valueOf(1);
            userInfo.fansCount++;
            tvFansCount.setText(StringUtils.formatUnit(userInfo.fansCount));
        } else {
            userInfo.hasFollow = String.valueOf(0);
            userInfo.fansCount--;
            tvFansCount.setText(StringUtils.formatUnit(userInfo.fansCount));
        }

        if (isAttention && !isShowRecommendModule) {
            openRecommendModule();
        }
    }

    /**
     * false means a dark background, where the nickname, description and counts turn white. On a
     * light background the description gets a lighter grey than the other texts.
     */
    public void onBgChanged(boolean inLightBg) {
        if (!inLightBg) {
            tvNickname.setTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
            tvDescrption.setTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
            tvFansCount.setTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
            tvFansCountTitle.setTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
            tvFollowCount.setTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
            tvFollowCountTitle.setTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
        } else {
            tvNickname.setTextColor(ResourcesUtils.getColor(R.color.color_222222));
            tvDescrption.setTextColor(ResourcesUtils.getColor(R.color.color_666666));
            tvFansCount.setTextColor(ResourcesUtils.getColor(R.color.color_222222));
            tvFansCountTitle.setTextColor(ResourcesUtils.getColor(R.color.color_222222));
            tvFollowCount.setTextColor(ResourcesUtils.getColor(R.color.color_222222));
            tvFollowCountTitle.setTextColor(ResourcesUtils.getColor(R.color.color_222222));
        }
    }

    /**
     * Hiding uses GONE for the follow button but INVISIBLE for contact, so contact keeps its space
     * in the layout.
     */
    public void setFollowBtnVisibility(boolean show) {
        tvFollow.setVisibility(show ? View.VISIBLE : View.GONE);
        ivContact.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public abstract int getHeightFix();
}
