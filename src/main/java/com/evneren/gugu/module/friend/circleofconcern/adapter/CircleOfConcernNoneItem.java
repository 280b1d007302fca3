/*
 * Binds a user-card row of the concern feed, which getSubType picks for type -10, with avatar,
 * name, level, subtitle, follow button and close button. A tap on the avatar opens a profile page,
 * and the follow button calls the user repository. The close button drops the row. Follow results
 * are written back into every feed entry of the same user, and closing removes the entry from the
 * adapter's contents, so both actions change data held by the adapter passed to the constructor.
 */
package com.evneren.gugu.module.friend.circleofconcern.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.another.self.AnotherSelfActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterData;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class CircleOfConcernNoneItem extends AdapterItem<CircleOfConcern> {

    /**
     * Host used to open profile pages and to tie follow requests to its lifecycle.
     */
    private BaseActivity mHost;
    /**
     * Feed adapter whose contents are changed and redrawn after follow and close actions.
     */
    private MultipleTypeRecyclerAdapter mAdapter;

    public CircleOfConcernNoneItem(BaseActivity host, MultipleTypeRecyclerAdapter adapter) {
        this.mHost = host;
        this.mAdapter = adapter;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull CircleOfConcern item, int position) {

        // Without user info there is nothing to show, so no views are bound and no listeners are
        // set.
        if (item.getUser_info() == null) {
            return;
        }
        final UserAvatar avatarView = (UserAvatar) helper.getView(R.id.avatar);
        avatarView.setUserAvatar(item.getUser_info().isVip == 1, QiniuUtil.fixQiniuServerUrl(item.getUser_info().avatar, 40, 40));
        avatarView.setIdentity(item.getUser_info().identityLevel);
        avatarView.setOnClickListener(v -> onAvatarClick(item.getUser_info()));

        // 设置用户名
        helper.setText(R.id.user_name, item.getUser_info().nickname);
        // 设置用户等级
        final UserLevelView userLevelView = (UserLevelView) helper.getView(R.id.user_level);
        userLevelView.setLevel(item.getUser_info().userLevel);

        //设置简介或标签
        if(item.getItemType() == 2){
            helper.setText(R.id.publish_date,item.getRecommend_reason());
        }else if(item.getItemType() == 3){
            // Tags are joined with commas and no trailing comma, so a list of music and chat
            // becomes "music,chat". A null or empty tag list leaves the text empty.
            StringBuilder description = new StringBuilder();
            if(item.getUser_info().liveTags != null && !item.getUser_info().liveTags.isEmpty()){
                for(int i= 0;i<item.getUser_info().liveTags.size();i++){
                    description.append(item.getUser_info().liveTags.get(i));
                    if(i < item.getUser_info().liveTags.size() -1){
                        description.append(",");
                    }
                }
            }
            helper.setText(R.id.publish_date,description.toString());
        }else{
            helper.setText(R.id.publish_date,item.getUser_info().intro);
        }
        // 按钮关注
        final TextView followBtn = (TextView) helper.getView(R.id.btn_follow);
        // Followed users get no button. Others get the follow label, background and colour set
        // again on every bind, because a recycled view may carry another state.
        if (item.getUser_info().isFollowed()) {
            followBtn.setVisibility(View.GONE);
        } else {
            followBtn.setVisibility(View.VISIBLE);
            followBtn.setText(ResourcesUtils.getString(R.string.follow));
            followBtn.setBackgroundResource(R.drawable.gugu_button_corner);
            followBtn.setTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
        }

        View btnClose = helper.getView(R.id.btn_close);
        btnClose.setVisibility(View.VISIBLE);
        btnClose.setOnClickListener(v -> {
            if(item.getItemType() == 3){
                AnalyticsUtil.trackEvent("ryy540");
            }
            onCloseRecommendItemClick(item);
        });
        ((ViewGroup.MarginLayoutParams)followBtn.getLayoutParams()).rightMargin = DisplayUtils.dp2px(30);

        followBtn.setOnClickListener(v -> onClickFollowInternal(item));

    }

    private void onAvatarClick(@NonNull User user) {
        // Empty user ids and "0" open no page. The logged-in user's own id opens the self page
        // instead of another user's page.
        if (!TextUtils.isEmpty(user.userId) && !TextUtils.equals("0", user.userId)) {
            String uid = SettingsManagement.getUserId();
            if (TextUtils.equals(user.userId, uid)) {
                AnotherSelfActivity.open(mHost);
            } else {
                AnotherNewActivity.open(mHost, user.userId);
            }
        }
    }

    /**
     * Unfollows or follows according to the current state. The result arrives on the main thread
     * and is bound to the host's lifecycle. On success every row of this user is refreshed; on
     * failure the error is logged and its description shown as a toast.
     */
    private void onClickFollowInternal(@NonNull CircleOfConcern item) {
        if (item.getUser_info().isFollowed()) {
            RepositoryProvider.providerUser().cancelFollow(item.getUser_info().userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mHost.bindToLifecycle())
                    .subscribe(result -> {
                        notifyFollow(item.getUser_info().userId, false);
                    }, throwable -> {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    });
        } else {
            RepositoryProvider.providerUser().follow(item.getUser_info().userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mHost.bindToLifecycle())
                    .subscribe(result -> {
                        // Analytics events are sent only after a successful follow, and only for
                        // itemType 3 or 2.
                        if(item.getItemType() == 3){
                            AnalyticsUtil.trackEvent("ryy539");
                        }else if(item.getItemType() == 2){
                            AnalyticsUtil.trackEvent("ryy538");
                        }

                        notifyFollow(item.getUser_info().userId, true);
                    }, throwable -> {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    });
        }
    }

    private void notifyFollow(@NonNull String userId, boolean isFollow) {
        // Scans the whole feed, not just the tapped row. If the same user appears at positions 2
        // and 5, both entries get followInt set and both rows are rebound through
        // notifyItemChanged.
        final AdapterData.DataList contents = mAdapter.getContents();
        for (int i = 0; i < contents.size(); i++) {
            Object object = contents.get(i);
            if (object instanceof CircleOfConcern) {
                CircleOfConcern item = (CircleOfConcern) object;
                if (item.getUser_info() != null && TextUtils.equals(item.getUser_info().userId, userId)) {
                    item.getUser_info().followInt = isFollow ? 1 : 0;
                    mAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Removes the entry from the adapter's contents and redraws the whole list, so all later rows
     * move up one position.
     */
    private void onCloseRecommendItemClick(@NonNull CircleOfConcern item){
        final AdapterData.DataList contents = mAdapter.getContents();
        contents.remove(item);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResId(@NonNull CircleOfConcern messageList) {
        return R.layout.item_circle_of_concern_none;
    }
}
