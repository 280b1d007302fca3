/*
 * Binds search-result posts to list rows by choosing a row binder from each post's numeric type.
 * All binders but the reward binder use the shared search-post layout and fill it through
 * setPostItem. The reward binder adds a coloured reward label and a cover image. Its image is
 * sized by onSetSize, and setControllerListener resizes it again once Fresco reports the decoded
 * size. Every binder highlights the presenter's current search key in names and text and sends
 * clicks back to the same presenter.
 */
package com.evneren.gugu.module.search.adapteritem;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.data.model.square.SquarePostInfo;
import com.evneren.gugu.data.model.subscribed.ImgObj;
import com.evneren.gugu.module.search.presenter.AbsSearchTypePresenter;
import com.evneren.gugu.module.square.view.SquarePostInfoItem;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.AdapterItemGroup;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class SearchPostAdapterItem extends AdapterItemGroup<SquarePostInfo> {
    /**
     * Shared by all nested binders: it supplies getSearchKey() for keyword highlighting and
     * receives every click from these rows.
     */
    private AbsSearchTypePresenter presenter;

    public SearchPostAdapterItem(AbsSearchTypePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getSubType(@NonNull SquarePostInfo squarePostInfo) {
        // The raw post type is the sub-type key, so equal types reuse the same binder built by
        // onCreateSubItem.
        return squarePostInfo.type;
    }

    @NonNull
    @Override
    protected AdapterItem<SquarePostInfo> onCreateSubItem(int subType) {
        // Types 7 and 8 both map to SquarePostVideo, and type 6 maps to the reward binder. Any
        // type not listed here falls through to the SquarePostUpdate return below.
        switch (subType) {
            case 1:
                // the created item is discarded; type 1 is shown as a plain post
                new SquarePostOfficialItem();
                break;
            case 2:
                return new SquarePostNormalItem();
            case 3:
                return new SquarePostIslandLetter();
            case 4:
                return new SquarePostIslandFm();
            case 5:
                return new SquarePostWorkItem();
            case 6:
                return new SquarePostOfficialItem();
            case 7:
                return new SquarePostVideo();
            case 8:
                return new SquarePostVideo();
            case 9:
                return new SquarePostWeb();
            default:
                break;
        }
        return new SquarePostUpdate();
    }

    /**
     * Fallback binder for unlisted types and for type 1, using the standard search-post layout.
     */
    private class SquarePostUpdate extends AdapterItem<SquarePostInfo> {

        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo item) {
            return R.layout.item_search_post;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo item, int position) {
            setPostItem(helper, item);
        }
    }

    private class SquarePostNormalItem extends AdapterItem<SquarePostInfo> {

        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo item) {
            return R.layout.item_search_post;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo item, int position) {
            setPostItem(helper, item);
        }
    }


    /**
     * Reward-post row. It blanks the user views when item.userInfo is null, like setPostItem.
     */
    private class SquarePostOfficialItem extends AdapterItem<SquarePostInfo> {
        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo item) {
            return R.layout.item_square_official_reward;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo item, int position) {
            // The layout is item_square_official_reward, so the views looked up here are that
            // layout's own ids rather than those of item_search_post.
            UserAvatar userAvatar = helper.getView(R.id.user_avatar);
            if (item.userInfo != null) {
                // The avatar URL is requested at 30x30, and the VIP badge is shown only when isVip
                // equals 1.
                userAvatar.setUserAvatar(item.userInfo.isVip == 1, QiniuUtil.fixQiniuServerUrl(item.userInfo.avatar, 30, 30));
                userAvatar.setIdentity(item.userInfo.identityLevel);
                ((TextView) helper.getView(R.id.tv_name)).setText(StringUtil.formatKeyWords(item.userInfo.nickname, presenter.getSearchKey()));
            } else {
                userAvatar.setUserAvatar(false, "");
                userAvatar.setIdentity(-1);
                helper.setText(R.id.tv_name, "");
            }
            ((TextView) helper.getView(R.id.tv_comment)).setText(StringUtils.formatUnit(item.commentNum));
            ((TextView) helper.getView(R.id.tv_title)).setText(StringUtil.formatKeyWords(item.title, presenter.getSearchKey()));
            ((TextView) helper.getView(R.id.tv_desc)).setText(StringUtil.formatKeyWords(item.content, presenter.getSearchKey()));
            // Tapping anywhere on the row opens the post through the presenter, as in setPostItem.
            helper.itemView.setOnClickListener(v -> presenter.onClickPost(item));
            TextView leftTimeView = helper.getView(R.id.left_time);
            // An empty or null reward time hides the countdown view, so no blank gap is left in
            // the row.
            if (TextUtils.isEmpty(item.rewardTimeString)) {
                leftTimeView.setVisibility(View.GONE);
            } else {
                leftTimeView.setVisibility(View.VISIBLE);
                leftTimeView.setText(item.rewardTimeString);
            }

            TextView rewardTv = helper.getView(R.id.tv_reward);
            // All reward and image binding is nested under this check, so it runs only when the
            // inflated layout has a tv_reward view.
            if (rewardTv != null) {
                String colorResStr;
                int iconId = R.drawable.icon_diamond_24;
                // Type 1 and any unknown type give blue text with the diamond icon. Type 2 gives
                // orange with the coin icon, and type 4 gives orange with the icon_jz_24 drawable.
                switch (item.rewardType) {
                    case 1:
                        colorResStr = "#4ea5ff";
                        break;
                    case 4:
                        colorResStr = "#ff9600";
                        iconId = R.drawable.icon_jz_24;
                        break;
                    case 2:
                        colorResStr = "#ff9600";
                        iconId = R.drawable.icon_coin_24;
                        break;
                    default:
                        colorResStr = "#4ea5ff";
                }

                rewardTv.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
                rewardTv.setTextColor(Color.parseColor(colorResStr));

                rewardTv.setText(String.valueOf(item.rewardVal));
                SimpleDraweeView imageView = helper.getView(R.id.work_image);
                if (imageView != null) {
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    // A valid share object takes priority over the post's own images for the
                    // cover.
                    if (item.shareObj != null && item.shareObj.isValid()) {
                        // Share type 21 gets a fixed 127x183 dp portrait frame and a URL requested
                        // at the same size.
                        if (item.shareObj.getObjType() == 21) {
                            // The layout params are written only when the size differs, which
                            // skips a layout request when a reused view already has that size.
                            if (layoutParams.width != DisplayUtils.dp2px(127) || layoutParams.height != DisplayUtils.dp2px(183)) {
                                layoutParams.width = DisplayUtils.dp2px(127);
                                layoutParams.height = DisplayUtils.dp2px(183);
                                imageView.setLayoutParams(layoutParams);
                            }
                            imageView.setImageURI(QiniuUtil.fixQiniuServerUrl(item.shareObj.getObjImg(), 127, 183));
                        } else {
                            // Other valid share types load a URL requested at 200x126.
                            imageView.setImageURI(QiniuUtil.fixQiniuServerUrl(item.shareObj.getObjImg(), 200, 126));
                        }
                    } else {
                        if (item.imageList != null && item.imageList.size() > 0) {
                            ImgObj imgObj = item.imageList.get(0);
                            // A zero width or height gives no aspect ratio, so the image loads at
                            // 200x126 without resizing the view.
                            if (imgObj.getWidth() == 0 || imgObj.getHeight() == 0) {
                                imageView.setImageURI(TPUtil.parseImg(imgObj.getUrl(), 200, 126));
                            } else {
                                // Pre-sizes the view to a 200 dp long side from the metadata
                                // dimensions, so the row has a shape before the image arrives.
                                onSetSize(imageView, DisplayUtils.dp2px(200), imgObj.getWidth(), imgObj.getHeight());
                                // The crop request converts the pixel dimensions with px2dp. When
                                // Fresco decodes the image, the listener resizes the view again to
                                // a 233 dp long side.
                                setControllerListener(imageView, QiniuUtil.fixQiniuServerUrlAndCrop(imgObj.getUrl(), DisplayUtils.px2dp(imgObj.getWidth()), DisplayUtils.px2dp(imgObj.getHeight())), DisplayUtils.dp2px(233));
                            }
                        } else {
                            // Clears any image left from an earlier post bound to this view.
                            imageView.setImageURI(Uri.EMPTY);
                        }
                    }
                }
            }
        }
    }

    /**
     * Attaches a Fresco controller for uri whose listener calls onSetSize with the decoded image
     * size. imageWidth is passed through as the long-side length.
     */
    private void setControllerListener(SimpleDraweeView draweeView, Uri uri, int imageWidth) {
        BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                // Without image info the view keeps the size it already has.
                if (imageInfo == null) {
                    return;
                }

                int height = imageInfo.getHeight();
                int width = imageInfo.getWidth();

                onSetSize(draweeView, imageWidth, width, height);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                LogUtils.e("Intermediate image received");
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                throwable.printStackTrace();
            }
        };
        // setController replaces any earlier controller on the view, so only the latest request's
        // listener resizes it.
        DraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(controllerListener).setUri(uri).build();
        draweeView.setController(controller);
    }

    /**
     * Sizes the view so that its longer side equals imageWidth. The other side follows the image's
     * aspect ratio, or 1080:1920 when the integer ratio height / width is above 1.
     */
    private void onSetSize(SimpleDraweeView imageView, int imageWidth, int width, int height) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Square images take this branch. For example, imageWidth 600 with an 800x400 image gives
        // width 600 and height 600*400/800 = 300.
        if (width >= height) {
            //横图
            layoutParams.width = imageWidth;
            if (height / width > 1) {
                layoutParams.height = (int) (imageWidth * 1920 / 1080F);
            } else {
                layoutParams.height = (int) (imageWidth * height / (float) width);
            }
            imageView.setLayoutParams(layoutParams);
        } else {
            //竖图
            layoutParams.height = imageWidth;
            // Integer division means only images at least twice as tall as wide use the fixed
            // ratio. For example, imageWidth 600 with a 300x900 image gives 3 > 1, so width is
            // 600*1080/1920 = 337.
            if (height / width > 1) {
                layoutParams.width = (int) (imageWidth * 1080 / 1920F);
            } else {
                // For example, imageWidth 600 with a 400x600 image gives 600/400 = 1, so width is
                // 600*400/600 = 400 and height is 600.
                layoutParams.width = (int) (imageWidth * width / (float) height);
            }

            imageView.setLayoutParams(layoutParams);
        }
    }


    private class SquarePostWorkItem extends AdapterItem<SquarePostInfo> {
        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo item) {
            return R.layout.item_search_post;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo item, int position) {
            setPostItem(helper, item);
        }
    }

    private class SquarePostIslandFm extends AdapterItem<SquarePostInfo> {
        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo item) {
            return R.layout.item_search_post;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo item, int position) {
            setPostItem(helper, item);
        }
    }

    private class SquarePostIslandLetter extends AdapterItem<SquarePostInfo> {
        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo item) {
            return R.layout.item_search_post;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo item, int position) {
            // setPostItem sets these views' text but never their visibility, so letter posts show
            // only the user, tag and info views.
            helper.getView(R.id.tv_title).setVisibility(View.GONE);
            helper.getView(R.id.tv_desc).setVisibility(View.GONE);
            setPostItem(helper, item);
        }
    }

    private class SquarePostVideo extends AdapterItem<SquarePostInfo> {
        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo item) {
            return R.layout.item_search_post;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo item, int position) {
            setPostItem(helper, item);
        }
    }

    private class SquarePostWeb extends AdapterItem<SquarePostInfo> {
        @Override
        protected int getLayoutResId(@NonNull SquarePostInfo item) {
            return R.layout.item_search_post;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo item, int position) {
            setPostItem(helper, item);
        }
    }

    /**
     * Shared binding for every non-reward row. It fills the user header, highlighted title and
     * content, the topic tag, the info view and the row click.
     */
    private void setPostItem(@NonNull ViewHolderHelper helper, @NonNull SquarePostInfo item) {
        UserInfo userInfo = item.userInfo;
        UserAvatar userAvatar = helper.getView(R.id.user_avatar);
        // A null user blanks the avatar, identity and name, so a reused row does not keep the
        // previous post's user.
        if (userInfo != null) {
            userAvatar.setUserAvatar(userInfo.isVip == 1, QiniuUtil.fixQiniuServerUrl(userInfo.avatar, 30, 30));
            userAvatar.setIdentity(userInfo.identityLevel);
            ((TextView) helper.getView(R.id.tv_name)).setText(StringUtil.formatKeyWords(userInfo.nickname, presenter.getSearchKey()));
        } else {
            userAvatar.setUserAvatar(false, "");
            userAvatar.setIdentity(-1);
            helper.setText(R.id.tv_name, "");
        }
        ((TextView) helper.getView(R.id.tv_title)).setText(StringUtil.formatKeyWords(item.title, presenter.getSearchKey()));
        ((TextView) helper.getView(R.id.tv_desc)).setText(StringUtil.formatKeyWords(item.content, presenter.getSearchKey()));
        TextView tvTag = helper.getView(R.id.tv_tag);
        // The tag shows the region title through the post_topic_format string and is hidden when
        // the post has no region.
        if (item.regionInfo != null) {
            tvTag.setVisibility(View.VISIBLE);
            tvTag.setText(ResourcesUtils.getString(R.string.post_topic_format, item.regionInfo.title));
            tvTag.setOnClickListener(v -> {
                // Region type 1 opens a comic region; every other type opens a topic, both by the
                // region's id.
                if (item.regionInfo.type == 1) {
                    presenter.onClickComicRegion(item.regionInfo.id);
                } else {
                    presenter.onClickTopic(item.regionInfo.id);
                }
            });
        } else {
            tvTag.setVisibility(View.GONE);
        }
        SquarePostInfoItem infoItem = helper.getView(R.id.info);
        // The info view takes the whole post and fills its own fields from it.
        infoItem.setData(item);
        helper.itemView.setOnClickListener(v -> presenter.onClickPost(item));
    }
}
