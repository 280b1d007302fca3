/*
 * Shows one complaint record: its date, a status label coloured by status, the message text, and a
 * grid of attached images that open a preview when tapped. The record id arrives as the intent
 * extra set by open. onCreate binds the views and adapter first, then subscribes to loadData, and
 * setData writes the result into the views. loadData is a protected hook, so a subclass can fetch
 * the record from another source while keeping the same layout and binding.
 */
package com.evneren.gugu.module.complain;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.forbid.ComplainInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.complain.adapter.ImagesAdapter;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ComplainDetailActivity extends BaseActivity {

    /**
     * Null when the activity is started without the extra. That only works for subclasses whose
     * loadData does not use it.
     */
    private String reportTargetId;

    private RecyclerView mRvImages;
    private ImagesAdapter mImagesAdapter;

    private TextView mTvMessage;
    private TextView mTvTime;
    private TextView mTvStatus;

    public static void open(@NonNull Context context,
                            @NonNull String reportId) {
        Intent intent = new Intent(context, ComplainDetailActivity.class);
        intent.putExtra("extra_id", reportId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_detail);

        reportTargetId = getIntent().getStringExtra("extra_id");

        mTvTime = findViewById(R.id.tv_time);
        mTvStatus = findViewById(R.id.tv_status);
        mTvMessage = findViewById(R.id.tv_message);
        mRvImages = findViewById(R.id.rv_images);

        mRvImages.addItemDecoration(new SpaceItemDecoration(false, ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(10)));

        // The preview gets the adapter's whole current list and the tapped index, so it can page
        // through all attached images starting at the one tapped.
        mImagesAdapter = new ImagesAdapter(this, new ImagesAdapter.ItemListener() {
            @Override
            public void onClickPreview(int selectedIndex) {
                ImageOperateHelper.openPreview(getContextProxy(), mImagesAdapter.getData(), false, selectedIndex);
            }
        });

        mRvImages.setAdapter(mImagesAdapter);
        mRvImages.setHasFixedSize(true);

        // Subscribed once per onCreate. On failure the views keep their layout defaults and only a
        // toast explains the error.
        loadData()
                .compose(this.<ComplainInfo>bindLoadingAndLife(null, true))
                .subscribe(new Consumer<ComplainInfo>() {

                    @Override
                    public void accept(ComplainInfo complainInfo) {
                        LogUtils.d(complainInfo);
                        setData(complainInfo);
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * Override point for subclasses; this version looks the record up by reportTargetId.
     */
    protected Observable<ComplainInfo> loadData() {
        return RepositoryProvider.providerComplainRepository().getAppealReportInfo(reportTargetId);
    }

    /**
     * Runs with the loaded record. getStatus must be non-null, because its describe text is read
     * before the switch.
     */
    private void setData(final ComplainInfo complainInfo) {
        mTvTime.setText(complainInfo.getDate());
        mTvStatus.setText(complainInfo.getStatus().describe);
        // Only these three statuses get a coloured background; any other value keeps the layout's
        // default.
        switch (complainInfo.getStatus()) {
            case Invalid:
                mTvStatus.setBackgroundResource(R.drawable.shape_left_round_rect_fc6970_radius_10dp);
                break;

            case Success:
                mTvStatus.setBackgroundResource(R.drawable.shape_left_round_rect_6ccd69_radius_10dp);
                break;

            case InProcess:
                mTvStatus.setBackgroundResource(R.drawable.shape_left_round_rect_ffc71c_radius_10dp);
                break;
        }
        mTvMessage.setText(complainInfo.getMessage());
        // The adapter is given a new list and then refreshed as a whole.
        mImagesAdapter.setData(parser(complainInfo.getImages()));
        mImagesAdapter.notifyDataSetChanged();
    }

    /**
     * Splits the string on commas and turns each part into a Uri after passing it through
     * QiniuUtil.fixQiniuServerUrl. For "a.jpg,b.jpg" it yields two Uris, and null or "" yields an
     * immutable empty list. String.split drops trailing empty parts, so "a.jpg," gives one Uri,
     * but an empty middle part, as in "a.jpg,,b.jpg", is still parsed.
     */
    private static List<Uri> parser(String jsonImages) {
        if (TextUtils.isEmpty(jsonImages)) {
            return Collections.emptyList();
        }

        final List<Uri> uris = new ArrayList<>();
        final String [] images = jsonImages.split(",");
            for (String file : images) {
                uris.add(Uri.parse(QiniuUtil.fixQiniuServerUrl(file)));
            }

        LogUtils.d("uris=" + uris);
        return uris;
    }

}
