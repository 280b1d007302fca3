/*
 * Backs a shop list in which each row shows a package's thumbnail, name, download count and a
 * state button whose look depends on whether it is bought, downloading, free, or affordable with
 * the user's coins. Tapping a row's button frame buys the item through BuyShopItemByIdApi. On
 * success the new coin balance is stored, the item is flagged as bought and downloading, and
 * DownLoadUtil fetches the package, reporting progress back to this adapter. The clicked item and
 * its progress bar and text view are held in fields, so only that one download is tracked, and
 * further button taps are ignored while it runs. Tapping a whole row opens the item's detail
 * screen.
 */
package com.evneren.gugu.adapter.shop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.BaseActivity;
import com.evneren.gugu.activity.shop.NewShopActivity;
import com.evneren.gugu.activity.shop.ShopElementDetailActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMEventKey;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.api.shopPackge.BuyShopItemByIdApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.model.Assets;
import com.evneren.gugu.model.shop;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.DownLoadUtil;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.util.List;

public class ShopNewestListViewAdapter extends BucketListAdapter<shop> implements
		View.OnClickListener, AdapterView.OnItemClickListener,BuyShopItemByIdApi.BuyShopItemByIdCallBack,DownLoadUtil.DownLoadUtilCallBack {

	private Context mContext;
	private BuyShopItemByIdApi mBuyShopItemByIdApi;
	private IShopNewestListViewAdapter mCallBack;
	private DownLoadUtil mDownLoadUtil;
	/**
	 * The same list handed to the superclass, so flags set on its items change what bindView
	 * draws.
	 */
	private List<shop> mElementList;
	/**
	 * The progress bar and text view of the row whose button was last tapped; download progress is
	 * written to them directly rather than through rebinding.
	 */
	private ProgressBar mProgressBar;
	private TextView mTextViewDownload;
	/**
	 * The item being bought or downloaded; while its download flag is set, clickDownload rejects
	 * further taps.
	 */
	private shop mElement;
	/**
	 * Last reported download percent; bindView shows it on every bought row whose download flag is
	 * set.
	 */
	private int mProgress;

	public interface IShopNewestListViewAdapter {
		public void onUpdateShopList(List<shop> shop);
	}

	public ShopNewestListViewAdapter(Context context,
			List<shop> stickerGroupInfos) {
		super(context, stickerGroupInfos);
		// The cast throws ClassCastException unless the context is a BaseActivity;
		// onBuyShopItemAssets further needs it to be a NewShopActivity.
		BaseActivity mBaseActivity = (BaseActivity) context;
		mContext = context;
		mDownLoadUtil=new DownLoadUtil(context);
		// Registers this adapter to receive progress from DownLoadUtil in onDownLoadUtilProgress.
		mDownLoadUtil.setmCallBack(this);
		this.mElementList = stickerGroupInfos;
		setApis();
	}

	private void setApis() {
		mBuyShopItemByIdApi = new BuyShopItemByIdApi(mContext);
	}

	public IShopNewestListViewAdapter getmCallBack() {
		return mCallBack;
	}

	public void setmCallBack(IShopNewestListViewAdapter mCallBack) {
		this.mCallBack = mCallBack;
	}

	@Override
	protected View newView(int layoutPosition, shop item) {
		View mView = android.view.View.inflate(getmContext(),
				R.layout.listview_shop_item, null);
		ViewHolder holder = new ViewHolder();
		holder.imageViewThumb = (SimpleDraweeView) mView
				.findViewById(R.id.imageViewThumb);
		holder.textViewName = (TextView) mView.findViewById(R.id.textViewName);
		holder.textViewAnimation = (TextView) mView
				.findViewById(R.id.textViewAnimation);
		holder.textViewDownnum = (TextView) mView
				.findViewById(R.id.textViewDownnum);
		holder.textViewState = (TextView) mView
				.findViewById(R.id.textViewState);
		holder.progressBar = (ProgressBar) mView
				.findViewById(R.id.progressBar);
		holder.relativeLayoutShop = (RelativeLayout) mView.findViewById(R.id.relativeLayoutShop);
		holder.frameLayoutProgressBar = (FrameLayout) mView.findViewById(R.id.frameLayoutProgressBar);
		// Every row's button frame shares this adapter as its listener; bindView tags the frame
		// with its item so onClick knows which one was tapped.
		holder.frameLayoutProgressBar.setOnClickListener(this);
		mView.setTag(holder);
		return mView;
	}

	@Override
	protected void bindView(View view, int layoutPosition, shop item) {
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.frameLayoutProgressBar.setTag(item);
		String path=item.getPackages().getThumb();
		// Requests a compressed thumbnail sized to 50 dp square instead of the full image.
		path=QiniuApi.getImagePressUrl(path, ScreenUtil.dpToPx(50),
				ScreenUtil.dpToPx(50));
		holder.imageViewThumb.setImageURI(Uri.parse(path));
		holder.textViewName.setText(item.getPackages().getName());
		holder.textViewDownnum.setText(mContext.getResources().getString(R.string.downloaded2)+item.getPackages().getDownloads()+mContext.getResources().getString(R.string.count));
		// The animation label is shown only for packages of type 2.
		holder.textViewAnimation.setVisibility(item.getPackages().getType()==2?View.VISIBLE:View.GONE);
		// Bought items are never clickable. They show either download progress or the owned label;
		// unbought items are clickable if free or affordable, and greyed out otherwise.
		if("1".equals(item.getHas_buy())){
			holder.frameLayoutProgressBar.setClickable(false);
			holder.textViewState.setCompoundDrawables(null, null, null, null);
			if(item.getIsDownload()){
				// An empty package location shows the download label; otherwise the shared
				// mProgress percent is shown.
				holder.textViewState.setText(TPUtil.isStrEmpty(item.getPackages().getPackage_location())?mContext.getResources().getString(R.string.gugu_shop_download):mProgress+"%");
				holder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));
				holder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(
						R.drawable.gugu_shop_progress_normal));
			}else{
				holder.textViewState.setText(mContext.getResources().getString(R.string.gugu_shop_possess));
				holder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font));
				holder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(
						R.drawable.gugu_shop_progress_gray));
			}
		}else{
			// The progress bar is reset here because a recycled row view may still carry an
			// earlier item's progress.
			holder.progressBar.setProgress(0);
			if("0".equals(item.getPrice())){
				holder.frameLayoutProgressBar.setClickable(true);
				holder.textViewState.setText(mContext.getResources().getString(R.string.gugu_shop_download));
				holder.textViewState.setCompoundDrawables(null, null, null, null);
				holder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));
				holder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(
						R.drawable.gugu_shop_progress_normal));
			}else{
				CreateUtils.trace(this, "Settings.getUserProfile().getCoins()=="+Settings.getUserProfile().getCoins());
				// The price string must parse as an integer or parseInt throws
				// NumberFormatException; for example, 120 coins against price "100" gives a
				// clickable gold-coin button, while 80 coins gives the grey one.
				if(Settings.getUserProfile().getCoins()>=Integer.parseInt(item.getPrice())){
					holder.frameLayoutProgressBar.setClickable(true);
					Drawable dwImageCoin = mContext.getResources().getDrawable(
							R.drawable.gugu_shop_gold);
					// setCompoundDrawables draws a drawable at its own bounds, so without
					// setBounds the coin icon would have zero size.
					dwImageCoin.setBounds(0, 0, dwImageCoin.getMinimumWidth(),
							dwImageCoin.getMinimumHeight());
					holder.textViewState.setCompoundDrawables(dwImageCoin, null,
							null, null);
					holder.textViewState.setText(item.getPrice());
					holder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));
					holder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(
							R.drawable.gugu_shop_progress_normal));
				}else{
					CreateUtils.trace(this, "!Settings.getUserProfile().getCoins()=="+Settings.getUserProfile().getCoins());
					holder.frameLayoutProgressBar.setClickable(false);
					Drawable dwImageCoin = mContext.getResources().getDrawable(
							R.drawable.shop_coin_grey);
					dwImageCoin.setBounds(0, 0, dwImageCoin.getMinimumWidth(),
							dwImageCoin.getMinimumHeight());
					holder.textViewState.setCompoundDrawables(dwImageCoin, null,
							null, null);
					holder.textViewState.setText(item.getPrice());
					holder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font));
					holder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(
							R.drawable.gugu_shop_progress_gray));
				}
			}
		}
	}


	private class ViewHolder {
		private SimpleDraweeView imageViewThumb;
		private TextView textViewName;
		private TextView textViewAnimation;
		private TextView textViewDownnum;
		private ProgressBar progressBar;
		private TextView textViewState;
		private RelativeLayout relativeLayoutShop;
		private FrameLayout frameLayoutProgressBar;
	}


	@Override
	public void onClick(View v) {
		CreateUtils.tracerr(this, "click==");
		clickDownload((FrameLayout)v);
	}
	
	private void clickDownload(FrameLayout v){
		// Blocks a second purchase while the current item is still downloading.
		if(mElement!=null&&mElement.getIsDownload()){
			return;
		}
		// Relies on the layout placing the progress bar as child 0 and the state text as child 1
		// of the frame.
		mProgressBar=(ProgressBar)v.getChildAt(0);
		mTextViewDownload=(TextView)v.getChildAt(1);
		mElement=(shop)v.getTag();
		mProgressBar.setTag(mElement);
		mTextViewDownload.setTag(mElement);
		UMAnalyticsManager.getInstance().trackEvent(
				UMActionId.UM_A268, UMEventKey.UM_E268,mElement.getPackages().getName());
		// Pays with coins; the outcome comes back through onBuyShopItemAssets or one of the two
		// error callbacks below.
		mBuyShopItemByIdApi.buyShopItemById(mElement.getPackages().getItem_id(),"coins", this);
	}

	@Override
	public void onBuyShopItemAssets(Assets assets) {
		CreateUtils.trace(this, "onBuyShopItemAssets()");
		// Stores the balance returned by the server and has the shop activity refresh its coin
		// display.
		Settings.setVal(Constants.KEY_COINS, assets.getCoins());
		((NewShopActivity)mContext).setCoins();
		CreateUtils.tracerr(
				this,
				"onBuyShopItemAssets()=="
						+ assets.getCoins());
		for(shop tmpElement : mElementList){
			// Item ids are compared with ==. A match only confirms that mElement is in the list;
			// its flags then make bindView show it in the download state.
			if(tmpElement.getPackages().getItem_id()==mElement.getPackages().getItem_id()){
				mElement.setHas_buy("1");
				mElement.setIsDownload(true);
				notifyDataSetChanged();
				break;
			}
		}
		// The download starts whether or not the loop found a match.
		mDownLoadUtil.fileDownLoad(mElement.getPackages());
	}

	@Override
	public void onBuyShopItemNetworkError() {
		// Failures are only traced: no row is changed, and mElement keeps its previous value.
		CreateUtils.trace(this, "onBuyShopItemNetworkError()",mContext.getResources().getString(R.string.common_network_error));
	}

	@Override
	public void onBuyShopItemServerError() {
		CreateUtils.trace(this, "onBuyShopItemServerError()",mContext.getResources().getString(R.string.common_api_failure));
	}

	@Override
	public void onDownLoadUtilProgress(int progress) {
		mProgress=progress;
		// At 100 the row is switched to the owned, grey look, and mProgress is zeroed so the next
		// download starts from 0%.
		if(progress==100){
			mTextViewDownload.setClickable(false);
			mTextViewDownload.setText(mContext.getResources().getString(R.string.gugu_shop_possess));
			mTextViewDownload.setCompoundDrawables(null, null, null, null);
			mTextViewDownload.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font));
			mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(
					R.drawable.gugu_shop_progress_gray));
			mProgressBar.setProgress(0);
			mProgress=0;
			for(shop tmpElement : mElementList){
				if(tmpElement.getPackages().getItem_id()==mElement.getPackages().getItem_id()){
					// Clearing the download flag lets bindView draw the owned state and lets
					// clickDownload accept new taps.
					mElement.setHas_buy("1");
					mElement.setIsDownload(false);
					notifyDataSetChanged();
					break;
				}
			}
		}else if(((View)mTextViewDownload.getParent()).getTag()==mElement){
			mTextViewDownload.setText(progress+"%");
			mProgressBar.setProgress(progress);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is used directly as an index into mElementList.
		shop tmpElement=mElementList.get(position);
		ShopElementDetailActivity.open(mContext, tmpElement.getPackages().getItem_id(),tmpElement.getPackages().getName(),tmpElement);
	}
}
