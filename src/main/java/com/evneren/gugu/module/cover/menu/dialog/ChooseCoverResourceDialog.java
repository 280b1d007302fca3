/*
 * Shows a purchase dialog for a cover resource package, either a background pack or a material
 * pack, and is reached only through the static show(). show() reads the cached wealth info,
 * fetches the package's resource list, and builds the dialog on the main thread with both results.
 * The constructor fills in the live balance, the author, the title, the price and a paged preview,
 * then wires the confirm button to buyResourcePackage(). A successful purchase, or the one error
 * code treated as success, marks the shared package as bought and notifies the buy listener. It
 * also turns the confirm button into a use button that calls the use listener and dismisses. The
 * listeners are attached through the chained setters after construction and before show().
 */
package com.evneren.gugu.module.cover.menu.dialog;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.channel.WealthInfo;
import com.evneren.gugu.data.model.cover.menu.CoverResourceInfo;
import com.evneren.gugu.data.model.cover.menu.CoverResourcePackage;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.menu.adapter.items.CoverResourcePreviewAdapter;
import com.evneren.gugu.module.cover.menu.listeners.OnClickUseListener;
import com.evneren.gugu.module.cover.menu.listeners.OnUseCoverResourceListener;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * 选择封面素材/背景资源对话框（简单购买入口）
 */
public class ChooseCoverResourceDialog extends BaseDialog {
	private OnUseCoverResourceListener buyStatusChangeListener;
	private OnClickUseListener        clickUseListener;
	private CoverResourcePackage resourcePackage;

	private TextView tvBalance;
	private TextView textViewConfirm;

	/**
	 * Private because the wealth info and the resource list must be loaded first, which show()
	 * does.
	 */
	private ChooseCoverResourceDialog(@NonNull final BaseActivity activity, @NonNull final ResourceType type, @NonNull CoverResourcePackage resourcePackage, @NonNull final WealthInfo wealthInfo, @NonNull List<CoverResourceInfo> resource) {
		super(activity);
		this.resourcePackage = resourcePackage;
		setFullScreen(true);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.view_dialog_menu_buy_cover_resource_package);

		// A priceType of 1 selects gems and the diamond icons throughout; any other value uses
		// coins and the coin icons.
		final boolean usePriceIsDiamond = resourcePackage.priceType == 1;

		findViewById(R.id.layout_balance).setOnClickListener(v -> {
			// The recharge screen gets a wealth type that matches the price currency: 2 for
			// diamond prices, 1 otherwise.
			final int wealthType = usePriceIsDiamond ? 2 : 1;
			WealthRechargeActivity.open(new ContextProxy(activity), 3010, wealthType);
		});

		tvBalance = (TextView) findViewById(R.id.tv_balance);
		tvBalance.setText(new HtmlStringBuilder()
				.appendDrawable(usePriceIsDiamond ? R.drawable.icon_diamond_30 : R.drawable.icon_coin_30)
				.appendSpace()
				.appendInt(usePriceIsDiamond ? wealthInfo.getGems() : wealthInfo.getCoins())
				.build());
		// The first text comes from the cached wealth info, and each later wallet emission
		// replaces it. bindView ends the subscription along with tvBalance, so the dialog does not
		// keep it alive.
		if (usePriceIsDiamond) {
			Wallet.get().subjectGems()
					.observeOn(AndroidSchedulers.mainThread())
					.compose(RxLifecycleAndroid.bindView(tvBalance))
					.subscribe(gems -> tvBalance.setText(new HtmlStringBuilder()
							.appendDrawable(R.drawable.icon_diamond_30)
							.appendSpace()
							.appendInt(gems)
							.build()));
		} else {
			Wallet.get().subjectCoins()
					.observeOn(AndroidSchedulers.mainThread())
					.compose(RxLifecycleAndroid.bindView(tvBalance))
					.subscribe(coins -> tvBalance.setText(new HtmlStringBuilder()
							.appendDrawable(R.drawable.icon_coin_30)
							.appendSpace()
							.appendInt(coins)
							.build()));
		}

		TextView tvAuthor = (TextView) findViewById(R.id.tv_author);
		// The author is shown only when there is an author user with a non-empty nickname.
		// INVISIBLE rather than GONE keeps its space in the layout.
		if (resourcePackage.authorUser != null && ! TextUtils.isEmpty(resourcePackage.authorUser.nickname)) {
			tvAuthor.setText(ResourcesUtils.getString(R.string.cover_menu_dialog_package_author, resourcePackage.authorUser.nickname));
		} else {
			tvAuthor.setVisibility(View.INVISIBLE);
		}
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		// Background packages get a fixed title; any other type formats the package name into the
		// title.
		if (type == ResourceType.COVER_BG) {
			tvTitle.setText(R.string.cover_menu_dialog_buy_bg_package);
		} else {
			tvTitle.setText(ResourcesUtils.getString(R.string.cover_menu_dialog_buy_bg_material,
					resourcePackage.name));
		}
		((TextView) findViewById(R.id.tv_price)).setText(new HtmlStringBuilder()
				.appendInt(resourcePackage.total)
				.appendStr("张")
				.appendSpace()
				.appendSpace()
				.appendColorStr("#E5E5E5", "|")
				.appendSpace()
				.appendSpace()
				.appendDrawable(usePriceIsDiamond ? R.drawable.icon_diamond_28 : R.drawable.icon_coin_28)
				.appendSpace()
				.appendColorStr("#FC6970", String.valueOf(resourcePackage.price))
				.build());

		final ImageView btnLeft = (ImageView) findViewById(R.id.iv_left);
		final ImageView btnRight = (ImageView) findViewById(R.id.iv_right);
		final ViewPager pager = (ViewPager) findViewById(R.id.vp_preview);
		final CoverResourcePreviewAdapter adapterPreview = new CoverResourcePreviewAdapter();
		adapterPreview.setAll(resource);
		pager.setAdapter(adapterPreview);
		// The arrows appear only when there is more than one preview page. Left starts selected
		// because the pager opens on page 0.
		if (adapterPreview.getCount() > 1) {
			btnLeft.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
			btnLeft.setSelected(true);
			btnRight.setSelected(false);
		} else {
			btnLeft.setVisibility(View.GONE);
			btnRight.setVisibility(View.GONE);
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Selection marks the ends of the pager. With 3 pages, position 0 selects left,
				// position 2 selects right, and position 1 selects neither.
				btnLeft.setSelected(position == 0);
				btnRight.setSelected(position == adapterPreview.getCount() - 1);
			}
		});

		// Clamping at 0 makes a tap on the first page stay there.
		btnLeft.setOnClickListener(v -> pager.setCurrentItem(Math.max(pager.getCurrentItem() - 1, 0)));
		btnRight.setOnClickListener(v -> pager.setCurrentItem(Math.min(pager.getCurrentItem() + 1, adapterPreview.getCount())));

		textViewConfirm = (TextView) findViewById(R.id.textViewConfirm);
		textViewConfirm.setVisibility(View.VISIBLE);
		textViewConfirm.setText(ResourcesUtils.getString(R.string.cover_menu_dialog_buy_confirm));
		textViewConfirm.setOnClickListener(v -> {
			// Taps that the fast-click check rejects are dropped, so a quick double tap does not
			// send two purchase requests.
			if (TPUtil.isFastClick500()) {
				return;
			}
			buyResourcePackage(activity, type);
		});
		TextView tvCancel = (TextView) findViewById(R.id.textViewCancel);
		tvCancel.setVisibility(View.VISIBLE);
		tvCancel.setText(ResourcesUtils.getString(R.string.global_cancel));
		tvCancel.setOnClickListener(v -> dismiss());
	}

	public static void show(
			@NonNull final BaseActivity activity,
			@NonNull final ResourceType type,
			@NonNull OnUseCoverResourceListener buyStatusListener,
			@NonNull OnClickUseListener onClickUseListener,
			@NonNull CoverResourcePackage resourcePackage) {
		// flatMap keeps the wealth info alongside the fetched list as a Pair. bindLoadingAndLife
		// shows loading and ties the work to the activity's lifecycle. On any failure the error is
		// logged and toasted, and no dialog is created.
		RepositoryProvider.providerWealth()
				.getCacheWealthInfo()
				.flatMap(wealthInfo -> (type == ResourceType.COVER_BG ?
						RepositoryProvider.providerCoverMenu().listResourceByBackground(resourcePackage.id) :
						RepositoryProvider.providerCoverMenu().listResourceByDecoration(resourcePackage.id))
						.map(resourceInfoList -> Pair.create(wealthInfo, resourceInfoList)))
				.compose(activity.bindLoadingAndLife(null, false))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(pair -> new ChooseCoverResourceDialog(activity, type, resourcePackage, pair.first, pair.second)
						.setOnBuyStatusChangeListener(buyStatusListener)
						.setOnClickUseListener(onClickUseListener)
						.show(), e -> {
					LogUtils.e(e);
					ToastUtils.show(ExceptionUtils.getDescription(e));
				});

	}

	/**
	 * Drops the view and package references after dismissing. Anything that reads resourcePackage
	 * must therefore run before dismissal.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		tvBalance = null;
		resourcePackage = null;
	}

	/**
	 * Picks the purchase request by type. Types other than COVER_BG and COVER_MATERIAL return
	 * without sending any request.
	 */
	private void buyResourcePackage(@NonNull final BaseActivity activity, @NonNull ResourceType type) {
		final Observable<Boolean> observable;
		if (type == ResourceType.COVER_BG) {
			observable = RepositoryProvider.providerCoverMenu().buyBgPackage(resourcePackage);
		} else if (type == ResourceType.COVER_MATERIAL) {
			observable = RepositoryProvider.providerCoverMenu().buyMaterialPackage(resourcePackage);
		} else {
			return;
		}
		// The request is tied to this dialog's lifecycle. The loading dialog opens on subscribe,
		// and doFinally closes it after success, error or disposal.
		observable.compose(RxUtil.bindToLifecycle(this))
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(disposable -> activity.showLoadingDialog(null, false, false))
				.doFinally(activity::dismissLoadingDialog)
				.subscribe(o -> onBuySuccess(), e -> {
					LogUtils.e(e);
					// The two ApiException classes expose their code through different getters.
					// Any other error leaves the code null and falls through to DiamondLackUtils.
					String errorCode = null;
					if (e instanceof ApiException) {
						errorCode = ((ApiException) e).getErrorCode();
					} else if (e instanceof com.evneren.lib.core.exception.ApiException) {
						errorCode = ((com.evneren.lib.core.exception.ApiException) e).getCode();
					}
					// this error code is handled the same as a successful purchase
					if (TextUtils.equals("error_385", errorCode)) {
						onBuySuccess();
					} else {
						DiamondLackUtils.onShowDialog(activity, e);
					}
				});
	}

	/**
	 * Setting hasBuy on the package object passed to show() lets the caller holding that same
	 * object see the bought state. Replacing the confirm listener means later taps use the package
	 * instead of buying it again.
	 */
	private void onBuySuccess() {
		ToastUtils.show(R.string.buy_succeed);
		resourcePackage.hasBuy = 1;
		if (buyStatusChangeListener != null) {
			buyStatusChangeListener.onBuyStatusChanged();
		}
		textViewConfirm.setText("使用");
		textViewConfirm.setOnClickListener(view -> {
			if (clickUseListener != null) clickUseListener.onClickUse();
			this.dismiss();
		});
	}

	/**
	 * Returns this so it can be chained as in show().
	 */
	public ChooseCoverResourceDialog setOnBuyStatusChangeListener(@NonNull OnUseCoverResourceListener buyStatusChangeListener) {
		this.buyStatusChangeListener = buyStatusChangeListener;
		return this;
	}

	public ChooseCoverResourceDialog setOnClickUseListener(@NonNull OnClickUseListener clickUseListener) {
		this.clickUseListener = clickUseListener;
		return this;
	}
}
