/*
 * Shows an editing panel for a dialogue entity's text and font, and writes each change straight
 * into the DialogueEntityData passed to the constructor. A preview row at the top opens an input
 * dialog and copies the entered text back. Below it, a ViewPager holds a font style grid, a color
 * grid and, for the "adjustable" dialog type, a font size slider; three tab icons stay in step
 * with the shown page. The style grid loads the font list from the menu repository, marks which
 * fonts are on disk and which one matches the entity, and downloads missing fonts with progress
 * shown on each item. The done tab ends the selection through the bridge if one was set, and
 * otherwise through the menu root view.
 */
package com.evneren.gugu.modules.creation.menu.operation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.BottomEditTextDialog;
import com.evneren.gugu.common.widget.SeekBar;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.download.DownloadProgress;
import com.evneren.gugu.data.model.menu.FontInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.custom.IBlockEditorBridge;
import com.evneren.gugu.modules.creation.data.DialogueEntityData;
import com.evneren.gugu.modules.creation.menu.ICreationMenuRootView;
import com.evneren.gugu.modules.creation.menu.base.FontColorView;
import com.evneren.gugu.modules.creation.menu.base.FontDownloadIndicator;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.dialog.LabelEditInputDialog;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Has no constructor for XML inflation, because it cannot be built without the entity data.
 */
@SuppressLint("ViewConstructor")
public class FontOperationView extends BaseOperationView implements View.OnClickListener {
    /**
     * Smallest font size the slider can produce; slider progress is stored as an offset from it,
     * so progress 0 means size 10.
     */
    private static final int MIN_FONT_SIZE = 10;
    /**
     * Model that the preview, style, color and size pages all read and write; there is no separate
     * copy to commit, so each change lands here at once.
     */
    private final DialogueEntityData entityData;

    /*//////////////////////////////////////////////////////////////////////////
    // Views
    //////////////////////////////////////////////////////////////////////////*/
    private ViewPager viewPager;
    private View reviewTextArea;
    private TextView reviewText;
    private TextView reviewTextCount;
    private ImageView tabFontStyle;
    private ImageView tabFontColor;
    private ImageView tabFontSize;
    /**
     * Optional handle set through setBridge after construction; when present it takes over the
     * done tab from the menu root view.
     */
    private IBlockEditorBridge bridge;

    public FontOperationView(@NonNull Context context, @NonNull DialogueEntityData data) {
        super(context);
        entityData = data;

        View.inflate(context, R.layout.view_creation_menu_operation_font, this);
        tabFontStyle = (ImageView) findViewById(R.id.tabFontStyle);
        tabFontStyle.setOnClickListener(this);
        tabFontColor = (ImageView) findViewById(R.id.tabFontColor);
        tabFontColor.setOnClickListener(this);
        tabFontSize = (ImageView) findViewById(R.id.tabFontSize);
        tabFontSize.setOnClickListener(this);
        findViewById(R.id.tabDone).setOnClickListener(this);

        reviewTextArea = findViewById(R.id.reviewTextArea);
        reviewTextArea.setVisibility(VISIBLE);
        reviewText = (TextView) findViewById(R.id.reviewText);
        reviewTextCount = (TextView) findViewById(R.id.reviewTextCount);
        // The stored placeholder text is treated like empty text, so the preview shows a tap
        // prompt in grey instead of the placeholder.
        String txt = data.getText();
        if (TextUtils.isEmpty(txt) || TextUtils.equals("请输入文字", txt)) {
            reviewText.setText("点击输入文字");
            reviewText.setTextColor(Color.parseColor("#666666"));
            reviewTextCount.setVisibility(VISIBLE);
            // The counter shows for unset text with a positive limit; for example, a limit of 20
            // shows "0/20", while a limit of 0 hides the counter.
            if (data.getLimit() > 0) {
                String format = String.format(Locale.getDefault(), "%d/%d", 0, data.getLimit());
                reviewTextCount.setText(format);
            } else {
                reviewTextCount.setVisibility(GONE);
            }
        } else {
            reviewText.setText(txt);
            reviewText.setTextColor(Color.parseColor("#222222"));
            reviewTextCount.setVisibility(GONE);
        }
        reviewTextArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is seeded with the entity's text rather than the preview's, so the
                // tap prompt never becomes input; the limit is passed along to cap the length.
                LabelEditInputDialog dialog = LabelEditInputDialog.newInstance(getHostActivity(), entityData.getText(), data.getLimit());
                dialog.setOnTextInputListener(new BottomEditTextDialog.OnTextInputListener() {
                    @Override
                    public void onTextInput(String inputText) {
                        changeText(inputText);
                    }
                });
                dialog.show();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Only the "adjustable" dialog type gets the size page; INVISIBLE keeps the size tab's
        // layout slot so the other tabs do not shift, and the adapter is told to report two pages
        // instead of three.
        boolean isAdjustable = TextUtils.equals(data.getDialogType(), "adjustable");
        if (isAdjustable) {
            tabFontSize.setVisibility(VISIBLE);
        } else {
            tabFontSize.setVisibility(INVISIBLE);
        }
        viewPager.setAdapter(new MyPageAdapter(isAdjustable));
        // Swipes reach the tab icons through this listener; tab taps go through onClick instead.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                changeTabState(position);
            }
        });
        // Selecting page 0 while the pager is already on it does not notify the listener, so the
        // tab state for page 0 is set directly on the next line.
        viewPager.setCurrentItem(0);
        changeTabState(0);
    }

    /**
     * Called from the input dialog; the counter is hidden once text is entered, since it belongs
     * to the empty prompt state. The entity receives the input exactly as typed.
     */
    private void changeText(@NonNull String inputText) {
        reviewText.setText(inputText);
        reviewTextCount.setVisibility(GONE);
        reviewTextArea.setVisibility(VISIBLE);
        entityData.setText(inputText);
    }

    /**
     * A view's context can be a wrapper such as a theme wrapper, so base contexts are unwrapped
     * one level at a time until an Activity appears; the input dialog needs that host. A chain
     * with no Activity throws IllegalStateException.
     */
    private BaseActivity getHostActivity() {
        Activity activity = null;
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (activity == null) {
            throw new IllegalStateException("Cannot find attached activity");
        }
        return (BaseActivity) activity;
    }

    @Override
    public void onClick(View v) {
        // Each tab sets its icon state and moves the pager; the page listener then applies the
        // same tab state again, which changes nothing.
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
            case R.id.tabDone:
                if (bridge != null) {
                    bridge.cancelSelectEntity();
                } else {
                    // Without a bridge, the root view is asked to drop the selection only when it
                    // implements ICreationMenuRootView; otherwise the tap does nothing.
                    if (getMenuRootView() instanceof ICreationMenuRootView) {
                        getMenuRootView().cancelSelectEntity();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public FontOperationView setBridge(IBlockEditorBridge bridge) {
        this.bridge = bridge;
        return this;
    }

    /**
     * Positions 0 to 2 mark one icon selected and clear the other two; any other position leaves
     * the icons as they are.
     */
    private void changeTabState(int position) {
        switch (position) {
            case 0:
                tabFontStyle.setSelected(true);
                tabFontColor.setSelected(false);
                tabFontSize.setSelected(false);
                break;
            case 1:
                tabFontStyle.setSelected(false);
                tabFontColor.setSelected(true);
                tabFontSize.setSelected(false);
                break;
            case 2:
                tabFontStyle.setSelected(false);
                tabFontColor.setSelected(false);
                tabFontSize.setSelected(true);
                break;
            default:
                break;
        }
    }
    
    /**
     * Builds a fresh page view each time the pager asks for one and uses that view itself as the
     * page key, which isViewFromObject relies on. The style and color pages start their repository
     * requests in their constructors, so a page that the pager recreates loads its data again.
     */
    private class MyPageAdapter extends PagerAdapter {
        private boolean hasSizePage = false;
        MyPageAdapter(boolean isAdjustable) {
            this.hasSizePage = isAdjustable;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            ViewGroup view;
            if (position == 0) {
                view = new FontStyleManagePage(container.getContext());
            } else if (position == 1) {
                view = new FontColorManagePage(container.getContext());
            } else  if (position == 2) {
                view = new FontSizeManagePage(container.getContext());
            } else {
                // Positions beyond the count are rejected; position 2 is requested only when the
                // count is 3.
                throw new IllegalArgumentException("position must in [0, 2]");
            }

            container.addView(view, lp);

            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Every page type is removed the same way; the type checks reject any key that
            // instantiateItem could not have produced.
            if (object instanceof FontStyleManagePage) {
                container.removeView((FontStyleManagePage) object);
            } else if (object instanceof FontColorManagePage){
                container.removeView((FontColorManagePage) object);
            } else if (object instanceof FontSizeManagePage) {
                container.removeView((FontSizeManagePage) object);
            } else {
                throw new IllegalStateException("current object " + object + " can not be handler");
            }
        }

        @Override
        public int getCount() {
            // Three pages with the size slider and two without; the tabs map position 0 to style,
            // 1 to color and 2 to size.
            return hasSizePage ? 3 : 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Font grid that starts its font request as soon as it is constructed.
     */
    private class FontStyleManagePage extends RecyclerView {
        private FontAdapter mFontAdapter;

        public FontStyleManagePage(Context context) {
            this(context, null);
        }

        public FontStyleManagePage(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            // Five fonts per row.
            setLayoutManager(new GridLayoutManager(context, 5));
            setHasFixedSize(true);
            mFontAdapter = new FontAdapter(context);
            setAdapter(mFontAdapter);
            requestFont();
        }

        /**
         * Flattens the list so each font can be marked one by one, then gathers it again. A font
         * counts as downloaded when its name is "default" or its file for the download URL exists,
         * and as selected when its name equals the entity's font family. The pager shows loading
         * while the request runs, the list once it arrives, and an error view whose retry calls
         * this method again. The subscription is bound to this page's lifecycle.
         */
        private void requestFont() {
            RepositoryProvider.providerMenuRepository()
                    .getFontList()
                    .flatMap(new Function<List<FontInfo>, ObservableSource<FontInfo>>() {
                        @Override
                        public ObservableSource<FontInfo> apply(List<FontInfo> fontInfoList) {
                            return Observable.fromIterable(fontInfoList);
                        }
                    })
                    .map(new Function<FontInfo, FontInfo>() {
                        @Override
                        public FontInfo apply(FontInfo fontInfo) {
                            File fontFile = CreationUtil.getFontFile(fontInfo.downloadUrl);
                            fontInfo.isDownload = "default".equals(fontInfo.ttfName) || fontFile.exists();
                            fontInfo.isSelected = entityData != null && TextUtils.equals(entityData.getFontFamily(), fontInfo.ttfName);
                            return fontInfo;
                        }
                    })
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) {
                            StatefulWidget.from(viewPager).showLoading();
                        }
                    })
                    .compose(RxUtil.<List<FontInfo>>bindToLifecycle(this))
                    .subscribe(new Consumer<List<FontInfo>>() {
                        @Override
                        public void accept(List<FontInfo> fontInfoList) {
                            mFontAdapter.setData(fontInfoList);
                            mFontAdapter.notifyDataSetChanged();
                            StatefulWidget.from(viewPager).showContent();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            StatefulWidget.from(viewPager).showError(throwable, new StatefulWidget.OnRetryListener() {
                                @Override
                                public void onRetry() {
                                    requestFont();
                                }
                            });
                        }
                    });
        }

        private class FontAdapter extends QuickRecyclerAdapter<FontInfo> {

            /**
             * Adapter index of the selected font, or -1 before any selected font has been bound or
             * tapped; convert updates it whenever it binds a selected item.
             */
            private int lastSelected = -1;

            FontAdapter(Context context) {
                super(context);
            }

            @Override
            protected int getLayoutResId(int viewType) {
                return R.layout.recycler_item_menu_font_style;
            }

            @Override
            protected void convert(int viewType, final ViewHolderHelper helper, final FontInfo item, final int position) {
                FontDownloadIndicator iv = helper.getView(R.id.fontView);
                if (item.isSelected) {
                    lastSelected = position;
                }
                // Thumbnail requested cropped to 60 by 60.
                iv.setImageURI(QiniuUtil.fixQiniuPublicUrlAndCrop(item.thumbUncache, 60, 60));
                // Indicator state 2 is used for fonts on disk, 1 for a running download with its
                // progress, and 0 for fonts not yet fetched; only downloaded fonts get a selected
                // or unselected tint, and the rest share one grey tint.
                if (item.isDownload) {
                    iv.setState(2);
                    if (item.isSelected) {
                        iv.setSelected(true);
                        iv.setColorFilter(Color.parseColor("#ffffff"));
                    } else {
                        iv.setSelected(false);
                        iv.setColorFilter(Color.parseColor("#222222"));
                    }
                } else {
                    if (item.isProcessing) {
                        iv.setState(1);
                        iv.setProgress(item.process);
                    } else {
                        iv.setState(0);
                    }
                    iv.setColorFilter(Color.parseColor("#bdbdbd"));
                }

                // Tapping a downloaded font makes it current; tapping a missing font starts its
                // download, and more taps during the download are ignored because isProcessing is
                // already set.
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.isDownload) {
                            item.isSelected = true;
                            // Tapping the current font again changes nothing more. Otherwise the
                            // previous item is cleared and redrawn before the new one is applied
                            // and redrawn. For example, with font 3 selected, tapping font 5
                            // clears 3, sets lastSelected to 5 and writes font 5 into the entity.
                            if (position != lastSelected) {
                                if (lastSelected != -1) {
                                    getData().get(lastSelected).isSelected = false;
                                    notifyItemChanged(lastSelected);
                                }
                                lastSelected = position;
                                selectAnApplyFont(item);
                                notifyItemChanged(lastSelected);
                            }
                        } else { // 未下载过
                            if (!item.isProcessing) {
                                item.isProcessing = true;
                                downloadAtPosition(item, position, helper.getContentView());
                                // Redrawn at once so the indicator enters the in-progress state
                                // before the first progress event arrives.
                                notifyItemChanged(position);
                            }
                        }
                    }
                });
            }

            /**
             * 选中一个字体并应用
             */
            private void selectAnApplyFont(FontInfo item) {
                // Records the font as current through CreationUtil and also stores its name and
                // URL on the entity, so both hold the same choice.
                CreationUtil.setCurrentFont(item.ttfName, item.downloadUrl);
                entityData.setFontFamily(item.ttfName);
                entityData.setFontUrl(item.downloadUrl);
            }

            /**
             * Looks the item up by position rather than using the tapped object, so it updates
             * whatever sits at that index when the event arrives. A finished download marks the
             * font usable but does not select it; a further tap applies it. A position of -1 is
             * ignored.
             */
            private void notifyDownloadSuccess(int position) {
                if (position != -1) {
                    FontInfo item = getData().get(position);
                    if (item != null) {
                        item.isDownload = true;
                        item.isProcessing = false;
                        notifyItemChanged(position);
                    }
                }
            }

            /**
             * Puts the item back in the idle, not-downloaded state, so a later tap starts the
             * download again.
             */
            private void notifyDownloadError(int position) {
                if (position != -1) {
                    FontInfo item = getData().get(position);
                    if (item != null) {
                        item.isDownload = false;
                        item.isProcessing = false;
                        notifyItemChanged(position);
                    }
                }
            }

            /**
             * Keeps the item in the in-progress state and stores the percentage that convert hands
             * to the indicator.
             */
            private void notifyDownloadProgress(int position, int progress) {
                if (position != -1) {
                    FontInfo item = getData().get(position);
                    if (item != null) {
                        item.isDownload = false;
                        item.isProcessing = true;
                        item.process = progress;
                        notifyItemChanged(position);
                    }
                }
            }

            /**
             * The target file comes from the raw download URL, the same path the list check uses,
             * while the request goes to the URL as rewritten by QiniuUtil. The subscription is
             * bound to the item's row view, so it follows that view's lifecycle rather than the
             * page's.
             */
            private void downloadAtPosition(final FontInfo item, final int position, final View view) {
                String fontUrl = QiniuUtil.fixQiniuPublicUrl(item.downloadUrl);
                RepositoryProvider.providerDownload()
                        .downloadProgress(fontUrl,
                                CreationUtil.getFontFile(item.downloadUrl))
                        .compose(RxUtil.<DownloadProgress>bindToLifecycle(view))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<DownloadProgress>() {
                            @Override
                            public void accept(DownloadProgress progress) {
                                // The value is multiplied by 100 and truncated by the cast, so
                                // 0.375 becomes 37.
                                notifyDownloadProgress(position, (int) (progress.percent * 100.0));
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                notifyDownloadError(position);
                            }
                        }, new io.reactivex.functions.Action() {
                            @Override
                            public void run() {
                                notifyDownloadSuccess(position);
                            }
                        });
            }
        }

    }

    /**
     * Color grid that requests the color list as soon as it is constructed.
     */
    private class FontColorManagePage extends RecyclerView {
        private ColorAdapter mColorAdapter;

        public FontColorManagePage(Context context) {
            this(context, null);
        }

        public FontColorManagePage(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            // Five colors per row. On failure the grid stays empty and a message is shown, with no
            // retry.
            setLayoutManager(new GridLayoutManager(context, 5));
            setHasFixedSize(true);
            mColorAdapter = new ColorAdapter(context);
            setAdapter(mColorAdapter);

            RepositoryProvider.providerMenuRepository()
                    .listFontColor()
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxUtil.<List<Integer>>bindToLifecycle(this))
                    .subscribe(new Consumer<List<Integer>>() {
                        @Override
                        public void accept(List<Integer> data) {
                            mColorAdapter.setData(data);
                            mColorAdapter.notifyDataSetChanged();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        }
                    });
        }

        private class ColorAdapter extends QuickRecyclerAdapter<Integer> {

            /**
             * Starts as opaque black and is replaced by the entity's color, converted from RGBA to
             * ARGB; if the conversion throws, black stays as the selection.
             */
            private int selectColor = 0xff000000;

            ColorAdapter(@NonNull Context context) {
                super(context);
                try {
                    selectColor = CreationUtil.convertRGBAToARGBColor(entityData.getFontColor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected int getLayoutResId(int viewType) {
                return R.layout.recycler_item_menu_font_color;
            }

            @Override
            protected void convert(int viewType, ViewHolderHelper helper, final Integer item, final int position) {
                FontColorView view = helper.getView(R.id.colorView);
                // The Integer item is unboxed for this comparison, so equal color values match;
                // the matching cell gets a 2 dp border.
                if (selectColor == item) {
                    view.setBorderSize(ScreenUtil.dpToPx(2.0F));
                } else {
                    view.setBorderSize(0);
                }
                view.setColor(item);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 有效的颜色：1.选中颜色的时候，如果当前与所选的颜色不相同。
                        int lastSelected = getData().indexOf(selectColor);
                        // The old selection's index was taken before selectColor is overwritten.
                        // indexOf boxes the int and finds the first equal color, or -1 when the
                        // entity's color is not in the list; in that case only the tapped cell is
                        // redrawn. The entity stores the new color converted back to RGBA.
                        if (selectColor != item) {
                            selectColor = item;
                            entityData.setFontColor(CreationUtil.formatARGBColorToRGBAColor(selectColor));
                            if (lastSelected != -1) {
                                notifyItemChanged(lastSelected);
                            }
                            notifyItemChanged(position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Slider page bound directly to the entity's font size.
     */
    private class FontSizeManagePage extends FrameLayout {
        public FontSizeManagePage(@NonNull Context context) {
            this(context, null);
        }
        public FontSizeManagePage(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            LayoutInflater.from(context).inflate(R.layout.v_menu_font_color, this);
            SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar);
            // Progress is the size minus MIN_FONT_SIZE, so size 24 gives progress 14; the listener
            // adds the offset back, so each move writes progress + 10 to the entity.
            seekBar.setProgress(entityData.getFontSize() - MIN_FONT_SIZE);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress) {
                    entityData.setFontSize(progress + MIN_FONT_SIZE);
                }
            });
        }
    }
}
