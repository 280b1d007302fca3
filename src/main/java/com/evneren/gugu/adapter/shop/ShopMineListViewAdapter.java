/*
 * Backs a list of shop packages in which each row shows a thumbnail, name, download count and a
 * state control that either deletes an installed package or downloads it with live progress.
 * newView builds a ViewHolder and registers the adapter itself as click listener on the state
 * frame. bindView tags the frame, state text and progress bar with the row's shop and draws one of
 * three states from isFromDB and getIsDownload. A tap on the frame goes through onClick to
 * clickDownload, which deletes the file or starts a MineDownLoad whose progress callback updates
 * the captured views, flips the shop's flags and refreshes the adapter. Row taps open the detail
 * screen.
 */
package com.evneren.gugu.adapter.shop;

import android.content.Context;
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
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMEventKey;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.model.shop;
import com.evneren.gugu.utils.DownLoadUtil;
import com.evneren.gugu.utils.ScreenUtil;

import java.util.List;

public class ShopMineListViewAdapter extends BucketListAdapter<shop> implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * The list also handed to the superclass constructor; download and delete look up entries in
     * it by item id.
     */
    private List<shop> mElementList;
    private Context mContext;
    /**
     * Used by clickDownload only to delete installed files; each download gets its own
     * DownLoadUtil inside MineDownLoad.
     */
    private DownLoadUtil mDownLoadUtil;
    private ShopMineListViewAdapter.IShopMineListViewAdapter mCallBack;

    public ShopMineListViewAdapter(Context context, List<shop> elementList) {
        super(context, elementList);
        // The cast requires the context to be a BaseActivity; any other Context throws
        // ClassCastException here.
        BaseActivity mActivity = (BaseActivity) context;
        mContext = context;
        mDownLoadUtil = new DownLoadUtil(context);
        mElementList = elementList;
    }

    public ShopMineListViewAdapter.IShopMineListViewAdapter getmCallBack() {
        return mCallBack;
    }

    public void setmCallBack(ShopMineListViewAdapter.IShopMineListViewAdapter mCallBack) {
        this.mCallBack = mCallBack;
    }

    @Override
    protected View newView(int position, shop element) {

        View view = View.inflate(getmContext(), R.layout.listview_shop_item, null);

        ViewHolder holder = new ViewHolder();
        holder.imageViewThumb = (SimpleDraweeView) view.findViewById(R.id.imageViewThumb);
        holder.textViewName = (TextView) view.findViewById(R.id.textViewName);
        holder.textViewAnimation = (TextView) view.findViewById(R.id.textViewAnimation);
        holder.textViewDownnum = (TextView) view.findViewById(R.id.textViewDownnum);
        holder.textViewState = (TextView) view.findViewById(R.id.textViewState);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        holder.relativeLayoutShop = (RelativeLayout) view.findViewById(R.id.relativeLayoutShop);
        holder.frameLayoutProgressBar = (FrameLayout) view.findViewById(R.id.frameLayoutProgressBar);
        // One listener, the adapter, serves every row; clickDownload recovers the row's shop from
        // the frame's tag, which bindView resets on every bind.
        holder.frameLayoutProgressBar.setOnClickListener(ShopMineListViewAdapter.this);
        // The holder is stored as the row's tag so bindView can reach the child views without
        // looking them up again.
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position, shop element) {
        CreateUtils.tracerr(this, "element--"+position);

        ViewHolder holder = (ViewHolder) view.getTag();
        // Tagging these three views with the current shop lets clickDownload and the progress
        // callback tell which entry a recycled row now shows.
        holder.frameLayoutProgressBar.setTag(element);
        holder.textViewState.setTag(element);
        holder.progressBar.setTag(element);
        String thumb = element.getPackages().getThumb();
        // Requests a scaled thumbnail 50dp square, converted to pixels for this screen.
        thumb = QiniuApi.getImagePressUrl(thumb, ScreenUtil.dpToPx(50), ScreenUtil.dpToPx(50));
        holder.imageViewThumb.setImageURI(Uri.parse(thumb));
        holder.textViewName.setText(element.getPackages().getName());
        holder.textViewDownnum.setText(mContext.getResources().getString(R.string.downloaded2) + element.getPackages().getDownloads() + mContext.getResources().getString(R.string.count));
        // The animation label shows only when the package type prints as "2"; String.valueOf makes
        // the comparison work whatever type getType returns.
        holder.textViewAnimation.setVisibility("2".equals(String.valueOf(element.getPackages().getType())) ? View.VISIBLE : View.GONE);

        //当角色是从数据库读取出设为删除状态
        if(element.isFromDB()){
            CreateUtils.tracerr(this, "bindView-isFromDB-" + position);
            CreateUtils.tracerr(this, "bindView-isFromDB-" + position + "IsDownload" + element.getIsDownload());
            // Installed: the frame stays clickable so a tap deletes, and the bar is reset to 0.
            holder.frameLayoutProgressBar.setClickable(true);
            holder.textViewState.setText(mContext.getResources().getString(R.string.gugu_shop_del));
            holder.textViewState.setCompoundDrawables(null, null, null, null);
            holder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));
            holder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
            holder.progressBar.setProgress(0);
        } else {// 未在数据库表中找到此角色对象
            holder.textViewState.setCompoundDrawables(null, null, null, null);
            CreateUtils.tracerr(this, "bindView-!isFromDB-" + position + "IsDownload" + element.getIsDownload());

            if (element.getIsDownload()) { // 正在下载
                CreateUtils.tracerr(this, "bindView-!isFromDB--isDownLoad-" + position);
                // While downloading the frame is not clickable, so a second tap cannot start
                // another download; text and bar use the progress stored on the shop, so 42 shows
                // "42%".
                holder.frameLayoutProgressBar.setClickable(false);
                holder.textViewState.setText(element.getmProgress() + "%");
                holder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));
                holder.progressBar.setProgress(element.getmProgress());
                holder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
            } else { //未下载
                CreateUtils.tracerr(this, "bindView-!isFromDB--!isDownLoad-" + position);
                // Not installed and idle: empty bar, clickable frame and the download label.
                holder.progressBar.setProgress(0);
                holder.frameLayoutProgressBar.setClickable(true);
                holder.textViewState.setText(mContext.getResources().getString(R.string.gugu_shop_download));
                holder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));
                holder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
            }
        }
    }

    /**
     * Per-download callback bound to the views of the row that was tapped; it keeps references to
     * that shop and those views even if the list later rebinds the row to another entry.
     */
    class MineDownLoad implements DownLoadUtil.DownLoadUtilCallBack {
        private shop mElement;
        private FrameLayout mFrameLayoutProgressBar;
        private ProgressBar mProgressBar;
        private TextView mTextViewDownload;
        private DownLoadUtil mDownLoadUtil;
        /**
         * Last reported progress for this download; set back to 0 on completion.
         */
        int mProgress = 0;

        public MineDownLoad(FrameLayout frameLayoutProgressBar, ProgressBar progressBar, shop element, TextView textViewDownload) {
            mElement = element;
            mFrameLayoutProgressBar = frameLayoutProgressBar;
            mProgressBar = progressBar;
            mTextViewDownload = textViewDownload;
            // A separate DownLoadUtil per download, with its callback registered here before
            // startDownLoad calls fileDownLoad.
            mDownLoadUtil = new DownLoadUtil(mContext);
            mDownLoadUtil.setmCallBack(MineDownLoad.this);
        }
        /**
         * Disables the frame, marks the shop as downloading, refreshes the adapter so bindView
         * draws the percentage state, then starts fetching the package.
         */
        public void startDownLoad() {
            CreateUtils.trace(this, "startDownLoad");
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A273, UMEventKey.UM_E273, mElement.getPackages().getName());
            mFrameLayoutProgressBar.setClickable(false);
            CreateUtils.trace(this, "startDownLoad  id=="+mElement.getPackages().getItem_id());
            // The flag is set on the tapped shop itself, and only when some list entry has the
            // same item id; the refresh runs once and the loop stops.
            for (shop element : mElementList) {
                if (element.getPackages().getItem_id().equals(mElement.getPackages().getItem_id())) {
                    mElement.setIsDownload(true);// 标记为下载中
                    notifyDataSetChanged();
                    CreateUtils.trace(this, "startDownLoad  id=if="+mElement.getPackages().getItem_id());
                    break;
                }
            }
            mDownLoadUtil.fileDownLoad(mElement.getPackages());//开始下载
        }

        @Override
        public void onDownLoadUtilProgress(int progress) {
            mProgress = progress;
            // Progress is stored on the shop so that bindView can show it whenever the row is
            // redrawn.
            mElement.setmProgress(progress);
            //显示进度
            mProgressBar.setProgress(progress);
            // At 100 the captured row switches to the delete state at once; then the shop goes
            // from downloading to installed and the adapter refreshes so bindView draws the same
            // state.
            if (progress == 100) {//下载完成
                mTextViewDownload.setText(mContext.getResources().getString(R.string.gugu_shop_del));
                mTextViewDownload.setCompoundDrawables(null, null, null, null);
                mTextViewDownload.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));
                mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
                mProgressBar.setProgress(0);
                mProgress = 0;
                for (shop element : mElementList) {
                    if (mElement.getPackages().getItem_id().equals(element.getPackages().getItem_id())) {
                        mElement.setIsDownload(false);// 下载结束
                        mElement.setIsFromDB(true);
                        ShopMineListViewAdapter.this.notifyDataSetChanged();// 刷新获取对应的view
                        break;
                    }
                }
            } else {//未下载完成
                CreateUtils.tracerr(this, "progress !=100");
                // If the text view is still tagged with this download's shop, the row still shows
                // it and gets the new percentage; otherwise the row now shows another shop and is
                // reset to the download label only when that shop is not itself downloading.
                if (mTextViewDownload.getTag() == mElement) {
                    mTextViewDownload.setText(progress + "%");
                    mProgressBar.setProgress(progress);
                } else if (!((shop) mTextViewDownload.getTag()).getIsDownload()) {
                    mTextViewDownload.setText(mContext.getResources().getString(R.string.gugu_shop_download));
                    mProgressBar.setProgress(0);
                    mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
                }
            }
        }

    }

    /**
     * Caches a row's child views; newView stores it as the row's tag.
     */
    private class ViewHolder {
        private SimpleDraweeView imageViewThumb;
        private TextView textViewName;
        private TextView textViewAnimation;
        private TextView textViewDownnum;
        private TextView textViewState;
        private ProgressBar progressBar;
        private RelativeLayout relativeLayoutShop;
        private FrameLayout frameLayoutProgressBar;
    }

    private void clickDownload(FrameLayout frameLayout) {
        FrameLayout mFrameLayoutProgressBar = frameLayout;
        // The frame's child order is required: index 0 must be the progress bar and index 1 the
        // state text, or these casts fail.
        final ProgressBar mProgressBar = (ProgressBar) frameLayout.getChildAt(0);
        final TextView mTextViewDownload = (TextView) frameLayout.getChildAt(1);
        final shop mElement = (shop) frameLayout.getTag();
        CreateUtils.tracerr(this, "click==" + mElement);
        // Re-tags both children with the clicked shop so the progress callback can compare tags
        // later.
        mProgressBar.setTag(mElement);
        mTextViewDownload.setTag(mElement);
        // Installed: delete the file and, only if deleteFile reports success, clear isFromDB on
        // the matching list entry and refresh, which rebinds the row in the download state.
        if (mElement.isFromDB()) {// 数据库有此元素
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A274, UMEventKey.UM_E274, mElement.getPackages().getName());
            if (mDownLoadUtil.deleteFile(mElement.getPackages()) ) {
                // 更新数据
                for (shop element : mElementList) {
                    if (mElement.getPackages().getItem_id().equals(element.getPackages().getItem_id())) {
                        element.setIsFromDB(false);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        } else {// 数据库没有此元素，进行下载
            // Not installed: each tap that reaches here creates a new MineDownLoad holding this
            // row's views.
            MineDownLoad mineDownLoad = new ShopMineListViewAdapter.MineDownLoad(mFrameLayoutProgressBar, mProgressBar, mElement, mTextViewDownload);
            mineDownLoad.startDownLoad();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        shop element = mElementList.get(position);
        // Opens the detail screen with the tapped entry's item id, name and the shop object
        // itself.
        ShopElementDetailActivity.open(mContext, element.getPackages().getItem_id(), element.getPackages().getName(), element);
    }

    @Override
    public void onClick(View v) {
        // Only state frames are registered with this listener in newView, so the cast to
        // FrameLayout holds.
        clickDownload((FrameLayout) v);
    }


    public interface IShopMineListViewAdapter {
        void onUpdateShopList(List<shop> shopList);
    }
}
