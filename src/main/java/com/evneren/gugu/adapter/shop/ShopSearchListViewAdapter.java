/*
 * Lists shop search results, one row per item, and lets the user buy and download each item from
 * the row. Each row shows a thumbnail, a name, a download count and an optional animation label.
 * The row's action button takes its text, icon, colour and clickability from the item's purchase
 * state, its price and the user's coin balance. Tapping the button creates a DownLoad helper tied
 * to that row's views and item, which either buys with coins and then downloads, or just
 * downloads. Download progress is written back into the shared item objects and redrawn through
 * notifyDataSetChanged; tapping a row opens the item's detail screen.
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
import com.evneren.gugu.activity.shop.ShopElementDetailActivity;
import com.evneren.gugu.activity.shop.ShopSearchActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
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

public class ShopSearchListViewAdapter extends BucketListAdapter<shop> implements
		View.OnClickListener,AdapterView.OnItemClickListener,DownLoadUtil.DownLoadUtilCallBack {
	private Context mContext;


	/**
	 * Receives callbacks for this adapter, whose onDownLoadUtilProgress does nothing; downloads
	 * started from a row use the separate DownLoadUtil owned by each DownLoad.
	 */
	private DownLoadUtil mDownLoadUtil;

	/**
	 * The same list handed to the base adapter; DownLoad callbacks scan it by item id before
	 * calling notifyDataSetChanged.
	 */
	private List<shop> mElementList;


	
	/**
	 * Created once per inflated row in newView and kept as that row's tag, so bindView finds the
	 * child views without searching again.
	 */
	private class ViewHolder{
		private SimpleDraweeView imageViewThumb;
		private TextView textViewName;
		private TextView textViewAnimation;
		private TextView textViewDownnum;
		private ProgressBar progressBar;
		private TextView textViewState;
		private RelativeLayout relativeLayoutShop;
		private FrameLayout frameLayoutProgressBar;
		
	}



	/**
	 * Listener for an updated element list; it is held in mCallBack and set through setmCallBack.
	 */
	public interface IShopNewestListViewAdapter {

		void onUpdateShopList(List<shop> elements);

	}

	private IShopNewestListViewAdapter mCallBack;


	/**
	 * @return the mCallBack
	 */
	public IShopNewestListViewAdapter getmCallBack() {
		return mCallBack;
	}

	/**
	 * @param mCallBack
	 *            the mCallBack to set
	 */
	public void setmCallBack(IShopNewestListViewAdapter mCallBack) {
		this.mCallBack = mCallBack;
	}
	// 构造函数
	public ShopSearchListViewAdapter(Context context, List<shop> list) {
		super(context, list);
		// The cast throws ClassCastException unless the context is a BaseActivity, so the adapter
		// must be built from one.
		BaseActivity activity = (BaseActivity) context;
		this.mContext = context;
		mDownLoadUtil = new DownLoadUtil(context);
		mDownLoadUtil.setmCallBack(this);
		this.mElementList = list;
	}


	/**
	 * newView 和 bindView 相当于getView的分拆
	 * 
	 * newView(本例中指inflate(layoutId, null)) 只有在创建的时候才会被执行 bindView 在创建和复用convertView时都会被执行
	 * 就是说相当于在getView方法中创建ViewHolder
	 * 
	 * 这样做可以使!= null的情况下也可以复用ViewHolder
	 */
	@Override
	protected View newView(int layoutId, shop element) {
		View convertView = View.inflate(getmContext(),R.layout.listview_shop_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.imageViewThumb = (SimpleDraweeView) convertView.findViewById(R.id.imageViewThumb);
		viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
		viewHolder.textViewAnimation = (TextView) convertView.findViewById(R.id.textViewAnimation);
		viewHolder.textViewDownnum = (TextView) convertView.findViewById(R.id.textViewDownnum);
		viewHolder.textViewState = (TextView) convertView.findViewById(R.id.textViewState);
		viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
		viewHolder.relativeLayoutShop = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutShop);
		viewHolder.frameLayoutProgressBar = (FrameLayout) convertView.findViewById(R.id.frameLayoutProgressBar);
		// The adapter is the click listener for every row's button; onClick finds the item through
		// the tag that bindView puts on this frame.
		viewHolder.frameLayoutProgressBar.setOnClickListener(this);
		convertView.setTag(viewHolder);
		return  convertView;
	}

	@Override
	protected void bindView(View convertView, int position, shop element) {
		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// Rows are recycled, so the tag is reset on every bind; a running DownLoad compares it
		// with its own item and stops drawing into a row that now shows another item.
		viewHolder.frameLayoutProgressBar.setTag(element);
		String  imgUrl = element.getPackages().getThumb();
		// Asks for a thumbnail scaled to 50 dp square in pixels, to match the small row image.
		imgUrl = QiniuApi.getImagePressUrl(imgUrl, ScreenUtil.dpToPx(50.0F),
				ScreenUtil.dpToPx(50.0F));
		viewHolder.imageViewThumb.setImageURI(Uri.parse(imgUrl));
		viewHolder.textViewName.setText(element.getPackages().getName());
		viewHolder.textViewDownnum.setText(mContext.getResources().getString(R.string.downloaded2)
				+ element.getPackages().getDownloads() + mContext.getResources().getString(R.string.count));
		// 动画
		String is_animation = "2";
		// The package type is compared as a string, so an integer type 2 becomes "2" and shows the
		// label; any other type hides it.
		viewHolder.textViewAnimation.setVisibility(is_animation.equals(String.valueOf(element.getPackages().getType())) ? View.VISIBLE : View.GONE);

		//正文
					if("1".equals(element.getHas_buy())){
						// Bought items start non-clickable; only the branch that is neither
						// downloading nor from DB turns the button back on.
						viewHolder.frameLayoutProgressBar.setClickable(false);
						viewHolder.textViewState.setCompoundDrawables(null, null, null,
								null);
						if(element.getIsDownload()){
							// While downloading, an empty package_location shows the download
							// label; otherwise it shows stored progress, e.g. 40 gives "40%".
							viewHolder.textViewState.setText(TPUtil.isStrEmpty(element.getPackages().getPackage_location())?mContext.getResources().getString(R.string.gugu_shop_download):element.getmProgress()+"%");
							viewHolder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));
							viewHolder.progressBar.setProgress(element.getmProgress());
							viewHolder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
						}else {
							// Bought and finished (from DB) means owned: grey bar at 0 and
							// "possess" text.
							if(element.isFromDB()){
								viewHolder.textViewState.setText(mContext.getResources().getString(R.string.gugu_shop_possess));
								viewHolder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font));
								viewHolder.progressBar.setProgress(0);
								viewHolder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_gray));
								
							}else {
								viewHolder.frameLayoutProgressBar.setClickable(true);
								viewHolder.textViewState.setText(mContext.getResources().getString(R.string.gugu_shop_download));
								viewHolder.textViewState.setCompoundDrawables(null, null, null,
										null);
								viewHolder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));
								viewHolder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
							}
						}
					}else{
						// Unbought rows never show progress, since none can be running before the
						// purchase succeeds.
						viewHolder.progressBar.setProgress(0);
						// A price of "0" means free, so the button shows the download label, not a
						// coin price.
						if("0".equals(element.getPrice())){//免费
							viewHolder.frameLayoutProgressBar.setClickable(true);
							viewHolder.textViewState.setText(mContext.getResources().getString(R.string.gugu_shop_download));
							viewHolder.textViewState.setCompoundDrawables(null, null, null,
									null);
							viewHolder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));
							viewHolder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
						}else{
							CreateUtils.trace(this,"Settings.getUserProfile().getCoins()=="+Settings.getUserProfile().getCoins());
							// The price is parsed as an integer and throws NumberFormatException
							// if it is not numeric. With 120 coins and price "100" the button is
							// clickable with a gold icon; with 80 coins it is disabled and grey.
							if(Settings.getUserProfile().getCoins()>=Integer.parseInt(element.getPrice())){
								viewHolder.frameLayoutProgressBar.setClickable(true);
								Drawable redDrawable =  mContext.getResources().getDrawable(R.drawable.gugu_shop_gold);
								// setCompoundDrawables draws only within bounds already set, so
								// the bounds are set to the drawable's minimum size first.
								redDrawable.setBounds(0, 0, redDrawable.getMinimumWidth(), redDrawable.getMinimumHeight());
								viewHolder.textViewState.setCompoundDrawables(redDrawable, null, null,
										null);
								viewHolder.textViewState.setText(element.getPrice());
								viewHolder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));
								viewHolder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
							}else{//不买
								CreateUtils.trace(this,"!Settings.getUserProfile().getCoins()=="+Settings.getUserProfile().getCoins());
								viewHolder.frameLayoutProgressBar.setClickable(false);
								Drawable redDrawable =  mContext.getResources().getDrawable(R.drawable.shop_coin_grey);
								redDrawable.setBounds(0, 0, redDrawable.getMinimumWidth(), redDrawable.getMinimumHeight());
								viewHolder.textViewState.setCompoundDrawables(redDrawable, null, null,
										null);
								viewHolder.textViewState.setText(element.getPrice());
								viewHolder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font));
								viewHolder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_gray));
							}
						}
					}
					

	}

	@Override
	public void onClick(View v) {
		CreateUtils.tracerr(this,"click==");
		// The cast holds because only frameLayoutProgressBar registers this listener in newView.
		clickDownload((FrameLayout) v);				
	}
	
	  private void clickDownload(FrameLayout mFrameLayoutProgressBar) {
		  // Depends on the row layout order: child 0 of the frame is the progress bar and child 1
		  // is the state text.
		  final ProgressBar mProgressBar = (ProgressBar) mFrameLayoutProgressBar.getChildAt(0);
		  final TextView mTextViewDownload = (TextView) mFrameLayoutProgressBar.getChildAt(1);
		 final shop mElement = (shop) mFrameLayoutProgressBar.getTag();
		 mProgressBar.setTag(mElement);
		 mTextViewDownload.setTag(mElement);
		DownLoad downLoad = new DownLoad(mTextViewDownload,mProgressBar,mElement,mFrameLayoutProgressBar);
		// Items flagged from DB skip payment and download at once (startBuy(1)); the rest are
		// bought with coins first (startBuy(0)).
		if(mElement.isFromDB()){
			downLoad.startBuy(1);
		}else {
			downLoad.startBuy(0);
		}
	  }
	  



	  /**
	   * One instance per tap: it holds the item and the row views seen at tap time, and handles
	   * the purchase callbacks and then that item's download progress.
	   */
	  class DownLoad implements BuyShopItemByIdApi.BuyShopItemByIdCallBack,DownLoadUtil.DownLoadUtilCallBack{
		  private TextView mTextViewDownload;
		  private ProgressBar mProgressBar;
		  shop mElement;
		  int mProgress = 0;
		  BuyShopItemByIdApi mBuyShopItemByIdApi;
		  DownLoadUtil	 mDownLoadUtil;
		  private FrameLayout frameLayout;
		  
		public DownLoad(TextView textView, ProgressBar progressBar,shop element, FrameLayout frameLayout) {
			this.mTextViewDownload = textView;
			this.mProgressBar = progressBar;
			this.mElement = element;
			mBuyShopItemByIdApi = new BuyShopItemByIdApi(mContext);
			mDownLoadUtil = new DownLoadUtil(mContext);
			mDownLoadUtil.setmCallBack(this);
			this.frameLayout = frameLayout;
		}
		/**
		 * With isDB 0 it requests a coin purchase by item id and continues in onBuyShopItemAssets;
		 * any other value disables the button and downloads straight away.
		 */
		public void startBuy(int isDB){
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A338);
			//没买过
			if(isDB == 0)
			mBuyShopItemByIdApi.buyShopItemById(mElement.getPackages().getItem_id(), "coins", this);
			else {//买过
			  //点击后设置为不可点击
			  mTextViewDownload.setClickable(false);
			  frameLayout.setClickable(false);
			  mDownLoadUtil.fileDownLoad(mElement.getPackages());
			} 
		}
		@Override
		public void onBuyShopItemAssets(Assets assets) {
			CreateUtils.trace(this,"onBuyShopItemAssets()");
			// Stores the balance returned by the purchase and refreshes the coin display; the next
			// line's cast requires the context to be a ShopSearchActivity.
			Settings.setVal(Constants.KEY_COINS, assets.getCoins());
			((ShopSearchActivity) mContext).setCoins();
			CreateUtils.tracerr(this,"onBuyShopItemAssets()=="+assets.getCoins());
			// Marks the item bought, downloading and from DB, then refreshes, so bindView draws
			// the row in its progress state.
			for (shop oldElement : mElementList) {
				if(oldElement.getPackages().getItem_id()
						== this.mElement.getPackages().getItem_id()){
					mElement.setHas_buy("1");
					mElement.setIsDownload(true);
					mElement.setIsFromDB(true);
					notifyDataSetChanged();
					break;
				}
			}
			//点击后设置为不可点击
			mTextViewDownload.setClickable(false);
			// Disables the button before downloading so further taps cannot start a second
			// purchase or download.
			frameLayout.setClickable(false);
			
			//购买成功后下载
			mDownLoadUtil.fileDownLoad(mElement.getPackages());
		}

		@Override
		public void onBuyShopItemNetworkError() {
			// Purchase failures are only logged; the row keeps its earlier state and stays
			// clickable.
			CreateUtils.trace(this,"onBuyShopItemNetworkError()",mContext.getResources().getString(R.string.common_network_error));
		}

		@Override
		public void onBuyShopItemServerError() {
			CreateUtils.trace(this,"onBuyShopItemServerError()",mContext.getResources().getString(R.string.common_api_failure));
		}

		@Override
		public void onDownLoadUtilProgress(int progress) {
			mProgress = progress;
			// Progress is kept on the item so bindView can redraw it if the row is rebound during
			// the download.
			mElement.setmProgress(progress);
			// At 100 the row switches to the owned look and the item is marked not downloading but
			// from DB, which bindView draws as "possess".
			if (progress == 100) {

				// 进度条设置为0
				mTextViewDownload.setClickable(false);
				mTextViewDownload.setText(mContext.getResources().getString(R.string.gugu_shop_possess));
				mTextViewDownload.setCompoundDrawables(null, null, null,
						null);
				mTextViewDownload.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font));
				mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_gray));
				mProgressBar.setProgress(0);
				mProgress = 0;
				for (shop element : mElementList) {
					if( element.getPackages().getItem_id() == mElement.getPackages().getItem_id()){
						mElement.setHas_buy("1");
						mElement.setIsDownload(false);
						mElement.setIsFromDB(true);
						notifyDataSetChanged();
						break;
					}
				}
					
				return;
			}
			// 修改button控件
			// 从tag中判断是哪个控件
			shop holderElement = (shop) frameLayout
					.getTag();
			// The frame was recycled for another item, so this row is left alone; the item still
			// holds its progress.
			if (holderElement != mElement) {
				return;
			}
			// If the item is not marked as downloading, the row shows the download label and an
			// empty bar, not the percentage.
			if (holderElement.getIsDownload()) {
				mTextViewDownload.setText(progress
						+ "%");
				mProgressBar.setProgress(progress);
			}else {
				mTextViewDownload.setText(mContext.getResources().getString(R.string.gugu_shop_download));
				mProgressBar.setProgress(0);
				mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
			}
			return;
		}
	  }



	@Override
	public void onDownLoadUtilProgress(int progress) {
		
	}
	
	  @Override
	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The click position indexes mElementList directly to pick the item whose detail
			// screen opens.
			final shop mElement = mElementList.get(position);
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A337);
			  ShopElementDetailActivity.open(mContext, 
					  mElement.getPackages().getItem_id(),
					  mElement.getPackages().getName(), mElement);
	  }


	  
}
