/*
 * Binds one trend feed row (text, images, shares, rewards, mood, FM and post kinds) into a
 * recycled RecyclerView holder. convert runs the base binding first. It then hides every optional
 * view and restores the default sizes, margins, placeholders, aspect ratio and text colours, and
 * only then switches on item.type to show and fill the views that kind needs, so nothing carries
 * over from the previous item. The helpers setItemTitle, setItemMessage and setItemImages are
 * shared by several branches, and onClick filters taps before passing body taps to onClickBody.
 */
package com.evneren.gugu.module.comic.another.trend;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.text.ExpandableTextView;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.subscribed.ImgObj;
import com.evneren.gugu.data.model.user.trend.TrendInfo;
import com.evneren.gugu.module.square.view.SquarePostImage;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.List;

/**
 * 动态（图片、普通文字）
 */
public class TrendAdapterItem extends AbsTrendAdapterItem implements View.OnClickListener {

    /**
     * Original text colours of tv_title and tv_message. They are captured once, on this instance's
     * first bind and before any branch recolours them, and are reapplied on every bind so the
     * white text set by the mood branch does not stay on a recycled row.
     */
    private ColorStateList titleColors;
    private ColorStateList messageColors;

    public TrendAdapterItem(RecyclerView recyclerView, MultipleTypeRecyclerAdapter adapter, int trendType) {
        super(recyclerView, adapter, trendType);
    }

    @Override
    protected int getLayoutResId(@NonNull TrendInfo item) {
        // Own-profile lists (TYPE_SELF) use their own layout; every other trendType, TYPE_ANOTHER
        // included, gets the other-user layout.
        if (trendType == TrendAdapterItemGroup.TYPE_SELF) {
            return R.layout.item_self_trend_trend;
        }
        return R.layout.item_another_trend_trend;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull TrendInfo item, int position) {
        super.convert(helper, item, position);
        // Holders are recycled, so each optional view is hidden here and every branch below turns
        // on only what its kind needs.
        helper.setVisible(R.id.iv_featured, false);
        helper.setVisible(R.id.tv_title, false);
        helper.setVisible(R.id.layout_message, false);
        helper.setVisible(R.id.layout_images, false);
        helper.setVisible(R.id.sdv_single_image, false);

        // FM电台 相关
        helper.setVisible(R.id.tv_fm_name, false);
        // 悬赏
        helper.setVisible(R.id.tv_reward_value, false);
        helper.setVisible(R.id.tv_reward_time, false);

        // 心情图片
        helper.setVisible(R.id.mood_image, false); // 心情默认不显示
        helper.setVisible(R.id.img_item, false);
        // 作品名称
        helper.setVisible(R.id.tv_works_name, false);
        // FM图片容器
        helper.setVisible(R.id.fl_fm_image_container, false);

        /* 重置View的属性 */
        //图片和文字内容的margin
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) helper.getView(R.id.layout_images).getLayoutParams();
        // Reset to 0; the check at the end of this method adds a 10dp gap only when text and an
        // image are both visible.
        layoutParams.topMargin = 0;
        //图片的属性
        SimpleDraweeView sdvImages = (SimpleDraweeView) helper.getView(R.id.sdv_single_image);
        final GenericDraweeHierarchy hierarchy = sdvImages.getHierarchy();
        // These defaults are the placeholder, a 200dp width and the 1.5748 aspect ratio (200/127,
        // matching the 200x127 image request). The paid and subType branches narrow them, so they
        // must be restored on every bind.
        hierarchy.setFailureImage(R.drawable.img5);
        hierarchy.setPlaceholderImage(R.drawable.img5);
        ViewGroup.LayoutParams disImagesLayoutParams = helper.getView(R.id.sdv_single_image).getLayoutParams();
        disImagesLayoutParams.width = ScreenUtil.dpToPx(200f);
        disImagesLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //悬赏的参与时间
        ViewGroup.LayoutParams challengeTimelayoutParams = helper.getView(R.id.tv_reward_time).getLayoutParams();
        challengeTimelayoutParams.width = ScreenUtil.dpToPx(200f);
        (sdvImages).setAspectRatio(1.5748f);
        //content的属性
        ViewGroup.LayoutParams contentLayoutParams = helper.getView(R.id.layout_content).getLayoutParams();
        contentLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        contentLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //title的margin
        ViewGroup.MarginLayoutParams helperViewLayoutParams = (ViewGroup.MarginLayoutParams) helper.getView(R.id.tv_title).getLayoutParams();
        helperViewLayoutParams.setMargins(0, 0, 0, DisplayUtils.dp2px(12f));
        ViewGroup.MarginLayoutParams layoutMessageLayoutParams = (ViewGroup.MarginLayoutParams) helper.getView(R.id.layout_message).getLayoutParams();
        layoutMessageLayoutParams.setMargins(0, 0, 0, 0);
        // Captured only while null, which here means on the first bind before this method has
        // changed any colour.
        if (titleColors == null) {
            titleColors = ((TextView) helper.getView(R.id.tv_title)).getTextColors();
            messageColors = ((TextView) helper.getView(R.id.tv_message)).getTextColors();
        }
        ((TextView) helper.getView(R.id.tv_title)).setTextColor(titleColors);
        ((TextView) helper.getView(R.id.tv_message)).setTextColor(messageColors);

        switch (item.type) {
            // Any type not listed below, such as 100, lands here. It shows the title and message,
            // then the image grid, or a single share cover when there are no images.
            default:
                setItemTitle(helper, item.title);
                setItemMessage(helper, item.content);
                if (!CollectionUtils.isEmpty(item.images)) {
                    setItemImages(helper, item.images);
                } else if (item.shareObj != null && !TextUtils.isEmpty(item.shareObj.getObjImg())) {
                    helper.setVisible(R.id.layout_images, true);
                    helper.setVisible(R.id.sdv_single_image, true);
                    helper.setImageURI(R.id.sdv_single_image, TPUtil.parseImg(item.shareObj.getObjImg(), 200, 127));//动态的样式跟社区不同
                }
                break;
        /*动态类型 1 纯文本，2 普通文本多图（最多3张），3 用户分享（广场，社区，作品...），
        4 悬赏信息，5 心情、状态信息，6 FM信息 ，7 广场分享 ，8讨论视频，
        100 电台贴，101 话题贴，102 公会贴，103 普通VIDEO_POST贴，104 投稿贴，105 悬赏贴，
        106  pk贴，107 通告贴，108 表态贴*/
            case 1://纯文字动态
            case 2:
                // The featured mark shows only when hasFeatured is exactly 1.
                helper.setVisible(R.id.iv_featured, item.hasFeatured == 1); // 设置精华帖标记
                setItemTitle(helper, item.title);
                setItemMessage(helper, item.content);
                // Only the first image of the list is shown, in the single image view, instead of
                // the grid used by other types.
                if (!CollectionUtils.isEmpty(item.images)) {
                    helper.setVisible(R.id.layout_images, true);
                    helper.setVisible(R.id.sdv_single_image, true);

                    // 多图和单图样式根据后台的subType来判断
                    if (item.subType == 2) {
                        hierarchy.setFailureImage(R.drawable.mrt);
                        hierarchy.setPlaceholderImage(R.drawable.mrt);
                    }

                    // subType 3 switches to a narrow portrait cover: 90dp wide with ratio 0.6923
                    // (90/130), requested at 90x130. Every other subType keeps the 200x127
                    // default.
                    if (item.subType == 3) {
                        hierarchy.setFailureImage(R.drawable.pic_morentu);
                        hierarchy.setPlaceholderImage(R.drawable.pic_morentu);
                        disImagesLayoutParams.width = ScreenUtil.dpToPx(90f);
                        disImagesLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        ((SimpleDraweeView) helper.getView(R.id.sdv_single_image)).setAspectRatio(0.6923f);
                        helper.setImageURI(R.id.sdv_single_image, TPUtil.parseImg(item.images.get(0).getUrl(), 90, 130));
                    } else {
                        helper.setImageURI(R.id.sdv_single_image, TPUtil.parseImg(item.images.get(0).getUrl(), 200, 127));
                    }
                }
                break;
            case 3:// 用户分享
            case 7:// 广场分享
                setItemTitle(helper, item.title);
                setItemMessage(helper, item.content);
                if (!CollectionUtils.isEmpty(item.images)) {
                    setItemImages(helper, item.images);
                } else if (item.shareObj != null) {
                    // Type 7 with no images shows no image at all; only type 3 falls back to the
                    // share cover.
                    if (item.type == 3 && !TextUtils.isEmpty(item.shareObj.getObjImg())) {
                        helper.setVisible(R.id.layout_images, true);
                        helper.setVisible(R.id.sdv_single_image, true);
                        helper.setVisible(R.id.img_item, false);
                        // objType 21 or 22 gets a 112dp portrait cover with ratio 0.6914
                        // (112/162); any other objType gets a 173dp wide landscape cover.
                        boolean isCharge = item.shareObj.getObjType() == 21 || item.shareObj.getObjType() == 22;//是否是付费作品
                        if (isCharge) {
                            hierarchy.setFailureImage(R.drawable.pic_morentu);
                            hierarchy.setPlaceholderImage(R.drawable.pic_morentu);
                            disImagesLayoutParams.width = DisplayUtils.dp2px(112f);
                            disImagesLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            (sdvImages).setAspectRatio(0.6914f);
                            helper.setImageURI(R.id.sdv_single_image, TPUtil.parseImg(item.shareObj.getObjImg(), 112, 162));
                        } else {
                            disImagesLayoutParams.width = DisplayUtils.dp2px(173f);
                            disImagesLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            (sdvImages).setAspectRatio(1.5446f);
                            helper.setImageURI(R.id.sdv_single_image, TPUtil.parseImg(item.shareObj.getObjImg(), 173, 109));
                        }
                        helper.setVisible(R.id.tv_works_name, true);
                        // The works name is laid over the cover by aligning it to the image's
                        // bottom, left and right edges. requestLayout is needed because the rules
                        // were changed on existing layout params.
                        RelativeLayout.LayoutParams worksNameLayoutParams1 = (RelativeLayout.LayoutParams) helper.getView(R.id.tv_works_name).getLayoutParams();
                        worksNameLayoutParams1.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.sdv_single_image);
                        worksNameLayoutParams1.addRule(RelativeLayout.ALIGN_LEFT, R.id.sdv_single_image);
                        worksNameLayoutParams1.addRule(RelativeLayout.ALIGN_RIGHT, R.id.sdv_single_image);
                        helper.getView(R.id.tv_works_name).requestLayout();
                        helper.setText(R.id.tv_works_name, item.shareObj.getObjTitle());
                    }
                }
                break;
            case 4:// 悬赏信息
                // Unlike setItemTitle, this shows the title view even when the title is empty.
                helper.setVisible(R.id.tv_title, true);
                helper.setText(R.id.tv_title, item.title);
                setItemMessage(helper, item.content);
                helper.setVisible(R.id.layout_images, true);
                helper.setVisible(R.id.sdv_single_image, true);

                String imageUrl = null;//默认单图url
                boolean isCharge = false;//是否是付费作品
                // A share object takes priority: when shareObj exists its cover is used even if
                // empty, and the image list is not consulted.
                if (item.shareObj != null) {
                    isCharge = item.shareObj.getObjType() == 21 || item.shareObj.getObjType() == 22;//是否是付费作品
                    imageUrl = item.shareObj.getObjImg();
                } else if (!CollectionUtils.isEmpty(item.images) && item.images.size() >= 1) {
                    imageUrl = item.images.get(0).getUrl();
                }
                if (TextUtils.isEmpty(imageUrl)) {
                    // With no URL the image view stays visible and is given Uri.EMPTY instead of
                    // keeping a stale URL.
                    helper.setImageURI(R.id.sdv_single_image, Uri.EMPTY);
                } else if (isCharge) {
                    hierarchy.setFailureImage(R.drawable.pic_morentu);
                    hierarchy.setPlaceholderImage(R.drawable.pic_morentu);
                    disImagesLayoutParams.width = ScreenUtil.dpToPx(90f);
                    disImagesLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // The reward time label narrows to the 90dp image width too; the reset near
                    // the top restores 200dp on the next bind.
                    challengeTimelayoutParams.width = ScreenUtil.dpToPx(90f);
                    ((SimpleDraweeView) helper.getView(R.id.sdv_single_image)).setAspectRatio(0.6923f);
                    helper.setImageURI(R.id.sdv_single_image, TPUtil.parseImg(imageUrl, 90, 130));
                } else {
                    helper.setImageURI(R.id.sdv_single_image, TPUtil.parseImg(imageUrl, 200, 127));
                }
                //时间
                helper.setVisible(R.id.tv_reward_time, true);
                // Uses show_time from extendInfo when it is non-empty, otherwise the
                // match_time_end string.
                helper.setText(R.id.tv_reward_time, (item.extendInfo != null && !TextUtils.isEmpty(item.extendInfo.getShow_time())) ? item.extendInfo.getShow_time() : ResourcesUtils.getString(R.string.match_time_end));
                //悬赏参与价值
                helper.setVisible(R.id.tv_reward_value, true);
                // accept_value is parsed with TypeParseUtil and formatted by
                // StringUtils.formatUnit; a missing extendInfo shows the formatted value of 0.
                helper.setText(R.id.tv_reward_value, StringUtils.formatUnit(item.extendInfo != null ? TypeParseUtil.parseInt(item.extendInfo.getAccept_value()) : 0));
                if (null != item.extendInfo) {
                    // reward_type 1 to 4 each pick an icon. Any other value leaves imgRes at 0,
                    // which removes the left drawable, as the missing-extendInfo branch does.
                    int imgRes = 0;
                    switch (TypeParseUtil.parseInt(item.extendInfo.getReward_type())) {
                        case 1:
                            imgRes = R.drawable.icon_diamond_24;
                            break;
                        case 2:
                            imgRes = R.drawable.icon_coin_24;
                            break;
                        case 3:
                            imgRes = R.drawable.icon_fzq_24;
                            break;
                        case 4:
                            imgRes = R.drawable.icon_jz_24;
                            break;
                    }
                    TextView tvReward = (TextView) helper.getView(R.id.tv_reward_value);
                    tvReward.setCompoundDrawablesWithIntrinsicBounds(imgRes, 0, 0, 0);
                } else {
                    ((TextView) helper.getView(R.id.tv_reward_value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                break;
            case 5:// 心情状态信息
                setItemTitle(helper, item.title);
                setItemMessage(helper, item.content);
                if (item.subType == 1) { // 心情状态动态
                    // Mood posts cut long text: a 15-character title becomes its first 12
                    // characters plus "...", and content over 30 characters is cut to 30 plus
                    // "...", replacing the full text set just above.
                    if (!TextUtils.isEmpty(item.title) && item.title.length() > 12) {
                        helper.setText(R.id.tv_title, item.title.substring(0, 12) + "...");
                    }
                    if (!TextUtils.isEmpty(item.content) && item.content.length() > 30) {
                        ((ExpandableTextView) helper.getView(R.id.layout_message)).setTextAsReset(item.content.substring(0, 30) + "...");
                    }
                    //获取有没有图片
                    boolean hasImage = item.shareObj == null && !CollectionUtils.isEmpty(item.images);
                    boolean hasImages = item.shareObj != null && !TextUtils.isEmpty(item.shareObj.getObjImg());
                    if (hasImage || hasImages) {
                        // 标题与内容边距调整
                        helperViewLayoutParams.setMargins(DisplayUtils.dp2px(15f), DisplayUtils.dp2px(44f), DisplayUtils.dp2px(15f), 0);
                        layoutMessageLayoutParams.setMargins(DisplayUtils.dp2px(15f), DisplayUtils.dp2px(10f), DisplayUtils.dp2px(15f), DisplayUtils.dp2px(15f));
                        ((TextView) helper.getView(R.id.tv_title)).setTextColor(0xffffffff);
                        ((TextView) helper.getView(R.id.tv_message)).setTextColor(0xffffffff);
                        helper.setVisible(R.id.mood_image, true); //有图时显示图片
                        if (hasImage) {
                            helper.setImageURI(R.id.mood_image, TPUtil.parseImg(item.images.get(0).getUrl(), 170, 170));
                        } else if (hasImages) {
                            helper.setImageURI(R.id.mood_image, TPUtil.parseImg(item.shareObj.getObjImg(), 170, 170));
                        }
                    }
                }
                break;
            case 6:// FM 成长动态
                helper.setVisible(R.id.fl_fm_image_container, true);
                // The FM cover uses the first image requested at 160x160, or null when there are
                // no images.
                helper.setImageURI(R.id.sdv_fm_image, CollectionUtils.isEmpty(item.images) ? null : TPUtil.parseImg(item.images.get(0).getUrl(), 160, 160));
                helper.setVisible(R.id.tv_fm_name, true);
                helper.setText(R.id.tv_fm_name, item.title);
                break;

            case 101:// 话题贴 与普通文本多图一致
            case 102:// 公会帖 与普通文本多图一致
            case 103:// 普通VIDEO_POST贴 与普通文本多图一致
            case 104:// 投稿贴 与普通文本多图一致
            case 105:// 悬赏贴 与普通文本多图一致
            case 106:// pk贴
            case 107:// 通告贴 与普通文本多图一致
            case 108:// 表态贴 与普通文本多图一致
                // Post types set no title, so tv_title stays hidden from the reset. Type 100 is
                // not in this list and goes to the default branch instead.
                setItemMessage(helper, item.content);
                if (!CollectionUtils.isEmpty(item.images)) {
                    setItemImages(helper, item.images);
                } else if (item.shareObj != null && !TextUtils.isEmpty(item.shareObj.getObjImg())) {
                    helper.setVisible(R.id.layout_images, true);
                    helper.setVisible(R.id.sdv_single_image, true);

                    // isCharge is the local declared in the reward branch; Java's switch scope
                    // shares it, and it is assigned here before use.
                    isCharge = item.shareObj.getObjType() == 21 || item.shareObj.getObjType() == 22;//是否是付费作品
                    if (isCharge) {
                        hierarchy.setFailureImage(R.drawable.pic_morentu);
                        hierarchy.setPlaceholderImage(R.drawable.pic_morentu);
                        disImagesLayoutParams.width = ScreenUtil.dpToPx(90f);
                        disImagesLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        ((SimpleDraweeView) helper.getView(R.id.sdv_single_image)).setAspectRatio(0.6923f);
                        helper.setImageURI(R.id.sdv_single_image, TPUtil.parseImg(item.shareObj.getObjImg(), 90, 130));
                    } else {
                        helper.setImageURI(R.id.sdv_single_image, TPUtil.parseImg(item.shareObj.getObjImg(), 200, 127));
                    }
                }
                break;
        }
        // 有文字且有图时，图片与文字之间留出间距
        if (!TextUtils.isEmpty(item.content) && (helper.getView(R.id.sdv_single_image).getVisibility() == View.VISIBLE || helper.getView(R.id.img_item).getVisibility() == View.VISIBLE)) {
            layoutParams.topMargin = DisplayUtils.dp2px(10f);
        }
    }

    /**
     * An empty or null title hides the view and sets "" so it takes no space.
     */
    private void setItemTitle(@NonNull ViewHolderHelper helper, @Nullable String title) {
        final boolean isEmpty = TextUtils.isEmpty(title);//没有就不要占位置
        helper.setVisible(R.id.tv_title, !isEmpty);
        helper.setText(R.id.tv_title, isEmpty ? "" : title);
    }

    private void setItemMessage(@NonNull ViewHolderHelper helper, @Nullable String message) {
        // The text is always passed on, so an empty message replaces the previous row's text
        // instead of leaving it behind.
        helper.setVisible(R.id.layout_message, !TextUtils.isEmpty(message));
        ((ExpandableTextView) helper.getView(R.id.layout_message)).setTextAsReset(message);
    }

    private void setItemImages(@NonNull ViewHolderHelper helper, @Nullable List<ImgObj> images) {
        // Shows the image container and grid, then hands the whole list to SquarePostImage to lay
        // out.
        helper.setVisible(R.id.layout_images, true);
        helper.setVisible(R.id.img_item, true);
        ((SquarePostImage) helper.getView(R.id.img_item)).setData(images);
    }

    @Override
    public void onClick(View v) {
        // The item is read back from the view's tag. Taps return early, in this order, when there
        // is no tag, when the context is not an Activity, when the tap comes too fast or when
        // status is 0 (a toast says the content was deleted or hidden).
        final TrendInfo item = (TrendInfo) v.getTag();
        final Context context = v.getContext();
        if (item == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }
        if (TPUtil.isFastClick500()) {
            return;
        }
        if (item.status == 0) {
            ToastUtils.show("该内容已被删除或隐藏");
            return;
        }
        switch (v.getId()) {
            // Only taps on the content body are handled: they record an analytics event, then call
            // onClickBody.
            case R.id.layout_content:
                AnalyticsUtil.trackEvent("ryy22");
                onClickBody((Activity) context, item);
                break;
        }
    }
}
