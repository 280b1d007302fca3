/*
 * Shows a panel for picking a comic background: two buttons open the photo picker or the camera,
 * and a grid lists background thumbnails read from the cloud resource cache. On construction the
 * view registers itself as a message receiver, seeds the grid from the cache, and shows either a
 * loading widget or the grid depending on whether anything was cached. A later message of type 17
 * reloads the grid from the same cache entry. Tapping a grid cell hands that cell's ResList to the
 * registered CreateComicFreedomBgViewCallBack.
 */
package com.evneren.gugu.widget.create;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.create.activity.PhotosActivity;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;
import com.evneren.gugu.create.views.android.data.CacheManager;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.json2model.cloud.ResList;
import com.evneren.gugu.utils.CaptureUtil;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.widget.NestedGridView;
import com.evneren.gugu.widget.home.ComicLoadingWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateComicFreedomBgView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener, ReceiverUtils.MessageReceiver {
    /**
     * Receives grid selections; while it is null, taps on the grid are ignored.
     */
    private CreateComicFreedomBgViewCallBack mCallBack;
    private ImageView mImageViewFile;
    private ImageView mImageViewCamera;
    private NestedGridView mGridViewBgCache;
    private ComicLoadingWidget mComicLoadingWidget;
    /**
     * Backing list handed to the adapter, which keeps the same list reference in its elements
     * field.
     */
    private List<ResList> mResList;
    private CreateComicFreedomBgViewAdapter mCreateComicFreedomBgViewAdapter;
    /**
     * Footer below the grid, shown only when the grid holds five items or fewer.
     */
    private View mViewFoot;

    public CreateComicFreedomBgView(Context context) {
        super(context);
        initView();
    }

    public CreateComicFreedomBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CreateComicFreedomBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CreateComicFreedomBgViewCallBack getCallBack() {
        return mCallBack;
    }

    public void setCallBack(CreateComicFreedomBgViewCallBack callBack) {
        mCallBack = callBack;
    }

    private void initView() {
        // Registers for the messages handled in onMessage; the fields that method uses are
        // assigned further down in this method.
        ReceiverUtils.addReceiver(this);
        CreateUtils.trace(this," initView()");
        View.inflate(getContext(), R.layout.view_create_comic_freedom_bg, this);
        mImageViewFile = (ImageView) findViewById(R.id.iv_bj_pic);
        mImageViewCamera = (ImageView) findViewById(R.id.iv_bj_camera);
        mGridViewBgCache = (NestedGridView) findViewById(R.id.gridViewBgCache);
        mComicLoadingWidget = (ComicLoadingWidget) findViewById(R.id.comicLoadingWidget);
        mViewFoot = findViewById(R.id.viewFoot);
        mResList = new ArrayList<>();
        mCreateComicFreedomBgViewAdapter = new CreateComicFreedomBgViewAdapter(getContext(), mResList);
        // Seeds the grid from the cached cloud resources under key "101" when that entry exists;
        // onMessage rereads the same key.
        if (CacheManager.getCloudCacheRes("101") != null) {
            CreateUtils.trace(this,"CacheManager==" + CacheManager.getCloudCacheRes("101"));
            mCreateComicFreedomBgViewAdapter.addAll(CacheManager.getCloudCacheRes("101"));
        }
        mGridViewBgCache.setAdapter(mCreateComicFreedomBgViewAdapter);
        // The grid gets full parent width and a fixed height of 1240 dp converted to pixels,
        // instead of sizing itself to its rows.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(1240.0F));
        mGridViewBgCache.setLayoutParams(linearParams);

        mImageViewCamera.setOnClickListener(this);
        mImageViewFile.setOnClickListener(this);
        mGridViewBgCache.setOnItemClickListener(this);

        // With an empty cache, the loading widget is shown and the grid and footer are hidden.
        // Otherwise the loader is hidden and the footer appears only for up to five items: 3
        // cached items keep it visible, 8 hide it.
        if (mCreateComicFreedomBgViewAdapter.getList().size() == 0) {
            mComicLoadingWidget.setComicLoading(2, 0, 0);
            mComicLoadingWidget.setVisibility(View.VISIBLE);
            mGridViewBgCache.setVisibility(View.GONE);
            mViewFoot.setVisibility(View.GONE);
        } else {
            mComicLoadingWidget.setVisibility(View.GONE);
            mViewFoot.setVisibility(mCreateComicFreedomBgViewAdapter.getList().size() <= 5 ? View.VISIBLE : View.GONE);
            mGridViewBgCache.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bj_pic:
                PhotosActivity.open(getContext(), "create");
                CreateUmengUtil.clickPhoto();
                break;
            case R.id.iv_bj_camera:
                // Casts the context to Activity, so this view must be hosted with an Activity
                // context or this click throws ClassCastException.
                CaptureUtil.openCapture((Activity) getContext());
                CreateUmengUtil.clickCapture();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mCallBack != null) {
            // Forwards the tapped element, looked up in the adapter by its grid position.
            mCallBack.onCreateComicFreedomBgViewItemClick(mCreateComicFreedomBgViewAdapter.getElement(position));
        }
    }

    @Override
    public void onMessage(int type, Bundle data) {
        // Only message type 17 is handled; it switches from the loading state to the grid and
        // refills the adapter from the cache entry read in initView.
        if (type == 17) {
            mComicLoadingWidget.setVisibility(View.GONE);
            mViewFoot.setVisibility(mCreateComicFreedomBgViewAdapter.getList().size() <= 5 ? View.VISIBLE : View.GONE);
            mGridViewBgCache.setVisibility(View.VISIBLE);
            // Clearing before addAll replaces the contents instead of appending, so repeated
            // messages don't duplicate cells.
            mCreateComicFreedomBgViewAdapter.clear();
            mCreateComicFreedomBgViewAdapter.addAll(CacheManager.getCloudCacheRes("101"));
        }
    }

    private class CreateComicFreedomBgViewAdapter extends BucketListAdapter<ResList> {
        private List<ResList> elements;
        /**
         * Cell side is a fifth of the screen width in pixels, computed once when the adapter is
         * built; a 1080 px wide screen gives 216 px square cells.
         */
        private int widthItem = ScreenUtil.getWidthPixels() / 5;

        public CreateComicFreedomBgViewAdapter(Context ctx, List<ResList> elements) {
            super(ctx, elements);
            this.elements = elements;
        }

        public CreateComicFreedomBgViewAdapter(Context ctx, List<ResList> elements, int bucketSize) {
            super(ctx, elements, bucketSize);
            this.elements = elements;
        }

        @Override
        protected View newView(int position, ResList element) {
            View mView = LayoutInflater.from(CreateComicFreedomBgView.this.getContext()).inflate(R.layout.widget_comic_item_view, null);
            // AbsListView params make each cell a widthItem-by-widthItem square inside the grid.
            mView.setLayoutParams(new AbsListView.LayoutParams(widthItem, widthItem));
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.etv = (SimpleDraweeView) mView.findViewById(R.id.emojicon_icon);
            // bindView reads this holder back from the tag, so every view passed to bindView must
            // have been created by newView.
            mView.setTag(viewHolder);
            return mView;
        }

        @Override
        protected void bindView(View view, int position, ResList element) {
            ViewHolder mViewHolder = (ViewHolder) view.getTag();
            // The thumbnail path is the user background directory plus the element's thumbnail
            // name, taken from the shared elements list by position.
            String name = Settings.getUserBGDirectory() + File.separator + elements.get(position).getThumbnail();
            CreateUtils.trace(this, "name==" + name);
            // Decoded synchronously here; BitmapFactory.decodeFile returns null for a missing or
            // undecodable file, which leaves the cell without an image.
            Bitmap bitmap = BitmapFactory.decodeFile(name);
            mViewHolder.etv.setImageBitmap(bitmap);
        }

        private class ViewHolder {
            public SimpleDraweeView etv;
        }
    }

    /**
     * Implemented by the host to receive the ResList chosen in the grid.
     */
    public interface CreateComicFreedomBgViewCallBack {
        void onCreateComicFreedomBgViewItemClick(ResList mResList);
    }
}
