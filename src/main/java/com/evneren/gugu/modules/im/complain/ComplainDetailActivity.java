/*
 * Shows one complaint's details for a report target whose id arrives in the launching intent.
 * open() starts the activity with the id under "extra_id", and onCreate reads it back, binds the
 * views and image list, then calls loadData once. loadData fetches the complaint from the complain
 * API and shows a loading dialog while the request runs. On success it fills the time, status,
 * message and image grid; on failure it toasts the error and closes the screen. parser turns the
 * comma-separated image string into Uris for ImagesAdapter, whose taps open a full-screen preview.
 */
package com.evneren.gugu.modules.im.complain;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.model.complain.ComplainInfo;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.decoration.SpaceItemDecoration;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.libraries.common.LogUtils;
import com.evneren.gugu.modules.im.complain.adapter.ImagesAdapter;
import com.evneren.lib.app.ContextProxy;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ComplainDetailActivity extends BaseActivity {
    /**
     * Key sent to the detail request; it is null if the activity was started without the
     * "extra_id" extra.
     */
    private String reportTargetId;
    private TextView mTvTime;
    private TextView mTvStatus;
    private TextView mTvMessage;
    private RecyclerView mRvImages;
    private ImagesAdapter mImagesAdapter;

    /**
     * The extra key written here must match the one read in onCreate.
     */
    public static void open(@NonNull Context context, @NonNull String reportTargetId) {
        Intent start = new Intent(context, ComplainDetailActivity.class);
        start.putExtra("extra_id", reportTargetId);
        context.startActivity(start);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_complain_detail);
        reportTargetId = getIntent().getStringExtra("extra_id");
        mTvTime = findView(R.id.tv_time);
        mTvStatus = findView(R.id.tv_status);
        mTvMessage = findView(R.id.tv_message);
        mRvImages = findView(R.id.rv_images);
        // Puts 10 dp of spacing, converted to pixels for the current screen, between the image
        // cells.
        mRvImages.addItemDecoration(new SpaceItemDecoration(false, ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(10)));
        mImagesAdapter = new ImagesAdapter(this, new ImagesAdapter.ItemListener() {
            @Override
            public void onClickPreview(int position) {
                // Previews the adapter's current Uri list starting at the tapped index, so the
                // position from ImagesAdapter must index that same list.
                ImageOperateHelper.openPreview(new ContextProxy(ComplainDetailActivity.this), mImagesAdapter.getData(), false, position);
            }
        });
        mRvImages.setAdapter(mImagesAdapter);
        mRvImages.setHasFixedSize(true);
        // Runs only after the views and adapter exist, because the success callback writes into
        // all of them.
        loadData();
    }


    private void loadData() {
        ApiProviders.provideComplainApi()
                .detail(reportTargetId)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoadingDialog();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoadingDialog();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<ComplainInfo>bindToLifecycle(this))
                .subscribe(new Consumer<ComplainInfo>() {
                               @Override
                               public void accept(ComplainInfo complainInfo) throws Exception {
                                   LogUtils.e(complainInfo);
                                   mTvTime.setText(complainInfo.getDate());
                                   mTvStatus.setText(complainInfo.getStatus().describe);
                                   mTvMessage.setText(complainInfo.getMessage());
                                   // Replaces the whole image list and redraws every cell, since
                                   // notifyDataSetChanged does not work out which items changed.
                                   mImagesAdapter.setData(parser(complainInfo.getImages()));
                                   mImagesAdapter.notifyDataSetChanged();
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   LogUtils.e(throwable);
                                   ToastUtil.makeToast(throwable.getMessage());
                                   // A failed load closes the screen rather than leaving the
                                   // fields empty.
                                   finish();
                               }
                           }
                );
    }

    /**
     * Splits on commas and passes each piece through QiniuUtil.fixQiniuServerUrl before parsing,
     * so "a.jpg,b.jpg" yields two Uris in that order. Null or "" gives an immutable empty list, so
     * callers must not add to the result. String.split drops trailing empty pieces, so "a.jpg,"
     * still yields one Uri.
     */
    private static List<Uri> parser(String images) {
        List<Uri> uris;
        if (TextUtils.isEmpty(images)) {
            uris = Collections.emptyList();
        } else {
            uris = new ArrayList<>();
            for (String p : images.split(",")) {
                uris.add(Uri.parse(QiniuUtil.fixQiniuServerUrl(p)));
            }
            LogUtils.e("uris=" + uris);
        }
        return uris;
    }
}
