/*
 * Lists downloadable packages on a topic screen. Each row shows a thumbnail and a name, plus a
 * coin price when the package is unbought and priced. An item click sends unregistered users to
 * the welcome screen. Registered users trigger a broadcast and get a detail dialog chosen by the
 * item's category id. The inner DownLoad class pairs a coin purchase with a file download for one
 * shop item. As download callbacks arrive, it rewrites that row's label and progress bar.
 */
package com.evneren.gugu.adapter.topic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.WelcomeActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMEventKey;
import com.evneren.gugu.api.shopPackge.BuyShopItemByIdApi;
import com.evneren.gugu.cloud.view.CloudDIYDetailDialog;
import com.evneren.gugu.cloud.view.CloudDetailDialog;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.json2model.cloud.PackageList;
import com.evneren.gugu.model.Assets;
import com.evneren.gugu.model.shop;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.DownLoadUtil;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.util.List;

public class TopicDownloadListViewAdapter extends
		BucketListAdapter<PackageList> implements View.OnClickListener,DownLoadUtil.DownLoadUtilCallBack,AdapterView.OnItemClickListener {

	/**
	 * Listener for updated shop lists; this class only stores and returns it.
	 */
	private IShopHotListViewAdapter mCallBack;

	public IShopHotListViewAdapter getmCallBack() {
		return mCallBack;
	}

	public void setmCallBack(IShopHotListViewAdapter mCallBack) {
		this.mCallBack = mCallBack;
	}

	public interface IShopHotListViewAdapter {
		public void onUpdateShopList(List<shop> shopList);
	}

	private Context mContext;
	private DownLoadUtil mDownLoadUtil;
	/**
	 * The same list reference that is handed to the base adapter.
	 */
	private List<PackageList> mElementList;

	public TopicDownloadListViewAdapter(Context ctx, List<PackageList> elements) {
		super(ctx, elements);
		mContext = ctx;
		mDownLoadUtil = new DownLoadUtil(ctx);
		mDownLoadUtil.setmCallBack(this);
		mElementList = elements;
	}

	@Override
	protected View newView(int position, PackageList element) {
		View view = View.inflate(getmContext(),
				R.layout.listview_topic_download_item, null);
		ViewHolder holder = new ViewHolder();
		holder.imageViewThumb = (SimpleDraweeView) view
				.findViewById(R.id.imageViewThumb);
		holder.textViewName = (TextView) view.findViewById(R.id.textViewName);
		holder.textViewAnimation = (TextView) view
				.findViewById(R.id.textViewAnimation);
		holder.textViewState = (TextView) view.findViewById(R.id.textViewState);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		holder.relativeLayoutShop = (RelativeLayout) view
				.findViewById(R.id.relativeLayoutShop);
		holder.frameLayoutProgressBar = (FrameLayout) view
				.findViewById(R.id.frameLayoutProgressBar);

		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindView(View view, int position, PackageList element) {
		ViewHolder holder = (ViewHolder) view.getTag();

		// Every child view is tagged with the row's element, so a handler can recover the data
		// from the view alone.
		holder.frameLayoutProgressBar.setTag(element);
		holder.relativeLayoutShop.setTag(element);
		holder.textViewState.setTag(element);
		holder.progressBar.setTag(element);

		String imgUrl = element.getTitle_image();
		imgUrl = TPUtil.cloudSpliceUrl(imgUrl);
		holder.imageViewThumb.setImageURI(Uri.parse(imgUrl));
		holder.imageViewThumb.setTag(element);
		holder.textViewName.setTag(element);
		CreateUtils.tracerr(this, "shophot==" + element);
		holder.textViewName.setText(element.getName());
		// 未购买且价格不为0时显示价格
		if (element.getHas_buy() == 0 && element.getPrice() != 0) {
			Drawable drawable = mContext
					.getResources()
					.getDrawable(R.drawable.shop_coin_grey);
			// setCompoundDrawables draws using the drawable's own bounds, so they must be set
			// first, or the coin icon gets no size.
			drawable.setBounds(0, 0,
					drawable.getMinimumWidth(),
					drawable.getMinimumHeight()); // 设置边界
			holder.textViewState.setCompoundDrawables(drawable,
					null, null, null);
			holder.textViewState.setText(String.valueOf(element
					.getPrice()));
		} else {
			// Rows are recycled, so both the icon and the text are cleared; otherwise a stale
			// price would remain on an owned or free package.
			holder.textViewState.setCompoundDrawables(null, null, null, null);
			holder.textViewState.setText("");
		}
	}

	private class ViewHolder {
		private SimpleDraweeView imageViewThumb;
		private TextView textViewName, textViewState, textViewAnimation;
		private FrameLayout frameLayoutProgressBar;
		private RelativeLayout relativeLayoutShop;
		private ProgressBar progressBar;
	}

	@Override
	public void onClick(View v) {
		CreateUtils.tracerr(this, "click==");
		v.getId();
	}

	@Override
	public void onDownLoadUtilProgress(int process) {
	}

	// 单击 下载
	private void clickDownload(FrameLayout frameLayout) {
		// The frame must hold the progress bar as child 0 and the label as child 1.
		ProgressBar mProgressBar = (ProgressBar) frameLayout.getChildAt(0);
		TextView mTextViewDownload = (TextView) frameLayout.getChildAt(1);
		shop mElement = (shop) frameLayout.getTag();
		mProgressBar.setTag(mElement);
		mTextViewDownload.setTag(mElement);
		DownLoad downLoad = new DownLoad(mTextViewDownload,
				mProgressBar, mElement,frameLayout);
		// Items flagged as from the database go through a coin purchase first (type 0); others
		// start the file download directly (type 1).
		if (mElement.isFromDB()) {
			downLoad.startBuy(0);
		} else {
			downLoad.startBuy(1);
		}

		// 统计-购买
		UMAnalyticsManager.getInstance().trackEvent(
				UMActionId.UM_A268,
				UMEventKey.UM_E268,
				((shop) mTextViewDownload.getTag()).getPackages()
						.getName());
	}

	/**
	 * One instance is created per click. It keeps references to that row's views and drives them
	 * through buy and download callbacks, using its own API and download helper instances.
	 */
	class DownLoad implements BuyShopItemByIdApi.BuyShopItemByIdCallBack, DownLoadUtil.DownLoadUtilCallBack {
		private TextView mTextViewDownload;
		private ProgressBar mProgressBar;
		private FrameLayout frameLayout;
		shop mElement;
		BuyShopItemByIdApi mBuyShopItemByIdApi;
		DownLoadUtil mDownLoadUtil;
		/**
		 * Mirrors the last reported percentage and is reset to 0 once the download reaches 100.
		 */
		int mProgress = 0;

		public DownLoad(TextView textViewDownload,
				ProgressBar progressBar,

				shop element,FrameLayout frameLayout) {
			mTextViewDownload = textViewDownload;
			mProgressBar = progressBar;
			mElement = element;
			mBuyShopItemByIdApi = new BuyShopItemByIdApi(mContext);
			mDownLoadUtil = new DownLoadUtil(TopicDownloadListViewAdapter.this.mContext);
			mDownLoadUtil.setmCallBack(this);
			this.frameLayout=frameLayout;
		}

		public void startBuy(int type) {
			if (type == 0) {
				UMAnalyticsManager.getInstance().trackEvent(
						UMActionId.UM_A268,
						UMEventKey.UM_E268,
						mElement.getPackages().getName());

				// Buys by item id, paying with coins. The download only starts in
				// onBuyShopItemAssets, after the server confirms the purchase.
				mBuyShopItemByIdApi.buyShopItemById(mElement.getPackages()
						.getItem_id(), "coins", this);

			} else {
				// Disabling both the label and its frame stops a second tap from starting another
				// download on the same row.
				mTextViewDownload.setClickable(false);
				frameLayout.setClickable(false);
				mDownLoadUtil.fileDownLoad(mElement.getPackages());
			}
		}

		@Override
		public void onBuyShopItemAssets(Assets assets) {
			CreateUtils.trace(this, "onBuyShopItemAssets()");
			// The balance returned by the server is stored under KEY_COINS, so later reads show
			// the coins left after the purchase.
			Settings.setVal(Constants.KEY_COINS, assets.getCoins());
			CreateUtils.tracerr(this,
					"onBuyShopItemAssets()==" + assets.getCoins());

			mTextViewDownload.setClickable(false);
			frameLayout.setClickable(false);
			mDownLoadUtil.fileDownLoad(mElement.getPackages());
		}

		@Override
		public void onBuyShopItemNetworkError() {
			// Both error callbacks only report a message. On the purchase path the views were not
			// disabled, so the row can be tapped again.
			CreateUtils.trace(
					this,
					"onBuyShopItemNetworkError()",
					mContext.getResources().getString(
							R.string.common_network_error));

		}

		@Override
		public void onBuyShopItemServerError() {
			CreateUtils.trace(
					this,
					"onBuyShopItemServerError()",
					mContext.getResources().getString(
							R.string.common_api_failure));

		}

		@Override
		public void onDownLoadUtilProgress(int process) {
			Log.e("onDownLoadUtilProgress", process + "__process");
			mProgress = process;
			// The percentage is written onto the element as well as into the local field.
			mElement.setmProgress(process);
			// At 100 the row switches to the owned text, stops accepting taps, turns the bar grey
			// and empties it.
			if (process == 100) {// 下载完成时不刷新
				mTextViewDownload.setClickable(false);
				mTextViewDownload.setText(mContext.getResources().getString(R.string.gugu_shop_possess));
				mTextViewDownload.setCompoundDrawables(null, null, null, null);
				mTextViewDownload
						.setTextColor(mContext.getResources().getColor(
								R.color.gugu_shop_font));
				mProgressBar.setProgressDrawable(mContext.getResources()
						.getDrawable(R.drawable.gugu_shop_progress_gray)); // 下载完成变灰色
				mProgressBar.setProgress(0);
				mProgress = 0;
			} else {
				// 如果是下载则计算
				if (((shop) mTextViewDownload.getTag()).getIsDownload()) {
					mTextViewDownload.setText(process
							+ "%");
					
					mProgressBar.setProgress(process);
					notifyDataSetChanged();
					Log.e("download",
							process
									+ "__process"
									+ ((shop) mTextViewDownload.getTag())
											.getIsDownload());
				} else {
					mTextViewDownload.setText(mContext.getResources().getString(R.string.gugu_shop_download));
					mProgressBar.setProgress(0);
					mProgressBar.setProgressDrawable(mContext.getResources()
							.getDrawable(R.drawable.gugu_topicdownload_progress_normal));
				}

			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Unregistered users are only redirected; no detail dialog opens for them.
		if(!Settings.isRegistered()){
			TPUtil.startActivity(getmContext(), WelcomeActivity.class);
		}else{
		// Sends receiver event 5 with no payload before the dialog opens.
		ReceiverUtils.sendReceiver(5,null);
		
		PackageList data = getItem(position);
		String category_id = data.getCategory_id();
		// Category id "6" is compared as a string and opens the DIY detail dialog keyed by the
		// package id as text. Every other category gets the generic dialog with the numeric id.
		if ("6".equals(category_id)) {
			new CloudDIYDetailDialog(this.getmContext()).show(String.valueOf(data.getPackage_id() ));			 
		} else {
			new CloudDetailDialog(this.getmContext()).show(data.getPackage_id() , 3, null);
		}
		}
	}

}
