/*
 * Bottom-sheet dialog that loads a list of gifts with the user's coin and gem balances, shows the
 * gifts in a four-column grid, and sends the chosen gift to one receiver. Each resume calls
 * fetchData, which stores the response in mData, shows the balances and refills the adapter.
 * GiftAdapterItem marks one gift as selected while cells bind or are tapped, storing it in
 * mSelectedItem, which the give button reads. giveGift calls the API, subtracts the price from the
 * local balance, reports to the listener and closes the dialog. All requests go into mDisposable,
 * which is cleared when the view is destroyed.
 */
package com.evneren.gugu.module.live.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.talk.gift.GiftInfo;
import com.evneren.gugu.data.model.talk.gift.GiftItem;
import com.evneren.gugu.data.model.talk.gift.GiftResult;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

public class CallGiftDialogFragment extends DialogFragment {
    private ComicLoadingWidget mLoadingLayout;
    private TextView mCoinCount;
    private TextView mDiamondCount;
    /**
     * Balances and gift list from the latest successful fetch; null until then, and updateCurrency
     * and the give success handler both dereference it.
     */
    private GiftInfo mData;
    private MultipleTypeRecyclerAdapter mAdapter;
    /**
     * Cleared rather than disposed in onDestroyView, so a CompositeDisposable stays usable if the
     * view is created again.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();
    private String receiverId;
    private TextView mCostText;
    private GiveGiftListener mListener;
    private View mBtnGive;
    /**
     * Null until a gift is preselected by the server flag or tapped; the give button reads it at
     * click time.
     */
    private GiftItem mSelectedItem;
    /**
     * Read from the "extra_type" argument and passed unchanged as the third argument of the
     * giveGift request.
     */
    private boolean mIsAnonymous;
    /**
     * The id and flag travel in the arguments Bundle that onCreate reads back; the listener is set
     * straight on the field instead.
     */
    public static CallGiftDialogFragment newInstance(@NonNull String id, boolean type, GiveGiftListener listener) {
        CallGiftDialogFragment dialog = new CallGiftDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("extra_id", id);
        arguments.putBoolean("extra_type", type);
        dialog.setArguments(arguments);
        dialog.mListener = listener;
        return dialog;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance, since getArguments returns null
        // otherwise.
        receiverId = getArguments().getString("extra_id");
        mIsAnonymous = getArguments().getBoolean("extra_type");
        // Theme 0 keeps the default theme for the no-frame style.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_give_gift_call, null);
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCoinCount = view.findViewById(R.id.tv_coin_count);
        mDiamondCount = view.findViewById(R.id.tv_diamond_count);
        mLoadingLayout = view.findViewById(R.id.loading_layout);
        // The retry action on the loading widget runs the same fetch as onResume.
        mLoadingLayout.setOnLoadingAgainClickListener(v -> fetchData());
        // throttleFirst passes the first click and drops the rest for one second, so a double tap
        // opens the recharge screen once; the recharge screen gets 1 here and 2 for the diamond
        // button.
        RxView.clicks(view.findViewById(R.id.iv_add_coin))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> WealthRechargeActivity.open(new ContextProxy(getActivity()), 1));
        RxView.clicks(view.findViewById(R.id.iv_add_diamond))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> WealthRechargeActivity.open(new ContextProxy(getActivity()), 2));
        mCostText = view.findViewById(R.id.tv_cost);
        mBtnGive = view.findViewById(R.id.btn_give);
        // The lambda reads mSelectedItem when the click arrives, not when it is subscribed; a null
        // selection is ignored inside giveGift.
        RxView.clicks(mBtnGive)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> giveGift(mSelectedItem));

        RecyclerView rvGift = view.findViewById(R.id.rv_gift_list);
        mAdapter = MultipleTypeRecyclerAdapter.create(getActivity());
        mAdapter.register(new GiftAdapterItem());
        rvGift.setAdapter(mAdapter);
        rvGift.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        rvGift.addItemDecoration(new SpaceItemDecoration(dp2px(12), 0, dp2px(12), 0, dp2px(10), dp2px(11)));

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Replacing the default dialog with a BottomSheetDialog makes the inflated view appear as
        // a bottom sheet.
        return new BottomSheetDialog(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume reloads the balances, for example after the user returns from
        // the recharge screen.
        fetchData();
    }

    private void fetchData() {
        // Results are handled on the main thread; doOnSubscribe puts the loading widget into state
        // 0 before the request starts.
        mDisposable.add(RepositoryProvider.providerTalkApi().getGiftList("0", 100)
                .doOnSubscribe(disposable -> {
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mLoadingLayout.setComicLoading(0, 0, null);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    mData = data;
                    mLoadingLayout.setVisibility(View.GONE);
                    // Balances are shown before the list is checked, so they appear even when the
                    // list is empty and the widget switches to state 2.
                    updateCurrency();
                    if (data.list == null || data.list.isEmpty()) {
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        mLoadingLayout.setComicLoading(2, 0, null);
                    } else {
                        // The adapter contents are replaced as a whole, not merged, so a reload
                        // never duplicates gifts.
                        mAdapter.getContents().clear();
                        mAdapter.getContents().addAll(data.list);
                        mAdapter.notifyDataSetChanged();
                    }
                }, throwable -> {
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mLoadingLayout.setComicLoading(4, 0, null);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                }));
    }

    /**
     * Does nothing when no gift is selected; otherwise sends the gift and keeps the local balance
     * in step without fetching again.
     */
    private void giveGift(GiftItem item) {
        // nothing selected yet
        if (item == null) {
            return;
        }
        mDisposable.add(RepositoryProvider.providerTalkApi().giveGift(item.id, receiverId, mIsAnonymous)
                .doOnSubscribe(disposable -> showLoading())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    dismissLoading();
                    // Type 1 is paid from gems and type 2 from coins; for example, a type-1 gift
                    // priced 50 with 200 gems leaves 150. Any other type leaves both balances as
                    // they were.
                    if (item.currencyType == 1) {
                        mData.gems -= item.price;
                    } else if (item.currencyType == 2) {
                        mData.coins -= item.price;
                    }
                    updateCurrency();
                    if (mListener != null) {
                        mListener.onGiveGiftResult(data.detail);
                    }
                    dismiss();
                }, throwable -> {
                    dismissLoading();
                    LogUtils.e(throwable.toString());
                    // With a listener, every error is handed to onCurrencyNotEnough and the dialog
                    // closes; without one, only a toast is shown and the dialog stays open.
                    if (mListener != null) {
                        mListener.onCurrencyNotEnough(throwable);
                        dismiss();
                    } else {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                }));
    }

    /**
     * Needs mData to be loaded, since it reads both balances from it.
     */
    private void updateCurrency() {
        mCoinCount.setText(String.valueOf(mData.coins));
        mDiamondCount.setText(String.valueOf(mData.gems));
    }

    /**
     * lastSelectedItem holds the image view that currently has the border. Because the grid
     * recycles views, the same view can later be bound to a different gift.
     */
    private class GiftAdapterItem extends AdapterItem<GiftItem> {
        private SimpleDraweeView lastSelectedItem;

        @Override
        public void convert(@NonNull ViewHolderHelper helper,
                            @NonNull GiftItem item, int position) {
            helper.setText(R.id.tv_title, item.title);
            TextView price = helper.getView(R.id.tv_price);
            if (item.currencyType == 1) {
                price.setTextColor(ResourcesUtils.getColor(R.color.color_5bb4f3));
                price.setCompoundDrawables(getBoundsDrawable(R.drawable.icon_diamond_24), null, null, null);
            } else if (item.currencyType == 2){
                price.setTextColor(ResourcesUtils.getColor(R.color.color_ffba00));
                price.setCompoundDrawables(getBoundsDrawable(R.drawable.icon_coin_24), null, null, null);
            }
            price.setText(String.valueOf(item.price));


            final SimpleDraweeView gift = helper.getView(R.id.sdv_gift);
            gift.setImageURI(QiniuUtil.fixQiniuServerUrl(item.imgUrl, 80, 80));
            // The server flag preselects a gift until one is chosen; after that the highlight
            // follows the chosen gift each time a cell is bound.
            boolean selected = mSelectedItem == null ? item.isSelected == 1
                    : TextUtils.equals(item.id, mSelectedItem.id);
            // Binding the selected gift makes it the selection. On the first pass this picks up
            // the gift flagged by the server, and after that it matches on the id of
            // mSelectedItem.
            if (selected) {
                mSelectedItem = item;
                setItemSelected(gift);
                onSelectedItem(item);
            } else if (lastSelectedItem == gift) {
                RoundingParams roundingParams = gift.getHierarchy().getRoundingParams();
                roundingParams.setBorder(0, 0);
                gift.getHierarchy().setRoundingParams(roundingParams);
                lastSelectedItem = null;
            }
            helper.itemView.setOnClickListener(v -> {
                // Tapping the cell that already has the border changes nothing.
                if (lastSelectedItem == gift) {
                    return;
                }
                mSelectedItem = item;
                setItemSelected(gift);
                onSelectedItem(item);
            });
        }

        /**
         * Clears the border on the previously marked view first, so at most one cell shows it. If
         * the view has no rounding params yet, it creates them with 10dp corners, then adds a 3dp
         * border.
         */
        private void setItemSelected(SimpleDraweeView v) {
            if (lastSelectedItem != null) {
                RoundingParams roundingParams = lastSelectedItem.getHierarchy().getRoundingParams();
                roundingParams.setBorder(0, 0);
                lastSelectedItem.getHierarchy().setRoundingParams(roundingParams);
            }
            RoundingParams roundingParams = v.getHierarchy().getRoundingParams();
            if (roundingParams == null) {
                roundingParams = new RoundingParams();
                roundingParams.setCornersRadius(dp2px(10));
            }
            roundingParams.setBorder(ResourcesUtils.getColor(R.color.color_fc6970), dp2px(3));
            v.getHierarchy().setRoundingParams(roundingParams);
            lastSelectedItem = v;
        }

        @Override
        protected int getLayoutResId(@NonNull GiftItem item) {
            return R.layout.item_call_gift;
        }
    }

    /**
     * Any type other than 1 is shown with the coin colour and icon here, while the price in a cell
     * keeps its previous styling for types other than 1 and 2.
     */
    private void onSelectedItem(@NonNull GiftItem item) {
        if (item.currencyType == 1) {
            mCostText.setTextColor(ResourcesUtils.getColor(R.color.color_5bb4f3));
            mCostText.setCompoundDrawables(getBoundsDrawable(R.drawable.icon_diamond_30), null, null, null);
        } else {
            mCostText.setTextColor(ResourcesUtils.getColor(R.color.color_ffba00));
            mCostText.setCompoundDrawables(getBoundsDrawable(R.drawable.icon_coin_30), null, null, null);
        }
        mCostText.setText(String.valueOf(item.price));
    }

    /**
     * setCompoundDrawables draws a drawable at its current bounds, so they are set to its minimum
     * size here; without bounds the icon would not show.
     */
    private Drawable getBoundsDrawable(@DrawableRes int resId) {
        Drawable drawable = ResourcesUtils.getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    private void showLoading() {
        // The loading dialog exists only on BaseActivity hosts; with any other host there is no
        // visible loading state.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadingDialog();
        }
    }
    private void dismissLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoadingDialog();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing disposes pending requests, so their callbacks do not touch views that have been
        // destroyed.
        mDisposable.clear();
    }

    private int dp2px(float dp) {
        return DisplayUtils.dp2px(dp);
    }

    /**
     * Callbacks for the give result: success gets the detail from the response, and any failure is
     * passed as a throwable.
     */
    public interface GiveGiftListener {
        void onCurrencyNotEnough(Throwable e);

        void onGiveGiftResult(GiftResult.GiftDetail giftDetail);
    }
}
