/*
 * Fills each shop list row with a thumbnail, name, download count, an animation label and a state
 * button whose look depends on purchase, download and coin state. bindView tags the row's element
 * onto the row's views. Tapping the progress frame reads that tag and builds a DownLoad object,
 * which either buys the item with coins and then downloads it, or downloads it directly. DownLoad
 * changes the shared shop element's flags and progress and calls notifyDataSetChanged, so bindView
 * redraws the row from them. During a download it also writes straight into the tapped row's
 * views, checking their tags first because rows are recycled; an item tap opens the detail screen
 * instead.
 */
package com.evneren.gugu.adapter.shop;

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
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.util.List;

/**
 * Row creation and binding are split into newView and bindView by BucketListAdapter; the adapter
 * also implements the click handler for the state button and the item-click handler.
 */
public class ShopHotListViewAdapter extends BucketListAdapter<shop> implements View.OnClickListener, DownLoadUtil.DownLoadUtilCallBack, AdapterView.OnItemClickListener {

    private DownLoadUtil mDownLoadUtil;
    /**
     * Context given to the constructor, used for resources and for opening screens; the purchase
     * path casts it to NewShopActivity, so that path needs the adapter to be built from that
     * activity.
     */
    private Context mContext;
    /**
     * The same list handed to the superclass; purchase and download callbacks search it by item
     * id.
     */
    private List<shop> mElementList;
    /**
     * Listener for updated lists, set through setmCallBack and null until then.
     */
    private IShopHotListViewAdapter mCallBack;


    public IShopHotListViewAdapter getmCallBack() {
        return mCallBack;
    }

    public void setmCallBack(IShopHotListViewAdapter mCallBack) {
        this.mCallBack = mCallBack;
    }


    public ShopHotListViewAdapter(Context context, List<shop> list) {
        super(context, list);
        // The cast throws ClassCastException unless the context is a BaseActivity, so the adapter
        // can only be built from such an activity.
        BaseActivity activity = (BaseActivity) context;
        mContext = context;
        // Adapter-level downloader whose progress goes to the empty onDownLoadUtilProgress below;
        // downloads started by taps each get their own DownLoadUtil inside DownLoad.
        mDownLoadUtil = new DownLoadUtil(context);
        mDownLoadUtil.setmCallBack(this);
        mElementList = list;

    }

    /**
     * Caches a row's child views so bindView does not repeat findViewById; it is stored as the row
     * view's tag.
     */
    private class ViewHolder {
        private SimpleDraweeView imageViewThumb;     // 缩略图
        private TextView textViewName; // 名字
        private TextView textViewAnimation; // 动画
        private TextView textViewDownnum; // 下载量
        private TextView textViewState; //状态
        private ProgressBar progressBar;
        private RelativeLayout relativeLayoutShop;
        private FrameLayout frameLayoutProgressBar;//进度条

    }

    @Override
    protected View newView(int position, shop element) {
        View view = View.inflate(getmContext(), R.layout.listview_shop_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imageViewThumb = (SimpleDraweeView) view.findViewById(R.id.imageViewThumb);
        viewHolder.textViewName = (TextView) view.findViewById(R.id.textViewName);
        viewHolder.textViewAnimation = (TextView) view.findViewById(R.id.textViewAnimation);
        viewHolder.textViewDownnum = (TextView) view.findViewById(R.id.textViewDownnum);
        viewHolder.textViewState = (TextView) view.findViewById(R.id.textViewState);
        viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        viewHolder.relativeLayoutShop = (RelativeLayout) view.findViewById(R.id.relativeLayoutShop);
        viewHolder.frameLayoutProgressBar = (FrameLayout) view.findViewById(R.id.frameLayoutProgressBar);
        // The listener is attached once per inflated row; which element a tap concerns comes from
        // the frame's tag set in bindView, so recycled rows act on the element they show now.
        viewHolder.frameLayoutProgressBar.setOnClickListener(this);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    protected void bindView(View view, int position, shop element) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // These tags are overwritten on every bind, so they always name the element the row
        // currently shows; clickDownload and the DownLoad progress check read them.
        holder.frameLayoutProgressBar.setTag(element);
        holder.relativeLayoutShop.setTag(element);
        holder.textViewState.setTag(element);
        holder.progressBar.setTag(element);

        // 设置图片
        String imgUrl = element.getPackages().getThumb();
        // Asks for a 50dp-square version of the thumbnail, converted to pixels, before the URI
        // goes to the drawee view.
        imgUrl = QiniuApi.getImagePressUrl(imgUrl,ScreenUtil.dpToPx(50),ScreenUtil.dpToPx(50));
        holder.imageViewThumb.setImageURI(Uri.parse(imgUrl));

        CreateUtils.tracerr(this, "shophot==" + element);
        // 设置名字
        holder.textViewName.setText(element.getPackages().getName());

        // 设置下载数
        holder.textViewDownnum.setText(mContext.getResources().getString(R.string.downloaded2) + element.getPackages().getDownloads() + mContext.getResources().getString(R.string.count));

        // 设置动画标记
        holder.textViewAnimation.setVisibility("2".equals(String.valueOf(element.getPackages().getType())) ? View.VISIBLE : View.GONE);


        /**
         * 判断逻辑：
         * 如果已经购买
         *              显示下载图片，还是要从新下载，判断本地文件
         *              下载中
         *              已下载
         * 未购买
         *              显示钱        1:判断钱够不够
         *              免费下载
         */
        if ("1".equals(element.getHas_buy())) {
            // 已购买
            holder.frameLayoutProgressBar.setClickable(false);

            // 去掉文字修改前的图片
            holder.textViewState.setCompoundDrawables(null, null, null, null);


            // 下载中
            if (element.getIsDownload()) {
                // While downloading, the percentage shows only once the package has a location; an
                // empty location shows the plain download label, e.g. progress 40 with a location
                // gives "40%".
                holder.textViewState.setText(TPUtil.isStrEmpty(element.getPackages().getPackage_location()) ? mContext.getResources().getString(R.string.gugu_shop_download) : element.getmProgress() + "%");
                holder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));

                holder.progressBar.setProgress(element.getmProgress());
                holder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
            } else {
                // 下载完成
                if (element.isFromDB()) {
                    // 已下载并且是从数据库取出来的
                    holder.textViewState.setText(mContext.getResources().getString(R.string.gugu_shop_possess));
                    // Bought, from the database, no download running: shown as owned with a grey
                    // bar at 0, and the frame stays unclickable from the setClickable(false)
                    // above.
                    holder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font));

                    holder.progressBar.setProgress(0);
                    holder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_gray));
                } else {
                    // 已下载没有点击下载
                    holder.frameLayoutProgressBar.setClickable(true);

                    // Bought but not marked as from the database: the frame is clickable again,
                    // and a tap goes through clickDownload, which routes by isFromDB rather than
                    // by has_buy.
                    holder.textViewState.setText(mContext.getResources().getString(R.string.gugu_shop_download));
                    holder.textViewState.setCompoundDrawables(null, null, null, null);
                    holder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));

                    holder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
                }
            }
        } else {
            // Unbought rows start with an empty bar, since a recycled row may still hold another
            // element's progress.
            holder.progressBar.setProgress(0);
            // The price is compared with the string "0"; any other value takes the paid branch.
            if ("0".equals(element.getPrice())) {
                // 免费
                holder.frameLayoutProgressBar.setClickable(true);
                holder.textViewState.setText(mContext.getResources().getString(R.string.gugu_shop_download));
                holder.textViewState.setCompoundDrawables(null, null, null, null);
                holder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));

                holder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
            } else {
                // 收费
                CreateUtils.trace(this, "Settings.getUserProfile().getCoins()==" + Settings.getUserProfile().getCoins());
                // The price is parsed as an int, so a non-numeric price throws
                // NumberFormatException here. Example: 120 coins against price "80" gives the gold
                // coin and a clickable button; 50 coins against "80" gives the grey coin, grey bar
                // and no click.
                if (Settings.getUserProfile().getCoins() >= Integer.parseInt(element.getPrice())) {
                    // 有钱
                    holder.frameLayoutProgressBar.setClickable(true);
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.gugu_shop_gold);
                    // setCompoundDrawables draws nothing without bounds, so the bounds take the
                    // drawable's minimum size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.textViewState.setCompoundDrawables(drawable, null, null, null);
                    holder.textViewState.setText(element.getPrice());
                    holder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));

                    holder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
                } else {
                    // 没钱
                    CreateUtils.trace(this, "!Settings.getUserProfile().getCoins()==" + Settings.getUserProfile().getCoins());
                    holder.frameLayoutProgressBar.setClickable(false);
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.shop_coin_grey);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.textViewState.setCompoundDrawables(drawable, null, null, null);
                    holder.textViewState.setText(element.getPrice());
                    holder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font));

                    holder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_gray));
                }
            }
        }
    }

    /**
     * Callback type that receives a new shop list; implemented by whoever calls setmCallBack.
     */
    public interface IShopHotListViewAdapter {
        public abstract void onUpdateShopList(List<shop> list);
    }

    @Override
    public void onClick(View v) {
        CreateUtils.tracerr(this, "click==");
        // Sends broadcast code 5 with no payload before handling the tap; the item-click handler
        // sends the same code.
        ReceiverUtils.sendReceiver(5, null);
        clickDownload((FrameLayout) v);
    }

    // 点击下载，判断点击类型，执行相应的下载任务
    private void clickDownload(FrameLayout view) {

        // Relies on the layout putting the progress bar first and the state text second inside the
        // frame; another order makes these casts throw.
        ProgressBar mProgressBar = (ProgressBar) view.getChildAt(0);
        TextView mTextViewDownload = (TextView) view.getChildAt(1);

        // The element bound to this row by bindView.
        shop mElement = (shop) view.getTag();

        // 设置新的资源
        mProgressBar.setTag(mElement);
        // Both views are tagged again so the DownLoad progress check sees this element on them.
        mTextViewDownload.setTag(mElement);


        // Each tap makes a new DownLoad with its own API client and downloader, so several
        // downloads can run at once, each holding the views of the row it started from.
        DownLoad downLoad = new DownLoad(mTextViewDownload, mProgressBar, mElement,view);


        // 判断是否已购买
        if (mElement.isFromDB()) {
            // Elements marked as from the database skip the purchase and download at once; others
            // are first bought with coins.
            downLoad.startBuy(1);
        } else {
            downLoad.startBuy(0);
        }

    }

    // 买商品的方法
    class DownLoad implements BuyShopItemByIdApi.BuyShopItemByIdCallBack, DownLoadUtil.DownLoadUtilCallBack {

        // 两个进度控件
        private TextView mTextViewDownload;
        /**
         * These views belong to the row tapped when this download began; that row may later be
         * rebound to another element.
         */
        private ProgressBar mProgressBar;
        private FrameLayout frameLayout;
        // 元素
        shop mElement;
        // 商店item获取接口
        BuyShopItemByIdApi mBuyShopItemByIdApi;

        // 下载封装类
        DownLoadUtil mDownLoadUtil;

        // 进度
        int mProgress = 0;

        public DownLoad(TextView textView, ProgressBar progressBar, shop element,FrameLayout frameLayout) {
            mTextViewDownload = textView;
            mProgressBar = progressBar;
            mElement = element;
            mBuyShopItemByIdApi = new BuyShopItemByIdApi(mContext);

            mDownLoadUtil = new DownLoadUtil(mContext);
            // This download's progress goes to DownLoad.onDownLoadUtilProgress, not to the
            // adapter's.
            mDownLoadUtil.setmCallBack(this);
            this.frameLayout = frameLayout;
        }

        // 开始购买
        public void startBuy(int ibuy) {
            // Each start, purchase or direct download, is logged with the package name before
            // branching.
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A268,UMEventKey.UM_E268,mElement.getPackages().getName());
            if(ibuy == 0){
                // Asynchronous purchase paid in coins; the result arrives at onBuyShopItemAssets
                // or at one of the error callbacks.
                mBuyShopItemByIdApi.buyShopItemById(mElement.getPackages().getItem_id(), "coins", DownLoad.this);
            }else{
                // 设置共有资源
                mTextViewDownload.setClickable(false);
                // Clicks are turned off before downloading so a second tap on the same row cannot
                // start another download.
                frameLayout.setClickable(false);
                mDownLoadUtil.fileDownLoad(mElement.getPackages());
            }
        }

        @Override
        public void onBuyShopItemAssets(Assets assets) { // 购买成功
            CreateUtils.trace(this, "onBuyShopItemAssets()");
            // Stores the coin balance returned by the purchase, then asks the activity to show it
            // again; the cast requires the adapter's context to be a NewShopActivity.
            Settings.setVal(Constants.KEY_COINS, assets.getCoins()); // 设置新的钱
            ((NewShopActivity) mContext).setCoins();
            CreateUtils.tracerr(this, "onBuyShopItemAssets()==" + assets.getCoins());

            // 改变数据
            for (shop mss : mElementList) {
                // 匹配数据
                if (mElement.getPackages().getItem_id().equals(mss.getPackages().getItem_id())) {
                    // When the list holds an item with the same id, the clicked element is marked
                    // bought, from the database and downloading, and the redraw makes bindView
                    // show its download state.
                    mElement.setHas_buy("1"); // 已经购买
                    mElement.setIsFromDB(true);		  // 设置从数据库已经拿出，
                    mElement.setIsDownload(true);
                    // 更新
                    ShopHotListViewAdapter.this.notifyDataSetChanged();
                    break;
                }
            }

            // The download starts whether or not a matching item was found in the list.
            mTextViewDownload.setClickable(false);
            frameLayout.setClickable(false);
            mDownLoadUtil.fileDownLoad(mElement.getPackages());
        }

        @Override
        public void onBuyShopItemNetworkError() { // 网络错误
            // Network and server failures are only traced with a message; no flags change, so the
            // row keeps its buyable state and can be tapped again.
            CreateUtils.trace(this, "onBuyShopItemNetworkError()", mContext.getResources().getString(R.string.common_network_error));
        }

        @Override
        public void onBuyShopItemServerError() { // 服务器错误
            CreateUtils.trace(this, "onBuyShopItemServerError()", mContext.getResources().getString(R.string.common_api_failure));
        }

        // 这是监视下载进度的
        @Override
        public void onDownLoadUtilProgress(int time) {
            // Progress arrives as a percentage; keeping it on the element lets bindView show it
            // when the row is redrawn.
            mProgress = time;
            mElement.setmProgress(time);
            // 完成时的业务
            if (time == 100) {
                // 这是完成下载的业务
                // 去掉顶点击
                mTextViewDownload.setClickable(false);

                // 改变页面ui
                mTextViewDownload.setText(mContext.getResources().getString(R.string.gugu_shop_possess));
                // Only exactly 100 counts as complete; the row then takes the grey owned look.
                mTextViewDownload.setCompoundDrawables(null, null, null, null);
                mTextViewDownload.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font));
                mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_gray));
                // Resets both the field and the bar to 0 in one step.
                mProgressBar.setProgress(mProgress = 0);




                // 更新数据
                for (shop mss : mElementList) {
                    // 匹配数据
                    if (mElement.getPackages().getItem_id().equals(mss.getPackages().getItem_id())) {
                        // Final flags are bought, from the database and not downloading, which
                        // bindView draws as owned and unclickable.
                        mElement.setHas_buy("1");        // 已经购买
                        mElement.setIsFromDB(true);    // 已经下载完
                        mElement.setIsDownload(false);    // 下载结束
                        // 更新
                        ShopHotListViewAdapter.this.notifyDataSetChanged();
                        break;
                    }
                }
            } else {
                /*********
                 * 下载中的UI
                 ************/
                // 判断这次下载是否是上一次下载的，如果不是，则不更改界面上的下载进度，if里面更改是上一次的下载进度
                Log.e("download", time + "__process" + ((shop) mTextViewDownload.getTag()).getIsDownload());
                // Rows are recycled, so the tag holds whatever element the row shows now. Only
                // that element's own download may write a percentage; otherwise a row that is not
                // showing another download is reset to the plain download state.
                shop shown = (shop) mTextViewDownload.getTag();
                // Example: a download of item A reporting 45 while the row shows A writes "45%"
                // and fills the bar to 45. If the row now shows B and B is not downloading, it
                // gets the download label and an empty bar; if B is downloading, nothing is
                // written.
                if (mElement.getPackages().getItem_id().equals(shown.getPackages().getItem_id())) {
                    mTextViewDownload.setText(time + "%");
                    mProgressBar.setProgress(time);
                } else if (!shown.getIsDownload()) {
                    // 恢复上次下载UI
                    mTextViewDownload.setText(mContext.getResources().getString(R.string.gugu_shop_download));
                    mProgressBar.setProgress(0);
                    mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
                }
            }
        }
    }


    /**
     * Progress from the adapter-level downloader is ignored; row updates come only from DownLoad
     * instances.
     */
    @Override
    public void onDownLoadUtilProgress(int time) {

    }


    //点击后是跳到详情页
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ReceiverUtils.sendReceiver(5, null);
        // The position indexes mElementList directly, and the detail screen gets the item id, name
        // and the element itself.
        shop mss = mElementList.get(position);
        ShopElementDetailActivity.open(mContext, mss.getPackages().getItem_id(), mss.getPackages().getName(), mss);
    }

}
