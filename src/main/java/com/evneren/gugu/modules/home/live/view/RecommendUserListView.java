/*
 * A vertical panel with a title, a close button and a horizontal card list of recommended anchors
 * or users, ending in a "more" entry. setData picks the mode and fills the adapter. A card's
 * follow button (favor) and close button (closeItem) both end in closeItemInternal. That method
 * removes the card and dismisses the panel once only the "more" entry is left. type and from
 * choose the analytics event and target screen for each click. close hands dismissal to an
 * OnDismissListener if one is set, and otherwise hides the view.
 */
package com.evneren.gugu.modules.home.live.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.home.live.model.RecommendUserInfo;
import com.evneren.gugu.modules.home.recommend.follow.RecommendFollowActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class RecommendUserListView extends LinearLayout {

    /**
     * TYPE_ANCHOR selects the anchor title, the unrecommend request on card close and the anchor
     * "more" screen. Any other type value takes the user paths.
     */
    public static final int TYPE_ANCHOR = 1;
    public static final int TYPE_USER = 2;

    @Retention(RetentionPolicy.SOURCE)
    @interface OpenType {}

    /**
     * These values pick the analytics event only when type is not TYPE_ANCHOR. Any other from
     * value tracks nothing, but the click still acts.
     */
    public static final int FROM_USER_HOMEPAGE = 21;
    public static final int FROM_COMIC_COMMENT = 22;
    public static final int FROM_MOVIE_COMMENT = 23;

    /**
     * Stays 0 until setData runs, and 0 counts as user mode.
     */
    private int type;
    private int from;
    /**
     * Holds RecommendUserInfo cards followed by one Integer for the "more" entry.
     */
    private MultipleTypeRecyclerAdapter mAdpater;
    private OnItemRemoveListener mOnItemRemoveListener;
    private OnDismissListener mListener;

    public RecommendUserListView(Context context) {
        this(context, null);
    }

    public RecommendUserListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendUserListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.color_f6f8fc);
        // Inflation must come before init, because init looks up rv_user_list and btn_close inside
        // the inflated layout.
        inflate(context, R.layout.v_recommend_user_list, this);
        init(context);
    }

    public void setData(int type, List<RecommendUserInfo> data) {
        // Null or empty data dismisses the panel and leaves type and the current contents
        // untouched.
        if (data == null || data.isEmpty()) {
            close();
            return;
        }
        this.type = type;
        ((TextView)findViewById(R.id.tv_title)).setText(
                ResourcesUtils.getString(type == TYPE_ANCHOR ? R.string.recommend_anchor_title :
                                R.string.recommend_user_title));

        setVisibility(VISIBLE);
        mAdpater.getContents().clear();
        mAdpater.getContents().addAll(data);
        // trailing "more" entry
        mAdpater.getContents().add(Integer.valueOf(1));
        mAdpater.notifyDataSetChanged();
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setOnItemRemoveListener(OnItemRemoveListener listener) {
        mOnItemRemoveListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mListener = listener;
    }

    private void init(Context context) {
        RecyclerView rv = findViewById(R.id.rv_user_list);
        rv.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        rv.addItemDecoration(new SpaceItemDecoration(
                dp2px(15), 0, dp2px(15), 0, 0, dp2px(10)));
        mAdpater = MultipleTypeRecyclerAdapter.create(context)
                .register(new RecommendUserItem())
                .register(new MoreItem());
        rv.setAdapter(mAdpater);

        findViewById(R.id.btn_close).setOnClickListener((v) -> {
            // A fast repeat click is ignored completely: nothing is tracked and the panel does not
            // close.
            if (TPUtil.isFastClick()) {
                return;
            }
            if (type == TYPE_ANCHOR) {
                AnalyticsUtil.trackEvent("sy340");
            } else {
                if (from == FROM_USER_HOMEPAGE) {
                    AnalyticsUtil.trackEvent("ryy553");
                } else if (from == FROM_COMIC_COMMENT) {
                    AnalyticsUtil.trackEvent("sy346");
                } else if (from == FROM_MOVIE_COMMENT) {
                    AnalyticsUtil.trackEvent("sy350");
                }
            }
            close();
        });
    }

    private void close() {
        // With a listener set, the panel does not hide itself; the listener is left to hide or
        // remove it.
        if (mListener != null) {
            mListener.onDismiss();
        } else {
            setVisibility(GONE);
        }
    }

    private void favor(final RecommendUserInfo userInfo) {
        // The event is tracked before the login check, so a tap while logged out is still counted.
        // It then goes to the welcome screen without following.
        if (type == TYPE_ANCHOR) {
            AnalyticsUtil.trackEvent("sy338");
        } else {
            if (from == FROM_USER_HOMEPAGE) {
                AnalyticsUtil.trackEvent("ryy551");
            } else if (from == FROM_COMIC_COMMENT) {
                AnalyticsUtil.trackEvent("sy343");
            } else if (from == FROM_MOVIE_COMMENT) {
                AnalyticsUtil.trackEvent("sy348");
            }
        }
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(getContext(), false);
            return;
        }
        RepositoryProvider.providerUser()
                .follow(userInfo.userId)
                .doOnSubscribe((d) -> showLoading())
                .compose(RxUtil.bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((r) -> {
                    dismissLoading();
                    ToastUtils.show(R.string.follow_success);
                    closeItem(userInfo, false);
                }, (t) -> dismissLoading());
    }

    private void closeItem(final RecommendUserInfo userInfo, boolean sendRequest) {
        // In anchor mode a user-started close removes the card only after the unrecommend request
        // succeeds. In user mode the card is removed at once, with no request.
        if (type == TYPE_ANCHOR && sendRequest) {
            AnalyticsUtil.trackEvent("sy339");
            RepositoryProvider.providerLiveRepo()
                    .setAnchorUnrecommend(userInfo.userId)
                    .doOnSubscribe((d) -> showLoading())
                    .compose(RxUtil.bindToLifecycle(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((b) -> {
                        dismissLoading();
                        closeItemInternal(userInfo);
                    }, (t) -> dismissLoading());
        } else {
            // sendRequest is false after a successful follow, so these close events are skipped in
            // that case.
            if (sendRequest) {
                if (from == FROM_USER_HOMEPAGE) {
                    AnalyticsUtil.trackEvent("ryy553");
                } else if (from == FROM_COMIC_COMMENT) {
                    AnalyticsUtil.trackEvent("ryy344");
                }
            }
            closeItemInternal(userInfo);
        }
    }

    private void closeItemInternal(RecommendUserInfo info) {
        // The Integer "more" entry never equals a RecommendUserInfo, so it is never removed here.
        mAdpater.getContents().remove(info);
        mAdpater.notifyDataSetChanged();
        if (mOnItemRemoveListener != null) {
            mOnItemRemoveListener.onItemRemoved(info);
        }

        // only the "more" entry is left
        if (mAdpater.getContents().size() == 1 && mAdpater.getContents().get(0) instanceof Integer) {
            close();
        }
    }

    private void showLoading() {
        // If the context is not a BaseActivity, no loading dialog is shown, and dismissLoading
        // skips it the same way.
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).showLoadingDialog();
        }
    }

    private void dismissLoading() {
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).dismissLoadingDialog();
        }
    }

    private int dp2px(int dp) {
        // In the layout editor preview dp is simply doubled, so 15 becomes 30 px without calling
        // DisplayUtils.
        return isInEditMode() ? dp * 2 : DisplayUtils.dp2px(dp);
    }

    private class RecommendUserItem extends AdapterItem<RecommendUserInfo> {
        @Override
        protected int getLayoutResId(@NonNull RecommendUserInfo content) {
            return R.layout.item_recommend_user_card;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull final RecommendUserInfo content, int position) {
            UserAvatar avatar = helper.getView(R.id.avatar);
            avatar.setAvatar(QiniuUtil.fixQiniuServerUrl(content.avatar, 50, 50));
            avatar.setIdentity(content.identityLevel);
            helper.setText(R.id.tv_name, content.name);
            helper.setText(R.id.tv_info1, content.firstInfo);
            helper.setText(R.id.tv_info2, content.secondInfo);
            TextView btnFavor = helper.getView(R.id.btn_follow);
            // Both listeners are set again on every bind, so they capture the card currently
            // shown.
            btnFavor.setOnClickListener((v) -> favor(content));
            helper.setOnClickListener(R.id.btn_close_item, (v) -> closeItem(content, true));
        }

        @Override
        protected void onItemClick(@NonNull RecommendUserInfo content, int position) {
            super.onItemClick(content, position);
            // Tapping the card body opens the page for this card's userId.
            AnotherNewActivity.open(getContext(), content.userId);
        }
    }

    private class MoreItem extends AdapterItem<Integer> {

        @Override
        protected int getLayoutResId(@NonNull Integer content) {
            return R.layout.item_recommend_user_more;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull Integer content, int position) {
            helper.itemView.setOnClickListener((v) -> {
                // A tap while logged out opens the welcome screen and tracks nothing. Otherwise
                // anchor mode opens the anchor list, and user mode tracks its from-based event and
                // opens the user list.
                if (!SettingsManagement.isLogin()) {
                    WelcomeActivity.openWelcome(getContext(), false);
                    return;
                }
                if (type == TYPE_ANCHOR) {
                    AnalyticsUtil.trackEvent("sy341");
                    RecommendFollowActivity.openAnchor(new ContextProxy(getContext()));
                } else {
                    if (from == FROM_USER_HOMEPAGE) {
                        AnalyticsUtil.trackEvent("ryy554");
                    } else if (from == FROM_COMIC_COMMENT) {
                        AnalyticsUtil.trackEvent("sy345");
                    } else if (from == FROM_MOVIE_COMMENT) {
                        AnalyticsUtil.trackEvent("sy349");
                    }
                    RecommendFollowActivity.openUser(new ContextProxy(getContext()));
                }
            });
        }
    }

    /**
     * Called after each card removal, whether it followed a successful follow or a close.
     */
    public interface OnItemRemoveListener {
        void onItemRemoved(RecommendUserInfo itemInfo);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
