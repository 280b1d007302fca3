/*
 * Binds one `TrendInfo` timeline entry into a RecyclerView row and routes taps on that row to
 * other screens or to a like request. `convert` first hides every optional view and restores
 * default sizes, placeholders, margins and colours, because row views are reused. It then reveals
 * only the views that the entry's `type` and `subType` call for, and stores the entry as the tag
 * of each clickable view. `onClick` reads that tag back and dispatches on the view id to the body,
 * comment, like or source handler. The like handler changes the shared list item in place and
 * refreshes the whole adapter, so the next bind shows the new state.
 */
package com.evneren.gugu.module.comic.another.trend;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.lib.app.ContextProxy;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.text.ExpandableTextView;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.subscribed.CircleOfConcernSource;
import com.evneren.gugu.data.model.subscribed.ImgObj;
import com.evneren.gugu.data.model.user.trend.TrendInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.libraries.app.DisplayUtils;
import com.evneren.gugu.libraries.app.ResourcesUtils;
import com.evneren.gugu.libraries.common.CollectionUtils;
import com.evneren.gugu.libraries.common.LogUtils;
import com.evneren.gugu.libraries.common.StringUtils;
import com.evneren.gugu.libraries.common.ToastUtils;
import com.evneren.gugu.libraries.common.TypeParseUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.subscribe.detail.CircleOfConcernDetailActivity;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.home.square.reward.RewardActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardAnswerDetailActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
import com.evneren.gugu.modules.region.RegionDetailNormalActivity;
import com.evneren.gugu.modules.region.RegionDetailOfficialActivity;
import com.evneren.gugu.modules.region.RegionPostCommentDetailActivity;
import com.evneren.gugu.modules.region.RegionPostDetailActivity;
import com.evneren.gugu.modules.web_h5.H5Activity;
import com.evneren.gugu.modules.web_h5.H5DreamActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * One instance serves every row. It holds no per-row state: everything a click needs travels in
 * the view tags set during binding.
 */
public class TrendAdapterConvert extends AdapterConvert<TrendInfo> implements View.OnClickListener {
    /**
     * Timeline dot drawables, cycled by the item's index among the data rows so that consecutive
     * entries alternate through these three.
     */
    private static final int[] DOT_BACKGROUND = new int[]{
            R.drawable.circle_ffd119_border_5_fbfbfb,
            R.drawable.circle_6cd7ff_border_5_fbfbfb,
            R.drawable.circle_ff8787_border_5_fbfbfb
    };

    /**
     * Used only to nudge the list by one pixel after a like refreshes the adapter.
     */
    private RecyclerView recyclerView;
    /**
     * Used to count header rows, look up the previous row when deciding on the date label, and
     * refresh every row after a like.
     */
    private MultipleRecyclerAdapter adapter;

    /**
     * Registers the row layout and the `TrendInfo` item class with the base converter, and keeps
     * the list and adapter for the lookups and refreshes done in `convert` and `onClickLike`.
     */
    public TrendAdapterConvert(RecyclerView recyclerView, MultipleRecyclerAdapter adapter) {
        super(R.layout.item_comic_another_trend_trend, TrendInfo.class);
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    /**
     * `position` is the adapter position, headers included, so it is offset by the header count
     * wherever a data index or the previous row is needed.
     */
    @Override
    public void convert(ViewHolderHelper helper, TrendInfo item, int position) {
        // Content
        int headerSize = adapter.getHeaders().size();
        // Subtracting the headers gives the data index. For example, with 2 headers, position 5 is
        // data index 3, and 3 % 3 = 0 selects the first dot drawable.
        helper.setBackgroundResource(R.id.view_dot, DOT_BACKGROUND[(position - headerSize) % 3]);

        // 显示动态日期
        boolean needShowGroupName = position == headerSize;
        // The date label appears on the first data row and wherever the group name changes. With
        // group names A, A, B, the label shows on the first and third rows only. A previous row
        // that is not a `TrendInfo` also starts a new group.
        if (position > headerSize) {
            Object preData = adapter.getItem(position - 1);
            if (preData instanceof TrendInfo) {
                needShowGroupName = !item.groupName.equals(((TrendInfo) preData).groupName);
            } else {
                needShowGroupName = true;
            }
        }
        helper.setVisible(R.id.tv_date, needShowGroupName);
        // The text is set even when the label is hidden, so a reused view never keeps an older
        // date.
        helper.setText(R.id.tv_date, item.groupName);

        // 根据类型重置状态
        helper.setVisible(R.id.iv_featured, false); // 精选
        helper.setVisible(R.id.tv_title, false); // 文字标题
        helper.setVisible(R.id.layout_message, false); // 文字消息体
        helper.setVisible(R.id.layout_images, false); // 图片区域
        helper.setVisible(R.id.sdv_single_image, false); // 单张图片
        helper.setVisible(R.id.layout_many_images, false); // 多个图片布局
        helper.setVisible(R.id.sdv_image_1, false); // 多个图片 1
        helper.setVisible(R.id.sdv_image_2, false); // 多个图片 2
        helper.setVisible(R.id.sdv_image_3, false); // 多个图片 3
        helper.setVisible(R.id.tv_image_3_over, false); // 第三张图片以多出的数量
        helper.setVisible(R.id.sdv_fm_image, false); // 电台图标
        helper.setVisible(R.id.tv_fm_name, false); // 电台名称
        helper.setVisible(R.id.tv_reward_value, false); // 赏金值
        helper.setVisible(R.id.tv_reward_time, false); // 赏金截至时间
        helper.setVisible(R.id.mood_image, false); // 心情图片

        // Placeholder, failure image, width and aspect ratio are reset to the default landscape
        // shape before the switch. The poster and `subType` 2 branches override them, and a reused
        // row must not inherit those overrides.
        GenericDraweeHierarchy hierarchy = ((SimpleDraweeView) helper.getView(R.id.sdv_single_image)).getHierarchy();
        hierarchy.setFailureImage(R.drawable.img5);
        hierarchy.setPlaceholderImage(R.drawable.img5);
        ViewGroup.LayoutParams singleImageParams = helper.getView(R.id.sdv_single_image).getLayoutParams();
        singleImageParams.width = ScreenUtil.dpToPx(200);
        // -2 is `ViewGroup.LayoutParams.WRAP_CONTENT`, so the height follows the width through the
        // aspect ratio set on the view.
        singleImageParams.height = -2;
        ViewGroup.LayoutParams rewardTimeParams = helper.getView(R.id.tv_reward_time).getLayoutParams();
        // The reward deadline label is kept as wide as the image above it. Only the reward branch
        // narrows it, to 90dp, for poster images.
        rewardTimeParams.width = ScreenUtil.dpToPx(200);
        ((SimpleDraweeView) helper.getView(R.id.sdv_single_image)).setAspectRatio(1.5748f);

        // -1 is `MATCH_PARENT` and -2 is `WRAP_CONTENT`. The text-mood branch shrinks this area to
        // a fixed card, so the default is restored on every bind.
        ViewGroup.LayoutParams paramsContent = helper.getView(R.id.layout_content).getLayoutParams();
        paramsContent.width = -1;
        paramsContent.height = -2;
        ViewGroup.MarginLayoutParams paramsTitle = (ViewGroup.MarginLayoutParams) helper.getView(R.id.tv_title).getLayoutParams();
        // The default title spacing and dark text colour undo the padded white-on-image style that
        // the text-mood branch applies.
        paramsTitle.setMargins(0, 0, 0, DisplayUtils.dp2px(12));
        ViewGroup.MarginLayoutParams paramsMessage = (ViewGroup.MarginLayoutParams) helper.getView(R.id.layout_message).getLayoutParams();
        paramsMessage.setMargins(0, 0, 0, 0);
        ((TextView) helper.getView(R.id.tv_title)).setTextColor(ResourcesUtils.getColor(R.color.color_222222));
        ((TextView) helper.getView(R.id.tv_message)).setTextColor(ResourcesUtils.getColor(R.color.color_222222));
        // The entry type decides which content views appear. Values 1–7 are original posts and
        // values 101–107 are replies, as the case comments label them.
        switch (item.type) {
            case 1: // 动态
            case 2: { // 评论动态
                // The featured badge shows only when `hasFeatured` is exactly 1.
                helper.setVisible(R.id.iv_featured, item.hasFeatured == 1);
                setItemTitle(helper, item.title);
                setItemMessage(helper, item.content);
                if (!CollectionUtils.isEmpty(item.images)) {
                    helper.setVisible(R.id.layout_images, true);
                    helper.setVisible(R.id.sdv_single_image, true);
                    // `subType` 2 only swaps the placeholder, while `subType` 3 also switches to
                    // the portrait poster shape. In both cases only the first image is shown.
                    if (item.subType == 2) {
                        hierarchy.setFailureImage(R.drawable.mrt);
                        hierarchy.setPlaceholderImage(R.drawable.mrt);
                    }
                    // The poster shape is 90dp wide with ratio 0.6923, which is 90/130 and matches
                    // the 90×130 image request below. The default ratio 1.5748 is 200/127 and
                    // matches the 200×127 request.
                    boolean isMovie = item.subType == 3;
                    if (isMovie) {
                        hierarchy.setFailureImage(R.drawable.zwt_224);
                        hierarchy.setPlaceholderImage(R.drawable.zwt_224);
                        singleImageParams.width = ScreenUtil.dpToPx(90);
                        singleImageParams.height = -2;
                        ((SimpleDraweeView) helper.getView(R.id.sdv_single_image)).setAspectRatio(0.6923f);
                        helper.setImageURI(R.id.sdv_single_image, TPUtil.parseImg(item.images.get(0).getUrl(), 90, 130));
                    } else {
                        helper.setImageURI(R.id.sdv_single_image, TPUtil.parseImg(item.images.get(0).getUrl(), 200, 127));
                    }
                }

            }
            break;
            // With one image, the single large view is used. With more, a grid of up to three
            // thumbnails is shown. For example, five images show the first three plus the label "共
            // 5 张".
            case 3: // 广场动态
            case 7: {// 订阅动态
                setItemTitle(helper, item.title);
                setItemMessage(helper, item.content);
                if (!CollectionUtils.isEmpty(item.images)) {
                    helper.setVisible(R.id.layout_images, true);
                    if (item.images.size() == 1) {
                        helper.setVisible(R.id.sdv_single_image, true);
                        helper.setImageURI(R.id.sdv_single_image, TPUtil.parseImg(item.images.get(0).getUrl(), 200, 127));
                    } else {
                        helper.setVisible(R.id.layout_many_images, true);
                        helper.setVisible(R.id.sdv_image_1, true);
                        helper.setVisible(R.id.sdv_image_2, true);
                        helper.setImageURI(R.id.sdv_image_1, TPUtil.parseImg(item.images.get(0).getUrl(), 160, 160));
                        helper.setImageURI(R.id.sdv_image_2, TPUtil.parseImg(item.images.get(1).getUrl(), 160, 160));
                        if (item.images.size() >= 3) {
                            helper.setVisible(R.id.sdv_image_3, true);
                            helper.setImageURI(R.id.sdv_image_3, TPUtil.parseImg(item.images.get(2).getUrl(), 160, 160));
                        }
                        if (item.images.size() > 3) {
                            helper.setVisible(R.id.tv_image_3_over, true);
                            helper.setText(R.id.tv_image_3_over, "共 " + item.images.size() + " 张");
                        }
                    }
                } else if (item.shareObj != null && item.type == 3 && !TextUtils.isEmpty(item.shareObj.getObjImg())) {
                    helper.setVisible(R.id.layout_images, true);
                    helper.setVisible(R.id.sdv_single_image, true);
                    boolean isMovie = item.shareObj.getObjType() == 21 || item.shareObj.getObjType() == 22;
                    if (isMovie) {
                        hierarchy.setFailureImage(R.drawable.zwt_224);
                        hierarchy.setPlaceholderImage(R.drawable.zwt_224);
                        singleImageParams.width = ScreenUtil.dpToPx(90);
                        singleImageParams.height = -2;
                        ((SimpleDraweeView) helper.getView(R.id.sdv_single_image)).setAspectRatio(0.6923f);
                        helper.setImageURI(R.id.sdv_single_image, TPUtil.parseImg(item.shareObj.getObjImg(), 90, 130));
                    } else {
                        helper.setImageURI(R.id.sdv_single_image, TPUtil.parseImg(item.shareObj.getObjImg(), 200, 127));
                    }
                }
            }
            break;
            // Reward entries always show the title view and the image area, even when the title is
            // empty or there is no picture.
            case 4: {// 悬赏项目
                helper.setVisible(R.id.tv_title, true);
                helper.setText(R.id.tv_title, item.title);
                setItemMessage(helper, item.content);
                helper.setVisible(R.id.layout_images, true);
                helper.setVisible(R.id.sdv_single_image, true);
                boolean isMovie = false;
                String url = null;
                // A shared object takes precedence over the item's own images. The shared object
                // alone also decides whether the poster shape is used.
                if (item.shareObj != null) {
                    isMovie = item.shareObj.getObjType() == 21 || item.shareObj.getObjType() == 22;
                    url = item.shareObj.getObjImg();
                } else if (!CollectionUtils.isEmpty(item.images) && item.images.size() >= 1) {
                    url = item.images.get(0).getUrl();
                }
                if (TextUtils.isEmpty(url)) {
                    // An empty URI clears whatever image the reused view last loaded, leaving only
                    // the placeholder.
                    helper.setImageURI(R.id.sdv_single_image, Uri.EMPTY);
                } else if (isMovie) {
                    hierarchy.setFailureImage(R.drawable.zwt_224);
                    hierarchy.setPlaceholderImage(R.drawable.zwt_224);
                    singleImageParams.width = ScreenUtil.dpToPx(90);
                    singleImageParams.height = -2;
                    // The deadline label is narrowed with the image so that the two stay the same
                    // width under a poster.
                    rewardTimeParams.width = ScreenUtil.dpToPx(90);
                    ((SimpleDraweeView) helper.getView(R.id.sdv_single_image)).setAspectRatio(0.6923f);
                    helper.setImageURI(R.id.sdv_single_image, TPUtil.parseImg(url, 90, 130));
                } else {
                    helper.setImageURI(R.id.sdv_single_image, TPUtil.parseImg(url, 200, 127));
                }
                helper.setVisible(R.id.tv_reward_time, true);
                // The deadline falls back to the `match_time_end` string when there is no extra
                // info or its show time is empty.
                helper.setText(R.id.tv_reward_time, item.extendInfo == null || TextUtils.isEmpty(item.extendInfo.getShow_time()) ?
                        ResourcesUtils.getString(R.string.match_time_end) : item.extendInfo.getShow_time());
                helper.setVisible(R.id.tv_reward_value, true);
                // The reward amount is 0 when there is no extra info. Otherwise it is parsed from
                // `accept_value` and formatted by `StringUtils.formatUnit`.
                helper.setText(R.id.tv_reward_value, StringUtils.formatUnit(item.extendInfo == null ? 0
                        : TypeParseUtil.parseInt(item.extendInfo.getAccept_value())));
                if (item.extendInfo != null) {
                    // Reward types 1–4 each pick an icon. Any other value leaves 0, and passing 0
                    // to `setCompoundDrawablesWithIntrinsicBounds` removes the left icon.
                    int rewardTypeDrawable = 0;
                    switch (TypeParseUtil.parseInt(item.extendInfo.getReward_type())) {
                        case 1:
                            rewardTypeDrawable = R.drawable.zs_20x20;
                            break;
                        case 2:
                            rewardTypeDrawable = R.drawable.gold20;
                            break;
                        case 3:
                            rewardTypeDrawable = R.drawable.yhj24;
                            break;
                        case 4:
                            rewardTypeDrawable = R.drawable.icon_jz_20;
                            break;
                    }
                    ((TextView) helper.getView(R.id.tv_reward_value)).setCompoundDrawablesWithIntrinsicBounds(rewardTypeDrawable, 0, 0, 0);
                }
            }
            break;
            // Title and message are first bound normally. The text-mood `subType` then may shorten
            // them and restyle the card.
            case 5: { // 心情
                setItemTitle(helper, item.title);
                setItemMessage(helper, item.content);
                if (item.subType == 1) { // 文字心情
                    // The title is cut to 8 characters plus "...": a 12-character title keeps its
                    // first 8. The content is cut the same way at 20 characters.
                    if (!TextUtils.isEmpty(item.title) && item.title.length() > 8) {
                        helper.setText(R.id.tv_title, item.title.substring(0, 8) + "...");
                    }
                    if (!TextUtils.isEmpty(item.content) && item.content.length() > 20) {
                        ((ExpandableTextView) helper.getView(R.id.layout_message)).setTextAsReset(item.content.substring(0, 20) + "...");
                    }
                    // The shared object wins here too. The item's own images count only when there
                    // is no shared object, and a shared object without an image disables the
                    // picture.
                    boolean hasImages = item.shareObj == null && !CollectionUtils.isEmpty(item.images),
                            hasShare = item.shareObj != null && !TextUtils.isEmpty(item.shareObj.getObjImg());
                    if (hasImages || hasShare) {
                        // With a picture, the content area becomes a fixed 200×118dp card with
                        // 15dp padding margins and white text laid over the mood image.
                        paramsContent.width = DisplayUtils.dp2px(200);
                        paramsContent.height = DisplayUtils.dp2px(118);
                        paramsTitle.setMargins(DisplayUtils.dp2px(15), DisplayUtils.dp2px(15), DisplayUtils.dp2px(15), DisplayUtils.dp2px(12));
                        paramsMessage.setMargins(DisplayUtils.dp2px(15), 0, DisplayUtils.dp2px(15), DisplayUtils.dp2px(15));
                        ((TextView) helper.getView(R.id.tv_title)).setTextColor(0xFFFFFFFF);
                        ((TextView) helper.getView(R.id.tv_message)).setTextColor(0xFFFFFFFF);
                        helper.setVisible(R.id.mood_image, true);
                        if (hasImages) {
                            helper.setImageURI(R.id.mood_image, TPUtil.parseImg(item.images.get(0).getUrl(), 170, 170));
                        } else if (hasShare) {
                            helper.setImageURI(R.id.mood_image, TPUtil.parseImg(item.shareObj.getObjImg(), 170, 170));
                        }
                    }
                }
            }
            break;
            // Radio entries show only an icon and the title as the station name. The icon is null
            // when there are no images.
            case 6: { // 电台
                helper.setVisible(R.id.sdv_fm_image, true);
                // Only the first image is used, fetched at 160×160.
                helper.setImageURI(R.id.sdv_fm_image, CollectionUtils.isEmpty(item.images) ? null :
                        TPUtil.parseImg(item.images.get(0).getUrl(), 160, 160));
                helper.setVisible(R.id.tv_fm_name, true);
                helper.setText(R.id.tv_fm_name, item.title);
            }
            break;
            // All reply types share one layout: message only, no title, and the same one-or-grid
            // image rule as types 3 and 7.
            case 101: // 回复评论
            case 102: // 回复评论组
            case 103: // 广场回复
            case 104: // 悬赏项目回复
            case 105: // 心情回复
            case 106: // 电台回复
            case 107: // 订阅评论回复
                setItemMessage(helper, item.content);
                if (!CollectionUtils.isEmpty(item.images)) {
                    helper.setVisible(R.id.layout_images, true);
                    if (item.images.size() == 1) {
                        helper.setVisible(R.id.sdv_single_image, true);
                        helper.setImageURI(R.id.sdv_single_image, TPUtil.parseImg(item.images.get(0).getUrl(), 200, 127));
                    } else {
                        helper.setVisible(R.id.layout_many_images, true);
                        helper.setVisible(R.id.sdv_image_1, true);
                        helper.setVisible(R.id.sdv_image_2, true);
                        helper.setImageURI(R.id.sdv_image_1, TPUtil.parseImg(item.images.get(0).getUrl(), 160, 160));
                        helper.setImageURI(R.id.sdv_image_2, TPUtil.parseImg(item.images.get(1).getUrl(), 160, 160));
                        if (item.images.size() >= 3) {
                            helper.setVisible(R.id.sdv_image_3, true);
                            helper.setImageURI(R.id.sdv_image_3, TPUtil.parseImg(item.images.get(2).getUrl(), 160, 160));
                        }
                        if (item.images.size() > 3) {
                            helper.setVisible(R.id.tv_image_3_over, true);
                            helper.setText(R.id.tv_image_3_over, "共 " + item.images.size() + " 张");
                        }
                    }
                } else if (item.shareObj != null && !TextUtils.isEmpty(item.shareObj.getObjImg())) {
                    helper.setVisible(R.id.layout_images, true);
                    helper.setVisible(R.id.sdv_single_image, true);
                    boolean isMovie = item.shareObj.getObjType() == 21 || item.shareObj.getObjType() == 22;
                    if (isMovie) {
                        hierarchy.setFailureImage(R.drawable.zwt_224);
                        hierarchy.setPlaceholderImage(R.drawable.zwt_224);
                        singleImageParams.width = ScreenUtil.dpToPx(90);
                        singleImageParams.height = -2;
                        ((SimpleDraweeView) helper.getView(R.id.sdv_single_image)).setAspectRatio(0.6923f);
                        helper.setImageURI(R.id.sdv_single_image, TPUtil.parseImg(item.shareObj.getObjImg(), 90, 130));
                    } else {
                        helper.setImageURI(R.id.sdv_single_image, TPUtil.parseImg(item.shareObj.getObjImg(), 200, 127));
                    }
                }
                break;
            // Unknown types get title, message and the shared image helper. A shared picture here
            // always uses the default landscape shape.
            default: // 未识别的动态
                setItemTitle(helper, item.title);
                setItemMessage(helper, item.content);
                if (!CollectionUtils.isEmpty(item.images)) {
                    setItemImages(helper, item.images);
                } else if (item.shareObj != null && !TextUtils.isEmpty(item.shareObj.getObjImg())) {
                    helper.setVisible(R.id.layout_images, true);
                    helper.setVisible(R.id.sdv_single_image, true);
                    helper.setImageURI(R.id.sdv_single_image, TPUtil.parseImg(item.shareObj.getObjImg(), 200, 127));
                }
                break;
        }
        // 设置来源
        CircleOfConcernSource source = item.source;
        // The source row needs a non-null source that does not report itself empty. Its icon is
        // hidden when there is no icon URL, while the row itself stays visible.
        if (source != null && !source.isEmpty()) {
            helper.setVisible(R.id.source_area, true);
            if (!TextUtils.isEmpty(source.getIcon())) {
                helper.setVisible(R.id.source_img, true);
                helper.setImageURI(R.id.source_img, TPUtil.parseImg(source.getIcon(), 15, 15));
            } else {
                helper.setVisible(R.id.source_img, false);
            }
            helper.setVisible(R.id.tv_belong_name, true);
            helper.setText(R.id.tv_belong_name, source.getTitle());
            // Tagging the source row with the whole item lets `onClick` apply the same
            // deleted-item check before following the source.
            helper.setTag(R.id.source_area, item);
            helper.setOnClickListener(R.id.source_area, this);
        } else {
            helper.setVisible(R.id.source_area, false);
        }
        // Footer
        helper.setVisible(R.id.tv_like, item.type != 4);
        // An entry that is already liked disables its button, so the optimistic update in
        // `onClickLike` cannot count the same like twice from this row.
        helper.getView(R.id.tv_like).setEnabled(item.hasLike != 1);
        ((TextView) helper.getView(R.id.tv_like)).setCompoundDrawablesWithIntrinsicBounds(item.hasLike == 1 ? R.drawable.icon_dianzan_pre : R.drawable.icon_dianzan, 0, 0, 0);
        helper.setText(R.id.tv_like, StringUtils.formatUnit(item.likeNum));
        helper.setTag(R.id.tv_like, item);
        helper.setOnClickListener(R.id.tv_like, this);

        // Type 107 always reads "回复". Types 101–106 show the `apply_message_replay` string when
        // there are no comments and the count otherwise. Every other type always shows the
        // formatted count, including 0.
        if (item.type == 107) {
            helper.setText(R.id.tv_comment, "回复");
        } else {
            switch (item.type) {
                case 101:
                case 102:
                case 103:
                case 104:
                case 105:
                case 106: {
                    if (item.commentNum <= 0) {
                        helper.setText(R.id.tv_comment, ResourcesUtils.getString(R.string.apply_message_replay));
                    } else {
                        helper.setText(R.id.tv_comment, StringUtils.formatUnit(item.commentNum));
                    }
                }
                break;
                default:
                    helper.setText(R.id.tv_comment, StringUtils.formatUnit(item.commentNum));
            }
        }
        // The comment button and the whole body carry the item so that `onClick` can recover it
        // without a position lookup.
        helper.setTag(R.id.tv_comment, item);
        helper.setOnClickListener(R.id.tv_comment, this);

        helper.setTag(R.id.layout_body, item);
        helper.setOnClickListener(R.id.layout_body, this);
    }

    /**
     * A null or empty title hides the view and also clears its text, so a reused row never shows a
     * stale title.
     */
    private void setItemTitle(@Nonnull ViewHolderHelper helper, @Nullable String title) {
        helper.setVisible(R.id.tv_title, !TextUtils.isEmpty(title));
        helper.setText(R.id.tv_title, TextUtils.isEmpty(title) ? "" : title);
    }

    /**
     * Visibility follows the message's emptiness. The text is always passed through
     * `setTextAsReset`, even when it is null or empty.
     */
    private void setItemMessage(@Nonnull ViewHolderHelper helper, @Nullable String message) {
        helper.setVisible(R.id.layout_message, !TextUtils.isEmpty(message));
        ((ExpandableTextView) helper.getView(R.id.layout_message)).setTextAsReset(message);
    }

    /**
     * Does nothing for a null or empty list. It only reveals views, so it relies on `convert`
     * having hidden the whole image area first. For one image it uses the large view. For two or
     * more it uses the grid, with a "共 N 张" label above three images.
     */
    private void setItemImages(@Nonnull ViewHolderHelper helper, @Nullable List<ImgObj> images) {
        if (CollectionUtils.isEmpty(images)) {
            return;
        }
        helper.setVisible(R.id.layout_images, true);
        if (images.size() == 1) {
            helper.setVisible(R.id.sdv_single_image, true);
            helper.setImageURI(R.id.sdv_single_image, TPUtil.parseImg(images.get(0).getUrl(), 200, 127));
        } else {
            helper.setVisible(R.id.layout_many_images, true);
            helper.setVisible(R.id.sdv_image_1, true);
            helper.setVisible(R.id.sdv_image_2, true);
            helper.setImageURI(R.id.sdv_image_1, TPUtil.parseImg(images.get(0).getUrl(), 160, 160));
            helper.setImageURI(R.id.sdv_image_2, TPUtil.parseImg(images.get(1).getUrl(), 160, 160));
            if (images.size() >= 3) {
                helper.setVisible(R.id.sdv_image_3, true);
                helper.setImageURI(R.id.sdv_image_3, TPUtil.parseImg(images.get(2).getUrl(), 160, 160));
            }
            if (images.size() > 3) {
                helper.setVisible(R.id.tv_image_3_over, true);
                helper.setText(R.id.tv_image_3_over, "共 " + images.size() + " 张");
            }
        }
    }

    /**
     * Shared by the source row, the like and comment buttons and the body. The item comes from the
     * view tag set in `convert`.
     */
    @Override
    public void onClick(View v) {
        TrendInfo trendInfo = (TrendInfo) v.getTag();
        Context context = v.getContext();
        // A tap is ignored when the view carries no item, when its context is not an Activity
        // (every screen opened below needs one), or when `TPUtil.isFastClick500` reports a rapid
        // repeat tap.
        if (trendInfo == null ||
                context == null ||
                !(context instanceof Activity) ||
                TPUtil.isFastClick500()) {
            return;
        }
        // Entries with `status` 0 only show a toast. They never navigate or send a like, whichever
        // view was tapped.
        if (trendInfo.status == 0) {
            ToastUtils.show("该内容已被删除或隐藏");
            return;
        }
        // Dispatch is by view id. `layout_content` is routed to the same handler as the body.
        switch (v.getId()) {
            case R.id.layout_content:
            case R.id.layout_body:
                onClickBody((Activity) context, trendInfo);
                break;
            case R.id.tv_comment:
                onClickComment((Activity) context, trendInfo);
                break;
            case R.id.tv_like:
                onClickLike(trendInfo);
                break;
            case R.id.source_area:
                if (trendInfo.source != null) {
                    onClickSource((Activity) context, trendInfo.source);
                }
                break;
        }
    }

    /**
     * 跳转到来源
     */
    private void onClickSource(@NonNull Activity activity, @NonNull CircleOfConcernSource source) {
        switch (source.getType()) {
            case 1: // 创作者
                if (source.getSp_type() == 1) { // 单话漫画
                    H5Activity.open(activity, source.getTarget_id());
                } else if (source.getSp_type() == 2) { // 单话剧本
                    H5PlaysActivity.readDramaByID(activity, source.getTarget_id());
                } else if (source.getSp_type() == 3) { // 单话电影
                }
                break;
            case 2: // 连载
                if (source.getSp_type() == 1) { // 连载漫画
                    ComicSerialsActivity.read(activity, source.getTarget_id());
                } else if (source.getSp_type() == 2) { // 连载剧本
                    DramaSerialsActivity.openDetail(activity, source.getTarget_id());
                } else if (source.getSp_type() == 3) { // 连载电影
                    MoviePresenter.readMovieSerials(activity, source.getTarget_id());
                }
                break;
            case 3: // 广场动态
                RegionPostDetailActivity.open(activity, source.getTarget_id());
                break;
            case 4: // 悬赏
                NewOfferRewardBaseDetailActivity.open(activity, source.getTarget_id());
                break;
            case 5:
            case 6:
            case 205:
            case 206:
                H5DreamActivity.open(activity, source.getJump_url());
                break;
            case 7: // 订阅
                CircleOfConcernDetailActivity.open(activity, source.getTarget_id());
                break;
            case 203: // 专区帖子
                // Zone posts whose `sp_type` is 1 open the normal zone detail. Every other
                // `sp_type` opens the official zone detail.
                if (source.getSp_type() == 1) {// 普通板块
                    RegionDetailNormalActivity.open(activity, source.getTarget_id());
                } else {  // 官方专区帖子
                    RegionDetailOfficialActivity.open(activity, source.getTarget_id());
                }
                break;
            case 204:
                RewardActivity.open(activity);
                break;
            default:
                ToastUtils.show(R.string.message_update);
        }
    }

    /**
     * 点赞
     */
    private void onClickLike(@NonNull TrendInfo trendInfo) {
        // 订阅交互
        if (trendInfo.userInfo != null) {
            // Sends an attention update for the author of the entry. The call is subscribed
            // without result or error handlers.
            RepositoryProvider.providerSubscribed().addAttentionValueByLike(trendInfo.userInfo.id)
                    .subscribe();
        }

        trendInfo.likeNum++;
        trendInfo.hasLike = 1;
        adapter.notifyDataSetChanged();
        try {
            recyclerView.scrollBy(0, 1); // 极端情况会抛异常
        } catch (Exception ignore) {
        }

        // Types 1 and 2 with `subType` 1 are liked through the comic repository by target id.
        // Every other combination goes to `addTargetLike`, with the type and `subType` passed
        // along so that one endpoint can tell them apart.
        if ((trendInfo.type == 1 && trendInfo.subType == 1)
                || (trendInfo.type == 2 && trendInfo.subType == 1)) {
            // Results are observed on the main thread and only logged in both branches. The return
            // keeps the general endpoint from also being called.
            RepositoryProvider.getComicRepository()
                    .comicLike(trendInfo.targetId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(JsonElement json) throws Exception {
                            LogUtils.i("点赞结果: " + json);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable);
                        }
                    });
            return;
        }
        RepositoryProvider.providerSubscribed()
                .addTargetLike(trendInfo.type, trendInfo.subType, trendInfo.targetId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement json) throws Exception {
                        LogUtils.i("点赞结果: " + json);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                    }
                });
    }

    /**
     * 评论
     */
    private void onClickComment(@NonNull Activity activity, @NonNull TrendInfo trendInfo) {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(activity, true);
            return;
        }
        // Types 1, 2, 101, 102 and 107 build their destinations from the source, so these types do
        // nothing when it is missing. The remaining types use only fields of the item itself.
        if (trendInfo.source == null && (trendInfo.type == 1 || trendInfo.type == 2 || trendInfo.type == 101
                || trendInfo.type == 102 || trendInfo.type == 107)) {
            return;
        }
        switch (trendInfo.type) {
            case 1: // 单话动态
            case 2: { // 单话评论动态

                // The source's `sp_type` picks the comic, script or movie comment screen. For
                // these original posts, the item's `targetId` is the work being commented on.
                if (trendInfo.source.getSp_type() == 1) { // 漫画
                    // Passes "0" in the argument slot that replies (case 101) fill with the item's
                    // `targetId`, and passes the item's `targetId` where replies pass the source's
                    // target id.
                    CommentActivity.openH5CommentNoReward(activity,
                            trendInfo.targetId,
                            "0",
                            trendInfo.userInfo.id,
                            false);
                } else if (trendInfo.source.getSp_type() == 2) { // 剧本
                    CommentActivity.openComicScriptComment(activity,
                            trendInfo.userInfo.id,trendInfo.targetId,false);
                } else if (trendInfo.source.getSp_type() == 3) { // 电影
                    CommentActivity.openMovieSingleComment(activity,
                            trendInfo.userInfo.id,trendInfo.targetId,false);
                }
            }
            break;
            case 3: { // 广场动态
                RegionPostDetailActivity.open(activity, trendInfo.targetId);
            }
            break;
            case 4: { // 悬赏项目动态
                NewOfferRewardBaseDetailActivity.open(activity, trendInfo.targetId);
            }
            break;
            // Types 5 and 6 open `commentJumpUrl` here, while the body tap opens `jumpUrl`.
            // Replies 105 and 106 use `jumpUrl` in both handlers.
            case 5:
            case 6: {
                H5DreamActivity.open(activity, trendInfo.commentJumpUrl);
            }
            break;
            case 7:
                CircleOfConcernDetailActivity.open(activity, trendInfo.targetId);
                break;
            // For replies, the source's target id names the work and the item's `targetId` names
            // the comment. Both are passed along with the author's id.
            case 101: { // 动态评论回复
                if (trendInfo.source.getSp_type() == 1) { // 漫画
                    CommentActivity.openH5CommentNoReward(activity,
                            trendInfo.source.getTarget_id(),
                            trendInfo.targetId,
                            trendInfo.userInfo.id,
                            false);
                } else if (trendInfo.source.getSp_type() == 2) { // 剧本
                    CommentActivity.openComicScriptComment(activity,
                            trendInfo.userInfo.id,
                            trendInfo.source.getTarget_id(),
                            trendInfo.targetId,
                            false);
                } else if (trendInfo.source.getSp_type() == 3) { // 电影
                    CommentActivity.openMovieSingleComment(activity,
                            trendInfo.userInfo.id,
                            trendInfo.source.getTarget_id(),
                            trendInfo.targetId,
                            false);
                }
            }
            break;
            case 102: // 展开回复
                // Expanded reply groups open the grouped comment screen only for scripts
                // (`sp_type` 2).
                if (trendInfo.source.getSp_type() == 2) { // 剧本
                    CommentActivity.openComicPlaysGroupComment(activity,
                            trendInfo.userInfo.id,
                            trendInfo.source.getTarget_id(),
                            trendInfo.targetId);
                } else if (trendInfo.source.getSp_type() == 3) { // 电影

                }
                break;
            case 103: // 广场回复
                RegionPostCommentDetailActivity.open(activity, trendInfo.targetId);
                break;
            case 104: // 悬赏项目回复
                NewOfferRewardAnswerDetailActivity.open(activity, trendInfo.targetId);
                break;
            case 105:
            case 106: {
                H5DreamActivity.open(activity, trendInfo.jumpUrl);
            }
            break;
            case 107:
                // Subscription replies open the subscription detail for the source's target,
                // focused on the comment given by the item's `targetId`.
                CircleOfConcernDetailActivity.openByComment(activity, trendInfo.source.getTarget_id(), trendInfo.targetId);
                break;
            default:
                ToastUtils.show(R.string.message_update);
        }
    }

    /**
     * 点击跳转到动态
     */
    private void onClickBody(@NonNull Activity activity, @NonNull TrendInfo trendInfo) {
        // 订阅交互
        if (trendInfo.userInfo != null) {
            RepositoryProvider.providerSubscribed().addAttentionValueByClick(trendInfo.userInfo.id)
                    .subscribe();
        }
        switch (trendInfo.type) {
            case 1: // 单话动态
            case 2: {// 单话评论动态
                if (trendInfo.source == null) {
                    break;
                }
                // The `sp_type` picks the comic reader, the script reader or the movie player. The
                // movie call takes the activity wrapped in a `ContextProxy` rather than the
                // activity itself.
                if (trendInfo.source.getSp_type() == 1) { // 漫画
                    H5Activity.open(activity, trendInfo.targetId);
                } else if (trendInfo.source.getSp_type() == 2) { // 剧本
                    H5PlaysActivity.readDramaByID(activity, trendInfo.targetId);
                } else if (trendInfo.source.getSp_type() == 3) { // 电影
                    MoviePresenter.readMovieSingle(new ContextProxy(activity), trendInfo.targetId);
                }
            }
            break;
            case 3: {// 广场动态
                RegionPostDetailActivity.open(activity, trendInfo.targetId);
            }
            break;
            case 4: { // 悬赏项目动态
                NewOfferRewardBaseDetailActivity.open(activity, trendInfo.targetId);
            }
            break;
            // Moods, radio posts and their replies all open the item's `jumpUrl` in the H5 screen.
            case 5:
            case 6:
            case 105:
            case 106: {
                H5DreamActivity.open(activity, trendInfo.jumpUrl);
            }
            break;
            case 7:
                CircleOfConcernDetailActivity.open(activity, trendInfo.targetId);
                break;
            // Taps on reply bodies open the same comment screens, with the same arguments, as the
            // comment button does for these types.
            case 101: { // 动态评论回复
                if (trendInfo.source.getSp_type() == 1) { // 漫画
                    CommentActivity.openH5CommentNoReward(activity,
                            trendInfo.source.getTarget_id(),
                            trendInfo.targetId,
                            trendInfo.userInfo.id,
                            false);
                } else if (trendInfo.source.getSp_type() == 2) { // 剧本
                    CommentActivity.openComicScriptComment(activity,
                            trendInfo.userInfo.id,
                            trendInfo.source.getTarget_id(),
                            trendInfo.targetId,
                            false);
                } else if (trendInfo.source.getSp_type() == 3) { // 电影
                    CommentActivity.openMovieSingleComment(activity,
                            trendInfo.userInfo.id,
                            trendInfo.source.getTarget_id(),
                            trendInfo.targetId,
                            false);
                }
            }
            break;
            case 102: // 展开回复
                if (trendInfo.source.getSp_type() == 2) { // 剧本
                    CommentActivity.openComicPlaysGroupComment(activity,
                            trendInfo.userInfo.id,
                            trendInfo.source.getTarget_id(),
                            trendInfo.targetId);
                } else if (trendInfo.source.getSp_type() == 3) { // 电影

                }
                break;
            case 103: // 广场回复
                RegionPostCommentDetailActivity.open(activity, trendInfo.targetId);
                break;
            case 104: // 悬赏项目回复
                NewOfferRewardAnswerDetailActivity.open(activity, trendInfo.targetId);
                break;
            case 107:
                CircleOfConcernDetailActivity.openByComment(activity, trendInfo.source.getTarget_id(), trendInfo.targetId);
                break;
            default:
                ToastUtils.show(R.string.message_update);
        }
    }
}
