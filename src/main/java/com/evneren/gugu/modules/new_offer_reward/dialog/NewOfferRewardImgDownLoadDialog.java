/*
 * Full-screen dialog that shows the first image of an answer to a reward question. While the
 * answer is not accepted, it shows a blurred preview and a button that sends an accept request
 * after confirmation. Once accepted, it shows a sharp thumbnail and a button that saves the image
 * through NewOfferRewardDownloadApi. Acceptance is learned from EventBus: onResult marks the held
 * answer accepted and redraws the same views. The dialog listens for events only between onStart
 * and onStop.
 */
package com.evneren.gugu.modules.new_offer_reward.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardActionApi;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardDownloadApi;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardAnswers;
import com.evneren.gugu.modules.new_offer_reward.event.NewOfferRewardEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewOfferRewardImgDownLoadDialog extends BaseDialog {

    private SimpleDraweeView mSdvImg;
    private TextView mBtn;
    /**
     * Holds a NewOfferRewardAnswers typed as Object; CommitData and onResult cast it back.
     */
    private Object mData;
    private View mDesc;

    /**
     * Data is set before show, so onCreate finds it and renders on first display.
     */
    public static void setView(Context context, NewOfferRewardAnswers val) {
        NewOfferRewardImgDownLoadDialog dialog = new NewOfferRewardImgDownLoadDialog(context);
        dialog.setData(val);
        dialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reacts only to the accept-question event type: it sets is_accept to 1 and redraws, which
     * swaps the blurred preview for the download view.
     */
    @Subscribe
    public void onResult(NewOfferRewardEvent event) {
        if (event.type.equals(NewOfferRewardActionApi.ACCEPT_REWARD_QUESTION)) {
            NewOfferRewardAnswers val = (NewOfferRewardAnswers) mData;
            val.is_accept = 1;
            setData(val);
            if (mData != null)
                CommitData();
        }
    }

    /**
     * Private, so dialogs are created only through setView.
     */
    private NewOfferRewardImgDownLoadDialog(Context context) {
        super(context);
        this.setFullScreen(true);
        this.setContentView(R.layout.dialog_offer_reward_img_down_load);
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mSdvImg = (SimpleDraweeView) findViewById(R.id.img);
        mBtn = (TextView) findViewById(R.id.btn);
        mDesc = findViewById(R.id.desc);

        // Rendering waits until here because the views are bound only in onCreate.
        if (mData != null)
            CommitData();
    }

    private void setData(Object data) {
        this.mData = data;
    }

    @SuppressLint("SetTextI18n")
    private void CommitData() {
        final NewOfferRewardAnswers val = (NewOfferRewardAnswers) mData;
        // Only the first image is used; with no images the dialog keeps its layout defaults and
        // the button gets no listener.
        if (val.img_obj_list != null && val.img_obj_list.size() > 0) {
            final String img_str = val.img_obj_list.get(0).url;
            // Resizing happens only when both image dimensions are known, with the screen width
            // minus 100 px as the target for the longer side.
            if (val.img_obj_list.get(0).max_width != 0 && val.img_obj_list.get(0).max_height != 0) {
                int w_new = ScreenUtil.getWidthPixels() - 100;
                onSetSize(mSdvImg, w_new, val.img_obj_list.get(0).max_width, val.img_obj_list.get(0).max_height);
            }
            if (val.is_accept == 0) {

                // Fallback size applies when no size came from the image and the layout's size is
                // 0.
                if (mSdvImg.getLayoutParams().width == 0)
                    mSdvImg.getLayoutParams().width = 690;
                if (mSdvImg.getLayoutParams().height == 0)
                    mSdvImg.getLayoutParams().height = 438;
                CreateUtils.trace(this,QiniuUtil.getBlurImageUrl(QiniuUtil.fixQiniuServerUrl(val.img_obj_list.get(0).url)
                        , mSdvImg.getLayoutParams().width, mSdvImg.getLayoutParams().height, 2, 2)
                        .toString());

                mSdvImg.setImageURI(QiniuUtil.getBlurImageUrl(QiniuUtil.fixQiniuServerUrl(val.img_obj_list.get(0).url)
                        , mSdvImg.getLayoutParams().width, mSdvImg.getLayoutParams().height, 2, 2));
                mDesc.setVisibility(View.VISIBLE);
                mBtn.setText("去采纳");

                mBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(@NonNull final View v) {
                        // Confirming only sends the request; the dialog changes state later, when
                        // a matching event reaches onResult.
                        CommonDialog.setView(v.getContext(), "确定要采纳这个回答吗？", "采纳", "取消", new CommonDialog.ICommonDialogCallback() {
                            @Override
                            public void onClickConfirm() {
                                NewOfferRewardActionApi api = new NewOfferRewardActionApi();
                                api.acceptRewardQuestionRequest(val.reward_question_id, val.answer_id, val.nickname, val.type);
                            }
                        });
                    }
                });
            } else {
                // Builds a thumbnail URL from the current view size; for 980 by 653 it becomes
                // "…?imageMogr2/thumbnail/980x/crop/x653" plus the suffix from onSetWebP.
                String url = QiniuUtil.fixQiniuServerUrl(img_str) +
                        "?imageMogr2/thumbnail/" + mSdvImg.getLayoutParams().width +
                        "x/crop/x" + mSdvImg.getLayoutParams().height + QiniuUtil.onSetWebP();
                mSdvImg.setImageURI(Uri.parse(url));
                mDesc.setVisibility(View.GONE);
                mBtn.setText("下载");

                mBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(@NonNull View v) {

                        // With a null callback, the outcome is reported only through the download
                        // API's own toasts; the download still goes through its URL and network
                        // checks.
                        NewOfferRewardDownloadApi api = new NewOfferRewardDownloadApi(getContext(), null);
                        api.download("", QiniuUtil.fixQiniuServerUrl(img_str));

                    }
                });
            }
        }
    }

    /**
     * 设置图片大小
     */
    private void onSetSize(SimpleDraweeView simpleDraweeView, int width, int maxW, int maxH) {
        // Gives the longer image side the length `width` and scales the other side to keep the
        // image's aspect ratio, updating the view's layout params.
        ViewGroup.LayoutParams lp = simpleDraweeView.getLayoutParams();
        // Wide or square image: the width is fixed; with width 980, maxW 1200 and maxH 800, the
        // height becomes (int)(980*800/1200f) = 653.
        if (maxW >= maxH) {
            lp.width = width;
            if (maxH / maxW > 1)
                // 竖屏，以比例自适应
                lp.height = (int) (width * 1920 / 1080f);
            else {
                // 横屏，以比例自适应
                lp.height = (int) (width * maxH / (float) maxW);
            }
            simpleDraweeView.setLayoutParams(lp);

        } else {
            lp.height = width;
            if (maxH / maxW > 1) {
                // 竖屏，以比例自适应
                lp.width = (int) (width * 1080 / 1920f);
            } else {
                // 横屏，以比例自适应
                lp.width = (int) (width * maxW / (float) maxH);
            }
            simpleDraweeView.setLayoutParams(lp);
        }
    }

}
