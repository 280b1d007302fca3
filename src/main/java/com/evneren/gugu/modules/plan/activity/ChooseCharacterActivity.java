/*
 * Shows a four-column grid of characters loaded through SpDIYCharacterListApi. Tapping one returns
 * it to the caller as the Serializable extra "extra_data" with RESULT_OK. The adapter starts in
 * its loading empty state, then moves to the data on a non-empty reply, to no-data on an empty one
 * and to failure on an error; its retry listener runs initData again. While the adapter is empty,
 * the span lookup and the item decoration let the single placeholder cell span all four columns
 * with no offsets. The create button opens the character gallery, and a RESULT_OK under request
 * code 1005 reloads the list.
 */
package com.evneren.gugu.modules.plan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.spdiy.SpDIYCharacterListApi;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.model.clothing.Character;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.gugu.modules.spdiy.domain.SpDIYCharacterData;
import com.evneren.lib.app.ContextProxy;

import java.io.Serializable;

public class ChooseCharacterActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvCreate;
    private RecyclerView rvContent;

    private int recyclerSpace = ScreenUtil.dpToPx(8);//由于recycler在布局时，需要操作左右间隔一组，所以尽量为偶数
    private int recyclerBottom = ScreenUtil.dpToPx(25);
    /**
     * The cell image is a quarter of the screen width, with its height kept at the 998:417.6
     * ratio. Example: on a 1080 px screen, 270 * 998 / 417.6 ≈ 645.3, so the height is 645. Both
     * sizes are passed to parseImgUrl for the thumbnail.
     */
    private int imgWidth = ScreenUtil.getWidthPixels() / 4;
    private int imgHeight = (int) (imgWidth * 998 / 417.6);

    private EmptyRecyclerAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private SpDIYCharacterListApi spDIYCharacterListApi;
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;

    /**
     * Launches for result with request code 1012; the caller reads the chosen Character from
     * "extra_data".
     */
    public static void openChooseCharacter(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ChooseCharacterActivity.class), 1012);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_character);
        //标题栏
        BackTitleBar backTitleBar = findViewById(R.id.title_bar);
        backTitleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                ChooseCharacterActivity.this.onBackPressed();
            }
        });
        tvCreate = findViewById(R.id.tv_create);
        rvContent = findViewById(R.id.rv_content);
        tvCreate.setOnClickListener(this);
        //初始化列表
        adapter = new EmptyRecyclerAdapter();
        adapter.addRegister(new AbsSingleRecyclerRegister<Character>(R.layout.item_plan_choose_character) {
            @Override
            public Class<Character> getDataClass() {
                return Character.class;
            }

            @Override
            public BaseRecyclerHolder<Character> onCreateHolder(View itemView, int viewType) {
                return new SpDiyCharacterHolder(itemView, viewType);
            }
        });
        adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                // The retry listener is set before spDIYCharacterListApi is assigned further down,
                // hence the null check.
                if (spDIYCharacterListApi != null) {
                    spDIYCharacterListApi.initData();
                }
            }
        });
        // The four columns must agree with the span lookup's 4 and the position % 4 in the
        // decoration.
        gridLayoutManager = new GridLayoutManager(this, 4);
        spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //在为空时，需将占位设置为列表格数
                return adapter.isEmpty() ? 4 : 1;
            }
        };
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        rvContent.setLayoutManager(gridLayoutManager);
        rvContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (adapter.isEmpty()) {
                    //当列表为空时，显示加载或错误界面
                    outRect.set(0, 0, 0, 0);
                    return;
                }
                // Each inner gap adds up to recyclerSpace: column 0's right edge (0) plus column
                // 1's left edge (space), column 1's right edge (space/2) plus column 2's left edge
                // (space/2), and column 2's right edge (space) plus column 3's left edge (0).
                // Example: position 5 gives 5 % 4 = 1, so left = space and right = space / 2. The
                // outer columns use TPUtil.IMAGE_SIZE_12 on the screen edge.
                int position = parent.getChildLayoutPosition(view);
                switch (position % 4) {
                    case 0:
                        outRect.set(TPUtil.IMAGE_SIZE_12, 0, 0, recyclerBottom);
                        break;
                    case 1:
                        outRect.set(recyclerSpace, 0, recyclerSpace / 2, recyclerBottom);
                        break;
                    case 2:
                        outRect.set(recyclerSpace / 2, 0, recyclerSpace, recyclerBottom);
                        break;
                    case 3:
                        outRect.set(0, 0, TPUtil.IMAGE_SIZE_12, recyclerBottom);
                        break;
                }
            }
        });
        rvContent.setAdapter(adapter);
        // 0: 加载中
        adapter.setEmpty(0, 0, 0);
        // A null reply, a null list and an empty list all lead to the no-data state. clearData
        // runs before addDataList so that a retry or a reload after 1005 does not duplicate items.
        spDIYCharacterListApi = new SpDIYCharacterListApi(this, new SpDIYCharacterListApi.SpDIYCharacterListApiCallback() {
            @Override
            public void onSpDIYCharacterListApiSucceed(SpDIYCharacterData data) {
                if (data != null && data.getCharacters() != null && data.getCharacters().size() > 0) {
                    adapter.clearData();
                    adapter.addDataList(data.getCharacters());
                    adapter.cancelEmpty();
                } else {
                    // 2: 无数据
                    adapter.setEmpty(2, 0, 0);
                }
            }

            @Override
            public void onSpDIYCharacterListApiFail() {
                // 1: 加载失败
                adapter.setEmpty(1, 0, 0);
            }
        });
        // First load; a later retry or a 1005 result calls initData again on the same instance.
        spDIYCharacterListApi.initData();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.tv_create) {
            // The gallery's outcome comes back to onActivityResult, where request code 1005 with
            // RESULT_OK triggers a reload.
            SpCharacterGalleryActivity.open(new ContextProxy(this), true);
        }
    }

    /**
     * Grid cell that binds a thumbnail and name; tapping the whole item returns its Character.
     */
    private class SpDiyCharacterHolder extends BaseRecyclerHolder<Character>
            implements View.OnClickListener {
        private SimpleDraweeView sdvPreview;
        private TextView tvName;

        public SpDiyCharacterHolder(View itemView, int viewType) {
            super(itemView, viewType);
            sdvPreview = getView(R.id.sdv_character_preview);
            tvName = getView(R.id.tv_name);
            itemView.setOnClickListener(this);
            // Under focus-crop scaling, the point (0.5, 0) keeps the horizontal centre and the top
            // edge of the preview in view.
            sdvPreview.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0));
        }

        @Override
        public void setData(Character data) {
            super.setData(data);
            // Requests the thumbnail at the size computed from the screen width, so it matches the
            // cell.
            sdvPreview.setImageURI(TPUtil.parseImgUrl(data.getTitle_thumb(), imgWidth, imgHeight, 0));
            tvName.setText(data.getName());
        }

        @Override
        public void onClick(View v) {
            // Without bound data a tap does nothing; otherwise the Character is returned as
            // "extra_data" and the screen closes.
            if (getData() != null) {
                Intent intent = new Intent();
                intent.putExtra("extra_data", (Serializable) getData());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the list after the gallery reports RESULT_OK; spDIYCharacterListApi is always
        // set by onCreate before this can run.
        if (requestCode == 1005 && resultCode == RESULT_OK) {
            spDIYCharacterListApi.initData();
        }
    }
}
