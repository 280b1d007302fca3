/*
 * Shows the production track records of one comic serial group as a paged pull-to-refresh list
 * under a header with the group's cover, name, view count and like count. open() packs the group
 * into a Bundle nested in the intent, getBundle unpacks it, and initView fills the header before
 * initApi requests page 1. Pull-down resets to page 1 and clears the records, and pull-up moves to
 * the next page. Both request 10 records through UserGetGroupTrackApi, whose callbacks append to
 * the one shared _listUser and then refresh the list or show the empty-state widget.
 */
package com.evneren.gugu.modules.serials;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.users.serials.UserGetGroupTrackApi;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.json2model.user.serials.MyGroupTrackCategory;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.data.model.comic.ComicSerialGroupInfo;
import com.evneren.gugu.modules.serials.adapter.SerialsProductionRecordAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 系列制作记录
 */
public class SerialsProductionRecordActivity extends BaseActivity implements View.OnClickListener, UserGetGroupTrackApi.iUserGetGroupTrackCallback, PullToRefreshBase.OnRefreshListener2<ListView>, AbsListView.OnScrollListener {
    /**
     * Used both as the intent extra name and as the key inside the nested Bundle.
     */
    private static String USER_COMIC_STRIP = "user_comicStrip";

    private SimpleDraweeView simpleDraweeView;
    private TextView tv_name,tv_like,tv_preview;
    private PullToRefreshListView listView;
    private ComicSerialGroupInfo mGroup;//系列信息
    private ComicLoadingWidget comicLoadingWidget;// 加载动画

    private List<MyGroupTrackCategory.NotificationListData> _listUser;//记录实体
    private SerialsProductionRecordAdapter serialsProductionRecordAdapter;//adapter
    private UserGetGroupTrackApi userGetGroupTrackApi;//api

    /**
     * Page number of the latest request; it starts at 1 and is changed before each request, so the
     * callbacks know which page they answer.
     */
    private int currPage = 1;
    private String groupId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_production_record);
        getBundle();
        initView();
    }

    private void getBundle(){
        Intent intent = this.getIntent();
        // Expects the intent built by open(), which stores the group under the same key at both
        // levels.
        mGroup = (ComicSerialGroupInfo) intent.getBundleExtra(USER_COMIC_STRIP).getSerializable(USER_COMIC_STRIP);
        groupId = mGroup.getGroup_id();
    }

    private void initView() {
        comicLoadingWidget = (ComicLoadingWidget) findViewById(R.id.comicLoadingWidget1);
        comicLoadingWidget.setComicLoading(3, R.drawable.empty_comic, R.string.serials_no_track);
        BackTitleBarView titleBarView = (BackTitleBarView) findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        simpleDraweeView = (SimpleDraweeView) findViewById(R.id.simpleDraweeView);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // BOTH enables pull-down refresh and pull-up loading, handled by the OnRefreshListener2
        // callbacks below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_preview = (TextView)findViewById(R.id.tv_preview);
        tv_like = (TextView)findViewById(R.id.tv_like);
        // The cover is requested at full screen width with a height of width / 1.6; for example,
        // 1080 px wide gives 675 px.
        String groupIconImg = QiniuApi.getImagePressUrl(QiniuApi.fixImgUrl(mGroup.getTitle_image()), ScreenUtil.getWidthPixels(),
                (int) (ScreenUtil.getWidthPixels() / 1.6), 90);
        simpleDraweeView.setImageURI(Uri.parse(groupIconImg));
        tv_name.setText(mGroup.getName());
        _listUser = new ArrayList<>();
        tv_preview.setText(mGroup.getViews());
        tv_like.setText(mGroup.getLike());

        initApi();
    }

    private void initApi() {
        showLoadingDialog(getResources().getString(R.string.common_please_wait),false);
        userGetGroupTrackApi = new UserGetGroupTrackApi(this);
        // Asks for the first page with 10 records per page; the result arrives in
        // onGetGroupTrackList or onGetGroupTrackFailure.
        userGetGroupTrackApi.GetGroupTrack(mGroup.getGroup_id(),currPage,10,this);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Starts this screen for a group, which is serialized into a Bundle stored under
     * USER_COMIC_STRIP.
     */
    public static void open(ComicSerialGroupInfo group , Context context) {
        Intent intent = new Intent();
        final Bundle bundle = new Bundle();
        bundle.putSerializable(USER_COMIC_STRIP,group);
        intent.putExtra(USER_COMIC_STRIP,bundle);
        intent.setClass(context, SerialsProductionRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onGetGroupTrackFailure(String msg) {
        // A failed pull-up asks for the same page again next time.
        if (currPage > 1) {
            currPage--;
        }
        listView.onRefreshComplete();
        dismissLoadingDialog();
    }

    @Override
    public void onGetGroupTrackList(List<MyGroupTrackCategory.NotificationListData> _list) {
        // Records are appended to the list the adapter already holds, so one adapter serves every
        // page.
        _listUser.addAll(_list);
        // The emptiness check counts all records so far, so an empty later page keeps the existing
        // list visible.
        if(_listUser.size() > 0){
            // On page 1 the adapter is created once and attached again, which also covers a
            // pull-down that cleared the list.
            if(currPage == 1){
                if(serialsProductionRecordAdapter == null){
                    serialsProductionRecordAdapter = new SerialsProductionRecordAdapter(this,_listUser);
                }
                listView.setAdapter(serialsProductionRecordAdapter);
            }
            if(currPage > 1){
                serialsProductionRecordAdapter.notifyDataSetChanged();
            }
            listView.onRefreshComplete();
            comicLoadingWidget.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }else{
            comicLoadingWidget.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        dismissLoadingDialog();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        currPage = 1;
        // The list is cleared before the request, so the page 1 response replaces everything
        // shown.
        _listUser.clear();
        showLoadingDialog(getResources().getString(R.string.common_please_wait),false);
        userGetGroupTrackApi.GetGroupTrack(mGroup.getGroup_id(),currPage,10,this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        showLoadingDialog(getResources().getString(R.string.common_please_wait),false);
        // The page is advanced before the request, and onGetGroupTrackFailure steps it back if the
        // request fails.
        currPage++;
        userGetGroupTrackApi.GetGroupTrack(mGroup.getGroup_id(),currPage,10,this);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {

    }
}
