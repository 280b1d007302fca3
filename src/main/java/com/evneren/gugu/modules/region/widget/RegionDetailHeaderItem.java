/*
 * Binds a region's detail header: title, description, counts, a blurred background, an avatar, a
 * horizontal strip of member avatars, a vertical list of post titles and a follow button. The
 * holder builds two nested EmptyRecyclerAdapter instances once in its constructor, registering
 * RegionDetailMemberItem and RegionDetailPostTitleItem, and setData refills both on every bind.
 * Follow state lives in data.info.has_follow, which a button click flips at once, then onFollow or
 * onUnFollow sends the request. Their error callbacks put the flag back and redraw the button, and
 * their success callbacks adjust the fan count and post a RegionEvent on EventBus.
 */
package com.evneren.gugu.modules.region.widget;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.region.RegionMemberListActivity;
import com.evneren.gugu.modules.region.domain.RegionInfoVal;
import com.evneren.gugu.modules.region.domain.RegionMemberVal;
import com.evneren.gugu.modules.region.event.RegionEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.common.TypeParseUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Supplies the header layout and the RegionInfoVal data class it handles, and creates one
 * RegionDetailHeaderHolder per inflated view.
 */
public class RegionDetailHeaderItem extends AbsSingleRecyclerRegister<RegionInfoVal> {

    public RegionDetailHeaderItem() {
        super(R.layout.region_detail_header_item);
    }

    @Override
    public Class<? extends RegionInfoVal> getDataClass() {
        return RegionInfoVal.class;
    }

    @Override
    public BaseRecyclerHolder<RegionInfoVal> onCreateHolder(View itemView, int layoutRes) {
        return new RegionDetailHeaderHolder(itemView, layoutRes);
    }

    private class RegionDetailHeaderHolder extends BaseRecyclerHolder<RegionInfoVal> {

        private SimpleDraweeView mBg;
        private SimpleDraweeView mImgAvatar;
        private ImageView mImg;
        private SimpleDraweeView mAvatarAdmin;
        private TextView mTvTitle;
        private TextView mTvNum;
        private TextView mTvDesc;
        private TextView mBtnFollow;
        private TextView mBtnMemberNum;
        /**
         * Holds the members that have no type 1 among the first four of member_list; it is cleared
         * and refilled on each bind.
         */
        private EmptyRecyclerAdapter mMemberAdapter;
        private RecyclerView postRecycler;
        /**
         * Holds every entry of info.post_list, shown through RegionDetailPostTitleItem.
         */
        private EmptyRecyclerAdapter mPostAdapter;
        private View mLine;

        /**
         * Looks up every view and wires both nested lists once, so setData only has to swap their
         * data.
         */
        RegionDetailHeaderHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            mBg = getView(R.id.sdv_bg);
            mImgAvatar = getView(R.id.img_avatar);
            mAvatarAdmin = getView(R.id.avatar_admin);
            mImg = getView(R.id.icon_admin);
            mTvTitle = getTextView(R.id.name);
            mTvNum = getTextView(R.id.tv_num);
            mTvDesc = getTextView(R.id.tv_desc);
            mBtnFollow = getTextView(R.id.btn_join);
            mBtnMemberNum = getTextView(R.id.tv_member_num);

            mMemberAdapter = new EmptyRecyclerAdapter();
            mMemberAdapter.addRegister(new RegionDetailMemberItem());
            RecyclerView recycler = getView(R.id.member_list);
            recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext(), LinearLayoutManager.HORIZONTAL, false));
            recycler.setAdapter(mMemberAdapter);
            // A negative spacing pulls each avatar after the first 5dp to the left, so
            // neighbouring avatars overlap.
            recycler.addItemDecoration(new HDHeadItemDecoration(ScreenUtil.dpToPx(-5)));

            mPostAdapter = new EmptyRecyclerAdapter();
            mPostAdapter.addRegister(new RegionDetailPostTitleItem());
            postRecycler = getView(R.id.recycler_view);
            postRecycler.setLayoutManager(new LinearLayoutManager(postRecycler.getContext(), LinearLayoutManager.VERTICAL, false));
            postRecycler.setAdapter(mPostAdapter);
            mLine = getView(R.id.recycler_view_line);
            // Must run after mBtnFollow is looked up above, since it changes that view's layout
            // params.
            setupForInsets();
        }

        /**
         * From Lollipop on, the top margin is 15dp plus the status bar height, which keeps the
         * follow button below the status bar. The cast assumes the button's parent is a
         * RelativeLayout.
         */
        private void setupForInsets() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mBtnFollow.getLayoutParams();
                layoutParams.topMargin = ScreenUtil.dpToPx(15f) + ScreenUtil.getStateBarHeight(itemView.getContext().getResources());
                mBtnFollow.setLayoutParams(layoutParams);
            }
        }

        @Override
        public void setData(final RegionInfoVal data) {
            super.setData(data);
            // With null data nothing is rebound, so the views keep whatever the previous item set
            // on them.
            if (null != data) {
                mTvTitle.setText(data.info.title);
                mTvDesc.setText(data.info.desc);
                String member_num = data.info.member_num + " 管理员";
                mBtnMemberNum.setText(member_num);
                // has_follow of 1 is treated as followed; onSetFollow picks the button text and
                // background from it.
                onSetFollow(data, data.info.has_follow == 1);
                // The button is hidden only for the region whose id equals
                // SettingsManagement.getComicClubId(). That value must be non-null, because equals
                // is called on it.
                mBtnFollow.setVisibility(SettingsManagement.getComicClubId().equals(data.info.region_id) ? View.GONE : View.VISIBLE);
                // Type 2 shows fan and content counts, an arrow on the member count and makes that
                // count clickable. Every other type shows only the content count and clears the
                // arrow.
                if (data.info.type == 2) {
                    String string = "粉丝 " + data.info.fans_num + " | 内容 " + data.info.content_num;
                    mTvNum.setText(string);
                    mImg.setImageResource(R.drawable.icon_region_admin);
                    Drawable drawable =  ContextCompat.getDrawable(itemView.getContext(), R.drawable.jiantu);
                    // setCompoundDrawables draws a drawable using its own bounds, so they are set
                    // to the drawable's minimum size first, or the arrow would not appear.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mBtnMemberNum.setCompoundDrawables(null, null, drawable, null);
                } else {
                    String string = "脑洞 " + data.info.content_num;
                    mTvNum.setText(string);
                    mImg.setImageResource(R.drawable.icon_region_president);
                    mBtnMemberNum.setCompoundDrawables(null, null, null, null);
                }
                // The background URL is fixed up and then requested blurred at 375 by 190 dp
                // converted to pixels.
                mBg.setImageURI(QiniuUtil.getBlurImageUrl(QiniuUtil.fixQiniuServerUrl(data.info.background_image),
                        ScreenUtil.dpToPx(375), ScreenUtil.dpToPx(190)));
                mImgAvatar.setImageURI(TPUtil.parseImg(data.info.title_image, 60, 60));
                List<RegionMemberVal> memberValList = new ArrayList<>();
                memberValList.clear();
                // Only the first four members are shown; the one with type 1 goes to the admin avatar
                for (int i = 0; i < (data.info.member_list.size() > 4 ? 4 : data.info.member_list.size()); i++) {
                    // When several of the first four have type 1, the last one sets the admin
                    // avatar and its click. Example: six members with types 3,1,3,3,2,1 give the
                    // admin avatar index 1 and the strip indexes 0, 2 and 3. Indexes 4 and 5 are
                    // never looked at.
                    if (data.info.member_list.get(i).type == 1) {
                        mAvatarAdmin.setImageURI(TPUtil.parseAvatarForSize50(data.info.member_list.get(i).avatar));
                        // The anonymous listener can only capture an effectively final copy of the
                        // loop index.
                        final int finalI = i;
                        mAvatarAdmin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnotherNewActivity.open(v.getContext(),
                                        data.info.member_list.get(finalI).user_id);
                            }
                        });
                    } else {
                        memberValList.add(data.info.member_list.get(i));
                    }
                }
                // The data is cleared before adding, so a rebind replaces the old members instead
                // of appending to them.
                mMemberAdapter.clearData();
                mMemberAdapter.addDataList(memberValList);
                mMemberAdapter.notifyDataSetChanged();

                mPostAdapter.clearData();
                mPostAdapter.addDataList(data.info.post_list);
                mPostAdapter.notifyDataSetChanged();

                // Both post_list and member_list must be non-null, because size() is called on
                // each.
                postRecycler.setVisibility(data.info.post_list.size() > 0 ? View.VISIBLE : View.GONE);
                // The divider shows when there are posts, or for type 2 even with no posts.
                mLine.setVisibility(data.info.post_list.size() > 0 ? View.VISIBLE : data.info.type == 2 ? View.VISIBLE : View.GONE);
                // Set on every bind, but the click only opens the member list for type 2.
                mBtnMemberNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data.info.type == 2) {
                            RegionMemberListActivity.open(itemView.getContext(), data.info.region_id, data.info.type);
                        }
                    }
                });
                mBtnFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unregistered users are sent to the welcome screen, and the follow state
                        // is left unchanged.
                        if (Settings.isRegistered()) {
                            if (data.info.has_follow == 1) {
                                onUnFollow(data);
                            } else {
                                onFollow(data);
                            }
                            // The flip happens right after the request is started and before its
                            // result arrives on the main thread, so the button changes at once.
                            // The error callbacks undo the flip.
                            data.info.has_follow = data.info.has_follow == 1 ? 0 : 1;
                            onSetFollow(data, data.info.has_follow == 1);
                        } else {
                            WelcomeActivity.openWelcome(v.getContext(), true);
                        }
                    }
                });
            }
        }

        /**
         * Redraws the button only. The caller keeps has_follow in step with the flag passed here.
         */
        private void onSetFollow(RegionInfoVal data, boolean has) {
            if (has) {
                mBtnFollow.setText(data.info.type == 2 ? "退出" : "取消关注");
                mBtnFollow.setBackgroundResource(R.drawable.selector_oval_rect_radius_11dp_nor_ffffff_other_ffffff);
            } else {
                mBtnFollow.setText(data.info.type == 2 ? "加入" : "关注");
                mBtnFollow.setBackgroundResource(R.drawable.selector_oval_rect_radius_11dp_nor_fc6970_other_e84d55);
            }
            // Padding is set again because setBackgroundResource can replace it with the new
            // drawable's padding.
            mBtnFollow.setPadding(ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(5), ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(5));
        }

        /**
         * Sends the follow request for this region's type and id. The click handler has already
         * set has_follow to 1.
         */
        private void onFollow(final RegionInfoVal data) {
            UmengTrackUtils.track(UMActionId.UM_20170922_04);
            Request.build("?m=Api&c=Region&a=follow_region")
                    .setMethod(1)
                    .addBodyParams("type", String.valueOf(data.info.type))
                    .addBodyParams("region_id", data.info.region_id)
                    .rx()
                    .compose(RxUtil.<ApiResult>bindToLifecycle(itemView))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ApiResult>() {
                        @Override
                        public void accept(ApiResult apiResult) throws Exception {
                            // For type 2 the fan count is parsed, raised and written back, so a
                            // later unfollow starts from the new value. Example: fans_num "12"
                            // becomes "13" and the text shows 13.
                            if (data.info.type == 2) {
                                int num = TypeParseUtil.parseInt(data.info.fans_num) + 1;
                                data.info.fans_num = String.valueOf(num);
                                String string = "粉丝 " + num + " | 内容 " + data.info.content_num;
                                mTvNum.setText(string);
                            }
                            EventBus.getDefault().post(new RegionEvent(4, data.info.region_id));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On failure the region goes back to not followed.
                            data.info.has_follow = 0;
                            onSetFollow(data, false);
                        }
                    });
        }

        /**
         * Mirrors onFollow with the unfollow endpoint. The click handler has already set
         * has_follow to 0.
         */
        private void onUnFollow(final RegionInfoVal data) {
            Request.build("?m=Api&c=Region&a=unfollow_region")
                    .setMethod(1)
                    .addBodyParams("type", String.valueOf(data.info.type))
                    .addBodyParams("region_id", data.info.region_id)
                    .rx()
                    .compose(RxUtil.<ApiResult>bindToLifecycle(itemView))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ApiResult>() {
                        @Override
                        public void accept(ApiResult apiResult) throws Exception {
                            if (data.info.type == 2) {
                                // Example: fans_num "13" becomes "12". Nothing here stops the
                                // count going below zero.
                                int num = TypeParseUtil.parseInt(data.info.fans_num) - 1;
                                data.info.fans_num = String.valueOf(num);
                                String string = "粉丝 " + num + " | 内容 " + data.info.content_num;
                                mTvNum.setText(string);
                            }
                            EventBus.getDefault().post(new RegionEvent(5, data.info.region_id));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On failure the region goes back to followed.
                            data.info.has_follow = 1;
                            onSetFollow(data, true);
                        }
                    });
        }
    }

    /**
     * Adds a fixed left offset to every child except the one at layout position 0.
     */
    private class HDHeadItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        HDHeadItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildLayoutPosition(view);
            // The first item keeps its natural position, and each later item is moved by space,
            // which is -5dp here.
            if (position != 0) {
                outRect.left    = space;
            }
        }

    }
}
