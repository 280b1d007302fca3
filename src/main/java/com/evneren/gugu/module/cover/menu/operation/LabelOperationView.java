/*
 * Builds the bottom-menu panel that edits a text label's content and style. A tap-to-edit preview
 * of the text sits above a four-page ViewPager for font family, font color, font size and effects
 * (shadow and border), and four tab icons stay in step with the pager. Every control writes into
 * the one TextStyle given to the constructor and then passes that same object to the menu root
 * view through selectResourceNotCollapsed with COVER_LABEL_STYLE; text edits go out with
 * COVER_LABEL_TEXT instead. Color lists and fonts load on Rx streams bound to view lifecycles. A
 * color palette overlay replaces the settings layout until it is submitted, closed or dismissed by
 * back press. Paid fonts open a purchase dialog that shows a live wallet balance.
 */
package com.evneren.gugu.module.cover.menu.operation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.BottomEditTextDialog;
import com.evneren.gugu.common.widget.ColorPickerView;
import com.evneren.gugu.common.widget.SeekBar;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.cover.menu.CoverFontInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.editor.data.TextStyle;
import com.evneren.gugu.module.cover.menu.CoverMenuRootView;
import com.evneren.gugu.module.cover.menu.adapter.items.ColorAdapterItem;
import com.evneren.gugu.module.cover.menu.adapter.items.ColorSettingAdapterItem;
import com.evneren.gugu.module.cover.menu.adapter.items.FontFamilyAdapterItem;
import com.evneren.gugu.modules.common_dialog.CommentDialogNg;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.dialog.LabelEditInputDialog;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.gugu.modules.creation.menu.operation.BaseOperationView;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.OnItemClickListener;
import com.evneren.lib.recyclerview.OnLoadMoreListener;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * The only constructor takes the label text, length limit and style, so this view is built in code
 * rather than inflated from layout XML.
 */
@SuppressLint("ViewConstructor")
public class LabelOperationView extends BaseOperationView implements View.OnClickListener {
    /**
     * Fixed offset between font size and size-seekbar progress: a size of 14 maps to progress 0,
     * and a size of 34 maps to progress 20.
     */
    private final static int MIN_FONT_SIZE = 14;
    /**
     * Shared with the caller and changed in place by every page. The same instance is re-sent
     * after each change, so edits show up in the caller's object.
     */
    @NonNull
    private final TextStyle textStyle;
    /**
     * Exactly one of these two layouts is visible at a time: the tabbed settings, or the color
     * palette overlay that covers them.
     */
    private ViewGroup layoutLabelSetting;
    private ViewGroup layoutColorPalette;
    /**
     * Read only when the palette's submit button is tapped. Dragging it only updates the preview
     * swatch.
     */
    private ColorPickerView colorPickerView;
    /**
     * The four tab icons. Their selected state mirrors the pager position through changeTabState.
     */
    private ImageView tabFontStyle;
    private ImageView tabFontColor;
    private ImageView tabFontSize;
    private ImageView tabFontSpecial;
    private View reviewTextArea;
    private TextView reviewText;
    private TextView reviewTextCount;
    /**
     * Also serves as the lifecycle anchor and StatefulWidget host for font loading in
     * FontFamilyLayout.
     */
    private ViewPager viewPager;
    public LabelOperationView(@NonNull Context context, @NonNull String text, final int maxLength, @NonNull TextStyle textStyle) {
        super(context);
        this.textStyle = textStyle;

        // Inflates with this view as the parent, so the findViewById calls below resolve the
        // layout's children.
        View.inflate(context, R.layout.view_cover_menu_operation_label, this);
        this.layoutLabelSetting = findViewById(R.id.layout_label_setting);
        this.layoutColorPalette = findViewById(R.id.layout_color_palette);
        // Starts on the settings layout. The palette appears only after a tap on a color list's
        // header entry.
        this.layoutLabelSetting.setVisibility(VISIBLE);
        this.layoutColorPalette.setVisibility(GONE);
        // Closing the palette returns to the settings and applies no color. Only the submit button
        // delivers a color.
        this.layoutColorPalette.findViewById(R.id.iv_color_palette_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutLabelSetting.setVisibility(VISIBLE);
                layoutColorPalette.setVisibility(GONE);
            }
        });

        colorPickerView = this.layoutColorPalette.findViewById(R.id.color_picker_view);
        final View viewColorPalettePreview = this.layoutColorPalette.findViewById(R.id.view_color_palette_preview);
        // The preview starts black no matter what the picker's initial color is. It follows the
        // picker from the first onColorChange onward.
        viewColorPalettePreview.setBackgroundColor(Color.BLACK);
        colorPickerView.setOnColorChangeListener(new ColorPickerView.OnColorChangeListener() {
            @Override
            public void onColorChange(int color) {
                viewColorPalettePreview.setBackgroundColor(color);
            }
        });

        this.tabFontStyle = findViewById(R.id.tabFontStyle);
        this.tabFontStyle.setOnClickListener(this);
        this.tabFontColor = findViewById(R.id.tabFontColor);
        this.tabFontColor.setOnClickListener(this);
        this.tabFontSize = findViewById(R.id.tabFontSize);
        this.tabFontSize.setOnClickListener(this);
        this.tabFontSpecial = findViewById(R.id.tabFontSpecial);
        this.tabFontSpecial.setOnClickListener(this);
        ((ImageView) findViewById(R.id.tabDone)).setOnClickListener(this);
        this.reviewTextArea = findViewById(R.id.reviewTextArea);
        this.reviewTextArea.setVisibility(VISIBLE);
        this.reviewText = (TextView) findViewById(R.id.reviewText);
        this.reviewTextCount = (TextView) findViewById(R.id.reviewTextCount);
        // Sets up the initial text or the placeholder before any dialog edit.
        setReviewText(text, maxLength);
        this.reviewTextArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input dialog needs a host activity. Without one, the tap is ignored.
                if (getHostActivity() == null) {
                    return;
                }
                String currentText = reviewText.getText().toString();
                LabelEditInputDialog dialog = LabelEditInputDialog.newInstance(getHostActivity(), currentText, maxLength);
                dialog.setOnTextInputListener(new BottomEditTextDialog.OnTextInputListener() {
                    @Override
                    public void onTextInput(String text) {
                        // Updates the preview first, then reports the raw entered text to the root
                        // view as COVER_LABEL_TEXT. The shared TextStyle is not touched.
                        setReviewText(text, maxLength);
                        if (getMenuRootView() != null) {
                            getMenuRootView().selectResourceNotCollapsed(ResourceType.COVER_LABEL_TEXT, text);
                        }
                    }
                });
                dialog.show();
            }
        });

        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Pages are created only when the pager instantiates them, so each page's data requests
        // start at that point rather than here.
        this.viewPager.setAdapter(new MyPageAdapter());
        // Keeps the tab icons in sync when the user swipes between pages instead of tapping a tab.
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                changeTabState(position);
            }
        });
        // The pager already sits on item 0, so selecting it again does not report a page change.
        // changeTabState(0) is called directly so the first tab is highlighted.
        this.viewPager.setCurrentItem(0);
        changeTabState(0);
    }

    /**
     * Null or empty text shows the placeholder prompt in grey #666666, plus a "0/max" counter when
     * maxLength is above zero; maxLength 20 gives "0/20". Any other text is shown in darker
     * #222222 with the counter hidden, so the counter only ever appears with the placeholder.
     */
    private void setReviewText(@Nullable String text, int maxLength) {
        if (TextUtils.isEmpty(text)) {
            reviewText.setText("点击输入文字");
            reviewText.setTextColor(Color.parseColor("#666666"));
            reviewTextCount.setVisibility(VISIBLE);
            // A maxLength of zero or below means no limit to show, so the counter that was just
            // made visible is hidden again.
            if (maxLength > 0) {
                reviewTextCount.setText(String.format(Locale.getDefault(), "%d/%d", 0, maxLength));
            } else {
                reviewTextCount.setVisibility(GONE);
            }
        } else {
            reviewText.setText(text);
            reviewText.setTextColor(Color.parseColor("#222222"));
            reviewTextCount.setVisibility(GONE);
        }
    }

    /**
     * Converts the style's stored RGBA font color to an ARGB int, which is used as the checked
     * color in the font color list. Any exception during conversion is logged and falls back to
     * black.
     */
    @ColorInt
    public int getDefaultFontColor() {
        int color;
        try {
            color = CreationUtil.convertRGBAToARGBColor(textStyle.fontColor);
        } catch (Exception e) {
            color = Color.BLACK;
            LogUtils.e(e);
        }
        return color;
    }

    /**
     * Same conversion for the shadow color, also falling back to black on any exception.
     */
    @ColorInt
    public int getDefaultShadowColor() {
        int color;
        try {
            color = CreationUtil.convertRGBAToARGBColor(textStyle.shadowColor);
        } catch (Exception e) {
            color = Color.BLACK;
            LogUtils.e(e);
        }
        return color;
    }

    /**
     * Same conversion for the stroke (border) color, but the fallback is white rather than black.
     */
    @ColorInt
    public int getDefaultBorderColor() {
        int color;
        try {
            color = CreationUtil.convertRGBAToARGBColor(textStyle.stokeColor);
        } catch (Exception e) {
            color = Color.WHITE;
            LogUtils.e(e);
        }
        return color;
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity. Returns
     * null if the chain ends first. The cast assumes any host Activity is a BaseActivity; any
     * other Activity type would throw ClassCastException.
     */
    @Nullable
    private BaseActivity getHostActivity() {
        Context context = getContext();
        Activity activity = null;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return activity == null ? null : (BaseActivity) activity;
    }

    /**
     * Tabs 0 to 3 highlight their icon and move the pager. The pager's onPageSelected then repeats
     * the same highlight.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tabFontStyle:
                changeTabState(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.tabFontColor:
                changeTabState(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.tabFontSize:
                changeTabState(2);
                viewPager.setCurrentItem(2);
                break;
            case R.id.tabFontSpecial:
                changeTabState(3);
                viewPager.setCurrentItem(3);
                break;
            // A CoverMenuRootView clears the label selection. Any other non-null root clears its
            // entity selection, and with no root nothing happens.
            case R.id.tabDone:
                if (getMenuRootView() instanceof CoverMenuRootView) {
                    ((CoverMenuRootView) getMenuRootView()).cancelSelectLabel();
                } else if (getMenuRootView() != null) {
                    getMenuRootView().cancelSelectEntity();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Selects exactly one tab icon for positions 0 to 3. Any other position leaves all four icons
     * unchanged.
     */
    private void changeTabState(int position) {
        switch (position) {
            case 0:
                tabFontStyle.setSelected(true);
                tabFontColor.setSelected(false);
                tabFontSize.setSelected(false);
                tabFontSpecial.setSelected(false);
                break;
            case 1:
                tabFontStyle.setSelected(false);
                tabFontColor.setSelected(true);
                tabFontSize.setSelected(false);
                tabFontSpecial.setSelected(false);
                break;
            case 2:
                tabFontStyle.setSelected(false);
                tabFontColor.setSelected(false);
                tabFontSize.setSelected(true);
                tabFontSpecial.setSelected(false);
                break;
            case 3:
                tabFontStyle.setSelected(false);
                tabFontColor.setSelected(false);
                tabFontSize.setSelected(false);
                tabFontSpecial.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a color list. With switchStyle true it is a 5-column grid (the font color page); with
     * false it is a single horizontal row of 62dp cells (the shadow and border rows). The first
     * entry opens the palette overlay. Every other entry is a swatch whose tap goes straight to
     * listener, and colors arrive asynchronously from the menu repository.
     */
    private void initColorRecyclerView(@NonNull RecyclerView recyclerView, @ColorInt final int checkedColor, final boolean switchStyle, @NonNull final OnColorListener listener) {
        if (switchStyle) {
            recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 5));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
        recyclerView.setHasFixedSize(true);
        // Kept final so the swatch click handler below can refresh the same adapter.
        final MultipleTypeRecyclerAdapter colorAdapter = MultipleTypeRecyclerAdapter.create(recyclerView.getContext());
        colorAdapter.register(new ColorSettingAdapterItem() {
                    @Override
                    public void convert(@NonNull ViewHolderHelper helper, @NonNull String item, int position) {
                        super.convert(helper, item, position);
                        if (!switchStyle) {
                            // The row style fixes each cell at 62dp and removes padding so cells
                            // line up in the horizontal strip. The grid style keeps the item's own
                            // sizing.
                            helper.getContentView().getLayoutParams().width = DisplayUtils.dp2px(62);
                            helper.getContentView().setPadding(0, 0, 0, 0);
                        }
                    }
                }.itemClick(new OnItemClickListener<String>() {
                    @Override
                    public void onItemClick(String item, int position) {
                        // Swaps to the palette overlay. The color is not applied until submit is
                        // tapped.
                        layoutColorPalette.setVisibility(VISIBLE);
                        layoutLabelSetting.setVisibility(GONE);
                        // The submit listener is replaced on each header tap. Because up to three
                        // lists share the single overlay, submit sends the color to whichever list
                        // opened it last.
                        layoutColorPalette.findViewById(R.id.tv_color_palette_submit).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Takes the picker's current color, hands it to this list's
                                // listener, then returns to the settings layout.
                                int color = colorPickerView.getSelectedColor();
                                listener.onSelectColor(color);
                                layoutLabelSetting.setVisibility(VISIBLE);
                                layoutColorPalette.setVisibility(GONE);
                            }
                        });
                    }
                }))
                .register(new ColorAdapterItem(checkedColor) {
                    @Override
                    public void convert(@NonNull ViewHolderHelper helper, @NonNull Integer item, int position) {
                        super.convert(helper, item, position);
                        if (!switchStyle) {
                            helper.getContentView().getLayoutParams().width = DisplayUtils.dp2px(62);
                            helper.getContentView().setPadding(0, 0, 0, 0);
                        }
                    }
                }.itemClick(new OnItemClickListener<Integer>() {
                    @Override
                    public void onItemClick(Integer item, int position) {
                        // The swatch value is an ARGB int. Refreshing the whole list lets every
                        // cell redraw against the new selection.
                        listener.onSelectColor(item);
                        colorAdapter.notifyDataSetChanged();
                    }
                }));
        // The one String entry is drawn by the String-typed ColorSettingAdapterItem, while the
        // Integer colors loaded below are drawn by ColorAdapterItem.
        colorAdapter.getHeaders().add("color-palette");
        recyclerView.setAdapter(colorAdapter);
        // Colors are delivered on the main thread and the stream ends with this view's lifecycle.
        // On failure the error is logged and shown as a toast, and the list keeps only the palette
        // entry.
        RepositoryProvider.providerMenuRepository().listFontColor()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.bindToLifecycle(LabelOperationView.this))
                .subscribe(new Consumer<List<Integer>>() {
                    @Override
                    public void accept(List<Integer> colorList) {
                        // setAll replaces any previous contents rather than appending to them.
                        colorAdapter.getContents().setAll(colorList);
                        colorAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * Back press is consumed in order: first the palette overlay closes, then a CoverMenuRootView
     * deselects the label, and only otherwise does the base class decide. Returning true marks the
     * press as handled.
     */
    @Override
    public boolean onBackPressed() {
        // isShown is true only when the overlay and all of its ancestors are visible.
        if (this.layoutColorPalette.isShown()) {
            this.layoutColorPalette.setVisibility(GONE);
            this.layoutLabelSetting.setVisibility(VISIBLE);
            return true;
        }
        if (getMenuRootView() instanceof CoverMenuRootView) {
            ((CoverMenuRootView) getMenuRootView()).cancelSelectLabel();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Supplies four fixed pages whose positions match the tab indices in changeTabState. Each page
     * is a new view added to the container and returned as its own key, which is why
     * isViewFromObject compares by identity.
     */
    private class MyPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            View contentView;
            if (position == 0) {
                contentView = new FontFamilyLayout(container.getContext());
            } else if (position == 1) {
                contentView = new FontColorLayout(container.getContext());
            } else if (position == 2) {
                contentView = new FontSizeLayout(container.getContext());
            } else if (position == 3) {
                contentView = new FontSpecialLayout(container.getContext());
            } else {
                // Only positions 0 to 3 are valid pages. Any other position throws.
                throw new IllegalArgumentException("position must in [0, 2]");
            }
            container.addView(contentView, params);
            return contentView;
        }

        /**
         * Removes the page view. A page that comes back later is rebuilt from scratch, so its
         * constructor runs again and reloads its data from the start.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            } else {
                throw new IllegalStateException("current object " + object + " can not be handler");
            }
        }
    }

    /**
     * The font page: a 5-column grid of fonts loaded a page at a time, with the style's current
     * font family marked as checked. It also acts as the adapter item's listener, handling
     * selection and purchase and giving refresh and lifecycle hooks.
     */
    class FontFamilyLayout extends RecyclerView implements FontFamilyAdapterItem.Listener {
        private MultipleTypeRecyclerAdapter mFontAdapter;
        /**
         * Next page number to request. It resets to 1 on a fresh load and goes up by one after
         * each successful response.
         */
        private int page;
        public FontFamilyLayout(Context context) {
            this(context, null);
        }

        public FontFamilyLayout(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            setLayoutManager(new GridLayoutManager(context, 5));
            setHasFixedSize(true);
            this.mFontAdapter = MultipleTypeRecyclerAdapter.create(context)
                    .register(new FontFamilyAdapterItem(this, textStyle.fontFamily));
            // Scrolling to the end asks for the next page, appended to the current list.
            this.mFontAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    requestFont(true);
                }
            });
            // Load-more stays off until the first page arrives and shows there is data.
            this.mFontAdapter.setEnableLoadMore(false);
            setAdapter(mFontAdapter);
            requestFont(false);
        }

        /**
         * A fresh load shows the loading state, asks for page 1, and after success sets page to 2
         * and replaces the list. Load-more asks for page 2, appends, and sets page to 3; an empty
         * page turns load-more off for good. Errors are logged and shown as a toast. Only a fresh
         * load swaps to the error state with a retry.
         */
        final void requestFont(final boolean isLoadMore) {
            if (!isLoadMore) {
                page = 1;
            }
            // Turned off while a request is in flight so scrolling cannot start a second request
            // for the same page.
            mFontAdapter.setEnableLoadMore(false);
            RepositoryProvider.providerCoverMenu().listFontFamily(page)
                    .map(fonts -> {
                        for (CoverFontInfo info : fonts.fonts) {
                            File fontFile = CreationUtil.getFontFile(info.downloadUrl);
                            info.isDownload = "default".equals(info.fontFamily) || fontFile.exists();
                        }
                        return fonts;
                    })
                    .compose(RxUtil.bindToLifecycle(viewPager))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> {
                        if (!isLoadMore) {
                            StatefulWidget.from(viewPager).showLoading();
                        }
                    })
                    .subscribe(fonts -> {
                        // The page advances only on success. A failed request leaves the same page
                        // number for the next try.
                        page++;
                        // A non-empty page turns load-more back on. An empty page means there is
                        // nothing further to request.
                        mFontAdapter.setEnableLoadMore(!CollectionUtils.isEmpty(fonts.fonts));
                        if (!isLoadMore) {
                            // A fresh load clears the old list so earlier pages are not shown
                            // twice.
                            mFontAdapter.getContents().clear();
                        }
                        mFontAdapter.getContents().addAll(fonts.fonts);
                        mFontAdapter.notifyDataSetChanged();
                        StatefulWidget.from(viewPager).showContent();
                    }, throwable -> {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        if (!isLoadMore) {
                            // Retry repeats the fresh load with the same flag, which restarts at
                            // page 1.
                            StatefulWidget.from(viewPager).showError(throwable, new StatefulWidget.OnRetryListener() {
                                @Override
                                public void onRetry() {
                                    requestFont(isLoadMore);
                                }
                            });
                        }
                    });
        }

        /**
         * Gives the adapter item a lifecycle transformer tied to this page, so the item's own
         * streams end with it.
         */
        @NonNull
        @Override
        public <T> LifecycleTransformer<T> bindToLifecycle() {
            return RxUtil.bindToLifecycle(this);
        }

        /**
         * The adapter item refreshes through these hooks, which forward to the font adapter rather
         * than to this RecyclerView.
         */
        @Override
        public void notifyDataSetChanged() {
            mFontAdapter.notifyDataSetChanged();
        }

        @Override
        public void notifyItemChanged(int position) {
            mFontAdapter.notifyItemChanged(position);
        }

        /**
         * Always writes the font's id, family and download URL into the shared style. Only when a
         * root view exists is the font also recorded as current through the static setCurrentFont
         * and the style sent as COVER_LABEL_STYLE.
         */
        @Override
        public void onSelectFontFamily(@NonNull CoverFontInfo item) {
            textStyle.fontId = item.id;
            textStyle.fontFamily = item.fontFamily;
            textStyle.fontUrl = item.downloadUrl;
            if (getMenuRootView() != null) {
                CoverMenuRootView.setCurrentFont(item.id, item.fontFamily, item.downloadUrl);
                getMenuRootView().selectResourceNotCollapsed(ResourceType.COVER_LABEL_STYLE, textStyle);
            }
        }

        /**
         * priceType 0 is returned early with no dialog. priceType 1 prices the font in diamonds
         * (gems); any other non-zero value prices it in coins. The dialog shows the price, a
         * preview image and the matching balance. Tapping the balance opens the recharge screen on
         * tab 2 for diamonds or tab 1 for coins.
         */
        @Override
        public void onClickBuyFontFamily(@NonNull final CoverFontInfo item) {
            if (item.priceType == 0) {
                return;
            }
            final BaseActivity activity = getHostActivity();
            if (activity == null) {
                return;
            }
            boolean isDiamond = item.priceType == 1;
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.view_dialog_menu_buy_font_family, null, false);
            HtmlStringBuilder builder = new HtmlStringBuilder()
                    .appendStr("是否花费").appendSpace()
                    .appendDrawable(isDiamond ? R.drawable.icon_diamond_26 : R.drawable.icon_coin_26).appendSpace()
                    .appendInt(item.price).appendSpace().appendStr("购买素材");
            TextView tvMessage = ((TextView) dialogView.findViewById(R.id.tv_message));
            tvMessage.setText(builder.build());
            ((SimpleDraweeView) dialogView.findViewById(R.id.sdv_preview))
                    .setImageURI(QiniuUtil.fixQiniuPublicUrl(item.previewImage));
            View layoutBalance = dialogView.findViewById(R.id.layout_balance);
            TextView tvBalance = (TextView) dialogView.findViewById(R.id.tv_balance);
            final boolean useDiamond = isDiamond;
            layoutBalance.setOnClickListener(v -> {
                int tab = useDiamond ? 2 : 1;
                WealthRechargeActivity.open(new ContextProxy(activity), 3010, tab);
            });
            // Starts from the wallet's current snapshot. The subscription below then updates it
            // while the dialog is open.
            tvBalance.setText(new HtmlStringBuilder()
                    .appendDrawable(isDiamond ? R.drawable.icon_diamond_30 : R.drawable.icon_coin_30).appendSpace()
                    .appendInt(isDiamond ? Wallet.get().getGems() : Wallet.get().getCoins())
                    .build());
            // The balance stream is bound to tvBalance's lifecycle, so updates stop once the
            // dialog view goes away.
            if (isDiamond) {
                Wallet.get().subjectGems()
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxUtil.bindToLifecycle(tvBalance))
                        .subscribe(gems -> tvBalance.setText(
                                new HtmlStringBuilder()
                                        .appendDrawable(R.drawable.icon_diamond_30).appendSpace()
                                        .appendInt(gems)
                                        .build()));
            } else {
                Wallet.get().subjectCoins()
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxUtil.bindToLifecycle(tvBalance))
                        .subscribe(coins -> tvBalance.setText(
                                new HtmlStringBuilder()
                                        .appendDrawable(R.drawable.icon_coin_30).appendSpace()
                                        .appendInt(coins)
                                        .build()));
            }
            // Confirm closes the dialog first, then buys. The loading dialog shows on subscribe
            // and doFinally hides it on success, error or disposal. The purchase is bound to this
            // panel's lifecycle rather than the dialog's, so it keeps running after the dialog
            // closes.
            new CommentDialogNg.Builder(getHostActivity())
                    .setContentView(dialogView)
                    .setPositiveButton(R.string.global_confirm, (dialog, which) -> {
                        dialog.dismiss();
                        RepositoryProvider.providerCoverMenu().buyFontFamily(item)
                                .compose(RxUtil.bindToLifecycle(LabelOperationView.this))
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe(disposable -> activity.showLoadingDialog(null, false, false))
                                .doFinally(activity::dismissLoadingDialog)
                                .subscribe(isSuccess -> {
                                    LogUtils.e("购买成功  isSuccess:" + isSuccess);
                                    ToastUtils.show(R.string.buy_succeed);
                                    // Marks the font as bought in place and refreshes the grid so
                                    // the item shows as owned without a reload.
                                    item.hasBuy = 1;
                                    mFontAdapter.notifyDataSetChanged();
                                }, throwable -> {
                                    LogUtils.e(throwable);
                                    // The error code can come from either of two ApiException
                                    // types. Any other throwable leaves it null and goes to the
                                    // else branch below.
                                    String errorCode = null;
                                    if (throwable instanceof ApiException) {
                                        errorCode = ((ApiException) throwable).getErrorCode();
                                    } else if (throwable instanceof com.evneren.lib.core.exception.ApiException) {
                                        errorCode = ((com.evneren.lib.core.exception.ApiException) throwable).getCode();
                                    }
                                    // The code "error_385" is treated like success: the font is
                                    // marked bought and the list refreshed, and the error's
                                    // description is shown. Every other failure is handed to
                                    // DiamondLackUtils.
                                    if (TextUtils.equals("error_385", errorCode)) {
                                        item.hasBuy = 1;
                                        mFontAdapter.notifyDataSetChanged();
                                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                    } else {
                                        DiamondLackUtils.onShowDialog(getContext(), throwable);
                                    }
                                });
                    }).setNegativeButton(R.string.global_cancel, null)
                    .create()
                    .show();
        }
    }

    /**
     * The font color page: a 5-column color grid whose checked color is the style's current font
     * color.
     */
    private class FontColorLayout extends RecyclerView {
        public FontColorLayout(Context context) {
            this(context, null);
        }

        public FontColorLayout(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            initColorRecyclerView(this, getDefaultFontColor(), true, new OnColorListener() {
                @Override
                public void onSelectColor(@ColorInt int color) {
                    // Converts the chosen ARGB int back to the RGBA string form stored in the
                    // style, the reverse of getDefaultFontColor.
                    textStyle.fontColor = CreationUtil.formatARGBColorToRGBAColor(color);
                    if (getMenuRootView() != null) {
                        getMenuRootView().selectResourceNotCollapsed(ResourceType.COVER_LABEL_STYLE, textStyle);
                    }
                }
            });
        }
    }

    /**
     * The font size page. Progress equals font size minus MIN_FONT_SIZE; a style size of 30 gives
     * progress 16, and the label shows 16*100/186 = 8.6, truncated to "8".
     */
    private class FontSizeLayout extends FrameLayout {
        /**
         * Last applied progress. It filters out callbacks that report an unchanged value, so the
         * style is not re-sent for them.
         */
        private int lastProgress = -1;

        public FontSizeLayout(@NonNull Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.view_cover_menu_font_size, this);
            final SeekBar bar = (SeekBar) findViewById(R.id.seekbar);
            final TextView tvCurrentValue = (TextView) findViewById(R.id.tv_current_value);
            // The size is read with getFontSizeAsPx and written with setFontSizeToUnit. Any unit
            // conversion between the two happens inside TextStyle.
            lastProgress = fontToProgress(textStyle.getFontSizeAsPx());
            bar.setProgress(lastProgress);
            tvCurrentValue.setText(String.valueOf(progressToText(lastProgress)));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress) {
                    if (lastProgress == progress) {
                        return;
                    }
                    tvCurrentValue.setText(String.valueOf(progressToText(progress)));
                    lastProgress = progress;
                    // Example: moving to progress 100 stores size 114, and the label reads "53",
                    // since 100*100/186 = 53.76 and is truncated.
                    textStyle.setFontSizeToUnit(progressToFont(progress));
                    if (getMenuRootView() != null) {
                        getMenuRootView().selectResourceNotCollapsed(ResourceType.COVER_LABEL_STYLE, textStyle);
                    }
                }
            });
        }

        // Shows the seekbar progress as a percentage of its range
        private String progressToText(int progress) {
            // Progress 93 gives 93*100/186 = 50.0, shown as "50". The int cast truncates, so
            // progress 185 shows "99" rather than rounding up.
            double value = progress * 100.0 / 186.0;
            return String.valueOf((int)value);
        }

        /**
         * fontToProgress and progressToFont are exact inverses, so a size that is read and then
         * written back is unchanged.
         */
        private int fontToProgress(int fontSize) {
            return fontSize - MIN_FONT_SIZE;
        }

        private int progressToFont(int progress) {
            return progress + MIN_FONT_SIZE;
        }
    }

    /**
     * Receives an ARGB color int. Each implementation converts it to the RGBA string form before
     * storing it in the style.
     */
    public interface OnColorListener {
        void onSelectColor(@ColorInt int color);
    }

    /**
     * The effects page. A radio group switches between a shadow section (X and Y offset bars plus
     * a color row) and a border section (width bar plus a color row). Every change goes out as
     * COVER_LABEL_STYLE. Which section shows first depends on the inflated layout.
     */
    private class FontSpecialLayout extends FrameLayout {
        /**
         * Last applied value for each bar, used to skip callbacks that report an unchanged value.
         */
        private int lastProgressShadowX;
        private int lastProgressShadowY;
        private int lastProgressBorder;

        public FontSpecialLayout(@NonNull Context context) {
            this(context, null);
        }

        public FontSpecialLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            LayoutInflater.from(context).inflate(R.layout.view_cover_menu_font_special, this);
            final ViewGroup layoutShadow = (ViewGroup) findViewById(R.id.layout_shadow);
            final ViewGroup layoutBorder = (ViewGroup) findViewById(R.id.layout_border);
            RadioGroup rgType = (RadioGroup) findViewById(R.id.rg_type);
            rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Only the shadow and border buttons switch sections. Any other checked id
                    // leaves the visibility as it is.
                    if (checkedId == R.id.rb_type_shadow) {
                        layoutShadow.setVisibility(VISIBLE);
                        layoutBorder.setVisibility(GONE);
                    } else if (checkedId == R.id.rb_type_border) {
                        layoutShadow.setVisibility(GONE);
                        layoutBorder.setVisibility(VISIBLE);
                    }
                }
            });

            final SeekBar bar = (SeekBar) findViewById(R.id.seekbar_shadow_x);
            final TextView tvShadowXValue = (TextView) findViewById(R.id.tv_shadow_x_value);
            // Shadow offsets map to progress one to one, with no scaling, unlike the font size
            // bar.
            lastProgressShadowX = textStyle.shadowOffsetX;
            bar.setProgress(lastProgressShadowX);
            tvShadowXValue.setText(String.valueOf(lastProgressShadowX));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress) {
                    if (lastProgressShadowX == progress) {
                        return;
                    }
                    tvShadowXValue.setText(String.valueOf(progress));
                    lastProgressShadowX = progress;
                    textStyle.shadowOffsetX = progress;
                    if (getMenuRootView() != null) {
                        getMenuRootView().selectResourceNotCollapsed(ResourceType.COVER_LABEL_STYLE, textStyle);
                    }
                }
            });

            final SeekBar barY = (SeekBar) findViewById(R.id.seekbar_shadow_y);
            final TextView tvShadowYValue = (TextView) findViewById(R.id.tv_shadow_y_value);
            lastProgressShadowY = textStyle.shadowOffsetY;
            barY.setProgress(lastProgressShadowY);
            tvShadowYValue.setText(String.valueOf(lastProgressShadowY));
            barY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress) {
                    if (lastProgressShadowY == progress) {
                        return;
                    }
                    tvShadowYValue.setText(String.valueOf(progress));
                    lastProgressShadowY = progress;
                    textStyle.shadowOffsetY = progress;
                    if (getMenuRootView() != null) {
                        getMenuRootView().selectResourceNotCollapsed(ResourceType.COVER_LABEL_STYLE, textStyle);
                    }
                }
            });

            // A horizontal row. It shares the single palette overlay with the border row and the
            // font color grid.
            initColorRecyclerView((RecyclerView) findViewById(R.id.rv_shadow_color), getDefaultShadowColor(), false, new OnColorListener() {
                @Override
                public void onSelectColor(@ColorInt int color) {
                    textStyle.shadowColor = CreationUtil.formatARGBColorToRGBAColor(color);
                    if (getMenuRootView() != null) {
                        getMenuRootView().selectResourceNotCollapsed(ResourceType.COVER_LABEL_STYLE, textStyle);
                    }
                }
            });

            final SeekBar barBorder = (SeekBar) findViewById(R.id.seekbar_border);
            final TextView tvBorderValue = (TextView) findViewById(R.id.tv_border_value);
            // The stroke width also maps to progress one to one.
            lastProgressBorder = textStyle.stokeSize;
            barBorder.setProgress(lastProgressBorder);
            tvBorderValue.setText(String.valueOf(lastProgressBorder));
            barBorder.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress) {
                    if (lastProgressBorder == progress) {
                        return;
                    }
                    tvBorderValue.setText(String.valueOf(progress));
                    lastProgressBorder = progress;
                    textStyle.stokeSize = progress;
                    if (getMenuRootView() != null) {
                        getMenuRootView().selectResourceNotCollapsed(ResourceType.COVER_LABEL_STYLE, textStyle);
                    }
                }
            });

            initColorRecyclerView((RecyclerView) findViewById(R.id.rv_border_color), getDefaultBorderColor(), false, new OnColorListener() {
                @Override
                public void onSelectColor(@ColorInt int color) {
                    // Stores the chosen border color as an RGBA string, the reverse of
                    // getDefaultBorderColor.
                    textStyle.stokeColor = CreationUtil.formatARGBColorToRGBAColor(color);
                    if (getMenuRootView() != null) {
                        getMenuRootView().selectResourceNotCollapsed(ResourceType.COVER_LABEL_STYLE, textStyle);
                    }
                }
            });
        }
    }
}
