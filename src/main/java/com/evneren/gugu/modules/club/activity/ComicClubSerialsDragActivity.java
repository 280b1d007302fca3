/*
 * Lets the user reorder a list of MagazineStageComicGroup rows by long-pressing and dragging them,
 * then hands the new order back to the caller as the activity result. The list arrives as a
 * Serializable extra and is loaded into a ComicClubMagazineAdapter, which an ItemTouchHelper with
 * DragItemTouchCallback rearranges in place. When the user confirms with a real stage id, the
 * order is first sent through MagazineStageManagerApi, and the activity finishes only from
 * onManageSuccess. With stage id -1 the order is returned at once.
 */
package com.evneren.gugu.modules.club.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.VibratorUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBarView;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.club.DragItemTouchCallback;
import com.evneren.gugu.modules.club.OnRecyclerItemClickListener;
import com.evneren.gugu.modules.club.adapter.ComicClubMagazineAdapter;
import com.evneren.gugu.modules.club.api.MagazineStageManagerApi;
import com.evneren.gugu.modules.club.model.MagazineStageComicGroup;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.ArrayList;

/**
 * 作品排序页面
 */
public class ComicClubSerialsDragActivity extends BaseActivity implements MagazineStageManagerApi.IManageMagazineStage {

    private RecyclerView recyclerView;
    private ComicClubMagazineAdapter adapter;
    /**
     * -1 means no stage; dragOkClick checks this value to choose between a server call and an
     * immediate return.
     */
    private int stageId;
    private MagazineStageManagerApi magazineStageManagerApi;

    /**
     * Passes stage id -1, so confirming returns the reordered list without any server call.
     */
    public static void open(Activity act, int requestCode, ArrayList<MagazineStageComicGroup> list) {
        open(act, requestCode, -1, list);
    }

    public static void open(Activity act, int requestCode, int stageID, ArrayList<MagazineStageComicGroup> list) {
        Intent intent = new Intent(act, ComicClubSerialsDragActivity.class);
        intent.putExtra("extra_magazine_stage_id", stageID);
        // The same key is read back in initData and reused in finishSort for the result Intent, so
        // the caller reads the reordered list under this key.
        intent.putExtra("extra_magazine_stage_comic_list", list);
        act.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_club_serials_drag);
        // initView must run first: it creates the adapter in configRecyclerView, and initData
        // fills that adapter.
        initView();
        initData();
    }

    private void initView() {
        TextActionTitleBarView titleBarView = (TextActionTitleBarView) findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBarView.setOnActionClickListener(new TextActionTitleBarView.OnActionClickListener() {
            @Override
            public void onClick(View view) {
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A654);
                dragOkClick();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        configRecyclerView();
    }

    private void configRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ComicClubMagazineAdapter(this, false);
        recyclerView.setAdapter(adapter);

        // The callback moves rows inside the adapter, so adapter.getList() reflects the dragged
        // order when it is read later.
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new DragItemTouchCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerView) {
            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
                super.onLongClick(vh);
                // Dragging starts only from this long press, followed by a 70 ms vibration as
                // feedback.
                itemTouchHelper.startDrag(vh);
                VibratorUtil.Vibrate(ComicClubSerialsDragActivity.this, 70L);
            }
        });
    }

    private void initData() {
        stageId = getIntent().getIntExtra("extra_magazine_stage_id", -1);
        ArrayList<MagazineStageComicGroup> mList = (ArrayList<MagazineStageComicGroup>) getIntent()
                .getSerializableExtra("extra_magazine_stage_comic_list");
        adapter.addAll(mList);
        // The api is built with this activity, and sortComicGroup below reports back to
        // onManageSuccess or onManageFail here.
        magazineStageManagerApi = new MagazineStageManagerApi(this);
    }


    private void dragOkClick() {
        ArrayList<MagazineStageComicGroup> list = adapter.getList();
        if (stageId != -1) {
            // The loading dialog stays up until one of the two callbacks dismisses it.
            showLoadingDialog();
            magazineStageManagerApi.sortComicGroup(stageId, list, this);
        } else {
            finishSort();
        }
    }

    /**
     * Reads the adapter's current list at call time, so the result carries the order as dragged.
     */
    private void finishSort() {
        Intent data = new Intent();
        data.putExtra("extra_magazine_stage_comic_list", adapter.getList());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A653);
        super.onBackPressed();
    }

    @Override
    public void onManageSuccess(String msg) {
        dismissLoadingDialog();
        CreateUtils.trace(this, "Sort magazine stage success", msg);
        finishSort();
    }

    @Override
    public void onManageFail(String msg) {
        // On failure the activity stays open with no result set, so the user can press the action
        // again.
        dismissLoadingDialog();
        CreateUtils.trace(this, "Sort magazine stage fail");
    }
}
