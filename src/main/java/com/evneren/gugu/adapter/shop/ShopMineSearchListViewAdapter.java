/*
 * Adapts search results to the same row layout, with the same three row states (installed,
 * downloading, not downloaded) chosen from isFromDB and getIsDownload. Unlike the other shop
 * adapter, bindView attaches a fresh click listener to the state frame on every bind, and list
 * changes are reported through mCallBack.onUpdateShopList instead of refreshing this adapter.
 * clickDownload either deletes an installed package or starts a download on a new DownLoadUtil
 * whose anonymous callback updates the tapped row's views and, at 100, marks the shop installed.
 * Without a callback set, a delete still calls deleteFile and a finished download still redraws
 * the row, but no flags change and nothing is reported.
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

public class ShopMineSearchListViewAdapter extends BucketListAdapter<shop> implements AdapterView.OnItemClickListener {

    private List<shop> mElementList;
    private Context mContext;
    private DownLoadUtil mDownLoadUtil;
    /**
     * Most recent progress from any download started here; bindView shows it as the percentage for
     * every row that is downloading.
     */
    private int mProgress;
    /**
     * Receives the whole list after a delete or a finished download; it must be set before those
     * events for the shop flags to change.
     */
    private IShopMineListViewAdapter mCallBack;

    public ShopMineSearchListViewAdapter(Context context, List<shop> elementList) {
        super(context, elementList);
        // The cast requires the context to be a BaseActivity; any other Context throws
        // ClassCastException here.
        BaseActivity mActivity = (BaseActivity) context;
        mContext = context;
        mDownLoadUtil = new DownLoadUtil(context);
        mElementList = elementList;
    }

    public IShopMineListViewAdapter getmCallBack() {
        return mCallBack;
    }

    public void setmCallBack(IShopMineListViewAdapter mCallBack) {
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
        // No click listener is set here; bindView sets one on each bind.
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position, shop element) {
        CreateUtils.tracerr(this, "element--" + position);

        ViewHolder holder = (ViewHolder) view.getTag();
        // Only the frame is tagged during binding; its children get their tags when clickDownload
        // runs.
        holder.frameLayoutProgressBar.setTag(element);
        String thumb = element.getPackages().getThumb();
        // Requests a scaled thumbnail 50dp square, converted to pixels for this screen.
        thumb = QiniuApi.getImagePressUrl(thumb, ScreenUtil.dpToPx(50), ScreenUtil.dpToPx(50));
        holder.imageViewThumb.setImageURI(Uri.parse(thumb));
        holder.textViewName.setText(element.getPackages().getName());
        holder.textViewDownnum.setText(mContext.getResources().getString(R.string.downloaded2) + element.getPackages().getDownloads() + mContext.getResources().getString(R.string.count));
        // The animation label shows only when the package type prints as "2".
        holder.textViewAnimation.setVisibility("2".equals(String.valueOf(element.getPackages().getType())) ? View.VISIBLE : View.GONE);
        //当角色是从数据库读取出设为删除状态
        if (element.isFromDB()) {
            // Installed: clickable so a tap deletes, with the delete label.
            holder.frameLayoutProgressBar.setClickable(true);
            holder.textViewState.setText(mContext.getResources().getString(R.string.gugu_shop_del));
            holder.textViewState.setCompoundDrawables(null, null, null, null);
            holder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));
            holder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
        } else {// 未在数据库表中找到此角色对象
            if (element.getIsDownload()) { // 正在下载
                // Downloading: not clickable, and the text uses the adapter-wide mProgress, so a
                // value of 37 shows "37%" on every downloading row.
                holder.frameLayoutProgressBar.setClickable(false);
                holder.textViewState.setText(mProgress + "%");
                holder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));
                holder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
            } else { //未下载
                holder.frameLayoutProgressBar.setClickable(true);
                holder.textViewState.setText(mContext.getResources().getString(R.string.gugu_shop_download));
                holder.textViewState.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));
                holder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
            }
        }
        // A new listener is created on each bind; it forwards to clickDownload, which reads the
        // shop from the frame tag set above.
        holder.frameLayoutProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDownload((FrameLayout) v);
            }
        });

    }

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
        // Tagging both children with the tapped shop lets the progress callback later see whether
        // the row still shows it.
        mProgressBar.setTag(mElement);
        mTextViewDownload.setTag(mElement);
        if (mElement.isFromDB()) {// 数据库有此元素
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A274, UMEventKey.UM_E274, mElement.getPackages().getName());
            // deleteFile runs first; the list is updated only when it succeeds and a callback is
            // set, so without one isFromDB stays true.
            if (mDownLoadUtil.deleteFile(mElement.getPackages()) && null != mCallBack) {
                // 更新数据
                for (shop element : mElementList) {
                    if (mElement.getPackages().getItem_id().equals(element.getPackages().getItem_id())) {
                        // Clears the flag on the first list entry with the same item id, hands the
                        // whole list to the callback, and stops.
                        element.setIsFromDB(false);
                        mCallBack.onUpdateShopList(mElementList);
                        break;
                    }
                }
            }
        } else {// 数据库没有此元素，进行下载
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A273, UMEventKey.UM_E273, mElement.getPackages().getName());
            mFrameLayoutProgressBar.setClickable(false);
            // Set before the download starts, so a rebind shows the percentage state and the
            // callback's in-progress branch applies.
            mElement.setIsDownload(true);// 标记为下载中
            final DownLoadUtil downLoadUtil = new DownLoadUtil(mContext);
            // The progress bar's tag was just set to the tapped shop, so this fetches that shop's
            // package.
            downLoadUtil.fileDownLoad(((shop) mProgressBar.getTag()).getPackages());//开始下载
            // The callback is set after fileDownLoad is called, on a DownLoadUtil created for this
            // download only.
            downLoadUtil.setmCallBack(new DownLoadUtil.DownLoadUtilCallBack() {
                @Override
                public void onDownLoadUtilProgress(int progress) {
                    // Writes the adapter-wide field, so every downloading row shows this value on
                    // its next bind.
                    mProgress = progress;
                    //显示进度
                    mProgressBar.setProgress(progress);
                    // Completion: the captured row switches to the delete state; then, only with a
                    // callback, the shop on the bar's tag is marked finished and installed and the
                    // list is reported once per entry with that item id, since the loop does not
                    // break.
                    if (progress == 100) {//下载完成
                        mTextViewDownload.setText(mContext.getResources().getString(R.string.gugu_shop_del));
                        mTextViewDownload.setCompoundDrawables(null, null, null, null);
                        mTextViewDownload.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));
                        mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
                        mProgressBar.setProgress(0);
                        if (null != mCallBack) {
                            shop element = (shop) mProgressBar.getTag();
                            for (shop mElement : mElementList) {
                                if (mElement.getPackages().getItem_id().equals(element.getPackages().getItem_id())) {
                                    element.setIsDownload(false);// 下载结束
                                    element.setIsFromDB(true);
                                    mCallBack.onUpdateShopList(mElementList);// 刷新获取对应的view
                                }
                            }
                        }
                    } else {//未下载完成
                        // mElement is the captured tapped shop; while it is still flagged as
                        // downloading, the captured views show the percentage.
                        if (mElement.getIsDownload()) {
                            mTextViewDownload.setText(progress + "%");
                            mProgressBar.setProgress(progress);
                        } else {
                            CreateUtils.tracerr(this, "123490");
                            // Otherwise the bar is emptied and the text view's current tag picks
                            // the label: an installed shop shows delete, an idle one shows
                            // download, and a shop that is downloading is left unchanged.
                            mProgressBar.setProgress(0);
                            if (((shop) mTextViewDownload.getTag()).isFromDB()) {
                                mTextViewDownload.setClickable(true);
                                mTextViewDownload.setText(mContext.getResources().getString(R.string.gugu_shop_del));
                                mTextViewDownload.setCompoundDrawables(null, null, null, null);
                                mTextViewDownload.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));
                                mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
                            } else if (!((shop) mTextViewDownload.getTag()).getIsDownload()) {
                                mTextViewDownload.setClickable(true);
                                mTextViewDownload.setText(mContext.getResources().getString(R.string.gugu_shop_download));
                                mTextViewDownload.setTextColor(mContext.getResources().getColor(R.color.gugu_shop_font_down));
                                mProgressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.gugu_shop_progress_normal));
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Opens the detail screen with the tapped entry's item id, name and the shop object
        // itself.
        shop element = mElementList.get(position);
        ShopElementDetailActivity.open(mContext, element.getPackages().getItem_id(), element.getPackages().getName(), element);
    }

    /**
     * Receiver of the list after a delete or a finished download changes an entry's flags.
     */
    public interface IShopMineListViewAdapter {
        void onUpdateShopList(List<shop> shopList);
    }
}
