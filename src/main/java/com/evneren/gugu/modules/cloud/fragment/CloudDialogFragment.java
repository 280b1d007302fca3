/*
 * Full-screen dialog fragment hosting the cloud resource shop: a tab strip over a ViewPager whose
 * seven pages come from TitleData entries pairing localized titles with category codes. Launch
 * arguments (block size, category, column, current page) live in the fragment's Bundle;
 * onActivityCreated hands them to the adapter and picks the starting tab, and setArgs rewrites
 * them later, applying at once only while the fragment is visible. Between onStart and onStop it
 * listens on EventBus for preview, package-detail and shop events, opening lazily created child
 * dialogs that are reused afterwards. The coin counter and buy-all banner are refreshed from the
 * wallet and the buy-all status API.
 */
package com.evneren.gugu.modules.cloud.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.dialog.app.MessageDialog;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.shop.BuyAllInfo;
import com.evneren.gugu.data.model.shop.BuyAllPackageInfo;
import com.evneren.gugu.modules.cloud.adapter.CloudShopViewPagerAdapter;
import com.evneren.gugu.modules.cloud.api.CloudShopApi;
import com.evneren.gugu.modules.cloud.dialog.CloudBuyAllDialog;
import com.evneren.gugu.modules.cloud.dialog.CloudDetailDialog;
import com.evneren.gugu.modules.cloud.dialog.CloudPreviewDialog;
import com.evneren.gugu.modules.cloud.dialog.CloudSearchDialog;
import com.evneren.gugu.modules.cloud.domain.TitleData;
import com.evneren.gugu.modules.cloud.event.CloudPackageDetailEvent;
import com.evneren.gugu.modules.cloud.event.CloudPreviewEvent;
import com.evneren.gugu.modules.cloud.event.CloudShopEvent;
import com.evneren.gugu.modules.cloud.widget.BuyAllShopView;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.creation.CreationActivity;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.app.ContextProxy;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Loaded once at class initialization from the application's resources; read by position
     * alongside ARRAY_CLOUD_CATEGORY_PAGE, so the string array needs at least seven entries or
     * building the tabs throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] ARRAY_CLOUD_CATEGORY_TITLE = GuGuContextUtil.getApplication().getResources().getStringArray(R.array.cloud_category);
    /**
     * Tab order: position i here equals the matching TitleData.INDEX_* value, which is why
     * getIndexOfCategory can turn a category code straight into a pager position.
     */
    private static final int[] ARRAY_CLOUD_CATEGORY_PAGE = {
            TitleData.SHOP_PAGE_RECOMMEND,
            TitleData.SHOP_PAGE_MINE,
            TitleData.SHOP_PAGE_BG,
            TitleData.SHOP_PAGE_CHARACTER,
            TitleData.SHOP_PAGE_PROPS,
            TitleData.SHOP_PAGE_DIALOG,
            TitleData.SHOP_PAGE_FOREGROUND};

    private DialogInterface.OnDismissListener onDismissListener;
    private MessageDialog messageDialog;
    private CloudPreviewDialog previewDialog;
    private CloudDetailDialog detailDialog;
    private CloudSearchDialog searchDialog;
    private CloudBuyAllDialog buyAllDialog;
    private ImageView ivBack;
    private View vSearch;
    private MPagerSlidingTabStrip mpstsTab;
    private List<TitleData> titleDataList = null;
    private ViewPager vpContent;
    private BuyAllShopView basvBuy;
    private TextView tvCoins;
    private CloudShopViewPagerAdapter adapter;

    /**
     * Default launch: block size "1", no category and column -1, so the first tab shown is chosen
     * by the current-page argument, which defaults to 0 (recommend).
     */
    public static CloudDialogFragment newInstance() {
        return newInstance("1", TitleData.SHOP_PAGE_NONE, -1);
    }

    /**
     * Arguments go into the Bundle read by onActivityCreated and setArgs; extra_current_page is
     * not written here, so it reads as 0 until setArgs stores one.
     */
    public static CloudDialogFragment newInstance(String blockSize, int categoryId, int columnId) {

        CloudDialogFragment fragment = new CloudDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_category_id", categoryId);
        bundle.putInt("extra_column_id", columnId);
        bundle.putString("extra_block_size", blockSize);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, hence in onCreate.
        setStyle(STYLE_NORMAL, R.style.LightAppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // When the fragment already has a view, that view is reused and detached from its old
        // parent so it can be attached again; the view fields and click listeners keep their
        // first-inflation values and are not wired a second time.
        if (getView() != null) {
            view = getView();
            removeParent(view);
        } else {
            view = inflater.inflate(R.layout.view_element_shop, container, false);

            ivBack = (ImageView) view.findViewById(R.id.iv_back);
            vSearch = view.findViewById(R.id.tv_search_hint);
            mpstsTab = (MPagerSlidingTabStrip) view.findViewById(R.id.tabStrip);
            vpContent = (ViewPager) view.findViewById(R.id.viewpager);
            basvBuy = (BuyAllShopView) view.findViewById(R.id.basv_buy_all);
            tvCoins = (TextView) view.findViewById(R.id.tv_coins);
            ivBack.setOnClickListener(this);
            vSearch.setOnClickListener(this);
            basvBuy.setOnClickListener(this);

        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title list and adapter are built once per fragment instance and survive view
        // recreation, while the arguments below are re-read and re-applied on every call.
        if (adapter == null) {
            if (titleDataList == null) {
                titleDataList = new ArrayList<>();
                // add title data
                for (int i = 0; i < ARRAY_CLOUD_CATEGORY_PAGE.length; i++) {
                    TitleData titleData = new TitleData();
                    titleData.setTitle(ARRAY_CLOUD_CATEGORY_TITLE[i]);
                    titleData.setCategoryPage(ARRAY_CLOUD_CATEGORY_PAGE[i]);
                    titleDataList.add(titleData);
                }
            }
            adapter = new CloudShopViewPagerAdapter(getChildFragmentManager(), titleDataList);
        }
        String blockSize = getArguments().getString("extra_block_size");
        int currentPage = getArguments().getInt("extra_current_page", 0);
        int categoryId = getArguments().getInt("extra_category_id", TitleData.SHOP_PAGE_NONE);
        int columnId = getArguments().getInt("extra_column_id", -1);
        adapter.setParams(blockSize, categoryId, columnId);
        // Keeps every tab's page alive when off screen, so switching tabs does not rebuild the
        // pages.
        vpContent.setOffscreenPageLimit(adapter.getCount());
        vpContent.setAdapter(adapter);
        mpstsTab.setViewPager(vpContent);
        // A category argument wins over the page argument. Example: category 12 (dialog) selects
        // tab 5; category 7 (base) has no tab of its own and selects tab 0.
        if (categoryId != TitleData.SHOP_PAGE_NONE) {
            vpContent.setCurrentItem(TitleData.getIndexOfCategory(categoryId));
        } else {
            vpContent.setCurrentItem(currentPage);
        }

        initBuyAll();
    }

    /**
     * Asks the server for the buy-all status: when the setting allows buying everything, the
     * banner view receives the data; otherwise its timer is stopped. Failures are only traced.
     */
    private void initBuyAll() {
        CloudShopApi.getBuyAllCloudPackageStatus(new SingleTypeCallback<BuyAllInfo>(getActivity()) {
            @Override
            public void onSuccess(BuyAllInfo buyAllInfo) {
                if (Settings.canBuyAllCloudShop()) {
                    basvBuy.setData(buyAllInfo);
                } else {
                    basvBuy.stopTimer();
                }
            }

            @Override
            public void onFail(String msg) {
                CreateUtils.trace(this, msg);
            }
        });
    }

    @Override
    public void onStart() {
        // Registration here pairs with unregistering in onStop, so events arrive only while the
        // fragment is started; sticky detail events posted while it was stopped are delivered on
        // registration.
        super.onStart();
        // 注册 ＥventBus。
        EventBus.getDefault().register(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the wallet on each resume so the balance reflects purchases made elsewhere.
        updateCoins();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

    }

    /**
     * 响应 点击。
     *
     * @param v 被点击的视图
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id: back closes the shop, the search hint opens search,
        // the banner starts a buy-all purchase.
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
            case R.id.tv_search_hint: {
                //打开搜索界面
                if (searchDialog == null) {
                    searchDialog = new CloudSearchDialog(getActivity());
                }
                if (getDialogManager() != null) {
                    searchDialog.setDialogManager(getDialogManager());
                }
                searchDialog.show();
                break;
            }
            case R.id.basv_buy_all:
                // Nothing happens unless the setting allows buying everything; the package info is
                // then fetched, with a loading dialog shown in onStart and hidden in onFinally.
                if (Settings.canBuyAllCloudShop()) {
                    CloudShopApi.getBuyAllCloudPackageInfo(new SingleTypeCallback<BuyAllPackageInfo>(getActivity()) {
                        @Override
                        protected void onStart() {
                            showLoadingDialog();
                        }

                        @Override
                        public void onSuccess(BuyAllPackageInfo buyAllPackageInfo) {
                            // A null response shows nothing. The buy-all dialog fragment is
                            // created once, given the latest info every time, and shown only when
                            // not already added, since adding an added fragment again throws.
                            if (buyAllPackageInfo != null) {
                                if (buyAllDialog == null) {
                                    buyAllDialog = CloudBuyAllDialog.newInstance();
                                }
                                if (getDialogManager() != null) {
                                    buyAllDialog.setDialogManager(getDialogManager());
                                }
                                buyAllDialog.setBuyAllInfo(buyAllPackageInfo);
                                if (!buyAllDialog.isAdded()) {
                                    buyAllDialog.show(getChildFragmentManager(), "buyAll");
                                }
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            CreateUtils.trace(this, msg);
                        }

                        @Override
                        protected void onFinally() {
                            dismissLoadingDialog();
                        }
                    });
                }
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the banner's timer before forwarding the dismissal to the listener set through
        // setOnDismissListener, if any.
        basvBuy.stopTimer();
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    public CloudDialogFragment setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    /**
     * Result callback for resources picked in the preview dialog; it is handed over only when that
     * dialog is first created, so set it before the first preview event.
     */
    private OnResultCallback<Pair<ResourceType, ResourceInfoAtom>> callback;

    /**
     * 预览资源
     *
     * @param event 预览事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudPreviewEvent(CloudPreviewEvent event) {
        // 进入预览界面
        if (previewDialog == null) {
            previewDialog = new CloudPreviewDialog(getActivity());
            previewDialog.setCallback(callback);
        }
        if (getDialogManager() != null) {
            previewDialog.setDialogManager(getDialogManager());
        }
        previewDialog.show(event.packageList, event.resList);
    }

    public CloudDialogFragment setCallback(OnResultCallback<Pair<ResourceType, ResourceInfoAtom>> callback) {
        this.callback = callback;
        return this;
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCloudPackageDetailEvent(CloudPackageDetailEvent event) {
        if (detailDialog == null) {
            detailDialog = new CloudDetailDialog(getActivity());
        }
        if (getDialogManager() != null) {
            detailDialog.setDialogManager(getDialogManager());
        }
        detailDialog.show(event.packageID);
        // 处理完后移除该粘性事件。
        EventBus.getDefault().removeStickyEvent(event);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudShopEvent(CloudShopEvent event) {
        // Handles close, single-purchase and buy-all types; other types, such as
        // INT_TYPE_REFRESH_MY_RES, and the from field are ignored here.
        switch (event.type) {
            case CloudShopEvent.INT_TYPE_CLOSE_SHOP:
                dismiss();
                break;
            case CloudShopEvent.INT_TYPE_BUY_RES:
                //购买了某个资源
                updateCoins();
                break;
            case CloudShopEvent.INT_TYPE_BUY_ALL:
                // After a buy-all purchase the adapter is told to refresh and the banner status is
                // fetched again, then a success message without a cancel button is shown.
                if (adapter != null) {
                    adapter.setRefresh();
                    initBuyAll();
                }
                // The message dialog is reused, but its confirm listener is replaced each time.
                if (messageDialog == null) {
                    messageDialog = new MessageDialog(getActivity());
                }
                messageDialog.setMessage(R.string.buy_succeed);
                messageDialog.setConfirmText(R.string.gugu_datanull_btn_text);
                messageDialog.setShowCancel(false);
                messageDialog
                        .setOnMessageListener(new MessageDialog.OnMessageListener() {
                            @Override
                            public void onConfirm(MessageDialog dialog) {
                                super.onConfirm(dialog);
                                // Inside the creation screen, confirming posts a close event that
                                // this fragment handles itself by dismissing; from any other
                                // screen it starts creating a comic instead.
                                if (GuGuContextUtil.get().getCurrentActivity() instanceof CreationActivity) {
                                    EventBus.getDefault().post(new CloudShopEvent<>(CloudShopEvent.INT_TYPE_CLOSE_SHOP));
                                } else {
                                    CreationPresenter.createComic(new ContextProxy(getActivity()));
                                }
                            }
                        });
                messageDialog.show();

                break;

        }
    }

    /**
     * Shows the wallet's coin total; tvCoins must already be inflated, which holds in onResume and
     * during event delivery after the view is created.
     */
    public void updateCoins() {
        // 加载币总数。
        tvCoins.setText(String.valueOf(Wallet.get().getCoins()));
    }

    /**
     * Overwrites all four launch arguments; the arguments Bundle must exist, as newInstance
     * guarantees. The change is applied at once only when the fragment is visible and something
     * differs; otherwise it is applied by the next onActivityCreated.
     */
    public CloudDialogFragment setArgs(String blockSize, int currentPage, int categoryId, int columnId) {
        String oldBlockSize = getArguments().getString("extra_block_size");
        int oldCurrentPage = getArguments().getInt("extra_current_page", 0);
        int oldCategoryId = getArguments().getInt("extra_category_id", TitleData.SHOP_PAGE_NONE);
        int oldColumnId = getArguments().getInt("extra_column_id", -1);
        getArguments().putString("extra_block_size", blockSize);
        getArguments().putInt("extra_current_page", currentPage);
        getArguments().putInt("extra_category_id", categoryId);
        getArguments().putInt("extra_column_id", columnId);

        // A null block size never counts as a change, and the page is compared against the pager's
        // current item rather than the stored page. Example: visible on tab 0, old category -10,
        // setArgs("1", 0, 11, -1) changes the category, so the pager moves to tab 3.
        if (isVisible() && ((blockSize != null && !blockSize.equals(oldBlockSize)) || vpContent.getCurrentItem() != currentPage
                || oldCategoryId != categoryId || columnId != oldColumnId)) {
            adapter.setParams(blockSize, categoryId, columnId);

            if (categoryId != TitleData.SHOP_PAGE_NONE) {
                vpContent.setCurrentItem(TitleData.getIndexOfCategory(categoryId));
            } else {
                vpContent.setCurrentItem(currentPage);
            }
        }
        return this;
    }

}
