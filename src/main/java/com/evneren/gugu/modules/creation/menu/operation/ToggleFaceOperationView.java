/*
 * Lets the user pick an expression (face) set for a character and apply one face from it. The
 * constructor starts a paged load of sets into the package list. Choosing a set updates the buy
 * button and loads that set's faces into the detail grid. Tapping a face only previews it on a
 * FaceSpCharacterDrawable, which is built when the view is attached. The button either buys the
 * set or applies the current face: it fetches the face's parts, hands them to the callback or the
 * menu root, and closes the view. The shared fields page, currentFace, firstChange and the two
 * disposables tie these steps together.
 */
package com.evneren.gugu.modules.creation.menu.operation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.creation.CharacterPartBean;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.model.user.UserAsset;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.character.cache.GlideBitmapManager;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.data.SpCharacterData;
import com.evneren.gugu.modules.creation.menu.ICreationMenuRootView;
import com.evneren.gugu.modules.creation.menu.IMenuRootView;
import com.evneren.gugu.modules.creation.menu.adapters.FaceDetailAdapter;
import com.evneren.gugu.modules.creation.menu.adapters.converts.FacePackageAdapterConvert;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.gugu.modules.creation.utils.FaceSpCharacterDrawable;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ApiException;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.OnItemClickListener;
import com.evneren.lib.recyclerview.OnLoadMoreListener;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * The constructor needs extra arguments, so this view cannot be inflated from XML; the annotation
 * silences the lint warning about the missing standard view constructor.
 */
@SuppressLint("ViewConstructor")
public class ToggleFaceOperationView extends BaseOperationView implements View.OnClickListener {

    /**
     * Passed to both repository queries and used as the suffix of the saved last-face key in
     * selectFace.
     */
    private int sex;
    /**
     * Never null once the constructor has run, and sent with every page request.
     */
    private String oldExpressionId;
    /**
     * Either injected through setCharacterData or taken from the menu root's selected metadata in
     * onAttachedToWindow; only an SpCharacterData gets a preview.
     */
    private CharacterEntityData characterData;
    /**
     * When set, selectFace hands the parts here instead of to the menu root's
     * selectResourceCollapsed.
     */
    private OnResultCallback<List<CharacterPartBean>> callback;

    private Disposable previewDisposable;
    /**
     * Disposed before each new detail request, so a slower response for an earlier set cannot
     * overwrite the faces of the set chosen later.
     */
    private Disposable detailDisposable;
    /**
     * Stays null until the preview has loaded; until then changeFace only records currentFace.
     */
    private FaceSpCharacterDrawable characterDrawable;
    private ImageView ivPreview;
    private TextView tvBuy;
    private RecyclerView rvDetail;
    private FaceDetailAdapter adapterDetail;
    private RecyclerView rvPackage;
    private MultipleRecyclerAdapter adapterPackage;

    /**
     * Next page to request: reset to 1 for a fresh load and advanced only when a non-empty page
     * arrives. For example, the first load asks for page 1 and leaves page at 2, so the first
     * load-more asks for page 2.
     */
    private int page;
    /**
     * Face applied by the use button; while it is null, the button just closes the view.
     */
    private ResourcePackageInfo currentFace;

    /**
     * True until the first detail list arrives; it stops the first set from auto-selecting a face,
     * so the preview keeps the character's existing expression.
     */
    private boolean firstChange = true;

    /**
     * Starts the first page request right away, before the view is attached; results are tied to
     * the view's lifecycle through RxUtil.
     */
    public ToggleFaceOperationView(@NonNull final Context context, int sex, String expressionId) {
        super(context);
        this.sex = sex;
        this.oldExpressionId = TextUtils.isEmpty(expressionId) ? "" : expressionId;
        View.inflate(context, R.layout.view_creation_menu_operation_toggle_face, this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        ivPreview = findViewById(R.id.iv_preview);
        tvBuy = findViewById(R.id.tv_buy);
        rvDetail = findViewById(R.id.rv_detail);
        // The detail grid is one third of the screen width plus 12dp tall; on a 1080px-wide screen
        // that is 360px plus dp2px(12).
        rvDetail.getLayoutParams().height = DisplayUtils.getWidthPixels() / 3 + DisplayUtils.dp2px(12);
        rvPackage = findViewById(R.id.rv_package);
        rvPackage.setHasFixedSize(true);
        // A face tap previews the face and makes it the current face; nothing is applied until the
        // buy/use button is pressed.
        adapterDetail = new FaceDetailAdapter(new OnItemClickListener<ResourcePackageInfo>() {
            @Override
            public void onItemClick(ResourcePackageInfo data, int position) {
                changeFace(data);
            }
        });
        rvDetail.setAdapter(adapterDetail);
        // A set tap highlights it, rebuilds the buy button and reloads the detail grid.
        adapterPackage = MultipleRecyclerAdapter.create()
                .register(new FacePackageAdapterConvert()
                        .itemClick(new OnItemClickListener<ResourceInfo>() {
                            @Override
                            public void onItemClick(ResourceInfo data, int position) {
                                changeDetailResource(data, position);
                            }
                        }));
        rvPackage.setAdapter(adapterPackage);
        // Each load-more request asks for the next page and appends it to the set list.
        adapterPackage.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getMyAllExpression(true);
            }
        });
        getMyAllExpression(false);
    }

    /**
     * Must be called before the view is attached for the preview to use this data.
     */
    public ToggleFaceOperationView setCharacterData(CharacterEntityData data) {
        characterData = data;
        return this;
    }

    /**
     * With loadMore false, it resets paging, shows loading in both lists, replaces the set list
     * and selects the first set; with true, it appends the next page.
     */
    private void getMyAllExpression(final boolean loadMore) {
        Observable.just(loadMore)
                .flatMap(new Function<Boolean, ObservableSource<List<ResourceInfo>>>() {
                    @Override
                    public ObservableSource<List<ResourceInfo>> apply(Boolean loadMore) throws Exception {
                        // The reset runs inside flatMap, so page is set to 1 at subscription time,
                        // just before the request reads it.
                        if (!loadMore) {
                            page = 1;
                        }
                        return RepositoryProvider.providerMenuRepository()
                                .getMySetListShopByExpression(sex, oldExpressionId, page);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // A load-more leaves the current lists visible instead of switching them
                        // to loading.
                        if (!loadMore) {
                            StatefulWidget.from(rvPackage).showLoading();
                            StatefulWidget.from(rvDetail).showLoading();
                        }
                    }
                })
                .compose(RxUtil.<List<ResourceInfo>>bindToLifecycle(this))
                .subscribe(new Consumer<List<ResourceInfo>>() {
                    @Override
                    public void accept(List<ResourceInfo> resourceInfoList) throws Exception {
                        // An empty first page shows the empty state in both lists. An empty later
                        // page is the only case that turns load-more off, so a list that ends
                        // exactly on a page boundary costs one more request.
                        if (resourceInfoList.isEmpty()) {
                            if (!loadMore) {
                                StatefulWidget.from(rvPackage).showEmpty("空空如也~");
                                StatefulWidget.from(rvDetail).showEmpty("空空如也~");
                            } else {
                                adapterPackage.setEnableLoadMore(false);
                            }
                        } else {
                            ++page;
                            if (loadMore) {
                                adapterPackage.addData(resourceInfoList);
                            } else {
                                // Selecting the first set here fires its detail request, so the
                                // grid fills without a tap.
                                adapterPackage.setData(resourceInfoList);
                                if (!CollectionUtils.isEmpty(resourceInfoList)) {
                                    changeDetailResource(resourceInfoList.get(0), 0);
                                }
                            }
                            adapterPackage.notifyDataSetChanged();
                            StatefulWidget.from(rvPackage).showContent();
                            StatefulWidget.from(rvDetail).showContent();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // Both lists show the error even when only a load-more failed; retry
                        // repeats the same kind of request with the current page.
                        StatefulWidget.from(rvPackage).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                getMyAllExpression(loadMore);
                            }
                        });
                        StatefulWidget.from(rvDetail).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                getMyAllExpression(loadMore);
                            }
                        });
                    }
                });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The selected metadata is borrowed only when nothing was injected and no preview has been
        // started yet.
        if (null == characterData && getMenuRootView() != null && null == previewDisposable &&
                getMenuRootView() != null && getMenuRootView() instanceof ICreationMenuRootView &&
                ((ICreationMenuRootView) getMenuRootView()).getCurrentSelectedMetaData() instanceof SpCharacterData) {
            characterData = (SpCharacterData) ((ICreationMenuRootView) getMenuRootView()).getCurrentSelectedMetaData();
        }
        // Other kinds of character data get no preview, so changeFace stays limited to recording
        // currentFace.
        if (null != characterData && characterData instanceof SpCharacterData) {
            GlideBitmapManager bitmapManager = new GlideBitmapManager(GlideApp.with(getContext())).scaleWithScreenHeight();
            // The finished drawable arrives on the main thread and is kept so changeFace can swap
            // its expression.
            previewDisposable = new FaceSpCharacterDrawable(bitmapManager)
                    .setCharacter((SpCharacterData) characterData)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxUtil.<FaceSpCharacterDrawable>bindToLifecycle(this))
                    .subscribe(new Consumer<FaceSpCharacterDrawable>() {
                        @Override
                        public void accept(FaceSpCharacterDrawable drawable) throws Exception {
                            characterDrawable = drawable;
                            ivPreview.setImageDrawable(drawable);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable);
                        }
                    });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // previewDisposable is not cleared here, so on a later attach the menu-root lookup is
        // skipped, but the preview is rebuilt from the characterData kept from before.
        if (previewDisposable != null && !previewDisposable.isDisposed()) {
            previewDisposable.dispose();
        }
    }

    /**
     * Updates the set highlight, sets the button by ownership, then replaces the face grid with
     * this set's faces.
     */
    private void changeDetailResource(final ResourceInfo resoruceInfo, final int position) {
        adapterPackage.setSelectedPosition(position);
        adapterPackage.notifyDataSetChanged();
        // Once hasBuy is 1, the button applies currentFace; it no longer buys anything.
        if (resoruceInfo.hasBuy == 1) {
            tvBuy.setText("使用表情");
            tvBuy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null == currentFace) {
                        close();
                    } else {
                        selectFace(currentFace);
                    }
                }
            });
        } else {
            // An unowned set shows a diamond icon when priceType is 1 and a coin icon otherwise,
            // followed by the discounted price.
            tvBuy.setText(new HtmlStringBuilder()
                    .appendDrawable(resoruceInfo.priceType == 1 ? R.drawable.icon_diamond_26 : R.drawable.icon_coin_26)
                    .appendSpace()
                    .appendInt(resoruceInfo.discountPrice)
                    .build());
            tvBuy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A purchase buys the whole set by id. On success the set is marked owned
                    // locally and this method runs again, which switches the button to use mode
                    // and also reloads the face grid.
                    RepositoryProvider.getClothingStore()
                            .buyResourcePackageBySet(resoruceInfo.id)
                            .compose(RxUtil.<UserAsset>bindToLifecycle(ToggleFaceOperationView.this))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<UserAsset>() {
                                @Override
                                public void accept(UserAsset userAsset) throws Exception {
                                    LogUtils.e(userAsset);
                                    ToastUtils.show("购买成功");
                                    resoruceInfo.hasBuy = 1;
                                    changeDetailResource(resoruceInfo, position);
                                    adapterPackage.notifyDataSetChanged();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    LogUtils.e(throwable);
                                    // An ApiException goes to DiamondLackUtils for its dialog; any
                                    // other error is shown as a toast.
                                    if (throwable instanceof ApiException) {
                                        DiamondLackUtils.onShowDialog(getContext(), throwable);
                                    } else {
                                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                    }
                                }
                            });
                }
            });
        }
        if (detailDisposable != null && !detailDisposable.isDisposed()) {
            detailDisposable.dispose();
        }
        detailDisposable = RepositoryProvider.providerMenuRepository()
                .getMySetPackageListCharacter(resoruceInfo.id, sex)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<List<ResourcePackageInfo>>bindToLifecycle(this))
                .subscribe(new Consumer<List<ResourcePackageInfo>>() {
                    @Override
                    public void accept(List<ResourcePackageInfo> data) throws Exception {
                        // More than 12 faces become a horizontal two-row grid; 12 or fewer become
                        // a vertical grid of six columns. So 12 faces fill two rows of six, and 13
                        // switch to horizontal scrolling. The cast expects the layout to give
                        // rvDetail a GridLayoutManager.
                        if (data.size() > 12) {
                            ((GridLayoutManager) rvDetail.getLayoutManager()).setOrientation(LinearLayoutManager.HORIZONTAL);
                            ((GridLayoutManager) rvDetail.getLayoutManager()).setSpanCount(2);
                        } else {
                            ((GridLayoutManager) rvDetail.getLayoutManager()).setOrientation(LinearLayoutManager.VERTICAL);
                            ((GridLayoutManager) rvDetail.getLayoutManager()).setSpanCount(6);
                        }
                        // Later set changes auto-select and preview the first face, so the use
                        // button has a face to apply. The first load selects nothing (-1) and
                        // leaves currentFace unchanged.
                        if (!firstChange && !data.isEmpty()) {
                            adapterDetail.setSelectPosition(0);
                            changeFace(data.get(0));
                        } else {
                            adapterDetail.setSelectPosition(-1);
                        }
                        firstChange = false;
                        adapterDetail.setData(data);
                        adapterDetail.notifyDataSetChanged();
                        StatefulWidget.from(rvDetail).showContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // Retry reruns the whole selection, including the button setup.
                        StatefulWidget.from(rvDetail).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                changeDetailResource(resoruceInfo, position);
                            }
                        });
                    }
                });
    }

    /**
     * Records the face even before a preview exists; the preview result is ignored.
     */
    private void changeFace(ResourcePackageInfo face) {
        currentFace = face;
        if (null != characterDrawable) {
            characterDrawable.changePhiz(face).compose(RxUtil.<Boolean>bindToLifecycle(ToggleFaceOperationView.this)).subscribe();
        }
    }

    /**
     * Fetches the part list for the face's package, remembers its face id, passes the parts on and
     * closes the view.
     */
    private void selectFace(@NonNull ResourcePackageInfo face) {
        RepositoryProvider.providerCreationRepository()
                .getPackagePartInfo(face.id)
                .compose(RxUtil.<List<CharacterPartBean>>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<List<CharacterPartBean>, List<CharacterPartBean>>() {
                    @Override
                    public List<CharacterPartBean> apply(List<CharacterPartBean> characterPartBeans) throws Exception {
                        String faceId = null;
                        for (int i = 0; i < characterPartBeans.size(); i++) {
                            CharacterPartBean resourceData = characterPartBeans.get(i);
                            // Only the first part whose category is "3" supplies the id; when none
                            // matches, nothing is saved.
                            if ("3".equals(resourceData.getCategory())) {
                                faceId = resourceData.getResID();
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(faceId)) {
                            // The key is per sex, so sex 1 writes "last_face_id_1".
                            SettingsManagement.user().put("last_face_id_" + sex, faceId);
                        }
                        return characterPartBeans;
                    }
                })
                .subscribe(new Consumer<List<CharacterPartBean>>() {
                    @Override
                    public void accept(List<CharacterPartBean> characterPartBeans) throws Exception {
                        IMenuRootView menuRootView = getMenuRootView();
                        // The callback takes precedence over the menu root. update() is still
                        // called whenever a menu root exists, and the view closes in either case.
                        if (null != callback) {
                            callback.onResult(characterPartBeans);
                        } else if (null != menuRootView) {
                            menuRootView.selectResourceCollapsed(ResourceType.CHARACTER_PART, characterPartBeans);
                        }
                        if (null != menuRootView) {
                            menuRootView.update();
                        }
                        close();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            close();
        }
    }

    /**
     * Returns this so it can be chained after the constructor and setCharacterData.
     */
    public ToggleFaceOperationView listener(OnResultCallback<List<CharacterPartBean>> listener) {
        callback = listener;
        return this;
    }
}
