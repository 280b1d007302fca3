/*
 * Manages an area of a layout that is in one of two states: an add button with a VIP tip, or a
 * card showing one chosen work. The constructor finds both sets of views and runs a VIP check. A
 * successful check fills the tip and sets what the add button does. Selections and VipPrice events
 * arrive over the default EventBus, so the host must call onStart and onStop around its visible
 * life. Every change to the chosen work is passed to the listener, with null when the selection is
 * cleared.
 */
package com.evneren.gugu.common.widget.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.vip.VipPrice;
import com.evneren.gugu.data.model.vip.VipProductionData;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.comment.api.CommentCheckVipApi;
import com.evneren.gugu.modules.comment.domain.CommentUserPermission;
import com.evneren.gugu.modules.comment.interfaces.OnCheckVipCallback;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.vip.dialog.BuyVipDialogFragment;
import com.evneren.gugu.modules.weibo.ComicPostSelectSerializeActivity;
import com.evneren.gugu.modules.weibo.event.ArtSelectedEvent;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddArtController {
    private final Resources resources;
    /**
     * One builder is reused for every tip, so each rebuild must start by clearing it.
     */
    private final HtmlStringBuilder builder;
    private final FragmentManager fragmentManager;
    /**
     * May be null. Every notification checks it first.
     */
    private final OnArtDataChangeListener mOnArtDataChange;

    /**
     * Card for the chosen work. Each method below toggles it against addArtView, so only one of
     * the two is visible after any of those methods runs.
     */
    private View artInfoView;
    private SimpleDraweeView artImage;
    private TextView artTitleView;
    private TextView artTypeView;
    private View closeInfoBtn;

    private View addArtView;
    private View addArtBtn;
    private View addArtVipTag;
    private TextView addArtTipView;

    /**
     * root must contain art_info and add_btn_container along with their child ids. If either
     * container is missing, the lookup of its children fails. The tip and the add button's click
     * action stay unset until checkVip's callback reaches setVipTipText.
     */
    public AddArtController(View root, FragmentManager fragmentManager, OnArtDataChangeListener listener) {
        this.resources = root.getResources();
        this.builder = new HtmlStringBuilder();
        this.fragmentManager = fragmentManager;
        this.mOnArtDataChange = listener;

        this.artInfoView = root.findViewById(R.id.art_info);
        this.artImage = artInfoView.findViewById(R.id.art_image);
        this.artTitleView = artInfoView.findViewById(R.id.art_title);
        this.artTypeView = artInfoView.findViewById(R.id.art_type);
        this.closeInfoBtn = artInfoView.findViewById(R.id.close_btn);

        this.addArtView = root.findViewById(R.id.add_btn_container);
        this.addArtBtn = addArtView.findViewById(R.id.add_btn);
        this.addArtVipTag = addArtView.findViewById(R.id.vip_mark);
        this.addArtTipView = addArtView.findViewById(R.id.tv_vip_tip);
        checkVip();
    }

    /**
     * Builds the tip and the click action from the VIP state. States 1 and 2 show how many
     * comments with a work remain. State 0 shows a link to become VIP. Any other state clears the
     * tip.
     */
    private void setVipTipText(final CommentUserPermission userPermission)
    {
        // A null permission leaves every view as it was, including any work card that is showing.
        if (userPermission == null) {
            return;
        }
        // Switches back to the add button even if a work card was showing. This happens on every
        // successful VIP check.
        artInfoView.setVisibility(View.GONE);
        addArtView.setVisibility(View.VISIBLE);

        builder.clear();
        switch (userPermission.getVipState())
        {
            case 1:
            case 2:
                // The remaining count is allow_times minus comment_times. For example, 5 allowed
                // and 2 used passes 3 and 5 to preview_image_count.
                builder.appendColorStr("#666666",  "你可以发表")
                        .appendColorStr("#fc6970",   resources.getString(R.string.preview_image_count,
                                userPermission.getAllow_times() - userPermission.getComment_times(),
                                userPermission.getAllow_times()))
                        .appendColorStr("#666666",  "次带作品评论");
                addArtTipView.setText(builder.build());
                addArtVipTag.setVisibility(View.GONE);
                break;
            case 0:
                builder.appendColorStr("#bdbdbd", resources.getString(R.string.pro_comment_not_vip_text2));
                // The link's URL is empty. The click handler ignores the URL and always opens the
                // purchase dialog.
                builder.appendLink(resources.getString(R.string.pro_comment_become_vip), "");
                builder.setLinkClickable(addArtTipView, new HtmlStringBuilder.IOnClickLink() {
                    @Override
                    public void onClickLink(View linkView, String url) {
                        onBuyVip();
                    }
                });
                addArtTipView.setText(builder.build());
                // The VIP mark is shown only in state 0.
                addArtVipTag.setVisibility(View.VISIBLE);
                break;
            default:
                addArtTipView.setText("");
                addArtVipTag.setVisibility(View.GONE);
                break;
        }

        // The click action reads the permission captured here, so it follows the most recent
        // successful check.
        addArtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (userPermission.getVipState())
                {
                    case 1:
                        ComicPostSelectSerializeActivity.open(v.getContext());
                        break;
                    case 2:
                        ToastUtils.show(R.string.vip_add_group_empty_toast);
                        break;
                    case 0:
                        ToastUtils.show(R.string.vip_ad_hint);
                        break;
                    default:
                        ToastUtils.show(R.string.message_update);
                        break;
                }
            }
        });
    }


    /**
     * Notifies the listener before the null check. A null selection is therefore reported to the
     * host, but the views are left unchanged.
     */
    private void bindArtInfoData(final VipProductionData data) {
        if (mOnArtDataChange != null) {
            mOnArtDataChange.onDataChange(data);
        }
        if (data == null) {
            return;
        }

        // Shows the card. The close button reverses this and reports null to the listener.
        addArtView.setVisibility(View.GONE);
        artInfoView.setVisibility(View.VISIBLE);
        closeInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View closeView) {
                addArtView.setVisibility(View.VISIBLE);
                artInfoView.setVisibility(View.GONE);
                if (mOnArtDataChange != null) {
                    mOnArtDataChange.onDataChange(null);
                }
            }
        });

        artTitleView.setText(data.getObj_title());

        // Resizes the existing layout params by type. Types 3 and 13 and any unknown type use
        // 113×72 dp; type 21 uses 72×109 dp. The image URL is requested at the same size.
        final ViewGroup.LayoutParams params = artImage.getLayoutParams();
        switch (data.getType()) {
            case 3: //comic
                params.width = ScreenUtil.dpToPx(113f);
                params.height = ScreenUtil.dpToPx(72f);
                artImage.setLayoutParams(params);
                artImage.getHierarchy().setPlaceholderImage(R.drawable.img5);
                artImage.getHierarchy().setFailureImage(R.drawable.img5);
                artImage.setImageURI(TPUtil.parseImg(data.getObj_img(), 113, 72));
                artTypeView.setBackgroundResource(R.drawable.shape_round_circle_fc6970);
                artTypeView.setText(R.string.channel_works_type_comic);
                break;
            case 13: //drama
                params.width = ScreenUtil.dpToPx(113f);
                params.height = ScreenUtil.dpToPx(72f);
                artImage.setLayoutParams(params);
                artImage.getHierarchy().setPlaceholderImage(R.drawable.mrt);
                artImage.getHierarchy().setFailureImage(R.drawable.mrt);
                artImage.setImageURI(TPUtil.parseImg(data.getObj_img(), 113, 72));
                artTypeView.setBackgroundResource(R.drawable.shape_round_circle_fec54c);
                artTypeView.setText(R.string.pencil_write_drama);
                break;
            case 21: //movie
                params.width = ScreenUtil.dpToPx(72f);
                params.height =  ScreenUtil.dpToPx(109f);
                artImage.setLayoutParams(params);
                artImage.getHierarchy().setPlaceholderImage(R.drawable.pic_morentu);
                artImage.getHierarchy().setFailureImage(R.drawable.pic_morentu);
                artImage.setImageURI(TPUtil.parseImg(data.getObj_img(), 72, 109));
                artTypeView.setBackgroundResource(R.drawable.shape_round_circle_3db781);
                artTypeView.setText(R.string.pencil_write_movie);
                break;
            default:
                params.width = ScreenUtil.dpToPx(113f);
                params.height = ScreenUtil.dpToPx(72f);
                artImage.setLayoutParams(params);
                artImage.getHierarchy().setPlaceholderImage(R.drawable.img5);
                artImage.getHierarchy().setFailureImage(R.drawable.img5);
                artImage.setImageURI(TPUtil.parseImg(data.getObj_img(), 113, 72));
                artTypeView.setBackgroundResource(R.drawable.shape_round_circle_fc6970);
                artTypeView.setText("新版内容");
                break;

        }
        // Each bind replaces this listener, so a click opens the screen for the latest work by its
        // obj_id. For unknown types the click only shows a toast.
        artInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View infoView) {
                Context context = infoView.getContext();
                switch (data.getType())
                {
                    case 3: //comic
                        ComicSerialsActivity.read(context, data.getObj_id());
                        break;
                    case 13: //drama
                        DramaSerialsActivity.openDetail(new ContextProxy(context), data.getObj_id());
                        break;
                    case 21: //movie
                        MoviePresenter.readMovieSerials(new ContextProxy(context), data.getObj_id());
                        break;
                    default:
                        ToastUtils.show(R.string.message_update);
                        break;
                }
            }
        });
    }

    /**
     * Receives the chosen work, or null when the close button, clearData or a null event clears
     * it.
     */
    public interface OnArtDataChangeListener {
        void onDataChange(@Nullable VipProductionData data);
    }

    private void onBuyVip()
    {
        BuyVipDialogFragment.show(fragmentManager);
    }

    /**
     * Any VipPrice posted while this is registered re-runs the VIP check, which also returns the
     * area to the add-button state.
     */
    @Subscribe
    public void onVipResultEvent(VipPrice vipPrice) {
        checkVip();
    }

    /**
     * event.data may be null; bindArtInfoData then only notifies the listener.
     */
    @Subscribe
    public void onArtSelectedResultEvent(ArtSelectedEvent event) {
        bindArtInfoData(event.data);
    }

    /**
     * Failures are ignored, so the tip and the click action keep what an earlier success set, or
     * stay unset if none did.
     */
    private void checkVip() {
        new CommentCheckVipApi().checkVip(new OnCheckVipCallback() {
            @Override
            public void onSuccess(CommentUserPermission permission) {
                setVipTipText(permission);
            }

            @Override
            public void onFail(Exception e, String message) {

            }
        });
    }

    public void onStart() {
        EventBus.getDefault().register(this);
    }

    public void onStop() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns to the add-button state and reports null to the listener, leaving the VIP tip as it
     * is.
     */
    public void clearData() {
        addArtView.setVisibility(View.VISIBLE);
        artInfoView.setVisibility(View.GONE);
        if (mOnArtDataChange != null) {
            mOnArtDataChange.onDataChange(null);
        }
    }
}
