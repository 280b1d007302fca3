/*
 * Shows the device's photos in a grid and passes a tapped photo on through PhotoAdapter, keeping
 * the caller's "from" tag, which decides where the tap leads. onCreate registers the activity with
 * ReceiverUtils, builds the grid and asks NativePhotoController for the photo buckets. The answer
 * comes back through onGetPhotoSuccess, which gives one bucket's path list to the adapter. A
 * message of type 10 closes the screen, and onDestroy unregisters the receiver.
 */
package com.evneren.gugu.create.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.store.LeiLeiBaseActivity;
import com.evneren.gugu.create.adapter.PhotoAdapter;
import com.evneren.gugu.create.controllers.NativePhotoController;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.utils.ReceiverUtils;

import java.util.List;
import java.util.Map;

public class PhotosActivity extends LeiLeiBaseActivity implements NativePhotoController
        .GetPhotoListener, ReceiverUtils.MessageReceiver {
    private static final String TAG = "PhotosActivity";

    private GridView mPhotoList;

    private PhotoAdapter mPhotoAdapter;

    private Map<String, List<String>> mPhotoData;
    private String mFrom; //请求页面标识

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setViewData, because the adapter is built with this tag.
        mFrom = getIntent().getStringExtra("from");
        ReceiverUtils.addReceiver(this);
        // The layout must be set before initChildView looks up the grid.
        setContentView(R.layout.activity_photos);
        initChildView();
        setViewData();
    }

    /**
     * view层的装配
     */
    private void initChildView() {
        mPhotoList = (GridView) findViewById(R.id.photo_list);
    }

    public void setViewData() {
        mBarTitle.setText(R.string.gugu_photos);
        mHome.setVisibility(View.GONE);
        mPhotoAdapter = new PhotoAdapter(this, mFrom);
        mPhotoList.setAdapter(mPhotoAdapter);
        mPhotoList.setOnItemClickListener(mPhotoAdapter);
        // The adapter is attached before the request, so the list given to onGetPhotoSuccess has
        // somewhere to go.
        NativePhotoController.getInstance().getPhotoData(this);
    }

    @Override
    public void onGetPhotoSuccess(Map<String, List<String>> photoBucketList) {
        // A null map is only traced with an error string, and the grid stays empty because the
        // adapter counts 0 until it has a list.
        if (photoBucketList == null) {
            CreateUtils.trace(this, "onGetPhotoSuccess()", getString
                    (R.string.gugu_photo_error));
        } else {
            mPhotoData = photoBucketList;
            Log.i(TAG, "--->" + photoBucketList);
            Log.i(TAG, "--->" + photoBucketList.get("\u6240\u6709\u56fe\u7247"));
            // Only the bucket under this fixed key is shown; if the map lacks that key, null is
            // passed and the grid shows nothing.
            mPhotoAdapter.setmPhotos(photoBucketList.get("\u6240\u6709\u56fe\u7247"));
        }
    }

    /**
     * The from tag given here reaches PhotoAdapter, which uses it to pick how CutImageActivity is
     * opened.
     */
    public static void open(Context context, String from) {
        Intent intent = new Intent(context, PhotosActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    public void onMessage(int type, Bundle data) {
        // Any other message type is ignored.
        if (type == 10) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addReceiver in onCreate, so the destroyed activity no longer gets messages.
        ReceiverUtils.removeReceiver(this);
    }
}
