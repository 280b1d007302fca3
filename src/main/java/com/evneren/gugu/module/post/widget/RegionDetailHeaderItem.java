/*
 * Binds the header row of a region detail list from a RegionInfoVal: title, description, blurred
 * background, avatar, counters, an admin avatar, a horizontal strip of member avatars, a vertical
 * list of posts and a follow button. convert fills every view on each bind and builds fresh
 * adapters for the two nested RecyclerViews. The follow button flips has_follow at once and then
 * calls onFollow or onUnFollow, whose Rx callbacks run on the main thread. On success they adjust
 * the fan count and post a RegionEvent; on error they put the old state back. The fields
 * mBtnFollow and mTvNum are shared so those later callbacks can reach the views of the latest
 * bind.
 */
package com.evneren.gugu.module.post.widget;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.post.RegionMemberListActivity;
import com.evneren.gugu.module.post.detail.PostDetailActivity;
import com.evneren.gugu.module.post.domain.RegionInfoVal;
import com.evneren.gugu.module.post.domain.RegionMemberVal;
import com.evneren.gugu.module.post.event.RegionEvent;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RegionDetailHeaderItem extends AdapterItem<RegionInfoVal> {
    /**
     * Kept as fields, not locals, because onSetFollow, setupForInsets and the async follow
     * callbacks all touch these views; each bind overwrites them with the views of the row being
     * bound.
     */
    private TextView mBtnFollow;
    private TextView mTvNum;

    @Override
    public void convert(@NonNull ViewHolderHelper helper,
                        @NonNull RegionInfoVal val, int position) {
        SimpleDraweeView bgImg = helper.getView(R.id.sdv_bg);
        SimpleDraweeView avatar = helper.getView(R.id.img_avatar);
        SimpleDraweeView avatarAdmin = helper.getView(R.id.avatar_admin);
        ImageView iconAdmin = helper.getView(R.id.icon_admin);
        TextView name = helper.getView(R.id.name);
        TextView tvDesc = helper.getView(R.id.tv_desc);
        final TextView tvMember = helper.getView(R.id.tv_member_num);
        // Both fields must be assigned before setupForInsets and onSetFollow run below, since
        // those methods read mBtnFollow.
        mTvNum = helper.getView(R.id.tv_num);
        mBtnFollow = helper.getView(R.id.btn_join);
        setupForInsets(helper.itemView);
        name.setText(val.info.title);
        tvDesc.setText(val.info.desc);
        // member_num is joined to a fixed label into one string; the member list screen opens only
        // for type 2 (see the click handler at the end).
        String memberNum = val.info.member_num + " 管理员";
        tvMember.setText(memberNum);
        onSetFollow(val, val.info.has_follow == 1);
        // The follow button is hidden when this region's id equals the comic club id held in
        // settings, so that region offers no follow toggle.
        mBtnFollow.setVisibility(SettingsManagement.getComicClubId().equals(val.info.region_id) ? View.GONE : View.VISIBLE);
        // Type 2 regions show fans and content counts plus a trailing arrow on the member text;
        // any other type shows only the content count and no arrow.
        if (val.info.type == 2) {
            String num = "粉丝 " + val.info.fans_num + " | 内容 " + val.info.content_num;
            mTvNum.setText(num);
            iconAdmin.setImageResource(R.drawable.icon_region_admin);
            Drawable drawable = ContextCompat.getDrawable(helper.itemView.getContext(), R.drawable.jiantu);
            if (drawable != null) {
                // A compound drawable is drawn only when it has bounds, so its intrinsic minimum
                // size is set here before it is attached.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            tvMember.setCompoundDrawables(null, null, drawable, null);
        } else {
            String num = "帖子 " + val.info.content_num;
            mTvNum.setText(num);
            iconAdmin.setImageResource(R.drawable.icon_region_president);
            tvMember.setCompoundDrawables(null, null, null, null);
        }
        // The background URL is first normalised, then requested blurred at 375 by 190 dp
        // converted to pixels, matching the header area.
        bgImg.setImageURI(QiniuUtil.getBlurImageUrl(QiniuUtil.fixQiniuServerUrl(val.info.background_image), DisplayUtils.dp2px(375f), DisplayUtils.dp2px(190f)));
        avatar.setImageURI(QiniuUtil.fixQiniuServerUrl(val.info.title_image, 60, 60));
        boolean flag = false;
        List<RegionMemberVal> dataList = new ArrayList<>();
        dataList.clear();
        // Among the first four members, the first one of type 1 gets the separate admin avatar; the rest go to the list
        for (int i = 0; i < (val.info.member_list.size() > 4 ? 4 : val.info.member_list.size()); i++) {
            if (val.info.member_list.get(i).type == 1 && !flag) {
                flag = true;
                // A copy of i is needed because the lambda can only capture effectively final
                // locals; the click then opens that member's profile.
                final int finalI = i;
                avatarAdmin.setImageURI(TPUtil.parseAvatarForSize50(val.info.member_list.get(i).avatar));
                avatarAdmin.setOnClickListener(v -> AnotherNewActivity.open(v.getContext(), val.info.member_list.get(finalI).user_id));
            } else {
                dataList.add(val.info.member_list.get(i));
            }
        }
        MultipleTypeRecyclerAdapter adapterMember = MultipleTypeRecyclerAdapter.create(helper.getContext());
        // A new adapter is created on every bind, so the member strip always reflects only the
        // current dataList.
        adapterMember.register(new AdapterItem<RegionMemberVal>() {
            @Override
            public void convert(@NonNull ViewHolderHelper helper, @NonNull RegionMemberVal val, int position) {
                SimpleDraweeView img = helper.getView(R.id.item);
                img.setImageURI(QiniuUtil.fixQiniuServerUrl(val.avatar, 25, 25));
                helper.itemView.setOnClickListener(v -> {
                    // Official accounts and ids that are empty or "0" are not opened as profiles;
                    // the tap is ignored.
                    if (val.is_official != 1 && !TPUtil.isStrEmpty(val.user_id) && !val.user_id.equals("0")) {
                        AnotherNewActivity.open(v.getContext(), val.user_id);
                    }
                });
            }

            @Override
            protected int getLayoutResId(@NonNull RegionMemberVal val) {
                return R.layout.region_detail_member_item;
            }
        });
        RecyclerView recyclerMember = helper.getView(R.id.member_list);
        recyclerMember.setLayoutManager(new LinearLayoutManager(recyclerMember.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerMember.setAdapter(adapterMember);
        // The same RecyclerView is rebound when the row is recycled, and every added decoration
        // adds its offsets again, so the decoration is attached only once.
        if (recyclerMember.getItemDecorationCount() == 0) {
            // A negative left offset of 5 dp makes each avatar after the first overlap the one
            // before it.
            recyclerMember.addItemDecoration(new HDHeadItemDecoration(DisplayUtils.dp2px(-5f)));
        }
        adapterMember.getContents().clear();
        adapterMember.getContents().addAll(dataList);
        adapterMember.notifyDataSetChanged();
        MultipleTypeRecyclerAdapter adapterPost = MultipleTypeRecyclerAdapter.create(helper.getContext());
        adapterPost.register(new AdapterItem<RegionInfoVal.PostVal>() {
            @Override
            public void convert(@NonNull ViewHolderHelper helper, @NonNull RegionInfoVal.PostVal val, int position) {
                TextView title = helper.getView(R.id.title);
                title.setText(val.title);
                helper.itemView.setOnClickListener(v -> PostDetailActivity.open(new ContextProxy(v.getContext()), val.post_id));
            }

            @Override
            protected int getLayoutResId(@NonNull RegionInfoVal.PostVal val) {
                return R.layout.region_detail_post_item;
            }
        });
        RecyclerView recyclerPost = helper.getView(R.id.recycler_view);
        recyclerPost.setLayoutManager(new LinearLayoutManager(recyclerPost.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerPost.setAdapter(adapterPost);
        adapterPost.getContents().clear();
        adapterPost.getContents().addAll(val.info.post_list);
        adapterPost.notifyDataSetChanged();
        // The post list, its divider and the arrow are hidden when post_list is empty, but the
        // divider stays visible for type 2 regions even without posts.
        recyclerPost.setVisibility(val.info.post_list.size() > 0 ? View.VISIBLE : View.GONE);
        helper.getView(R.id.recycler_view_line).setVisibility(val.info.post_list.size() > 0 || val.info.type == 2 ? View.VISIBLE : View.GONE);
        helper.getView(R.id.jiantou).setVisibility(val.info.post_list.size() > 0 ? View.VISIBLE : View.GONE);
        tvMember.setOnClickListener(v -> {
            if (val.info.type == 2) {
                RegionMemberListActivity.open(helper.getContext(), val.info.region_id, val.info.type);
            }
        });
        mBtnFollow.setOnClickListener(v -> {
            if (SettingsManagement.isLogin()) {
                // The request chosen depends on the state before the tap; has_follow is flipped
                // right after, so the button shows the new state before the server answers.
                if (val.info.has_follow == 1) {
                    onUnFollow(val, v);
                } else {
                    onFollow(val, v);
                }
                // Example: has_follow 1 becomes 0 and the unfollowed look is shown; if
                // unfollowPostRegion then fails, its error handler sets it back to 1.
                val.info.has_follow = val.info.has_follow == 1 ? 0 : 1;
                onSetFollow(val, val.info.has_follow == 1);
            } else {
                // A visitor who is not logged in is sent to the welcome screen and has_follow is
                // left unchanged.
                WelcomeActivity.openWelcome(v.getContext(), true);
            }
        });

    }

    private void setupForInsets(View view) {
        // Before Lollipop the button keeps its layout margin; from Lollipop on it is moved down by
        // the status bar height plus 15 dp, as the header is assumed to draw beneath the status
        // bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // The cast holds only while the button's parent in the header layout is a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtnFollow.getLayoutParams();
        params.topMargin = DisplayUtils.dp2px(15) + DisplayUtils.getStatusHeightPx();
        mBtnFollow.setLayoutParams(params);
    }

    private void onSetFollow(RegionInfoVal val, boolean isFollow) {
        if (isFollow) {
            mBtnFollow.setText("已关注");
            mBtnFollow.setBackgroundResource(R.drawable.selector_oval_rect_radius_11dp_nor_ffffff_other_ffffff);
        } else {
            mBtnFollow.setText("关注");
            mBtnFollow.setBackgroundResource(R.drawable.selector_oval_rect_radius_11dp_nor_fc6970_other_e84d55);
        }
        // Setting a background resource can replace the view's padding with the drawable's own, so
        // the 10 by 5 dp padding is applied again after either background.
        mBtnFollow.setPadding(DisplayUtils.dp2px(10), DisplayUtils.dp2px(5), DisplayUtils.dp2px(10), DisplayUtils.dp2px(5));
    }

    /**
     * On success for type 2, the fan count is increased and the text redrawn. A RegionEvent with
     * code 4 is then posted. Errors are logged and the follow state is restored.
     */
    private void onFollow(RegionInfoVal val, View itemView) {
        AnalyticsUtil.trackEvent("gc361", "topic", val.info.title);
        // The request is bound to the item view's lifecycle, and results are observed on the main
        // thread because the callbacks update views.
        RepositoryProvider.providerPost().followPostRegion(val.info.type, val.info.region_id)
                .compose(RxUtil.bindToLifecycle(itemView))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    if (val.info.type == 2) {
                        // fans_num is held as a string, so it is parsed, incremented and written
                        // back; for example "12" becomes "13" and the line is redrawn with 13
                        // fans.
                        int i = TypeParseUtil.parseInt(val.info.fans_num) + 1;
                        String num = String.valueOf(i);
                        val.info.fans_num = num;
                        String str = "粉丝 " + i + " | 内容 " + val.info.content_num;
                        mTvNum.setText(str);
                    }
                    EventBus.getDefault().post(new RegionEvent(4, val.info.region_id));
                }, throwable -> {
                    LogUtils.e(throwable);
                    val.info.has_follow = 0;
                    onSetFollow(val, false);
                });
    }

    /**
     * Mirror of onFollow: on success the type 2 fan count drops by one and a RegionEvent with code
     * 5 is posted; on error has_follow goes back to 1 and the followed look is restored.
     */
    private void onUnFollow(RegionInfoVal val, View itemView) {
        RepositoryProvider.providerPost().unfollowPostRegion(val.info.type, val.info.region_id)
                .compose(RxUtil.bindToLifecycle(itemView))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    if (val.info.type == 2) {
                        int i = TypeParseUtil.parseInt(val.info.fans_num) - 1;
                        String num = String.valueOf(i);
                        val.info.fans_num = num;
                        String str = "粉丝 " + i + " | 内容 " + val.info.content_num;
                        mTvNum.setText(str);
                    }
                    EventBus.getDefault().post(new RegionEvent(5, val.info.region_id));
                }, throwable -> {
                    LogUtils.e(throwable);
                    val.info.has_follow = 1;
                    onSetFollow(val, true);
                });
    }

    @Override
    protected int getLayoutResId(@NonNull RegionInfoVal val) {
        return R.layout.region_detail_header_item;
    }

    /**
     * Sets a left offset on every item but the first, so a negative space overlaps neighbours and
     * a positive one separates them.
     */
    private class HDHeadItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        HDHeadItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildLayoutPosition(view) != 0) {
                outRect.left = space;
            }
        }
    }
}
