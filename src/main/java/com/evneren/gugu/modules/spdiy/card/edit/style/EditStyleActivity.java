/*
 * Screen for picking a role card style. It shows the card over a colored header, lists the
 * available styles, and lets the user save the card image or open a preview. It acts as the View
 * of EditStylePresnter, which holds the card and decides what a style click does. The activity
 * forwards clicks to the presenter and renders what it pushes back through refreshRoleCardView,
 * refreshCardStyleList and the two dialog methods. After a successful style change the presenter
 * calls setHasChanged, so the screen returns RESULT_OK with a flag the caller can read.
 */
package com.evneren.gugu.modules.spdiy.card.edit.style;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.data.model.character.CardStyleInfo;
import com.evneren.gugu.data.model.character.RoleCardInfo;
import com.evneren.gugu.modules.spdiy.card.CharacterCardView;
import com.evneren.gugu.modules.vip.dialog.BuyVipDialogFragment;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.app.widget.titlebar.ImageAction;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.OnItemClickListener;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import java.util.List;

public class EditStyleActivity extends MvpActivity<EditStylePresnter> implements EditStylePresnter.View{
    /**
     * Passes the card as a Parcelable extra under the key the presenter reads in onReady.
     */
    public static void open(@NonNull ContextProxy contextProxy, @NonNull RoleCardInfo roleCardInfo) {
        Intent intent = new Intent(contextProxy.getContext(), EditStyleActivity.class);
        intent.putExtra(EditStylePresnter.EXTRA_ROLE_CARD_INFO, (Parcelable) roleCardInfo);
        contextProxy.startActivity(intent);
    }

    /**
     * Result extra, set to true by setHasChanged.
     */
    private static final String EXTRA_HAS_CHANGED = "EXTRA_HAS_CHANGED";

    private TitleBar titleBar;
    private RoleCardBgView characterCardBgView;
    private CharacterCardView characterCardView;
    private ImageView ivSaveImage;
    private RecyclerView rvStyle;
    private MultipleTypeRecyclerAdapter adapterStyle;
    private Button btnPreview;

    @NonNull
    @Override
    protected EditStylePresnter createPresenter() {
        return new EditStylePresnter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spdiy_card_edit_style);

        StatusBarUtil.appOverlayStatusBar(this, true, true);

        this.titleBar = findViewById(R.id.title_bar);
        ImageAction imageAction = new ImageAction("action_img", this);
        imageAction.setImage(R.drawable.nav_wancheng_black);
        // The right-hand title action only closes the screen; each style change is sent to the
        // repository by the presenter when it is picked.
        imageAction.setOnActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.titleBar.addRightAction(imageAction);

        characterCardView = findViewById(R.id.character_card_view);
        characterCardBgView = findViewById(R.id.character_card_bg_view);

        ivSaveImage = findViewById(R.id.iv_save_image);

        // Header height is 250 dp, plus the status bar height on API 21 and above; for example, at
        // 3x density that is 750 px plus a 72 px status bar, giving 822 px.
        int characterCardBgHeight = DisplayUtils.dp2px(250);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            characterCardBgHeight += DisplayUtils.getStatusHeightPx();
        }
        // The existing layout params are edited in place during onCreate, before the first layout
        // pass.
        characterCardBgView.getLayoutParams().height = characterCardBgHeight;

        ivSaveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                characterCardView.saveCardViewToGallery();
            }
        });


        rvStyle = findViewById(R.id.rv_style);
        rvStyle.setFocusableInTouchMode(false);
        rvStyle.setHasFixedSize(true);
        rvStyle.setNestedScrollingEnabled(false);
        rvStyle.addItemDecoration(new SpaceItemDecoration(false, DisplayUtils.dp2px(12), DisplayUtils.dp2px(6)));

        // Each style item click goes to the presenter, which chooses between saving the style, the
        // VIP dialog and the active-style dialog.
        adapterStyle = MultipleTypeRecyclerAdapter.create(this)
                .register(new StyleAdapterItem().itemClick(new OnItemClickListener<CardStyleInfo>() {
                    @Override
                    public void onItemClick(CardStyleInfo item, int position) {
                        getPresenter().changeCardStyle(item);
                    }
                }));
        rvStyle.setAdapter(adapterStyle);

        btnPreview = findViewById(R.id.btn_preview);
        btnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().openCardPreview();
            }
        });
    }

    /**
     * Replaces the whole list rather than merging; styleList must be non-null.
     */
    @Override
    public void refreshCardStyleList(List<CardStyleInfo> styleList) {
        adapterStyle.getContents().clear();
        adapterStyle.getContents().addAll(styleList);
        adapterStyle.notifyDataSetChanged();
    }

    /**
     * Any failure while reading the color, including a null style, leaves the header with color 0,
     * which is fully transparent; the card view is updated either way.
     */
    @Override
    public void refreshRoleCardView(RoleCardInfo roleCardInfo) {
        try {
            characterCardBgView.setBgColor(parseColor(roleCardInfo.style.backgroundColor));
        } catch (Exception e) {
            LogUtils.w(e);
            characterCardBgView.setBgColor(0);
        }
        characterCardView.setData(roleCardInfo);
    }

    /**
     * Strips punctuation and the listed symbols and then adds a single '#', so input with or
     * without its own '#' works; for example, "#FF8800" and "FF-88-00" both become "#FF8800".
     * Empty or null input gives the fixed default color, and anything Color.parseColor rejects
     * throws IllegalArgumentException, which refreshRoleCardView catches.
     */
    @ColorInt
    private static int parseColor(String rgbValue) {
        if (!TextUtils.isEmpty(rgbValue)) {
            return Color.parseColor("#" + rgbValue.replaceAll("[\\p{P}+~$`^=|<>～｀＄＾＋＝｜＜＞￥×]" , ""));
        }
        return Color.parseColor("#222222");
    }

    @Override
    public void showBuyVipDialog(@NonNull RoleCardInfo roleCardInfo) {
        new BuyVipDialog(this)
                .bindData(roleCardInfo)
                .show();
    }

    /**
     * Only status 3 leads anywhere: activeType 1 with a non-empty jumpUrl opens that page in
     * GuguWebActivity, activeType 2 opens the VIP purchase fragment, and every other case only
     * closes the dialog.
     */
    @Override
    public void showActiveStyleDialog(@NonNull RoleCardInfo roleCardInfo) {
        new ActiveStyleDialog(this)
                .show(roleCardInfo, new ActiveStyleDialog.OnClickActionListener() {
                    @Override
                    public void onClickAction(CardStyleInfo cardStyleInfo) {
                        if (cardStyleInfo.activeStatus == 3) {
                            if (cardStyleInfo.activeInfo.activeType == 1
                                    && !TextUtils.isEmpty(cardStyleInfo.activeInfo.jumpUrl)) {
                                GuguWebActivity.open(getContextProxy(), cardStyleInfo.activeInfo.jumpUrl);
                            } else if (cardStyleInfo.activeInfo.activeType == 2) {
                                BuyVipDialogFragment.show(getSupportFragmentManager());
                            }
                        }
                    }
                });
    }

    /**
     * The result stays set until the activity finishes; calling this again changes nothing.
     */
    @Override
    public void setHasChanged() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_HAS_CHANGED, true);
        setResult(RESULT_OK, intent);
    }

    @Override
    public String getPageName() {
        return "5wcrsk";
    }
}
