/*
 * Shows one gift pack in a full-screen dialog: fetches the pack through ShopPackageModel, lists
 * its resources and shows the selected one's details, and runs the purchase flow. Data arrives
 * only as ShopPackageEvent posts on the default EventBus, so this fragment is registered between
 * onStart and onStop. onResult handles the pack-info result and menu clicks, fills the views, and
 * wires the buy button. The buy button either leaves for the editor when the pack is already
 * owned, or asks for confirmation, checks the wallet and calls ClothingBuyGiftPackApi.
 */
package com.evneren.gugu.modules.shop_package;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.menu.CurrencyType;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.creation.CreationActivity;
import com.evneren.gugu.modules.shop_package.adapter.ShopPackageMenuAdapter;
import com.evneren.gugu.modules.shop_package.dialog.ShopPackageBuyDialog;
import com.evneren.gugu.modules.shop_package.dialog.ShopPackageSourceDialog;
import com.evneren.gugu.modules.shop_package.event.ShopPackageEvent;
import com.evneren.gugu.modules.shop_package.val.ShopPackageInfoVal;
import com.evneren.gugu.modules.spdiy.activity.EditSpCharacterActivity;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.api.ClothingBuyGiftPackApi;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.api.OnClothingBuyPackageCallBack;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.BuySuccessEvent;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.ShopDismissEvent;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.gugu.modules.web_h5.WebViewActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings("all")
public class ShopPackageFragment extends BaseDialogFragment {

    private View btnBack;
    private ComicLoadingWidget loadingLayout;
    private TextView title;
    private LinearLayout sourceDetail;
    private FolderTextView desc;
    private RecyclerView recyclerView;
    private TextView btnBuyText;
    private View btnBuy;
    private TextView name;
    private SimpleDraweeView img;

    /**
     * Pack id sent with every info request and with BuySuccessEvent; set through open() before the
     * dialog is shown.
     */
    private String mPackId;
    private ShopPackageInfoVal mData;
    private List<ShopPackageInfoVal.ShopPackageResVal> mListRes;
    private HtmlStringBuilder mHtmlBuilder;
    /**
     * One builder shared by the buy button label and each source-detail row; every use clears it
     * first.
     */
    private SpannableStringBuilder mSpannablebuilder;

    /**
     * Name and id of the selected resource, set in onSetDetail and passed to
     * ShopPackageSourceDialog when the source row is tapped.
     */
    private String mResName;
    private int mResId;
    private int mCategoryId;
    /**
     * When true, an owned pack's button closes this dialog and posts ShopDismissEvent instead of
     * opening the gallery, the same as when the host is an editor activity.
     */
    private boolean mFromCreation;
    /**
     * True when the fragment stopped before pack info arrived, so onStart asks for it again.
     */
    private boolean mInfoPending;

    public void setPackId(String packId) {
        mPackId = packId;
    }

    public void setFromCreation(boolean fromCreation) {
        mFromCreation = fromCreation;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    public static void open(FragmentManager fragmentManager, String packId, int categoryId) {
        open(fragmentManager, packId, categoryId, false);
    }

    /**
     * Creates the dialog, stores the pack id, category id and creation flag, and shows it under
     * the tag "ShopPackageFragment".
     */
    public static void open(FragmentManager fragmentManager, String packId, int categoryId, boolean formCreation) {
        ShopPackageFragment fragment = new ShopPackageFragment();
        fragment.setPackId(packId);
        fragment.setCategoryId(categoryId);
        fragment.setFromCreation(formCreation);
        fragment.show(fragmentManager, "ShopPackageFragment");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration must happen before any request result can be delivered; results posted
        // while unregistered are lost.
        EventBus.getDefault().register(this);
        if (mInfoPending) {
            mInfoPending = false;
            new ShopPackageModel(getActivity()).GetGiftPackInfoRequest(mPackId);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // A result that comes while stopped is missed, so remember whether data is still missing
        // and refetch in onStart.
        mInfoPending = mData == null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppCompatBaseTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            // Puts the color_transparent_50 color behind the dialog content, and only if the
            // dialog has a window.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.color_transparent_50)));
        }
        mHtmlBuilder = new HtmlStringBuilder();
        mSpannablebuilder = new SpannableStringBuilder();
        return inflater.inflate(R.layout.shop_package_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ShopPackageModel shopPackageModel = new ShopPackageModel(getActivity());
        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> dismiss());
        loadingLayout = (ComicLoadingWidget) view.findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setComicLoading(0, 0, 0);
        // Retry after a failed load sends the same info request again; the result comes back
        // through onResult.
        loadingLayout.setOnLoadingAgainClickListener(v -> shopPackageModel.GetGiftPackInfoRequest(mPackId));
        sourceDetail = (LinearLayout) view.findViewById(R.id.source_detail);
        // Uses mResName and mResId as they are at tap time, so it shows whichever resource
        // onSetDetail selected last.
        sourceDetail.setOnClickListener(v -> ShopPackageSourceDialog.setView(getFragmentManager(), mResName, String.valueOf(mResId)));
        desc = (FolderTextView) view.findViewById(R.id.desc);
        // The description folds after three lines; its tail text uses this color and, when a link
        // exists, runs the callback set in onSetDetail.
        desc.setFoldLine(3);
        desc.setTailColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
        desc.setUnFoldText("更多故事");
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        title = (TextView) view.findViewById(R.id.title);
        btnBuy = view.findViewById(R.id.btn_buy);
        btnBuyText = (TextView) view.findViewById(R.id.btn_buy_text);
        name = (TextView) view.findViewById(R.id.name);
        img = (SimpleDraweeView) view.findViewById(R.id.img);

        // The first fetch; the loading widget stays visible until onResult gets the
        // GET_GIFTPACK_INFO event.
        shopPackageModel.GetGiftPackInfoRequest(mPackId);
    }

    @Subscribe
    public void onResult(ShopPackageEvent event) {
        // Both event types go through this one subscriber; event.type is the API path constant for
        // info results and CLICK_MENU_ITEM for menu taps.
        if (event.type.equals(ShopPackageModel.GET_GIFTPACK_INFO)) {
            if (event.actionResult) {
                loadingLayout.setVisibility(View.GONE);
                mData = (ShopPackageInfoVal) event.data;
                mListRes = mData.list;
                // Only the first resource starts selected; an empty list selects nothing and
                // leaves the detail area unfilled.
                for (int i = 0; i < mListRes.size(); i++) {
                    mListRes.get(i).select = i == 0;
                }
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                recyclerView.setAdapter(new ShopPackageMenuAdapter((ArrayList<ShopPackageInfoVal.ShopPackageResVal>) mListRes));
                title.setText(mData.title);
                // Tapping the title opens the pack's web page, but only when link_url is not
                // empty.
                title.setOnClickListener(view -> {
                    if (!TPUtil.isStrEmpty(mData.link_url)) {
                        WebViewActivity.open(getContext(), mData.title, mData.link_url);
                    }
                });
                onSetBtnBuyText(mData);
                btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An owned pack skips the purchase and goes to the editor; has_purchased
                        // is also set to 1 after a successful buy, so a second tap takes this
                        // branch.
                        if (mData.has_purchased == 1) {
                            // Inside an editor host or when opened from creation, close this
                            // dialog and post ShopDismissEvent; anywhere else open the character
                            // gallery.
                            if (getActivity() instanceof CreationActivity || getActivity() instanceof EditSpCharacterActivity || mFromCreation) {
                                dismiss();
                                EventBus.getDefault().post(new ShopDismissEvent(true));
                            } else {
                                SpCharacterGalleryActivity.open(new ContextProxy(getActivity()));
                            }
                            return;
                        }

                        // Asks whether the user must accept an agreement first; a loading dialog
                        // covers the call, and the stream is bound to this fragment's lifecycle.
                        RepositoryProvider.getClothingStore().getGiftAgreementInfo(String.valueOf(mData.giftpack_id))
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(ShopPackageFragment.this.bindToLifecycle())
                                .doOnSubscribe(disposable -> {
                                    // The loading dialog only shows when the host is a
                                    // BaseActivity.
                                    if (!disposable.isDisposed()) {
                                        if (getActivity() instanceof BaseActivity) {
                                            ((BaseActivity) getActivity()).showLoadingDialog(null, false, false);
                                        }
                                    }
                                })
                                .doFinally(() -> {
                                    // Runs on success, error or disposal, so the loading dialog
                                    // always closes once it was shown.
                                    if (getActivity() instanceof BaseActivity) {
                                        ((BaseActivity) getActivity()).dismissLoadingDialog();
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(info -> {
                                    // With _needUserAgree the agreement dialog gets the pack
                                    // title, currency, cost and the server info; otherwise a plain
                                    // confirmation is shown. Both run doBuyGift on confirm.
                                    if (info._needUserAgree) {
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        // res_type 1 picks the diamond icon; any other value picks
                                        // the coin icon.
                                        int resId = mData.res_type != 1
                                                ? R.drawable.icon_coin_24 : R.drawable.icon_diamond_24;
                                        int cost = mData.discount_cost;
                                        int type = mData.res_type;
                                        HtmlStringBuilder htmlBuilder = new HtmlStringBuilder();
                                        htmlBuilder.appendStr("将花费").appendSpace()
                                                .appendDrawable(resId)
                                                .appendStr(" x" + cost).appendSpace()
                                                .appendStr("购买").appendStr(mData.title)
                                        ;
                                        // Uses a fresh builder here, while the plain branch reuses
                                        // mHtmlBuilder.
                                        ShopPackageBuyDialog.showAgreement(getActivity(),
                                                htmlBuilder, "再考虑一下", "好的",
                                                CurrencyType.valueOf(type), type, cost, info,
                                                () -> doBuyGift()
                                        );
                                    }
                                    else {
                                        // Cleared first because doBuyGift and earlier purchase
                                        // taps also write into mHtmlBuilder.
                                        mHtmlBuilder.clear();
                                        int drawableResId = mData.res_type != 1
                                                ? R.drawable.icon_coin_24 : R.drawable.icon_diamond_24;
                                        mHtmlBuilder.appendStr("将花费").appendSpace()
                                                .appendDrawable(drawableResId)
                                                .appendStr("x" + mData.discount_cost).appendSpace()
                                                .appendStr("购买礼包！");
                                        ShopPackageBuyDialog.show(getActivity(), mHtmlBuilder, "再考虑一下", "好的",
                                                CurrencyType.valueOf(mData.res_type),
                                                () -> doBuyGift()
                                        );
                                    }
                                }, e -> {
                                    LogUtils.e(e);
                                    ToastUtils.show(ExceptionUtils.getDescription(e));
                                });
                    }

                    // Checks the balance against discount_cost, then either offers a recharge or
                    // buys the pack.
                    private void doBuyGift() {
                        int gems = Wallet.get().getGems();
                        int coins = Wallet.get().getCoins();
                        mHtmlBuilder.clear();
                        // Only res_type 1 (gems) and 2 (coins) are checked; for any other res_type
                        // the purchase goes ahead. Example: res_type 1, discount_cost 60, gems 40
                        // gives the not-enough dialog.
                        if ((mData.res_type == 1 && gems < mData.discount_cost) || (mData.res_type == 2 && coins < mData.discount_cost)) {
                            // Confirming opens the recharge screen with 2 when the price is in
                            // gems and 1 when it is in coins.
                            CommonDialog.setView(getContext(), mHtmlBuilder.appendStr("余额不足"), "去充值", "知道了", () -> {
                                if (mData.res_type == 1) {
                                    WealthRechargeActivity.open(new ContextProxy(getContext()), 2);
                                } else {
                                    WealthRechargeActivity.open(new ContextProxy(getContext()), 1);
                                }
                            });
                        } else {
                            ClothingBuyGiftPackApi clothingBuyGiftPackApi = new ClothingBuyGiftPackApi(getActivity());
                            clothingBuyGiftPackApi.buyGiftPack(String.valueOf(mData.giftpack_id), new OnClothingBuyPackageCallBack() {
                                @Override
                                public void onSuccess(int coins, int gems) {
                                    // Marks the pack as owned so the next button tap takes the
                                    // owned branch, updates the label, and stores the balances
                                    // returned by the server.
                                    mData.has_purchased = 1;
                                    btnBuyText.setText(R.string.spcloud_goto_spdiy);
                                    Wallet.get().updateGems(gems);
                                    Wallet.get().updateCoins(coins);
                                    // Tells other screens the pack was bought, with pack id,
                                    // category id and the new balances.
                                    EventBus.getDefault().post(new BuySuccessEvent(mPackId, mCategoryId, coins, gems));
                                }

                                @Override
                                public void onFail(Exception e, String toast) {
                                }
                            });
                        }
                    }
                });
                // Fills the detail area with the first resource, which the loop above marked
                // selected.
                if (mListRes.size() > 0) {
                    onSetDetail(mListRes.get(0));
                }
            } else {
                // Load failed: the loading widget switches state and its retry click fetches
                // again.
                loadingLayout.setComicLoading(1, 0, 0);
            }
        }
        // A menu tap carries the tapped resource; selection goes by matching giftpack_res_id, so
        // list entries sharing an id would all be marked.
        if (event.type.equals(ShopPackageModel.CLICK_MENU_ITEM)) {
            ShopPackageInfoVal.ShopPackageResVal item = (ShopPackageInfoVal.ShopPackageResVal) event.data;
            for (int i = 0; i < mListRes.size(); i++) {
                mListRes.get(i).select = item.giftpack_res_id == mListRes.get(i).giftpack_res_id;
            }
            // Redraws every row so the old selection clears and the new one shows.
            recyclerView.getAdapter().notifyDataSetChanged();
            onSetDetail(item);
        }
    }

    private void onSetBtnBuyText(ShopPackageInfoVal data) {
        if (data.has_purchased == 1) {
            btnBuyText.setText(R.string.spcloud_goto_spdiy);
        } else {
            // Character positions matter for the spans below: 0–3 are the four Chinese characters,
            // 4 is a space, "icon" is 5–8, 9 is a space and the cost starts at 10.
            String text = "购买礼包 icon " + data.discount_cost;
            Drawable drawable;
            if (data.res_type == 1)
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_diamond_34);
            else
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_coin_34);
            if (drawable != null) {
                mSpannablebuilder.clear();
                mSpannablebuilder.clearSpans();
                // ImageSpan draws the drawable at its bounds, so they are set to its natural size
                // first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpanCenter imageSpan = new ImageSpanCenter(drawable);
                mSpannablebuilder.append(text);
                // Replaces "icon" (5 to 9) with the currency icon.
                mSpannablebuilder.setSpan(imageSpan, 5, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(data.res_type == 1 ? "#85CBFC" : "#FFEE7C"));
                // Color and size cover exactly the cost digits; for cost 120 the range is 10 to
                // 13. Diamond prices (res_type 1) get one color and all others another.
                mSpannablebuilder.setSpan(foregroundColorSpan, 10, 10 + String.valueOf(data.discount_cost).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(ScreenUtil.dpToPx(13));
                mSpannablebuilder.setSpan(absoluteSizeSpan, 10, 10 + String.valueOf(data.discount_cost).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                btnBuyText.setText(mSpannablebuilder);
            }
        }
    }

    /**
     * Shows one resource: name, folding description, poster and source counts. It also records the
     * id and name the source row uses.
     */
    private void onSetDetail(ShopPackageInfoVal.ShopPackageResVal menu) {
        mResId = menu.giftpack_res_id;
        mResName = menu.title;
        name.setText(menu.title);
        // Empty link_url removes the "more" callback so an old item's link is not kept. A null
        // link_url would throw here.
        if (!menu.link_url.isEmpty()) {
            desc.setClickMoreCallback(() -> WebViewActivity.open(getContext(), menu.title, menu.link_url));
        } else {
            desc.setClickMoreCallback(null);
        }
        desc.setText(menu.desc);
        // A null poster leaves the image from the previously shown resource.
        if (menu.post_image != null)
            img.setImageURI(QiniuUtil.fixQiniuPublicUrl(menu.post_image, 240, 300));
        onSetSourceDetail(menu);
    }

    /**
     * 素材来源设置
     */
    private void onSetSourceDetail(ShopPackageInfoVal.ShopPackageResVal menu) {
        // Rows are rebuilt from scratch for every selected resource.
        sourceDetail.removeAllViews();
        // Zero width with weight 1 splits the row evenly among the added TextViews.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(0), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        Typeface typeface = setTextStyle();
        for (int i = 0; i < menu.res_count.size(); i++) {
            ShopPackageInfoVal.ShopPackageResVal.ShopPackageCount packCount = menu.res_count.get(i);
            TextView textView = new TextView(getContext());
            if (typeface != null)
                textView.setTypeface(typeface);
            textView.setGravity(Gravity.CENTER);
            Drawable drawable = null;
            // Types 1 to 7 each map to an icon; any other type leaves drawable null and the entry
            // is skipped.
            switch (packCount.type) {
                case 1:
                    drawable = ContextCompat.getDrawable(getContext(), R.drawable.shop_body);
                    break;
                case 2:
                    drawable = ContextCompat.getDrawable(getContext(), R.drawable.shop_hair);
                    break;
                case 3:
                    drawable = ContextCompat.getDrawable(getContext(), R.drawable.shop_head);
                    break;
                case 4:
                    drawable = ContextCompat.getDrawable(getContext(), R.drawable.shop_pic);
                    break;
                case 5:
                    drawable = ContextCompat.getDrawable(getContext(), R.drawable.shop_rule);
                    break;
                case 6:
                    drawable = ContextCompat.getDrawable(getContext(), R.drawable.shop_maggie);
                    break;
                case 7:
                    drawable = ContextCompat.getDrawable(getContext(), R.drawable.shop_front);
                    break;
            }
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpanCenter imageSpanCenter = new ImageSpanCenter(drawable);
                mSpannablebuilder.clearSpans();
                mSpannablebuilder.clear();
                // "1X" + count, then the "1" at index 0 is replaced by the icon, so count 5 shows
                // the icon followed by "X5".
                String text = "1X" + packCount.count;
                mSpannablebuilder.append(text);
                mSpannablebuilder.setSpan(imageSpanCenter, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(mSpannablebuilder);
                sourceDetail.addView(textView, params);
            }
        }
    }

    /**
     * Loads the font from assets each time it is called; on failure it logs and returns null, and
     * callers keep the default typeface.
     */
    private Typeface setTextStyle() {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "Fonts/DFPFangYuanW7-GB.TTF");
        } catch (Exception e) {
            CreateUtils.trace(this, "setView 字体更换失败");
        }
        return typeface;
    }
}
