/*
 * Renders one liked group per row: cover image, title, author avatar and nickname, like count and
 * a featured mark. The item creates a ComicAnotherGroupHolder for each view, and the holder binds
 * each record, choosing the placeholder, requested size and aspect ratio by the record's type. A
 * tap on the like icon plays an animation, updates the record in memory and reports the like to
 * the listener. A tap on the cover reports the group through the listener method chosen by type.
 */
package com.evneren.gugu.module.comic.another.userlike;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.svga.SvgaUtils;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.comic.ComicUserGroupListInfo;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.BasicViewHolder;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.opensource.svgaplayer.SVGAImageView;

class WorksSerialItem extends AdapterItem<ComicUserGroupListInfo> {

    /**
     * May be null. In that case taps change only the row itself and reach no other screen.
     */
    private Listener mListener;

    WorksSerialItem(Listener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    protected BasicViewHolder<ComicUserGroupListInfo> onCreateViewHolder(@NonNull View itemView) {
        return new ComicAnotherGroupHolder(itemView);
    }

    @Override
    protected int getLayoutResId(@NonNull ComicUserGroupListInfo data) {
        // Every record uses the same layout, whatever its type.
        return R.layout.item_another_serial_like;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull ComicUserGroupListInfo data, int index) {

    }

    /**
     * Row-tap callbacks. The cover handler calls exactly one of the three group methods, chosen by
     * the record's type.
     */
    interface Listener {
        void onClickComicGroup(String group_id);

        void onClickDramaGroup(String group_id);

        void onClickMovieGroup(String group_id);

        void onClickLikeGroup(int type, @NonNull String groupId);
    }

    /**
     * Looks up its child views once in the constructor but sets the click listeners again on every
     * bind, because a recycled view may show a different record.
     */
    class ComicAnotherGroupHolder extends BasicViewHolder<ComicUserGroupListInfo> {
        private SimpleDraweeView mSdvTitle;
        private UserAvatar userAvatar;
        private TextView mTvTitle;
        private TextView mTvNickname;
        TextView mTvLike;
        ImageView mIvLike;
        SVGAImageView mSvgaLike;
        private ImageView ivImgSelection;

        ComicAnotherGroupHolder(View itemView) {
            super(itemView);
            mSdvTitle = getView(R.id.title_img);
            userAvatar = getView(R.id.user_avatar);
            mTvTitle = getView(R.id.tv_title);
            mTvNickname = getView(R.id.tv_nickname);
            mTvLike = getView(R.id.tv_like);
            mIvLike = getView(R.id.iv_like);
            mSvgaLike = getView(R.id.svga_like);
            ivImgSelection = getView(R.id.iv_img_selection);
        }

        @Override
        public void onBindData(@NonNull final ComicUserGroupListInfo data) {
            super.onBindData(data);
            int drawableId;
            // These defaults apply to every type except 21: a 169 by 107 dp request with ratio
            // 1.58, which is about 169 / 107.
            int width = 169;
            int height = 107;
            float ratio = 1.58f;
            // Type 13 keeps the default size with its own placeholder. Type 21 switches to a
            // portrait 224 by 324 dp request with ratio 0.69, about 224 / 324. Any other type uses
            // the defaults with a third placeholder.
            if (data.type == 13) {
                drawableId = R.drawable.mrt;
            }else if (data.type == 21){
                drawableId = R.drawable.pic_morentu;
                width = 224;
                height = 324;
                ratio = 0.69f;
            }else {
                drawableId = R.drawable.img5;
            }
            // The same drawable is shown while the image loads and again if loading fails.
            mSdvTitle.getHierarchy().setFailureImage(drawableId);
            mSdvTitle.getHierarchy().setPlaceholderImage(drawableId);
            // The width and height are converted from dp to pixels before they are passed on, so
            // the pixel sizes follow screen density.
            Uri imageUri = QiniuUtil.fixQiniuServerUrl(data.title_image, DisplayUtils.dp2px(width), DisplayUtils.dp2px(height));
            mSdvTitle.setImageURI(imageUri);
            mSdvTitle.setAspectRatio(ratio);
            mTvTitle.setText(data.title);
            // Each record must carry a userProfile, which is read three times here without a
            // check.
            userAvatar.setUserAvatar(false, QiniuUtil.fixQiniuServerUrl(data.userProfile.avatar, 20, 20));
            userAvatar.setIdentity(data.userProfile.identityLevel);
            mTvNickname.setText(data.userProfile.nickname);
            mTvLike.setText(StringUtils.formatUnit(data.like_num));
            // hasLike equal to 1 shows the icon as selected and leaves it without a click
            // listener. Any other value, such as 0, sets up the like handler.
            mIvLike.setSelected(data.hasLike == 1);
            if (data.hasLike == 1){
                mIvLike.setOnClickListener(null);
            }else {
                mIvLike.setOnClickListener(v -> {
                    // A logged-out user is sent to the welcome screen and the icon keeps its
                    // listener, so the like can be tried again after logging in.
                    if (!SettingsManagement.isLogin()){
                        WelcomeActivity.openWelcome(new ContextProxy(getContext()), false);
                    }else {
                        // Removing the listener before the animation starts means a second tap
                        // cannot start another like.
                        mIvLike.setOnClickListener(null);
                        SvgaUtils.startAnim(mSvgaLike, ResourcesUtils.getString(R.string.svga_works_like),new SvgaUtils.OnStartAnimCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onReady() {
                                // The record changes only once the animation is ready. hasLike
                                // becomes 1 and like_num goes up by one, for example from 9 to 10,
                                // so if this row is bound again it shows the liked state.
                                mIvLike.setVisibility(View.GONE);
                                mSvgaLike.setVisibility(View.VISIBLE);
                                data.hasLike = 1;
                                data.like_num = data.like_num + 1;
                                mIvLike.setSelected(true);
                                mIvLike.setOnClickListener(null);
                                mTvLike.setText(StringUtils.formatUnit(data.like_num));
                            }

                            @Override
                            public void onFinished() {
                                // Swaps the static icon back in after the animation ends.
                                mSvgaLike.setVisibility(View.GONE);
                                mIvLike.setVisibility(View.VISIBLE);
                            }
                        });
                        // The like is reported on the same tap, after startAnim is called,
                        // whatever the animation callbacks do. The in-memory count is changed only
                        // in onReady.
                        if (mListener != null) {
                            mListener.onClickLikeGroup(data.type, data.group_id);
                        }
                    }
                });
            }
            // A has_featured value of 0 or below hides the featured mark, and 1 or more shows it.
            ivImgSelection.setVisibility(data.has_featured <=0?View.GONE:View.VISIBLE);
            mSdvTitle.setOnClickListener(v -> {
                if (mListener != null) {
                    // Cover taps on records of any type other than 3, 13 and 21 are ignored.
                    if (data.type == 3) {
                        mListener.onClickComicGroup(data.group_id);
                    }else if (data.type == 13){
                        mListener.onClickDramaGroup(data.group_id);
                    }else if (data.type == 21){
                        mListener.onClickMovieGroup(data.group_id);
                    }
                }
            });
        }
    }
}
