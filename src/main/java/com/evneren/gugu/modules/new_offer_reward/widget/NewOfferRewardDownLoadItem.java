/*
 * A custom layout that shows the first image of a reward question as a thumbnail, opens every
 * question image in a preview when tapped, and downloads the first image through DownloadManager
 * when its download view is tapped. setData stores the value and CommitData binds it. CommitData
 * sizes the thumbnail, builds a Qiniu thumbnail URL from that size, and registers the callback
 * that shows download progress. Progress is read from DownloadManager once a second until the
 * reported size is reached.
 */
package com.evneren.gugu.modules.new_offer_reward.widget;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImagePreviewDelOrSaveActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardDownloadApi;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardQuestionInfoVal;
import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;

public class NewOfferRewardDownLoadItem extends RelativeLayout {

    private SimpleDraweeView mSdvImg;
    private Object mData;
    private View mVDownLoad;
    private NewOfferRewardDownloadApi mApi;
    private ProgressBar mProgressBar;

    public NewOfferRewardDownLoadItem(Context context) {
        this(context, null);
    }

    public NewOfferRewardDownLoadItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewOfferRewardDownLoadItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.offer_reward_detail_image_download_item, this);
        init();
    }

    private void init() {
        mSdvImg = (SimpleDraweeView) findViewById(R.id.img);
        mVDownLoad = findViewById(R.id.down_load);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    /**
     * Takes Object, but CommitData casts it, so any non-null value must be a
     * NewOfferRewardQuestionInfoVal.NewOfferRewardInfo; null leaves the view unbound.
     */
    public void setData(Object data) {
        mData = data;
        if (mData != null) {
            CommitData();
        }
    }

    private void CommitData() {
        NewOfferRewardQuestionInfoVal.NewOfferRewardInfo data = (NewOfferRewardQuestionInfoVal.NewOfferRewardInfo) mData;
        // The progress bar stays hidden until a download has started.
        mProgressBar.setVisibility(View.GONE);
        // With no question images, nothing is loaded and no click listeners are set.
        if (data.question_img_list != null && data.question_img_list.size() > 0) {
            final String[] arrs = new String[data.question_img_list.size()];
            for (int i = 0; i < data.question_img_list.size(); i++) {
                arrs[i] = data.question_img_list.get(i).url;
            }
            // Only the first image is shown and downloaded, while the preview gets all URLs.
            final WeiboInfoItemVal.ImgObjList item = data.question_img_list.get(0);
            mApi = new NewOfferRewardDownloadApi(getContext(), new SingleTypeCallback<Object>(null) {
                @Override
                public void onSuccess(final Object data) {
                    if (data != null) {
                        // Polling starts one second after the callback; the download id comes back
                        // as the callback's value and is cast to Long below.
                        mProgressBar.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mProgressBar.setVisibility(View.VISIBLE);
                                    DownloadManager dManager = (DownloadManager) NewOfferRewardDownLoadItem.this.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                                    DownloadManager.Query query = new DownloadManager.Query();
                                    query.setFilterById((Long) data);
                                    Cursor cursor = dManager.query(query);
                                    // If DownloadManager has no row for the id, the cursor is
                                    // closed and polling stops.
                                    if (!cursor.moveToFirst()) {
                                        cursor.close();
                                        return;
                                    }
                                    long downloaded_bytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                    long total_bytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                    CreateUtils.trace(this, downloaded_bytes + "/" + total_bytes);
                                    // Whole-percent progress, for example 250000 of 1000000 bytes
                                    // gives 25.
                                    long percent = downloaded_bytes * 100 / total_bytes;
                                    mProgressBar.setProgress((int) percent);
                                    // While bytes remain, the same Runnable is posted again one
                                    // second later; once they match, the bar is hidden and the
                                    // loop ends.
                                    if (total_bytes > downloaded_bytes) {
                                        cursor.close();
                                        mProgressBar.getHandler().postDelayed(this, 1000);
                                    } else {
                                        mProgressBar.setVisibility(View.GONE);
                                        cursor.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    System.out.println("exception...");
                                }
                            }
                        }, 1000);
                    }
                }

                @Override
                public void onFail(String message) {

                }
            });
            // The thumbnail is resized only when both image dimensions are known; otherwise it
            // keeps the layout params from the XML.
            if (item.max_width != 0 && item.max_height != 0) {
                onSetSize(mSdvImg, ScreenUtil.dpToPx(170f), item.max_width, item.max_height);
            }

            // The thumbnail is requested at the view's current size; with a width of 340 and a
            // height of 226 the query is ?imageMogr2/thumbnail/340x/crop/x226 followed by the WebP
            // suffix.
            String url = QiniuUtil.fixQiniuServerUrl(item.url) + "?imageMogr2/thumbnail/" + mSdvImg.getLayoutParams().width + "x/crop/x" + mSdvImg.getLayoutParams().height + QiniuUtil.onSetWebP();
            mSdvImg.setImageURI(Uri.parse(url));

            mSdvImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePreviewDelOrSaveActivity.openSave(getContext(), arrs, 0);
                }
            });
            mVDownLoad.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mApi is created before this listener is set, so it exists when the download
                    // view is tapped; the empty first argument and the first image's URL go to the
                    // download call.
                    mApi.download("", QiniuUtil.fixQiniuServerUrl(item.url));
                }
            });
        }
    }

    /**
     * Fixes the longer side at size and scales the other side to match. For a 1080x720 image with
     * size 340, height = 340*720/1080 = 226. For 500x1200, 1200/500 is 2 in integer division, so
     * width = 340*1080/1920 = 191. For 800x1200 the quotient is 1, so width = 340*800/1200 = 226.
     */
    private void onSetSize(SimpleDraweeView draweeView, int size, int maxWidth, int maxHeight) {
        ViewGroup.LayoutParams params = draweeView.getLayoutParams();
        if (maxWidth >= maxHeight) {
            params.width = size;
            if (maxHeight / maxWidth > 1) {
                params.height = (int) (size * 1920 / 1080.f);
            } else {
                params.height = (int) ((size * maxHeight) / (float) maxWidth);
            }
            draweeView.setLayoutParams(params);
        } else {
            params.height = size;
            if (maxHeight / maxWidth > 1) {
                params.width = (int) (size * 1080 / 1920.f);
            } else {
                params.width = (int) ((size * maxWidth) / (float) maxHeight);
            }
            draweeView.setLayoutParams(params);
        }
    }
}
